/*
 * Shows a roller-shutter control for one controller with open, close and stop buttons, and
 * forwards each button press as computed channel values. The constructor inflates a relay layout,
 * hides its input block, and titles the two output channels. It labels the open and close buttons
 * with command aliases, then replays the controller's current activity and channels through the
 * callbacks used for live updates. onControllerStateChanged enables or disables the three buttons,
 * and onChannelStateChanged marks an output button activated when its channel value is positive. A
 * click reads the controller's mode parameter, lets RolletWithoutInHelper turn the command into a
 * channel-value map, and hands that map to the outward listener.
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
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RolletWithoutInHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RolletWithoutInControllingView extends ControllingView {
    private final static String TAG = "1m_c" + RolletWithoutInControllingView.class.getSimpleName();
    private final static String TAG_LOG = RolletWithoutInControllingView.class.getSimpleName()+" ";

    /* Local variables */
    private Resources r = null;
    private View mainView = null;

    /**
     * Last applied enabled state. It is null until the first onControllerStateChanged call, so
     * that call always applies, and later calls with the same value return early.
     */
    private Boolean curStateEnable = null;

    /* Requested views - ChRolletMode */
    private View chRolletModeClose;
    private View chRolletModeOpen;
    private View chRolletModeStop;


    /*************************************************
     *       Constructor
     *************************************************/
    public RolletWithoutInControllingView(Context context, MainActivity activity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener) {
        // Passes true for the flag that Thermo6ControllingView receives as
        // needRecreateAfterParamChanging; here it is fixed rather than taken from the caller.
        super(context, activity, inflater, parentViewGroup, controller, outListener, true);

        // initObjects must run first because initViews reads the Resources held in r for fallback
        // channel titles; without it those lookups would fail and be swallowed by the catch block
        // in initChannelsNames.
        this.initObjects();
        this.initViews();

        //Manual set of state of the controller
        boolean isActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(this.mControllerIdentifier);
        // curStateEnable is still null here, so the buttons' enabled state is set once whatever
        // isActive is.
        this.onControllerStateChanged(isActive);

        // Replays the controller's current channels as if they had just changed, so the open and
        // close buttons show their activated state at once instead of waiting for the next update.
        if (isActive) {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsNewStates = new HashMap<>();
            channelsNewStates.put(this.mControllerIdentifier, controller.getChannels());
            this.onChannelStateChanged(channelsNewStates);
        }
    }

    /*************************************************
     *       Methods
     *************************************************/
    @Override
    public void onControllerStateChanged(boolean isActive) {
        // Skips redundant updates. onChannelStateChanged also sets curStateEnable to true, so
        // after a channel update a call with true does nothing here.
        if (this.curStateEnable != null  &&  this.curStateEnable == isActive)
            return;

        this.curStateEnable = isActive;
        //ChRolletMode
        chRolletModeOpen.setEnabled(isActive);
        chRolletModeClose.setEnabled(isActive);
        //Заблокировать остановку ролет в случае, если пришли неактуальные данные
        chRolletModeStop.setEnabled(isActive);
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

    /*************************************************
     *       Methods for Initialisation
     *************************************************/
    private void initObjects() {
        this.r = getContext().getResources();
    }

    private void initViews() {
        //Main view
        LayoutInflater li = this.inflater;
        // Reuses the two-in/two-out relay layout with attachToRoot false, and the result is added
        // to this view explicitly on the next line.
        mainView = li.inflate(R.layout.controlling_view_relay_two_in_two_out, this.parentViewGroup, false);
        this.addView(mainView);

        //Child type view
        ViewGroup containerOutChannels = (ViewGroup)mainView.findViewById(R.id.direct_control_relay122_out_channels_container);
        // The container is emptied before the roller buttons are inflated into it, so the open,
        // close and stop views looked up below come from this child layout.
        containerOutChannels.removeAllViews();
        li.inflate(R.layout.controlling_view_relay22_rollet, containerOutChannels, true);

        //View of outChannels
        this.chRolletModeOpen = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_open);
        this.chRolletModeClose = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_close);
        this.chRolletModeStop = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_stop);

        //Container of block of manipulation of in-channels
        mainView.findViewById(R.id.control_relay22_in_container).setVisibility(View.GONE);

        //Listener (bind events)
        this.setViewListeners();

        //Init channels names
        this.initChannelsNames();
        //Init commands titles
        this.initChannelsCommandsTitles();
    }

    /**
     * Titles channels 0 and 1 from the controller's channel names, falling back to the out1/out2
     * string resources when the controller or channel is missing or the name is empty. Any
     * exception is only logged, which leaves whatever titles the layout already had.
     */
    private void initChannelsNames() {
        try {
            Controller controller = this.getControllerWithActualData();
            Channel channel0 = (controller==null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String sChannelNameFormCtrl = (channel0==null)? "" : channel0.getName();
            // Example: channel 0 with name "" gets controllers_channel_out1, while a channel named
            // "Hall" shows "Hall".
            String sChannelName = (sChannelNameFormCtrl.equals(""))? r.getString(R.string.controllers_channel_out1) : sChannelNameFormCtrl;
            TextView tvChannelName = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch1_title);
            tvChannelName.setText(sChannelName);

            Channel channel1 = (controller==null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            sChannelNameFormCtrl = (channel1==null)? "" : channel1.getName();
            sChannelName = (sChannelNameFormCtrl.equals(""))? r.getString(R.string.controllers_channel_out2) : sChannelNameFormCtrl;
            tvChannelName = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch2_title);
            tvChannelName.setText(sChannelName);
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initChannelsNames() Exception e = "+e);
        }
    }

    /**
     * Returns without touching any label when the active system key is empty. Otherwise it
     * collects the keys of the controller's channels (none when no controller data is available),
     * asks ChannelCommandsManager for each key's command set, and labels buttons per channel key.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals(""))
            return;

        Controller controller = this.getControllerWithActualData();
        ArrayList<String> channelsKeys = (controller==null)?
                new ArrayList<String>()
                : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> channelsCommands = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelsKeys);
        for(String channelValidation : channelsCommands.keySet()) {
            Set<ChannelCommand_v2> channelCommands = channelsCommands.get(channelValidation);
            this.setCommandName(systemKey, channelValidation, channelCommands);
        }
    }

    private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommands) {
        this.setCommandNameInRolletMode(systemKey, channelKey, channelCommands);
    }

    /**
     * Takes the first command in the set whose type is OutOpen, OutClose, InInactive or InActive;
     * with several matches, the pick follows the set's iteration order.
     */
    private void setCommandNameInRolletMode(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommands) {
        //Validation
        if (channelCommands.size() == 0)
            return;

        //Find command of channel
        ChannelCommand_v2 command = null;
        for(ChannelCommand_v2 commandLoop : channelCommands) {
            if (commandLoop.getType() == ChannelCommandType.OutOpen
                    || commandLoop.getType() == ChannelCommandType.OutClose
                    || commandLoop.getType() == ChannelCommandType.InInactive
                    || commandLoop.getType() == ChannelCommandType.InActive) {
                command = commandLoop;
                break;
            }
        }

        Controller controller = this.getControllerWithActualData();

        // No matching command yet. It creates a default one (OutOpen for channel 0, OutClose for
        // channel 1, nothing for other numbers) and returns without setting a label, so the new
        // alias appears only when initChannelsCommandsTitles runs again.
        if (command == null) {
            Channel channel = (controller==null)? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"setCommandNameInRolletMode() command == NULL channel number = "+((channel==null)?"NULL":channel.getNumber()));
            if (channel != null) {
                ChannelCommandType commandType = null;
                int channelNumb = channel.getNumber();
                if (channelNumb == 0) {
                    commandType = ChannelCommandType.OutOpen;
                } else if (channelNumb == 1) {
                    commandType = ChannelCommandType.OutClose;
                }
                if (commandType != null) {
                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, commandType);
                }
            }
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"setCommandNameInRolletMode() command == NULL, return");
            return;
        }

        String commandName = command.getAlias();

        Channel channel = (controller==null)? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        // A channel key that cannot be found in the current controller data leaves the labels
        // untouched.
        if (channel == null)
            return;

        // Channel 0 labels the open button and channel 1 the close button; other channel numbers
        // are ignored. These views are cast to TextView here, and the stop button is never
        // relabelled.
        int channelNumb = channel.getNumber();
        if (channelNumb == 0) {
            TextView tvCommand = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_open);
            tvCommand.setText(commandName);
        } else if (channelNumb == 1) {
            TextView tvCommand = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_close);
            tvCommand.setText(commandName);
        }
    }

    private void setViewListeners() {
        this.setChRolletModeButtonOpenOnClickListener();
        this.setChRolletModeButtonCloseOnClickListener();
        this.setChRolletModeButtonStopOnClickListener();
    }

    private void setChRolletModeButtonOpenOnClickListener() {
        this.chRolletModeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Each button sends only a command name; sendCommandToListener turns it into
                // concrete channel values.
                sendCommandToListener(ChannelCommandType.OutOpen.toString());
            }
        });
    }

    private void setChRolletModeButtonCloseOnClickListener() {
        this.chRolletModeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                sendCommandToListener(ChannelCommandType.OutClose.toString());
            }
        });
    }

    private void setChRolletModeButtonStopOnClickListener() {
        this.chRolletModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Stop sends OutStop, a type that setCommandNameInRolletMode never picks, so the
                // stop caption stays as the layout defines it.
                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }

    /**
     * Drops the click silently when the controller or its mode parameter is unavailable. Otherwise
     * the mode value, the command name and 0 go to RolletWithoutInHelper, and the resulting
     * channel-number-to-value map is sent to outListener under this controller's identifier. This
     * method itself changes no button state.
     */
    private void sendCommandToListener(String commandFirst) {
        //Get actual controller
        Controller controller = this.getControllerWithActualData();
        ControllersParameter param = (controller==null)? null : ControllersParametersHelper.getModeParam(controller.getParameters());
        if (param == null)
            return;
        //Get channels values
        Map<Integer, Integer> channelsValues = RolletWithoutInHelper.getInstance().getChannelsValuesOfController(param.getValue(), commandFirst, 0);
        //Set new values of channels of controller
        this.outListener.onChannelsValuesChanged(this.mControllerIdentifier, channelsValues);
    }

    /*************************************************
     *       Methods for Channels
     *************************************************/
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannelsOfControllers) {
        // Ignores updates while the controller is reported inactive; a missing or empty list for
        // this controller also changes nothing.
        if (!ControllersManager.getInstance().isControllerActive(this.mControllerIdentifier))
            return;

        ArrayList<Channel> changedChannels = changedChannelsOfControllers.get(this.mControllerIdentifier);
        if (changedChannels != null  &&  changedChannels.size() != 0) {
            // Records the enabled state directly, because setChannelsStateRolletMode re-enables
            // all three buttons itself.
            this.curStateEnable = true;
            setChannelsStateRolletMode(changedChannels);
        }
    }

    /**
     * Channel 0 drives the open button and channel 1 the close button; each is enabled and marked
     * activated when its value is above zero. For example, values 1 and 0 light the open button
     * and leave the close button unlit.
     */
    private void setChannelsStateRolletMode(ArrayList<Channel> changedChannels) {
        Channel channel0 = ChannelsHelper.getChannelByNumb(changedChannels, 0);
        int value0 = ChannelsHelper.getChannelValueAsInteger(channel0);
        this.setStateRolletModeOpen(value0);

        Channel channel1 = ChannelsHelper.getChannelByNumb(changedChannels, 1);
        int value1 = ChannelsHelper.getChannelValueAsInteger(channel1);
        this.setStateRolletModeClose(value1);

        this.chRolletModeStop.setEnabled(true);
    }

    private void setStateRolletModeOpen(int channelStateValue) {
        this.chRolletModeOpen.setEnabled(true);
        this.chRolletModeOpen.setActivated(channelStateValue > 0);
    }

    private void setStateRolletModeClose(int channelStateValue) {
        this.chRolletModeClose.setEnabled(true);
        this.chRolletModeClose.setActivated(channelStateValue > 0);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> changedParamsOfControllers) {
    }
}
