/*
 * Shows a group-control row for a relay controller in rollet mode, with an open indicator and a
 * close indicator driven by two channels. The first channel key is taken as the open channel and
 * the second as the close channel. Titles come from the active system's command aliases and fall
 * back to string resources. The constructor loads the drawables and titles, inflates the layout,
 * finds the controller that owns all the keys and draws the first icons. Later,
 * onChannelStateChanged redraws icons from new values, and onControllerStateChanged swaps between
 * the disabled icon and value-driven icons.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling_items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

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
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RelayGroupControllingItemViewRollet extends GroupControllingItemView {

    private static final String TAG = "1m_cRelayGroupControllingItemViewRollet";
    private static final String TAG_LOG = "cRelayGroupControllingItemViewRollet ";

    private View mainView;

    /**
     * Set only by initChannelsView, so they stay null when initViews returns early; the icon
     * setters then throw, and their catch logs the error.
     */
    private ImageView
            ivOpen,
            ivClose;

    private String
            open,
            close;

    /**
     * One icon set serves both indicators: drDisable whenever the state is Disable, otherwise
     * drActive for a value above zero and drInactive for zero or below.
     */
    private Drawable
            drActive,
            drInactive,
            drDisable;

    private Resources r;

    public RelayGroupControllingItemViewRollet(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                               ArrayList<String> channelsKeys, ControllerIdentifier controllerIdentifier) {
        super(context, inflater, parentViewGroup, channelsKeys, controllerIdentifier);
        // initObjects must run first because initChannelsView writes the open and close titles it
        // loads into the layout.
        initObjects();
        initViews();
    }

    private void initObjects(){

        r = this.getContext().getResources();
        drActive = (Drawable) VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        drInactive = (Drawable) VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        drDisable = (Drawable) VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
        initOpenCloseTitles();

    }

    /**
     * Sets the resource titles first, so every early return or exception still leaves a usable
     * title.
     */
    private void initOpenCloseTitles(){
        open = r.getString(R.string.controllers_but_open);
        close = r.getString(R.string.controllers_but_close);
        try{
            String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
            // With an empty active system key there are no command aliases to look up, so the
            // resource titles stay.
            if(activeSystemKey.equals("")) return;

            String openChannelKey = this.channelsKeys.get(0);
            Set<ChannelCommand_v2> openChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, openChannelKey);
            ChannelCommand_v2 openCommand = ChannelCommandsHelper.getCommandByType_v2(openChannelCommands, ChannelCommandType.OutOpen);
            // If the OutOpen command is missing, the default open title is kept and the close
            // lookup still runs.
            if(openCommand != null) open = openCommand.getAlias();

            String closeChannelKey = this.channelsKeys.get(1);
            Set<ChannelCommand_v2> cCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, closeChannelKey);
            ChannelCommand_v2 closeCommand = ChannelCommandsHelper.getCommandByType_v2(cCommands, ChannelCommandType.OutClose);
            if(closeCommand != null) close = closeCommand.getAlias();
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initOpenCloseTitles() Exception = " + e);
        }
    }

    private void initViews(){
        mainView = inflater.inflate(R.layout.item_group_control_rollet, parentViewGroup, false);
        this.addView(mainView);

        // The controller must own every key in channelsKeys; if none does, the row keeps the
        // inflated layout's default texts and icons.
        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), this.channelsKeys);
        if(controller == null) return;

        // Relays that are not in rollet mode leave the row blank in the same way.
        boolean isRolletMode = ControllersParametersHelper.isRelayInRolletMode(controller);
        if(!isRolletMode) return;

        String summary = controller.getAlias();
        initSummary(summary);

        // EnableUnchecked when the manager reports the controller active and holding channels,
        // else Disable; this value drives both the enabled flag and the icon choice.
        NetworkDevice.State controllerState = ControllersManager.getInstance().isControllerActiveAndGotChannels(controller.getIdentifier()) ?
                NetworkDevice.State.EnableUnchecked : NetworkDevice.State.Disable;

        initChannelsView(controller.getChannels(), controllerState);
    }

    private void initSummary(String summary){
        TextView tv = (TextView) mainView.findViewById(R.id.tv_group_control_summary);
        tv.setText(summary);
    }

    private void initChannelsView(ArrayList<Channel> channels, NetworkDevice.State controllerState){
        ((TextView) mainView.findViewById(R.id.tv_group_control_rollet_open_title)).setText(open);
        ((TextView) mainView.findViewById(R.id.tv_group_control_rollet_close_title)).setText(close);

        this.ivOpen = mainView.findViewById(R.id.iv_item_group_control_rollet_open);
        this.ivClose = mainView.findViewById(R.id.iv_item_group_control_rollet_close);

        // Records the starting enabled flag so onControllerStateChanged can ignore repeated
        // reports of the same state.
        super.isChannelsEnable = controllerState == NetworkDevice.State.EnableUnchecked ? true : false;
        try{
            // The controller's channels are read by position 0 and 1, not by key. A non-Integer
            // value throws ClassCastException, and a failure on the close channel leaves the open
            // icon already drawn.
            int valueOfChannelOpen = (Integer) channels.get(0).getValue();
            setStateOfChannelOpen(controllerState, valueOfChannelOpen);

            int valueOfChannelClose = (Integer) channels.get(1).getValue();
            setStateOfChannelClose(controllerState, valueOfChannelClose);
        }catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsView() Exception = " + e);
        }
    }

    /**
     * Disable wins over the value: with Disable and value 1 the icon is drDisable; with
     * EnableUnchecked, value 1 gives drActive and value 0 gives drInactive.
     */
    private void setStateOfChannelOpen(NetworkDevice.State controllerState, int value){
        try{
            if(controllerState == NetworkDevice.State.Disable){
                ivOpen.setImageDrawable(this.drDisable);
            }else{
                ivOpen.setImageDrawable(value > 0 ? this.drActive : this.drInactive);
            }
        }catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfChannelOpen() Exception = " + e);
        }
    }

    private void setStateOfChannelClose(NetworkDevice.State controllerState, int value){
        try{
            if(controllerState == NetworkDevice.State.Disable){
                ivClose.setImageDrawable(this.drDisable);
            }else{
                ivClose.setImageDrawable(value > 0 ? this.drActive : this.drInactive);
            }
        }catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfChannelClose() Exception = " + e);
        }
    }


    // Встановлення зміненого значення відповідних каналу (Open або Close)
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {

        // Channels from every controller in the map are merged and then searched by this row's
        // keys, so an update that lacks both keys leaves both icons untouched.
        ArrayList<Channel> allChannels = ChannelsHelper.getChannelsFromMap(map);

        String openChannelKey = this.channelsKeys.get(0);
        String closeChannelKey = this.channelsKeys.get(1);
        Channel channelOpen = ChannelsHelper.getChannelByKey(allChannels, openChannelKey);
        Channel channelClose = ChannelsHelper.getChannelByKey(allChannels, closeChannelKey);

        try{
            if(channelOpen != null){
                int openChannelState = ChannelsHelper.getChannelValueAsInteger(channelOpen);
                // Passing EnableUnchecked means a channel update never draws the disabled icon.
                this.setStateOfChannelOpen(NetworkDevice.State.EnableUnchecked, openChannelState);
            }
            if(channelClose != null){
                int closeChannelState = ChannelsHelper.getChannelValueAsInteger(channelClose);
                this.setStateOfChannelClose(NetworkDevice.State.EnableUnchecked, closeChannelState);
            }
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onChannelStateChanged() Exception = " + e);
        }

    }


    // Встановлення потрібного вигляду каналів залежно від стану контроллера (чи він увімкнений)
    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State controllerState) {
        boolean isEnable = controllerState == NetworkDevice.State.EnableUnchecked;
        // Only a change of the enabled flag redraws; for example, a second EnableUnchecked report
        // in a row returns here.
        if(super.isChannelsEnable == isEnable) return;

        super.setChannelsEnable(controllerState == NetworkDevice.State.EnableUnchecked);

        // Тут потенційно може крашитись
        try{
            int valueOfChannelOpen = (Integer) controller.getChannel(0).getValue();
            setStateOfChannelOpen(controllerState, valueOfChannelOpen);

            int valueOfChannelClose = (Integer) controller.getChannel(1).getValue();
            setStateOfChannelClose(controllerState, valueOfChannelClose);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onControllerStateChanged() Exception = " + e);
        }
    }

    /**
     * This row does not react to the parameter, time, scan and channel-group callbacks.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesOfControllers) {

    }

    @Override
    public void onControllersScanned(LinkedHashSet<Controller> controllers) {

    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

}
