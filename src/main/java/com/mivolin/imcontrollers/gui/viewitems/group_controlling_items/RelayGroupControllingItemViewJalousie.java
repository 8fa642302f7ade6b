/*
 * Shows a relay controller in jalousie mode as a group row with a comfort label and four icons:
 * lift, lower, rotate up and rotate down. Each of these is coloured from the values of the
 * controller's first two channels. The constructor runs initObjects first, which loads the
 * drawables, the colours and the comfort label with an optional alias. It then runs initViews,
 * which fills the row only when it finds a controller that owns every key and is in jalousie mode.
 * The first channel drives comfort, lift and rotate up, and the second drives lower and rotate
 * down. Channel updates redraw all five controls as enabled, while controller updates redraw them
 * only when enablement flips.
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

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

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

/**
 * channelsKeys needs at least one key for the comfort alias and two for onChannelStateChanged,
 * which reads keys 0 and 1 outside its try block and throws on a shorter list.
 */
public class RelayGroupControllingItemViewJalousie extends GroupControllingItemView {
    private static final String TAG = "1m_" + "cRelayGroupControllingItemViewJalousie";
    private static final String TAG_LOG = "cRelayGroupControllingItemViewJalousie ";

    private View mainView;
    private TextView tvComfort;
    private ImageView ivLift, ivLower, ivTurnUp, ivTurnDown;
    /**
     * Each of the four controls has three drawables: active, inactive and disable. The matching
     * setStateOfChannel method picks among them.
     */
    private Drawable drLiftActive, drLiftInactive, drLiftDisable;
    private Drawable drLowerActive, drLowerInactive, drLowerDisable;
    private Drawable drTurnUpActive, drTurnUpInactive, drTurnUpDisable;
    private Drawable drTurnDownActive, drTurnDownInactive, drTurnDownDisable;
    /**
     * The comfort control is text rather than an icon, so its three states are shown as text
     * colours.
     */
    private int colorAccent, colorPrimary, colorDisable;
    private Resources r;

    /**
     * This label text starts as the resource string and is replaced by the OutComfort command
     * alias when one exists.
     */
    private String comfort;

    public RelayGroupControllingItemViewJalousie(Context context, LayoutInflater inflater, ViewGroup rootView, ArrayList<String> channelsKeys, ControllerIdentifier controllerIdentifier) {
        super(context, inflater, rootView, channelsKeys, controllerIdentifier);

        // initObjects must run first, because initChannelsView uses the drawables, the colours and
        // `comfort`.
        initObjects();
        initViews();
    }

    private void initObjects() {
        r = getContext().getResources();

        drLiftActive = ResourcesCompat.getDrawable(r, R.drawable.chevron_up_accent, null);
        drLiftInactive = ResourcesCompat.getDrawable(r, R.drawable.chevron_up_primary, null);
        drLiftDisable = ResourcesCompat.getDrawable(r, R.drawable.chevron_up_disable, null);

        drLowerActive = ResourcesCompat.getDrawable(r, R.drawable.chevron_down_accent, null);
        drLowerInactive = ResourcesCompat.getDrawable(r, R.drawable.chevron_down_primary, null);
        drLowerDisable = ResourcesCompat.getDrawable(r, R.drawable.chevron_down_disable, null);

        drTurnUpActive = ResourcesCompat.getDrawable(r, R.drawable.rotate_up_accent, null);
        drTurnUpInactive = ResourcesCompat.getDrawable(r, R.drawable.rotate_up_primary, null);
        drTurnUpDisable = ResourcesCompat.getDrawable(r, R.drawable.rotate_up_disable, null);

        drTurnDownActive = ResourcesCompat.getDrawable(r, R.drawable.rotate_down_accent, null);
        drTurnDownInactive = ResourcesCompat.getDrawable(r, R.drawable.rotate_down_primary, null);
        drTurnDownDisable = ResourcesCompat.getDrawable(r, R.drawable.rotate_down_disable, null);

        colorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        colorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        colorPrimary = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimary);

