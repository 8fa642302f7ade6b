/*
 * Shows and drives one leak-detection controller: output channel 0 has on/off buttons and a
 * countdown label, channel 1 lights a leakage indicator, channel 2 shows a temperature, and two
 * buttons switch the controller between auto and manual mode. The constructor resolves colours,
 * inflates the layout, then applies the controller's enabled state and, if the controller is
 * active with channels, its current channel values. Later updates come through the overridden
 * callbacks: channel changes repaint indicators, parameter changes refresh titles and mode
 * buttons, and controller state changes enable or grey out widgets. Tap handlers forward requests
 * to outListener as channel values or parameter maps and change no widget state themselves.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Leakage101Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Leakage101ControllingView extends ControllingView {
    private static final String TAG_LOG = "cLeakage101ControllingView ";
    private static final String TAG = "1m_cLeakage101ControllingView";

    private View mainView;
    private View chOutOn;
    private View chOutOff;
    private View llSensors;
    private TextView mLeakageName;
    private TextView tvTemp;
    private TextView countdownOut;
    private Resources r;
    /**
     * Stays null until the first state call, so that first onControllerStateChanged always
     * applies; later calls with the same value return early.
     */
    private Boolean curStateEnable = null;
    private View mButModeAuto;
    private View mButModeManual;
    private int textColorDisable;
    private int textColorMain;
    private int textColorActive;
    private int textColorInactive;
    private int mInChannelBgDisable;
    private int mInChannelBgActive;
    private int mInChannelBgInactive;
    /**
     * Empty temperature text means no reading; setVisibilitySensorContainer treats text equal to
     * "" as nothing to show.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.in_channel_value_undefined);
    /**
     * The order matters: initObjects fills r and the colours that initViews reads, and initViews
     * must find the widgets before onControllerStateChanged touches them.
     */
    public Leakage101ControllingView(Context context, MainActivity activity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, activity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        initObjects();
        initViews();

        // Channel values are drawn at construction only when the controller is active and already
        // has channels; otherwise the widgets keep their layout defaults until
        // onChannelStateChanged arrives.
        boolean isControllerEnable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isControllerEnable);
        if(isControllerEnable) {
            showChannelsValues(controller.getChannels());
        }
    }

    @Override
    public void onControllerStateChanged(boolean isEnable) {
        if (curStateEnable != null && curStateEnable == isEnable) return;

        curStateEnable = isEnable;

        chOutOn.setEnabled(isEnable);
        chOutOff.setEnabled(isEnable);
        // The leakage label's colours are reset to the inactive or disabled style here; the active
        // style is applied only by setStateLeakage.
        llSensors.setEnabled(isEnable);

        tvTemp.setTextColor(isEnable ? textColorMain : textColorDisable);
        mLeakageName.setTextColor(isEnable ? textColorInactive : textColorDisable);
        mLeakageName.setBackgroundResource(isEnable? mInChannelBgInactive : mInChannelBgDisable);

        // When disabled, the temperature text is cleared, but the sensor container's visibility is
        // left as it was.
        if(!isEnable) {
            tvTemp.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }

        // Runs after curStateEnable is assigned, because the mode buttons take their enabled state
        // from it.
        updateViewModeAutoManual();
    }
    /**
     * Colours are resolved once here; backgrounds are kept as drawable resource ids and applied
     * later with setBackgroundResource.
     */
    private void initObjects() {
        r = getContext().getResources();
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable );
        textColorMain = ThemeHelper.getMainTextColor();
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent );
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight );
        mInChannelBgDisable = R.drawable.in_channel_bg_disable;
        mInChannelBgActive = R.drawable.in_channel_bg_active;
        mInChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }
    private void initViews() {
        // Inflated without attaching to parentViewGroup and then added to this view, so the panel
        // owns the layout.
        mainView = inflater.inflate(R.layout.controlling_view_leakage101, parentViewGroup, false);
        addView(mainView);
        chOutOn = mainView.findViewById(R.id.tv_direct_control_leakage101_ch_out_on);
        countdownOut = mainView.findViewById(R.id.direct_control_leakage101_out_countdown);
        chOutOff = mainView.findViewById(R.id.tv_direct_control_leakage101_ch_out_off);
        mLeakageName = mainView.findViewById(R.id.direct_control_leakage101_leakage);

        // Needs chOutOn and chOutOff, so it must follow the findViewById calls above;
        // initViewsOfSensors must run before any state update reads tvTemp or llSensors.
        setViewListeners();
        initChannelsNames();
        initLeakageName();
        initChannelsCommandsTitles();
        initViewsOfSensors();
        initModeButtons();
    }
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_leakage101_sensors_container);
        tvTemp = mainView.findViewById(R.id.direct_control_leakage101_temp);
        // At construction tvTemp still holds the layout's own text, so whether the container
        // starts visible depends on that text and on the controller being known to the manager.
        setVisibilitySensorContainer();
    }
    private void setVisibilitySensorContainer(){
        boolean isControllerConnect =
                ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier) != null
                && !tvTemp.getText().toString().equals("");
        int ivAlphaVisibility = isControllerConnect ? View.VISIBLE : View.GONE;
        llSensors.setVisibility(ivAlphaVisibility);
    }
    private void initChannelsNames()
    {
        try{
            // Channel number 0 is the output; when there is no controller, no such channel or an
            // empty name, the generic output title from resources is used. Any exception is logged
            // and the title keeps the layout's text.
            Controller controller = getControllerWithActualData();
            Channel channelOut = controller == null ?
                    null :
                    ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String outTitle = channelOut == null ? "" : channelOut.getName();
            boolean isTitleEmpty = outTitle.equals("");
            if(isTitleEmpty)outTitle = r.getString(R.string.controllers_channel_out);
            TextView tv = mainView.findViewById(R.id.direct_control_leakage101_out_title);
            tv.setText(outTitle);
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }
    private void initLeakageName()
    {
        try{
            Controller controller = getControllerWithActualData();
            Channel channelLeakage = controller == null ?
                    null :
                    ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            String outTitle = (channelLeakage == null || channelLeakage.getName().equals(""))?
                    AppCore.getContext().getString(R.string.controllers_channel_leakage) :
                    channelLeakage.getName();
            mLeakageName.setText(outTitle);
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initLeakageName() Exception = " + e);
            mLeakageName.setText("");
        }
    }
    /**
     * Looks up the commands of every channel of this controller in the active system;
     * setCommandName then applies titles only for channel 0.
     */
    public void initChannelsCommandsTitles()
    {
        String systemId = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData();
        // With no controller the key list is empty and is still passed to the commands manager.
        ArrayList<String> channelsKeys = controller == null ?
                new ArrayList<>() :
                ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> commandsMap =
                ChannelCommandsManager.getInstance().getCommandsOfChannels(systemId, channelsKeys);

        for (String channelsKey : commandsMap.keySet()){
            Set<ChannelCommand_v2> commands = commandsMap.get(channelsKey);
            setCommandName(channelsKey, commands);
        }
    }
    private void setCommandName(String ikChannel, Set<ChannelCommand_v2> commands)
    {
        // Without commands, or when the key matches no channel, the buttons keep whatever labels
        // they already had.
        if(commands == null || commands.size() == 0) return;

        String outOpen = r.getString(R.string.controllers_but_on);
        String outClose = r.getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), ikChannel);
        if(channel == null) return;

        int channelNumb = channel.getNumber();
        // A command's alias replaces the default On/Off label; if the OutOpen or OutClose command
        // is missing, that button gets the default resource string.
        if(channelNumb == 0){
            ChannelCommand_v2 runCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOpen);
            if(runCommand != null)outOpen = runCommand.getAlias();

            ChannelCommand_v2 stopCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutClose);
            if(stopCommand != null)outClose = stopCommand.getAlias();
        }

        // Any channel number other than 0 falls through the switch, so its commands change nothing
        // on screen.
        switch (channelNumb){
            case 0:
                ((TextView)mainView.findViewById(R.id.tv_direct_control_leakage101_ch_out_on)).setText(outOpen);
                ((TextView)mainView.findViewById(R.id.tv_direct_control_leakage101_ch_out_off)).setText(outClose);
                break;
        }
    }
    private void setViewListeners() {
        setChOutButtonsListeners();
    }
    private void setChOutButtonsListeners() {
        setChOutOnOnClickListener();
        setChOutOnOnLongClickListener();
        setChOutOffOnClickListener();
    }
    private void setChOutOnOnClickListener() {
        chOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Output channel 0 is set to 1 (on) through the listener; the buttons update only
                // when the new channel state comes back.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
            }
        });
    }
    private void setChOutOnOnLongClickListener() {
        chOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click handler does not also
                // send value 1.
                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }
    private void setChOutOffOnClickListener() {
        chOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Sends 0 (off) for output channel 0.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }
    private void initModeButtons() {
        // mode: bit 15 of parameter 0 selects auto (0) or manual (1)
        mButModeAuto = mainView.findViewById(R.id.but_leakage101_mode_auto);
        mButModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The controller and its mode parameter are looked up again on each tap so the
                // newest flags are changed; if either is missing nothing is sent. For example, a
                // value of 0x8003 with bit 15 cleared becomes 0x0003.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null) return;

                ControllersParameter parameterFlags = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
                if(parameterFlags == null) return;

                int newValue = HexHelper.setBitValue(parameterFlags.getValue(), 15, 0);
                Map<Integer, Integer> newParamsValues = new HashMap<Integer, Integer>();
                newParamsValues.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newValue);
                // The map holds only the mode parameter, so other parameters are not part of the
                // request.
                if(outListener != null)outListener.onParamValueChanged(mControllerIdentifier, newParamsValues);
            }
        });
        mButModeManual = mainView.findViewById(R.id.but_leakage101_mode_manual);
        mButModeManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null) return;

                ControllersParameter parameterFlags = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
                if(parameterFlags == null) return;

                // Same path as the auto button, but bit 15 is set; for example 0x0003 becomes
                // 0x8003.
                int newValue = HexHelper.setBitValue(parameterFlags.getValue(), 15, 1);
                Map<Integer, Integer> newParamsValues = new HashMap<Integer, Integer>();
                newParamsValues.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newValue);
                if(outListener != null)outListener.onParamValueChanged(mControllerIdentifier, newParamsValues);
            }
        });
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannels) {
        // Updates for an inactive controller are ignored, so a disabled panel is not repainted
        // from stale data.
        boolean isControllerEnable = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
        if(!isControllerEnable) return;

        // The map may hold several controllers; only this controller's list is used, and an absent
        // or empty list changes nothing.
        ArrayList<Channel> channels = changedChannels.get(mControllerIdentifier);
        if(channels == null || channels.size() == 0) return;

        // Marks the panel enabled without running onControllerStateChanged's widget updates, so a
        // later onControllerStateChanged(true) returns early.
        curStateEnable = true;
        showChannelsValues(channels);
    }
    private void showChannelsValues(ArrayList<Channel> channels) {
        // The mode buttons are enabled whenever channel values are shown, whatever the
        // controller's mode parameter holds.
        for (Channel channel : channels) setChannelState(channel);
        mButModeAuto.setEnabled(true);
        mButModeManual.setEnabled(true);
    }
    private void setChannelState(Channel channel) {
        int channelNumb = channel.getNumber();

        // Only channel numbers 0, 1 and 2 have widgets; values of other channels are read but not
        // shown.
        int value = ChannelsHelper.getChannelValueAsInteger(channel);
        switch (channelNumb){
            case 0: setStateOutChannel(value); break;
            case 1: setStateLeakage(value); break;

            case 2:
                // -10000 marks a disconnected temperature sensor
                if(value == -10000) {
                    tvTemp.setText(SENSOR_CHANNEL_DISABLE_STATE);
                    llSensors.setVisibility(View.GONE);
                }
                else{
                    // The raw value is converted for display by ModeSensorHelper and followed by
                    // its unit; any valid reading also makes the sensor container visible.
                    tvTemp.setText(ModeSensorHelper.convertTemperatureForUi(value) + " " + ModeSensorHelper.MEA_TEMPERATURE);
                    llSensors.setVisibility(View.VISIBLE);
                }
                tvTemp.setTextColor(textColorMain);
                break;
        }
    }
    private void setStateOutChannel(int value)
    {
        chOutOn.setEnabled(true);
        chOutOff.setEnabled(true);

        // Without the countdown flag, any non-zero value means the output is on.
        boolean outState = value != 0;

        // Bit 15 (0x8000) marks a running countdown, and then bit 14 (0x4000) gives the state:
        // clear means on, set means off. For example 0x8000 shows on with a countdown, 0xC000
        // shows off with a countdown, and 0x0001 shows on with the countdown hidden.
        int chValueStartBit = value & 0x8000;
        if(chValueStartBit != 0) {
            int chValueNextBit = value & 0x4000;
            outState = chValueNextBit == 0;

            countdownOut.setVisibility(View.VISIBLE);
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else {
            countdownOut.setVisibility(View.GONE);
        }

        // Exactly one of the two buttons is shown as activated.
        chOutOn.setActivated(outState);
        chOutOff.setActivated(!outState);
    }
    private void setStateLeakage(int value)
    {
        // Zero means no leak; any non-zero value switches the label to the active background and
        // accent colour.
        if(value == 0) {
            mLeakageName.setBackgroundResource(mInChannelBgInactive);
            mLeakageName.setTextColor(textColorInactive);
        }
        else {
            mLeakageName.setBackgroundResource(mInChannelBgActive);
            mLeakageName.setTextColor(textColorActive);
        }
    }
    private void updateViewModeAutoManual() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null) return;

        ControllersParameter parameterFlags = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(parameterFlags == null) return;

        // The flags byte taken from the mode parameter is what Leakage101Helper reads to tell auto
        // from manual.
        byte val = ControllersParametersHelper.getFlagsByte(parameterFlags.getValue());
        // curStateEnable is unboxed here; the constructor's call to onControllerStateChanged sets
        // it before any other path reaches this method.
        setModeButtonsState(curStateEnable, val);
    }
    private void setModeButtonsState(boolean isEnable, byte flags) {
        mButModeAuto.setEnabled(isEnable);
        mButModeManual.setEnabled(isEnable);

        // A disabled panel shows neither mode as selected; otherwise exactly one of the two
        // buttons is activated.
        if(!isEnable) {
            mButModeAuto.setActivated(false);
            mButModeManual.setActivated(false);
        }
        else if (Leakage101Helper.isAutoHandlingFlag(flags)) {
            mButModeAuto.setActivated(true);
            mButModeManual.setActivated(false);
        }
        else {
            mButModeAuto.setActivated(false);
            mButModeManual.setActivated(true);
        }
    }
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllerChangedParams) {
        // Channel names and the mode flags can change with parameters, so both are re-read;
        // command titles are not refreshed here.
        initChannelsNames();
        initLeakageName();
        updateViewModeAutoManual();
    }

    /**
     * The panel's widgets are fixed by its layout, so channel group additions and removals leave
     * it unchanged.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsKeys) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsKeys) {

    }

    /**
     * The time a controller's data was received is not shown by this panel.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersReceiveTime) {

    }
}
