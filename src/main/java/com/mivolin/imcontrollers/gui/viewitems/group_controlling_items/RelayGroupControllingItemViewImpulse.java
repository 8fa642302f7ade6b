/*
 * Shows one relay output channel as a group-control row with a name, a summary, an "on" label and
 * an icon, and keeps that icon in step with channel and controller updates. The constructor runs
 * initObjects first, which loads the drawables and the "on" label. It then runs initViews, which
 * fills the row only when it finds a controller that owns every given key, has independent impulse
 * output channels and contains the first key's channel. Both update callbacks end in
 * setStateOfCommandOn, which picks one of three drawables.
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

/**
 * Only the first channel key is used, so channelsKeys must hold at least one key or the
 * constructor throws.
 */
public class RelayGroupControllingItemViewImpulse extends GroupControllingItemView {
    private static final String TAG = "1m_" + "cRelayGroupControllingItemViewImpulse";
    private static final String TAG_LOG = "cRelayGroupControllingItemViewImpulse ";

    private View mainView;
    private ImageView ivOn;
    /**
     * These are the three icon states: disable when the controller is unavailable, active when the
     * channel value is above zero, and inactive otherwise.
     */
    private Drawable drActive, drDisable, drInactive;
    private Resources r;

    /**
     * The first key is cached so that the update callbacks can find this row's channel in incoming
     * lists.
     */
    private String channelKey;
    /**
     * This label text starts as the resource string and is replaced by the OutOn command alias
     * when one exists.
     */
    private String on;

    public RelayGroupControllingItemViewImpulse(Context context, LayoutInflater inflater, ViewGroup rootView, ArrayList<String> channelsKeys, ControllerIdentifier controllerIdentifier) {
        super(context, inflater, rootView, channelsKeys, controllerIdentifier);

        channelKey = channelsKeys.get(0);

        // initObjects must run before initViews, because initChannelsView reads `on` and the
        // drawables; reversing the calls would show null text and no icon.
        initObjects();
        initViews();
    }


    private void initObjects(){
        r = getContext().getResources();

        drActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        drInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        drDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);