        initComfortTitle();
    }
    // пытаемся взять Alias для Comfort-a
    private void initComfortTitle(){
        // The default is set before the try, so any early return or exception leaves a usable
        // label.
        comfort = r.getString(R.string.controllers_but_comfort);

        try {
            String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
            if(systemKey.equals(""))
                return;

            String channelKey = channelsKeys.get(0);

            // Only the commands of the first key are searched; if an OutComfort command is found,
            // its alias is used as the label.
            ChannelCommand_v2 commandByType_v2 = ChannelCommandsHelper.getCommandByType_v2(
                    ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.OutComfort);
            if(commandByType_v2 != null)
                comfort = commandByType_v2.getAlias();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initComfortTitle() Exception = " + e);
        }
    }
    private void initViews(){
        // The row is added before any checks, so it stays visible but empty when no matching
        // controller is found or the controller is not in jalousie mode.
        mainView = inflater.inflate(R.layout.item_group_control_jalousie, parentViewGroup, false);
        addView(mainView);

        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), channelsKeys);
        if(controller == null)
            return;
        if(!ControllersParametersHelper.isRelayInJalousieMode(controller))
            return;

        //*********** Init Summary Label
        initSummary(controller.getAlias());
        //*********** END Init Summary Label

        NetworkDevice.State state;
        // The row starts enabled only if the controller is active and has reported its channels.
        if(ControllersManager.getInstance().isControllerActiveAndGotChannels(controller.getIdentifier()))
            state = NetworkDevice.State.EnableUnchecked;
        else
            state = NetworkDevice.State.Disable;

        initChannelsView(controller.getChannels(), state);
    }
    private void initSummary(String controllerAlias){
        TextView tvSummary = mainView.findViewById(R.id.tv_group_control_summary);
        tvSummary.setText(controllerAlias);
    }


    /**
     * Values are read by position from the controller's channel list, not by key. With only one
     * channel, comfort and lift are drawn, reading channel 1 throws and is logged, and lower,
     * rotate up and rotate down stay unset.
     */
    private void initChannelsView(ArrayList<Channel> channels, NetworkDevice.State state){
        tvComfort = mainView.findViewById(R.id.tv_group_control_jalousie_item_comfort);
        tvComfort.setText(comfort);

        ivLift = mainView.findViewById(R.id.iv_group_control_jalousie_item_lift);
        ivLower = mainView.findViewById(R.id.iv_group_control_jalousie_item_lower);
        ivTurnUp = mainView.findViewById(R.id.iv_group_control_jalousie_item_rotate_up);
        ivTurnDown = mainView.findViewById(R.id.iv_group_control_jalousie_item_rotate_down);

        // The inherited flag records the starting enablement for the flip check in
        // onControllerStateChanged.
        isChannelsEnable = (state == NetworkDevice.State.EnableUnchecked);

        try {
            setStateOfChannelComfort(state, (Integer) channels.get(0).getValue());
            setStateOfChannelLift(state, (Integer) channels.get(0).getValue());
            setStateOfChannelLower(state, (Integer) channels.get(1).getValue());

            setStateOfChannelTurnUp(state, (Integer) channels.get(0).getValue());
            setStateOfChannelTurnDown(state, (Integer) channels.get(1).getValue());

        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsView() Exception = " + e);
        }
    }
    /**
     * Only an exact value of 200 gives the accent colour; for example, 100 or 1 give primary, and
     * Disable gives the disabled colour regardless of value.
     */
    private void setStateOfChannelComfort(NetworkDevice.State state, int value){
        try {
            if(state == NetworkDevice.State.Disable){
                tvComfort.setTextColor(colorDisable);
            } else {
                tvComfort.setTextColor(value == 200 ? colorAccent : colorPrimary);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfChannelComfort() Exception = " + e);
        }
    }
    /**
     * Lift is active only at exactly 100. Because channel 0 also drives comfort, a value of 200
     * lights comfort but not lift, and 100 lights lift but not comfort.
     */
    private void setStateOfChannelLift(NetworkDevice.State state, int value){
        try {
            if(state == NetworkDevice.State.Disable){
                ivLift.setImageDrawable(drLiftDisable);
            } else {
                ivLift.setImageDrawable(value == 100 ? drLiftActive : drLiftInactive);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfChannelLift() Exception = " + e);
        }
    }
    /**
     * Lower uses channel 1 with the same rule: active only at exactly 100.
     */
    private void setStateOfChannelLower(NetworkDevice.State state, int value){
        try {
            if(state == NetworkDevice.State.Disable){
                ivLower.setImageDrawable(drLowerDisable);
            } else {
                ivLower.setImageDrawable(value == 100 ? drLowerActive : drLowerInactive);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfChannelLower() Exception = " + e);
        }
    }

    /**
     * Rotate up is active only when channel 0 is exactly 1, so it cannot be active at the same
     * time as lift or comfort.
     */
    private void setStateOfChannelTurnUp(NetworkDevice.State state, int value){
        try {
            if(state == NetworkDevice.State.Disable){
                ivTurnUp.setImageDrawable(drTurnUpDisable);
            } else {
                ivTurnUp.setImageDrawable(value == 1 ? drTurnUpActive : drTurnUpInactive);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfChannelTurnUp() Exception = " + e);
        }
    }
    /**
     * Rotate down is active only when channel 1 is exactly 1.
     */
    private void setStateOfChannelTurnDown(NetworkDevice.State state, int value){
        try {
            if(state == NetworkDevice.State.Disable){
                ivTurnDown.setImageDrawable(drTurnDownDisable);
            } else {
                ivTurnDown.setImageDrawable(value == 1 ? drTurnDownActive : drTurnDownInactive);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateOfChannelTurnDown() Exception = " + e);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllerIdentifierListMap) {
        // Unlike initialisation, this method finds the two channels by key in the flattened list
        // of every controller in the map.
        ArrayList<Channel> channels = ChannelsHelper.getChannelsFromMap(controllerIdentifierListMap);

        String k0 = channelsKeys.get(0);
        String k1 = channelsKeys.get(1);

        // Either lookup can return null when the update does not carry that key. Any exception
        // while reading a value is logged and skips the setters after it.
        Channel ch0 = ChannelsHelper.getChannelByKey(channels, k0);
        Channel ch1 = ChannelsHelper.getChannelByKey(channels, k1);
        try {
            // Channel updates always use the enabled state, so disabled drawables are never chosen
            // here.
            setStateOfChannelComfort(NetworkDevice.State.EnableUnchecked, ChannelsHelper.getChannelValueAsInteger(ch0));
            setStateOfChannelLift(NetworkDevice.State.EnableUnchecked, ChannelsHelper.getChannelValueAsInteger(ch0));
            setStateOfChannelLower(NetworkDevice.State.EnableUnchecked, ChannelsHelper.getChannelValueAsInteger(ch1));

            setStateOfChannelTurnUp(NetworkDevice.State.EnableUnchecked, ChannelsHelper.getChannelValueAsInteger(ch0));
            setStateOfChannelTurnDown(NetworkDevice.State.EnableUnchecked, ChannelsHelper.getChannelValueAsInteger(ch1));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onChannelStateChanged() Exception = " + e);
        }
    }
    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State controllerState) {
        boolean isControllerEnabled = controllerState == NetworkDevice.State.EnableUnchecked;
        // The method returns unless enablement flips. For example, a disabled row that receives
        // Disable again is left untouched.
        if(isChannelsEnable == isControllerEnabled)
            return;
        setChannelsEnable(controllerState == NetworkDevice.State.EnableUnchecked);

        try {
            // Values come by index from the controller here. Under Disable, every control shows
            // its disabled look, whatever the values.
            setStateOfChannelComfort(controllerState, (Integer) controller.getChannel(0).getValue());
            setStateOfChannelLift(controllerState, (Integer) controller.getChannel(0).getValue());
            setStateOfChannelLower(controllerState, (Integer) controller.getChannel(1).getValue());

            setStateOfChannelTurnUp(controllerState, (Integer) controller.getChannel(0).getValue());
            setStateOfChannelTurnDown(controllerState, (Integer) controller.getChannel(1).getValue());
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
     * Group membership changes and the remaining callbacks are no-ops; the row reacts only to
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
