/*
 * Shows a group-control row for one independent trigger output of a relay controller, with on and
 * off indicators and optional countdown texts. Only the first channel key is used: the title
 * lookup and every value update go through channelKey. The constructor loads drawables and on/off
 * titles, inflates the layout, then fills in the channel name, the summary and the icons from the
 * controller that owns the keys. setCommandsState turns each channel value into the active
 * indicator and the countdown to show. It runs on the first draw and on later channel or
 * controller-state callbacks.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RelayGroupControllingItemViewTrigger extends GroupControllingItemView {

    private static final String TAG = "1m_cRelayGroupControllingItemViewTrigger";
    private static final String TAG_LOG = "cRelayGroupControllingItemViewTrigger ";

    /**
     * Key of the one channel this row shows; channelsKeys must hold at least one entry or the
     * constructor throws before any view is built.
     */
    private String channelKey;

    private View mainView;

    private ImageView
            ivOn,
            ivOff;

    private Drawable
            drActive,
            drInactive,
            drDisable;

    private String
            on,
            off;

    private Resources r;

    public RelayGroupControllingItemViewTrigger(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                                ArrayList<String> channelsKeys, ControllerIdentifier controllerId){
        super(context, inflater, parentViewGroup, channelsKeys, controllerId);
        this.channelKey = channelsKeys.get(0);
        // initObjects must run first because initChannelsView writes the on and off titles it
        // loads.
        initObjects();
        initViews();
    }

    private void initObjects(){
        r = this.getContext().getResources();
        drActive = (Drawable) VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        drInactive = (Drawable) VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        drDisable = (Drawable) VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
        initOnOffTitles();
    }

    private void initOnOffTitles(){
        on = r.getString(R.string.controllers_but_on);
        off = r.getString(R.string.controllers_but_off);
        try{
            String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
            // With an empty active system key there are no aliases to look up, so the resource
            // titles stay.
            if(activeSystemKey.equals("")) return;

            String onOffChannelKey = this.channelsKeys.get(0);
            Set<ChannelCommand_v2> onOffChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, onOffChannelKey);
            // The on and off aliases both come from the same channel's command set; a missing
            // command keeps its resource default.
            ChannelCommand_v2 onCommand = ChannelCommandsHelper.getCommandByType_v2(onOffChannelCommands, ChannelCommandType.OutOn);
            if(onCommand != null) on = onCommand.getAlias();
            ChannelCommand_v2 offCommand = ChannelCommandsHelper.getCommandByType_v2(onOffChannelCommands, ChannelCommandType.OutOff);
            if(offCommand != null) off = offCommand.getAlias();
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initOnOffTitles() Exception = " + e);
        }
    }

    private void initViews(){
        mainView = inflater.inflate(R.layout.item_group_control_trigger, parentViewGroup, false);
        this.addView(mainView);

        // Отримуємо контроллер
        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), this.channelsKeys);
        // Three cases leave the layout with its default content and ivOn and ivOff null: no
        // controller owning all keys, no independent trigger outputs, or no channel with the first
        // key.
        if(controller == null) return;

        // Перевіряємо незалежні виходи
        if(ControllersHelper.getKeysOfIndependenceOutTriggerChannels(controller).size() == 0) return;

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), this.channelsKeys.get(0));
        if(channel == null) return;

        String triggerName = channel.getName();
        // A null or empty channel name falls back to the generic output label.
        if(triggerName == null || triggerName.equals("")) triggerName = AppCore.getContext().getResources().getString(R.string.controllers_channel_out);
        initChannelName(triggerName);

        String summary = ControllersLabelsHelper.createSummaryForChannelLabel(controller, channel);
        initSummary(summary);

        // EnableUnchecked when the manager reports the controller active and holding channels,
        // else Disable.
        NetworkDevice.State controllerState = ControllersManager.getInstance().isControllerActiveAndGotChannels(controller.getIdentifier()) ?
                NetworkDevice.State.EnableUnchecked : NetworkDevice.State.Disable;

        this.initChannelsView(controller.getChannels(), controllerState);
    }

    private void initChannelName(String name){
        TextView tv = (TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_channel_name);
        tv.setText(name);
    }

    private void initSummary(String summary){
        TextView tv = (TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_summary);
        tv.setText(summary);
    }

    private void initChannelsView(ArrayList<Channel> channels, NetworkDevice.State controllerState){
        ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_on_title)).setText(on);
        ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_off_title)).setText(off);

        this.ivOn = mainView.findViewById(R.id.iv_item_group_control_item_trigger_on);
        this.ivOff = mainView.findViewById(R.id.iv_item_group_control_item_trigger_off);

        // Records the starting enabled flag so onControllerStateChanged can ignore repeated
        // reports of the same state.
        super.isChannelsEnable = controllerState == NetworkDevice.State.EnableUnchecked ? true : false;

        try{
            Channel mainChannel = ChannelsHelper.getChannelByKey(channels, channelKey);
            // A missing channel is drawn as Disable with value 0: both countdowns are hidden and
            // both icons show drDisable.
            if(mainChannel == null) {
                this.setCommandsState(NetworkDevice.State.Disable, 0);
                return;
            }

            // A non-Integer channel value throws ClassCastException, which is caught and logged
            // below.
            int value = (Integer) mainChannel.getValue();
            this.setCommandsState(controllerState, value);
        }catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsView() Exception = " + e);
        }
    }

    /**
     * Turns a raw value into a choice of countdown and active indicator. For example, 0xC000 shows
     * the off countdown and marks Off; 0x8000 shows the on countdown and marks On; 5 hides both
     * countdowns and marks On; 0 hides both and marks Off.
     */
    private void setCommandsState(NetworkDevice.State controllerState, int value){
        boolean stateOfOn = false;

        // Bit 0x8000 means a countdown is shown, built from the whole value by the channels
        // helper.
        if((value & 0x08000) != 0){
            // Bit 0x4000 picks the off-side countdown and Off as active; without it, the on-side
            // countdown and On.
            if((value & 0x04000) != 0){
                ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_on_countdown)).setVisibility(View.GONE);
                ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_off_countdown)).setVisibility(View.VISIBLE);
                ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_off_countdown))
                        .setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
                stateOfOn = false;
            }else{
                ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_off_countdown)).setVisibility(View.GONE);
                ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_on_countdown)).setVisibility(View.VISIBLE);
                ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_on_countdown))
                        .setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
                stateOfOn = true;
            }
        }else{
            ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_on_countdown)).setVisibility(View.GONE);
            ((TextView) mainView.findViewById(R.id.tv_group_control_item_trigger_off_countdown)).setVisibility(View.GONE);

            // Without the countdown bit, any nonzero value counts as On.
            stateOfOn = (value != 0) ? true : false;

        }

        // Exactly one indicator is marked active; under Disable both icons show drDisable anyway.
        if(stateOfOn){
            setStateOfCommandOn(controllerState, true);
            setStateOfCommandOff(controllerState, false);
        }else{
            setStateOfCommandOn(controllerState, false);
            setStateOfCommandOff(controllerState, true);
        }
    }

    /**
     * If initViews returned early, ivOn is null and the exception is caught and logged here;
     * setStateOfCommandOff does the same for ivOff.
     */
    private void setStateOfCommandOn(NetworkDevice.State controllerState, boolean state){
        try{
            if(controllerState == NetworkDevice.State.Disable){
                ivOn.setImageDrawable(this.drDisable);
            }else{
                ivOn.setImageDrawable(state ? this.drActive : this.drInactive);
            }
        }catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfCommandOn() Exception = " + e);
        }
    }

    private void setStateOfCommandOff(NetworkDevice.State controllerState, boolean state){
        try{
            if(controllerState == NetworkDevice.State.Disable){
                ivOff.setImageDrawable(this.drDisable);
            }else{
                ivOff.setImageDrawable(state ? this.drActive : this.drInactive);
            }
        }catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfCommandOff() Exception = " + e);
        }
    }

    // Встановлення зміненого значення відповідних каналу
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {
        // Channels from every controller in the map are merged and searched by channelKey; if the
        // key is absent, nothing is redrawn.
        ArrayList<Channel> allChannels = ChannelsHelper.getChannelsFromMap(map);
        Channel mainChannel = ChannelsHelper.getChannelByKey(allChannels, this.channelKey);
        if(mainChannel == null) return;

        int value = 0;
        try{
            value = (Integer) mainChannel.getValue();
            // Always drawn as enabled, so a channel update never shows the disabled icons.
            this.setCommandsState(NetworkDevice.State.EnableUnchecked, value);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onChannelStateChanged() Exception = " + e);
        }
    }

    // Встановлення потрібного вигляду каналів залежно від стану контроллера (чи він увімкнений)
    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State controllerState) {
        boolean isEnable = controllerState == NetworkDevice.State.EnableUnchecked ? true : false;
        // Only a change of the enabled flag redraws; a repeated report of the same state returns
        // here.
        if(super.isChannelsEnable == isEnable) return;

        super.setChannelsEnable(controllerState == NetworkDevice.State.EnableUnchecked);

        super.setChannelsEnable(isEnable);
        // The channel is looked up by key in the reporting controller; if it is absent, the
        // enabled flag is updated but the icons keep their old look.
        Channel mainChannel = ChannelsHelper.getChannelByKey(controller.getChannels(), this.channelKey);
        if(mainChannel == null) return;

        int value = 0;
        try{
            value = (Integer) mainChannel.getValue();
            this.setCommandsState(controllerState, value);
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