        initOnTitle();
    }
    // пытаемся взять Alias для on
    private void initOnTitle(){
        // The default is set before the try, so an early return or an exception still leaves a
        // usable label.
        on = r.getString(R.string.controllers_but_on);

        try {
            String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
            // With no active system there are no channel commands to search, so the default label
            // stays.
            if(systemKey.equals(""))
                return;

            String channelKey = channelsKeys.get(0);

            // The commands of the first channel in the active system are searched for the OutOn
            // type; if one is found, its alias becomes the label.
            ChannelCommand_v2 commandByType_v2 = ChannelCommandsHelper.getCommandByType_v2(
                    ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.OutOn);
            if(commandByType_v2 != null)
                on = commandByType_v2.getAlias();

        } catch (Exception e) {
            // A failure is only logged, and the label keeps the value it had when the exception
            // occurred.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initOnTitle() Exception = " + e);
        }
    }

    private void initViews(){
        // The layout is inflated without attaching and is added right away, so the row exists even
        // when a later early return leaves its texts and icon unset.
        mainView = inflater.inflate(R.layout.item_group_control_impulse, parentViewGroup, false);
        addView(mainView);

        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), channelsKeys);
        if(controller == null)
            return;

        // This only checks that the controller has at least one such channel, not that the first
        // key is among them.
        LinkedHashSet<String> independenceOutImpulseChannels = ControllersHelper.getKeysOfIndependenceOutImpulseChannels(controller);
        if(independenceOutImpulseChannels.size() == 0)
            return;

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelsKeys.get(0));
        if(channel == null)
            return;

        //*********** init Channel Name
        String channelNameStr = "";

        // A null or empty channel name falls back to the generic output label.
        if(channel.getName() == null || channel.getName().equals(""))
            channelNameStr = AppCore.getContext().getResources().getString(R.string.controllers_channel_out);
        else
            channelNameStr = channel.getName();

        initChannelName(channelNameStr);
        //*********** END Init Channel Name


        //*********** Init Summary Label
        initSummary(ControllersLabelsHelper.createSummaryForChannelLabel(controller, channel));
        //*********** END Init Summary Label

        NetworkDevice.State state;
        // The row starts enabled only if the controller is active and has reported its channels;
        // otherwise every icon starts disabled.
        if(ControllersManager.getInstance().isControllerActiveAndGotChannels(controller.getIdentifier()))
            state = NetworkDevice.State.EnableUnchecked;
        else
            state = NetworkDevice.State.Disable;

        initChannelsView(controller.getChannels(), state);
    }
    private void initChannelName(String name){
        TextView tvName = mainView.findViewById(R.id.tv_group_control_item_impulse_channel_name);
        tvName.setText(name);
    }
    private void initSummary(String summary){
        TextView tvSummary = mainView.findViewById(R.id.tv_group_control_item_impulse_summary);
        tvSummary.setText(summary);
    }


    private void initChannelsView(ArrayList<Channel> channels, NetworkDevice.State state){
        TextView tvOnTitle = mainView.findViewById(R.id.tv_group_control_item_impulse_on_title);
        tvOnTitle.setText(on);

        ivOn = mainView.findViewById(R.id.iv_item_group_control_item_impulse_on);

        // The inherited flag records the starting enablement, and onControllerStateChanged
        // compares against it to ignore repeated states.
        isChannelsEnable = (state == NetworkDevice.State.EnableUnchecked);

        try {
            Channel ch = ChannelsHelper.getChannelByKey(channels, channelsKeys.get(0));
            if(ch == null)
                setStateOfCommandOn(NetworkDevice.State.Disable, 0);
            else {
                // The value is cast to Integer; a null or non-Integer value throws here, is
                // logged, and leaves the icon unset.
                int value = (Integer) ch.getValue();
                setStateOfCommandOn(state, value);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsView() Exception = " + e);
        }
    }
    /**
     * Disable always wins. Any other state counts as enabled, and the value then decides: 1 gives
     * active, while 0 or -1 give inactive.
     */
    private void setStateOfCommandOn(NetworkDevice.State state, int value){
        try {
            if(state == NetworkDevice.State.Disable){
                ivOn.setImageDrawable(drDisable);
            } else {
                boolean enable = value > 0;
                ivOn.setImageDrawable(enable ? drActive : drInactive);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfCommandOn() Exception e = " + e);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllerIdentifierListMap) {
        // Channels from every controller in the map are flattened into one list and searched by
        // the cached key; an update that lacks this key is ignored.
        ArrayList<Channel> channels = ChannelsHelper.getChannelsFromMap(controllerIdentifierListMap);

        Channel channelByKey = ChannelsHelper.getChannelByKey(channels, channelKey);
        if(channelByKey == null)
            return;

        try {
            // A channel update is always drawn as enabled, whatever the controller's current
            // state.
            setStateOfCommandOn(NetworkDevice.State.EnableUnchecked, (Integer)channelByKey.getValue());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onChannelStateChanged() Exception = " + e);
        }
    }
    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State controllerState) {
        // This method acts only when enablement flips. For example, an enabled row that receives
        // EnableUnchecked returns here and keeps its icon.
        boolean isControllerEnabled = controllerState == NetworkDevice.State.EnableUnchecked;
        if(isChannelsEnable == isControllerEnabled)
            return;
        setChannelsEnable(controllerState == NetworkDevice.State.EnableUnchecked);

        Channel ch = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(ch == null)
            return;
        try {
            // When the state is Disable, the disabled drawable is shown and the channel value is
            // not used.
            setStateOfCommandOn(controllerState, (Integer) ch.getValue());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onControllerStateChanged() Exception = " + e);
        }
    }


    //********** overrides
    @Override
    public void addChannelsGroups(Collection<String> channelsKeys) {
        // do nothing
    }
    /**
     * Group membership changes and the remaining callbacks are no-ops, so the row reacts only to
     * channel and controller state.
     */
    @Override
    public void removeChannelsGroups(Collection<String> channelsKeys) {
        // do nothing
    }


    @Override
    public void onControllersScanned(LinkedHashSet<Controller> controllersScanned) {
        // do nothing
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllerIdentifierListMap) {
        // do nothing
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerIdentifierLongMap) {
        // do nothing
    }

//*************** END Base Implementation
}
