/*
 * Renders a direct-control panel for a controller with two output channels (numbers 0 and 1) and
 * two input channels (numbers 3 and 4), in one of three layouts chosen by the controller's mode
 * parameter. The constructor reads the mode, inflates the layout, shows the matching block, and
 * binds only that block's buttons. It then fills channel names and command labels from the
 * commands manager. Button presses become maps of channel number to value, sent through
 * outListener. Incoming channel values come back through onChannelStateChanged into per-mode
 * setState methods, which toggle activated and enabled flags and the input text. The mode field is
 * fixed at construction, so every per-mode switch must agree with initViews on which button fields
 * are non-null.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Passes true as the last flag to ControllingView. Members used here but declared in the
 * superclass include mControllerIdentifier, outListener, inflater, parentViewGroup,
 * getControllerWithActualData, vibrateIfNecessary and trySendChannelValueCountdownTimer.
 */
public class TwoOutTwoInWithButtonControllingView extends ControllingView {

    private static final String TAG = "1m_cTwoOutTwoInWithButtonControllingView";
    private static final String TAG_LOG = "cTwoOutTwoInWithButtonControllingView ";

    /**
     * Holds the last enabled state applied by onControllerStateChanged. It is null until the first
     * call, so that call is never skipped. onChannelStateChanged forces it to true, so a later
     * onControllerStateChanged(true) returns without doing anything.
     */
    private Boolean curStateEnable = null;
    /**
     * Shown in both input text views when the controller goes offline. The next
     * setStateIn1/setStateIn2 call replaces it with an alias.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";

    //view
    private View mainView;

    /**
     * Countdown labels next to the on buttons. They are looked up only in mode 0, so they stay
     * null in the other modes.
     */
    private TextView countdownOut1;
    private TextView countdownOut2;

    private TextView chIn1Text;
    private TextView chIn2Text;

    /**
     * Input row containers. Their background switches among the three drawable resource IDs held
     * in the fields below.
     */
    private LinearLayout llInCh1;
    private LinearLayout llInCh2;

    //out channels buttons
    private View chOut1On;
    /**
     * Usual-mode (mode 0) buttons. Each off button is hidden when its channel is impulse; the
     * matching on button's click then sends a countdown-reset value instead of 1.
     */
    private View chOut1Off;

    private View chOut2On;
    private View chOut2Off;

    /**
     * Rollet-mode (mode 1) buttons. Open drives channel 0, close drives channel 1, and stop writes
     * 0 to both.
     */
    private View chRolletModeOpen;
    private View chRolletModeClose;
    private View chRolletModeStop;

    /**
     * Jalousie-mode (mode 2) buttons. Lift, turn-up and comfort write to channel 0; lower and
     * turn-down write to channel 1; stop clears both.
     */
    private View chOut1Lift;
    private View chOut2Lower;
    private View chOut1TurnUp;
    private View chOut2TurnDown;
    private View chOutComfort;
    private View chJalousieModeStop;

    //native values
    private Resources resources;

    /**
     * Texts shown for input states. Both inputs start with the shared active/inactive strings.
     * setCommandsNameForInChannel overwrites them per input when the commands carry aliases, and
     * setStateIn1/2 read them on each value update.
     */
    private String in1ActiveAlias;
    private String in1InactiveAlias;
    private String in2ActiveAlias;
    private String in2InactiveAlias;

    /**
     * Mode bits taken from the controller's mode parameter. Values 0, 1 and 2 select the usual,
     * rollet and jalousie blocks in initViews. It stays at the Java default of 0 when the
     * controller or the parameter is missing.
     */
    private int mode;

    /**
     * Resolved colour ints passed to setTextColor. The drawable fields below hold resource IDs
     * instead, because they go to setBackgroundResource.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;

    /**
     * Order matters here. initObjects must set mode before initViews picks a layout block, and the
     * views must exist before onControllerStateChanged touches them. If the controller is already
     * active with channels, its channel list is wrapped in a one-entry map keyed by this
     * controller. onChannelStateChanged then renders the current values at once instead of waiting
     * for the first update.
     */
    public TwoOutTwoInWithButtonControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, true);

        initObjects();
        initViews();

        boolean curControllerOnline = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(curControllerOnline);

        // An offline controller keeps the disabled look applied just above until a later callback
        // arrives.
        if(curControllerOnline) {
            Map<ControllerIdentifier, ArrayList<Channel>> receivedChannels = new HashMap<>();
            receivedChannels.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(receivedChannels);
        }
    }

    /**
     * Enables or disables the current mode's buttons and gives the input rows a neutral or
     * disabled look. A repeated call with the same value returns early. Going online does not
     * restore the input text: it stays "---" until values arrive through onChannelStateChanged.
     */
    @Override
    public void onControllerStateChanged(boolean enable) {
        if(curStateEnable != null && curStateEnable == enable)
            return;
        else
            curStateEnable = enable;

        // Only the current mode's buttons are non-null, so each case touches just its own set. A
        // mode outside 0..2 changes no buttons but still updates the inputs below.
        switch(mode) {
            case 0:
                chOut1On.setEnabled(enable);
                chOut1Off.setEnabled(enable);

                chOut2On.setEnabled(enable);
                chOut2Off.setEnabled(enable);

                break;

            case 1:
                chRolletModeOpen.setEnabled(enable);
                chRolletModeClose.setEnabled(enable);
                chRolletModeStop.setEnabled(enable);
                break;

            case 2:
                chOut1Lift.setEnabled(enable);
                chOut2Lower.setEnabled(enable);
                chOut1TurnUp.setEnabled(enable);
                chOut2TurnDown.setEnabled(enable);
                chOutComfort.setEnabled(enable);
                chJalousieModeStop.setEnabled(enable);
                break;
        }

        // When enabled, the inputs get the inactive colour and background whatever their real
        // value; setStateIn1/2 recolour them once values are known.
        chIn1Text.setTextColor(enable ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(enable ? textColorInactive : textColorDisable);

        // Only the disabled path overwrites the input text. Enabling leaves whatever text was last
        // shown.
        if(enable == false) {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        llInCh1.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
    }

    @Override
    public void addChannelsGroups(Collection<String> channels) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channels) {

    }

    /**
     * Caches strings, colours and drawable IDs, then reads the mode. It must run before initViews,
     * which branches on mode. Colours are resolved through the application context from AppCore,
     * while strings come from this view's own resources.
     */
    private void initObjects() {
        this.resources = getContext().getResources();

        in1ActiveAlias = resources.getString(R.string.controllers_state_active);
        in2ActiveAlias = resources.getString(R.string.controllers_state_active);

        in1InactiveAlias = resources.getString(R.string.controllers_state_inactive);
        in2InactiveAlias = resources.getString(R.string.controllers_state_inactive);

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // Example: if the controller has no mode parameter, getParamByNumber yields null, the
        // assignment is skipped, mode stays 0 and the usual layout is used.
        Controller curController = getControllerWithActualData();
        ControllersParameter curParam = (curController == null ? null :
                            ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, curController.getParameters()));
        if(curParam != null)
            mode = ControllersParametersHelper.getModeBits(curParam.getValue());
    }

    /**
     * Inflates the layout with attachToRoot false and adds it as this view's child. It shows
     * exactly one of three mode blocks and looks up only that block's buttons, so the button
     * fields of other modes remain null. Listeners and labels are set last because they depend on
     * the fields assigned here.
     */
    private void initViews() {
        Controller curController = getControllerWithActualData();

        mainView = inflater.inflate(R.layout.controlling_view_relay_two_in_two_out_with_button, parentViewGroup, false);

        addView(mainView);

        // For any mode outside 0..2, no case matches: no block visibility is changed and no button
        // field is assigned.
        switch (mode) {
            case 0:
                mainView.findViewById(R.id.direct_control_sonoff_dual_usual_mode).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.direct_control_sonoff_dual_rollet_mode).setVisibility(View.GONE);
                mainView.findViewById(R.id.direct_control_sonoff_dual_jalousie_mode).setVisibility(View.GONE);

                chOut1On = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out1_on);
                chOut1Off = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out1_off);
                // An impulse channel 0 has no off state, so its off button is hidden. The off
                // button is also hidden when no controller data is available. The on button's
                // click listener reads this visibility to decide what value to send.
                chOut1Off.setVisibility(((curController == null || curController.getChannel(0).getIsImpulse() == true) ? View.GONE : View.VISIBLE));

                countdownOut1 = (TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out1_on_channel_value_countdown);

                chOut2On = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out2_on);
                chOut2Off = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out2_off);
                // Same rule as channel 0, applied to channel 1 and its off button.
                chOut2Off.setVisibility(((curController == null || curController.getChannel(1).getIsImpulse() == true) ? View.GONE : View.VISIBLE));

                countdownOut2 = (TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out2_on_channel_value_countdown);

                break;

            case 1:
                mainView.findViewById(R.id.direct_control_sonoff_dual_usual_mode).setVisibility(View.GONE);
                mainView.findViewById(R.id.direct_control_sonoff_dual_rollet_mode).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.direct_control_sonoff_dual_jalousie_mode).setVisibility(View.GONE);

                chRolletModeOpen = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_rollet_mode_open);
                chRolletModeClose = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_rollet_mode_close);
                chRolletModeStop = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_rollet_mode_stop);
                break;

            case 2:
                mainView.findViewById(R.id.direct_control_sonoff_dual_usual_mode).setVisibility(View.GONE);
                mainView.findViewById(R.id.direct_control_sonoff_dual_rollet_mode).setVisibility(View.GONE);
                mainView.findViewById(R.id.direct_control_sonoff_dual_jalousie_mode).setVisibility(View.VISIBLE);

                chOut1Lift = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out1_lift);
                chOut2Lower = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out2_lower);
                chOut1TurnUp = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out1_turn_up);
                chOut2TurnDown = mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out2_turn_down);
                chOutComfort = mainView.findViewById(R.id.direct_control_sonoff_dual_comfort);
                chJalousieModeStop = mainView.findViewById(R.id.direct_control_sonoff_dual_jalousie_stop);
                break;
        }

        // Input rows exist in every mode, so these lookups sit outside the switch and always run.
        llInCh1 = (LinearLayout) mainView.findViewById(R.id.ll_sonoff_dual_in_ch1);
        chIn1Text = (TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch1_in_state);

        llInCh2 = (LinearLayout) mainView.findViewById(R.id.ll_sonoff_dual_in_ch2);
        chIn2Text = (TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch2_in_state);

        // Listeners need the button fields assigned above. Command titles may overwrite input
        // aliases and text, so they run after the channel names.
        setViewListeners();

        initChannelsNames();

        initChannelsCommandsTitles();
    }

    /**
     * Output titles exist only in the usual-mode block, so they are set only when mode is 0. Input
     * titles are set in every mode.
     */
    private void initChannelsNames() {
        if (mode == 0) {
            initChannelsNames_Out();
        }

        initChannelsNames_In();
    }

    /**
     * Channels numbered 0 and 1 are the outputs. A missing controller, a missing channel or an
     * empty name falls back to a default string; for example, an unnamed channel 1 shows
     * controllers_channel_out2.
     */
    private void initChannelsNames_Out() {
        Controller curController = getControllerWithActualData();

        try {
            Channel out1 = (curController == null ? null : ChannelsHelper.getChannelByNumb(curController.getChannels(), 0));
            String outName = (out1 == null ? "" : out1.getName());
            // Reaching equals needs a non-null name. The default string replaces only an empty
            // name, not a non-empty one.
            if(outName.equals("")) outName = resources.getString(R.string.controllers_channel_out1);

            ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch1_title)).setText(outName);

            Channel out2 = (curController == null ? null : ChannelsHelper.getChannelByNumb(curController.getChannels(), 1));
            outName = (out2 == null ? "" : out2.getName());
            if(outName.equals("")) outName = resources.getString(R.string.controllers_channel_out2);

            ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch2_title)).setText(outName);
        }
        catch (Exception e) {
            // Any exception is logged and ends the method, so titles not yet set keep their layout
            // text.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_Out() Exception e = " + e);
        }
    }

    /**
     * Works like the output version but for input channels 3 and 4. The locals named out1/out2
     * hold those input channels.
     */
    private void initChannelsNames_In() {
        Controller curController = getControllerWithActualData();

        try {
            Channel out1 = (curController == null ? null : ChannelsHelper.getChannelByNumb(curController.getChannels(), 3));
            String outName = (out1 == null ? "" : out1.getName());
            if(outName.equals("")) outName = resources.getString(R.string.controllers_channel_in1);

            ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch1_in_title)).setText(outName);

            Channel out2 = (curController == null ? null : ChannelsHelper.getChannelByNumb(curController.getChannels(), 4));
            outName = (out2 == null ? "" : out2.getName());
            if(outName.equals("")) outName = resources.getString(R.string.controllers_channel_in2);

            ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch2_in_title)).setText(outName);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_In() Exception e = " + e);
        }
    }

    /**
     * Builds the channel keys of this controller, asks the commands manager for each key's
     * commands in the active system, and passes each key's command set to setCommandName. With no
     * controller the key list is empty. Each run relabels from the manager's current commands.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData();
        ArrayList<String> channelsKeys = (controller == null ? new ArrayList<String>()
                : ChannelsHelper.getChannelsKeys(controller, controller.getChannels()));

        Map<String, Set<ChannelCommand_v2>> mapped = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelsKeys);

        String curChannelKey;
        // The loop body only advances curChannelKey. The update clause then calls setCommandName
        // with that key before hasNext is checked again, so each key is handled once. An empty map
        // handles none.
        for(Iterator<String> i = mapped.keySet().iterator(); i.hasNext(); setCommandName(systemKey, curChannelKey, mapped.get(curChannelKey))) {
            curChannelKey = i.next();
        }
    }

    /**
     * Routes to the labelling method for the current mode. Mode 3 passes no system key, so its
     * method creates no commands. Any mode outside 0..3 labels nothing.
     */
    private void setCommandName(String systemKey, String curChannelKey, Set<ChannelCommand_v2> commands) {
        switch (mode) {
            case 0:
                setCommandNameInUsualMode(systemKey, curChannelKey, commands);
                break;
            case 1:
                setCommandNameInRolletMode(systemKey, curChannelKey, commands);
                break;

            case 2:
                setCommandNameInJalousieMode(systemKey, curChannelKey, commands);
                break;

            case 3:
                setCommandNameInCurtainMode(curChannelKey, commands);
                break;
        }
    }

    /**
     * Skips a missing controller or an empty command set. Otherwise it uses the alias of the first
     * command, in the set's iteration order, whose type is OutOpen, OutClose, InInactive or
     * InActive.
     */
    private void setCommandNameInRolletMode(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {
        Controller controller = getControllerWithActualData();
        if(controller == null) return;

        if(commands.size() == 0) return;

        ChannelCommand_v2 desiredCommand = null;
        for(Iterator<ChannelCommand_v2> i = commands.iterator(); i.hasNext();) {
            ChannelCommand_v2 curCommand = i.next();

            // Output and input command types are both accepted, so an input channel's set also
            // finds a match and reaches the switch below.
            if(curCommand.getType() == ChannelCommandType.OutOpen
                    || curCommand.getType() == ChannelCommandType.OutClose
                    || curCommand.getType() == ChannelCommandType.InInactive
                    || curCommand.getType() == ChannelCommandType.InActive
                    ) {
                desiredCommand = curCommand;
                break;
            }
        }

        String commandName;
        // When nothing matches, the manager creates an OutOpen command for channel 0 or an
        // OutClose command for channel 1; other channel numbers get none. This pass still returns
        // without setting any label, so the button keeps its current text.
        if(desiredCommand == null) {
            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL "
                    + "channel number = " + (channel == null ? "NULL" : channel.getNumber()));

            if(channel != null) {
                ChannelCommandType commandType = null;
                if(channel.getNumber() == 0)
                    commandType = ChannelCommandType.OutOpen;
                else if(channel.getNumber() == 1)
                    commandType = ChannelCommandType.OutClose;

                if(commandType != null) {
                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, commandType);
                }
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL, return");

            return;
        }
        else
            commandName = desiredCommand.getAlias();

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(channel == null) return;

        int number = channel.getNumber();
        // Example: channel 0 with an OutOpen alias "Up" sets the open button text to "Up". Inputs
        // 3 and 4 pass the whole set to setCommandsNameForInChannel, not only the matched command.
        switch (number) {
            case 0:
                ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch_rollet_mode_open)).setText(commandName);
                break;

            case 1:
                ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch_rollet_mode_close)).setText(commandName);
                break;

            case 3:
            case 4:
                setCommandsNameForInChannel(number, commands);
                break;
        }
    }

    /**
     * Starts from the default on/off strings, then replaces them with OutOn/OutOff aliases for
     * output channels 0 and 1. A missing command is created in the manager, but this pass still
     * shows the default text.
     */
    private void setCommandNameInUsualMode(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {
        Controller controller = getControllerWithActualData();
        if(controller == null) return;

        if(commands.size() == 0) return;

        String onChNameOptimal = AppCore.getContext().getString(R.string.controllers_but_on);
        String offChNameOptimal = AppCore.getContext().getString(R.string.controllers_but_off);

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(channel == null) return;

        int number = channel.getNumber();
        if(number == 0 || number == 1) {
            // For output channels, on and off are looked up independently, so a channel can show a
            // custom on label next to the default off label.
            ChannelCommand_v2 onChCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
            if(onChCommand != null) onChNameOptimal = onChCommand.getAlias();
            else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOn);
            }

            ChannelCommand_v2 offCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
            if(offCommand != null) offChNameOptimal = offCommand.getAlias();
            else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOff);
            }
        }

        // Each output channel sets its on title and its off button text. Inputs 3 and 4 go to
        // setCommandsNameForInChannel. Other channel numbers are ignored.
        switch (number) {
            case 0:
                ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out1_on_channel_title)).setText(onChNameOptimal);
                ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out1_off)).setText(offChNameOptimal);
                break;

            case 1:
                ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out2_on_channel_title)).setText(onChNameOptimal);
                ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_ch_out2_off)).setText(offChNameOptimal);
                break;

            case 3:
            case 4:
                setCommandsNameForInChannel(number, commands);
                break;
        }
    }

    /**
     * Only channel 0's comfort button gets a label: its OutComfort alias, or the default string
     * when there is none. A missing OutComfort command is created in the manager. Channel 1
     * matches no case, so no label is set for it here.
     */
    private void setCommandNameInJalousieMode(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {
        Controller controller = getControllerWithActualData();
        if(controller == null) return;

        if(commands.size() == 0) return;

        //для первого канала
        String comfortChNameOptimal = "";

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(channel == null) return;

        int number = channel.getNumber();

        // comfortChNameOptimal is filled only for channel 0, and only case 0 below uses it. That
        // keeps its empty initial value from ever being shown.
        if(number == 0) {
            ChannelCommand_v2 comfortCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutComfort);

            comfortChNameOptimal = (comfortCommand == null
                    ? AppCore.getContext().getString(R.string.controllers_but_comfort) : comfortCommand.getAlias());

            if(comfortCommand == null)
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutComfort);
        }

        switch (number) {
            case 0:
                ((TextView) mainView.findViewById(R.id.direct_control_sonoff_dual_comfort)).setText(comfortChNameOptimal);

                break;

            case 3:
            case 4:
                setCommandsNameForInChannel(number, commands);
                break;
        }
    }

    /**
     * Channel 0 gets its open and part-open labels and channel 1 its close label, each from the
     * command alias or a default string. Unlike the other modes, no command is created when one is
     * missing, since no system key is passed in.
     */
    private void setCommandNameInCurtainMode(String channelKey, Set<ChannelCommand_v2> commands) {
        Controller controller = getControllerWithActualData();
        if(controller == null) return;

        if(commands.size() == 0) return;

        String openChNameOptimal;
        String closeChNameOptimal;
        String partOpenChNameOptimal;

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(channel == null) return;

        int number = channel.getNumber();
        switch (number) {
            case 0:
                ChannelCommand_v2 openCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOpen);

                openChNameOptimal = (openCommand == null
                        ? AppCore.getContext().getString(R.string.controllers_but_open) : openCommand.getAlias());

                ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_open)).setText(openChNameOptimal);

                ChannelCommand_v2 partOpenCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutPartOpen);

                partOpenChNameOptimal = (partOpenCommand == null
                        ? AppCore.getContext().getString(R.string.controllers_but_part_open) : partOpenCommand.getAlias());

                ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch_cutrain_mode_part_open)).setText(partOpenChNameOptimal);

                break;

            case 1:
                ChannelCommand_v2 closeCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutClose);

                closeChNameOptimal = (closeCommand == null
                        ? AppCore.getContext().getString(R.string.controllers_but_close) : closeCommand.getAlias());

                ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_close)).setText(closeChNameOptimal);

                break;

            // Case 3 falls through to case 4, so both inputs share the same handler.
            case 3:

            case 4:
                setCommandsNameForInChannel(number, commands);
                break;
        }
    }

    /**
     * Scans all commands and stores the InActive and InInactive aliases of input 3 or 4 in the
     * alias fields, which setStateIn1/2 read when values arrive. It also writes text into the
     * input view immediately. If a set holds several commands of one type, the last one iterated
     * wins.
     */
    private void setCommandsNameForInChannel(int number, Set<ChannelCommand_v2> commands) {
        for (ChannelCommand_v2 curCommand : commands) {
            if(curCommand.getType() == ChannelCommandType.InActive) {
                if(number == 3) {
                    in1ActiveAlias = curCommand.getAlias();
                    chIn1Text.setText(in1ActiveAlias);
                }
                else if(number == 4) {
                    in2ActiveAlias = curCommand.getAlias();
                    chIn2Text.setText(in2ActiveAlias);
                }
            }
            else if(curCommand.getType() == ChannelCommandType.InInactive) {
                if(number == 3) {
                    in1InactiveAlias = curCommand.getAlias();
                    chIn1Text.setText(in1ActiveAlias);
                }
                else if(number == 4) {
                    in2InactiveAlias = curCommand.getAlias();
                    chIn2Text.setText(in2ActiveAlias);
                }
            }
        }
    }

    /**
     * Binds listeners only for the current mode, because the other modes' button fields are null.
     * It must run after initViews has assigned them.
     */
    private void setViewListeners() {
        switch (mode) {
            case 0:
                setChOut1ButtonsListeners();
                setChOut2ButtonsListeners();
                break;

            case 1:
                setChRolletModeButtonOpenOnClickListener();
                setChRolletModeButtonCloseOnClickListener();
                setChRolletModeButtonStopOnClickListener();
                break;

            case 2:
                setChOut1JalousieButtonsListeners();
                setChOut2JalousieButtonsListeners();
                setChOutComfortClickListener();
                setChOutJalousieStopClickListener();
                break;
        }
    }

    /**
     * Open sends the map {0:1, 1:0} in a single call, so both outputs are written together rather
     * than as two separate updates.
     */
    private void setChRolletModeButtonOpenOnClickListener() {
        chRolletModeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 1);
                chsAndValues.put(1, 0);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    /**
     * Close mirrors open and sends {0:0, 1:1}.
     */
    private void setChRolletModeButtonCloseOnClickListener() {
        chRolletModeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 0);
                chsAndValues.put(1, 1);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    /**
     * Stop sends {0:0, 1:0}. Since both values are 0, setStateRolletModeOpen and
     * setStateRolletModeClose later deactivate both buttons.
     */
    private void setChRolletModeButtonStopOnClickListener() {
        chRolletModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 0);
                chsAndValues.put(1, 0);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    /**
     * A short click on the on button switches channel 0 on, a long click starts a countdown, and
     * the off button sends 0.
     */
    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();

        setChOut1OffOnClickListener();
    }

    /**
     * Chooses the value sent for channel 0. A visible off button means a normal channel, so 1 is
     * sent. A hidden off button means an impulse channel or no data at construction. In that case
     * the current value is read from ControllersManager, its countdown part is reset by
     * resetChannelValueCountDown, and the result is sent.
     */
    private void setChOut1OnOnClickListener() {
        chOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                int value;
                if(chOut1Off.getVisibility() == View.VISIBLE)
                    value = 1;
                else {
                    //взять текущее значение канала и сбросить в нём таймер обратного отсчёта
                    Controller channelController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    // A missing controller or channel drops the click silently; the vibration has
                    // already happened.
                    if(channelController == null) return;

                    Channel channel = ChannelsHelper.getChannelByNumb(channelController.getChannels(), 0);
                    if(channel == null) return;

                    value = ChannelsHelper.getChannelValueAsInteger(channel);
                    value = ChannelsHelper.resetChannelValueCountDown(value);
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, value);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {
        // Returning true consumes the long press, so Android does not also deliver a click that
        // would send a plain on value.
        chOut1On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(0);

                return true;
            }
        });
    }

    /**
     * Always sends 0 for channel 0. The button is hidden for impulse channels, so those cannot be
     * switched off here.
     */
    private void setChOut1OffOnClickListener() {
        chOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    private void setChOut2ButtonsListeners() {
        setChOut2OnOnClickListener();
        setChOut2OnOnLongClickListener();

        setChOut2OffOnClickListener();
    }

    /**
     * Same logic as channel 0's on click, but for channel 1: it reads chOut2Off visibility and
     * sends with channel number 1.
     */
    private void setChOut2OnOnClickListener() {
        chOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                int value;
                if(chOut2Off.getVisibility() == View.VISIBLE)
                    value = 1;
                else {
                    //взять текущее значение канала и сбросить в нём таймер обратного отсчёта
                    Controller channelController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if(channelController == null) return;

                    Channel channel = ChannelsHelper.getChannelByNumb(channelController.getChannels(), 1);
                    if(channel == null) return;

                    value = ChannelsHelper.getChannelValueAsInteger(channel);
                    value = ChannelsHelper.resetChannelValueCountDown(value);
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 1, value);
            }
        });
    }

    private void setChOut2OnOnLongClickListener() {
        chOut2On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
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

                outListener.onChannelValueChanged(mControllerIdentifier, 1, 0);
            }
        });
    }

    /**
     * On channel 0, lift sends 100 and turn-up sends 1, each with 0 on channel 1.
     * setStateOut1Jalousie_WithoutDailyAverage maps these same values back to the same buttons.
     */
    private void setChOut1JalousieButtonsListeners() {
        setChOut1LiftClickListener();
        setChOut1TurnUpClickListener();
    }

    private void setChOut1LiftClickListener() {
        chOut1Lift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 100);
                chsAndValues.put(1, 0);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    private void setChOut1TurnUpClickListener() {
        chOut1TurnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 1);
                chsAndValues.put(1, 0);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    private void setChOut2JalousieButtonsListeners() {
        setChOut2LowerClickListener();
        setChOut2TurnDownClickListener();
    }

    /**
     * Lower sends {0:0, 1:100} and turn-down sends {0:0, 1:1}, mirroring lift and turn-up onto
     * channel 1 while clearing channel 0.
     */
    private void setChOut2LowerClickListener() {
        chOut2Lower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 0);
                chsAndValues.put(1, 100);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    private void setChOut2TurnDownClickListener() {
        chOut2TurnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 0);
                chsAndValues.put(1, 1);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    /**
     * Comfort sends 200 on channel 0 and 0 on channel 1. A later channel 0 value of 200 activates
     * this button.
     */
    private void setChOutComfortClickListener() {
        chOutComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 200);
                chsAndValues.put(1, 0);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    /**
     * Stop writes 0 to both channels. Both state mappings send 0 to their default case, so every
     * jalousie button ends up inactive.
     */
    private void setChOutJalousieStopClickListener() {
        chJalousieModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                Map<Integer, Integer> chsAndValues = new HashMap<>();
                chsAndValues.put(0, 0);
                chsAndValues.put(1, 0);
                outListener.onChannelsValuesChanged(mControllerIdentifier, chsAndValues);
            }
        });
    }

    /**
     * Ignores updates while the manager reports this controller inactive. It also ignores maps
     * without an entry for this controller and empty channel lists. Otherwise it renders the
     * values for the current mode; a mode outside 0..2 renders nothing.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
            return;

        ArrayList<Channel> curControllerChannels = channels.get(mControllerIdentifier);

        if(curControllerChannels == null) return;
        if(curControllerChannels.size() == 0) return;

        // Marked true without calling onControllerStateChanged, because the setters below enable
        // their own buttons. A later onControllerStateChanged(true) then returns early instead of
        // resetting the inputs to the neutral look.
        curStateEnable = true;
        switch (mode) {
            case 0:
                setChannelsStateUsualMode(curControllerChannels);
                break;

            case 1:
                setChannelsStateRolletMode(curControllerChannels);
                break;

            case 2:
                setChannelsStateJalousieMode(curControllerChannels);
                break;
        }
    }

    /**
     * Rollet mode looks up channels by the fixed numbers 0, 1, 3 and 4 instead of iterating. It
     * then enables stop, which has no channel of its own.
     */
    private void setChannelsStateRolletMode(ArrayList<Channel> curControllerChannels) {
        Channel curChannel = ChannelsHelper.getChannelByNumb(curControllerChannels, 0);
        setStateRolletModeOpen(ChannelsHelper.getChannelValueAsInteger(curChannel));

        curChannel = ChannelsHelper.getChannelByNumb(curControllerChannels, 1);
        setStateRolletModeClose(ChannelsHelper.getChannelValueAsInteger(curChannel));

        curChannel = ChannelsHelper.getChannelByNumb(curControllerChannels, 3);
        setStateIn1(ChannelsHelper.getChannelValueAsInteger(curChannel));

        curChannel = ChannelsHelper.getChannelByNumb(curControllerChannels, 4);
        setStateIn2(ChannelsHelper.getChannelValueAsInteger(curChannel));

        chRolletModeStop.setEnabled(true);
    }

    /**
     * Any positive value activates the button; for example, 1 activates open and 0 deactivates it.
     * The close setter below follows the same rule.
     */
    private void setStateRolletModeOpen(int value) {
        chRolletModeOpen.setEnabled(true);
        chRolletModeOpen.setActivated(value > 0);
    }

    private void setStateRolletModeClose(int value) {
        chRolletModeClose.setEnabled(true);
        chRolletModeClose.setActivated(value > 0);
    }

    /**
     * Passes every channel to setChannelStateUsualMode. Numbers other than 0, 1, 3 and 4 fall
     * through its switch without effect.
     */
    private void setChannelsStateUsualMode(ArrayList<Channel> curControllerChannels) {
        Channel curChannel;
        for(Iterator<Channel> i = curControllerChannels.iterator(); i.hasNext(); ) {
            curChannel = i.next();

            setChannelStateUsualMode(curChannel);
        }
    }

    /**
     * The value is read once as an integer and passed on. Each setter decides on its own how to
     * read the bits.
     */
    private void setChannelStateUsualMode(Channel channel) {
        int number = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (number) {
            case 0:
                setStateOut1(value);
                break;

            case 1:
                setStateOut2(value);
                break;

            case 3:
                setStateIn1(value);
                break;

            case 4:
                setStateIn2(value);
                break;
        }
    }

    /**
     * Re-enables both buttons first, since onControllerStateChanged may have disabled them.
     * Example: 0x8005 has bit 15 set and bit 14 clear, so the channel is on and the countdown
     * label shows the converted value. 0xC005 shows off with a countdown. 7 has no bit 15 and is
     * simply on. 0 is off with the countdown hidden.
     */
    private void setStateOut1(int value) {
        boolean isOn;

        chOut1On.setEnabled(true);
        chOut1Off.setEnabled(true);

        //15-й бит: в значении канала передан таймер обратного отсчёта
        if((value & 0x8000) != 0) {
            //14-й бит: канал выключен
            isOn = (value & 0x4000) == 0;

            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else {
            isOn = value != 0;
            countdownOut1.setVisibility(View.GONE);
        }

        // Exactly one button of the pair is activated, so the two read like a two-state switch.
        chOut1On.setActivated(isOn);
        chOut1Off.setActivated(!isOn);
    }

    //базовое состояние канала, alias "нет среднего значения"
    private void setStateOut1_WithoutDailyAverage(int value) {
        if(value == 0) {
            chOut1On.setActivated(false);
            chOut1Off.setActivated(true);
        }
        else {
            chOut1On.setActivated(true);
            chOut1Off.setActivated(false);
        }

        Controller controller = getControllerWithActualData();
        if(controller != null &&
                FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion()) &&
                ChannelsHelper.isChannelValueCountdownTimer(value)) {
            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else
            countdownOut1.setVisibility(View.GONE);
    }

    //alias "среднее значение за сутки"
    private void setStateOut1_WithDailyAverage(int value) {
        setStateOut1_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte dailyAverageState = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut1Usual(dailyAverageState);
    }

    private void setStateOut2(int value) {
        boolean isOn;

        chOut2On.setEnabled(true);
        chOut2Off.setEnabled(true);

        //15-й бит: в значении канала передан таймер обратного отсчёта
        if((value & 0x8000) != 0) {
            //14-й бит: канал выключен
            isOn = (value & 0x4000) == 0;

            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else {
            isOn = value != 0;
            countdownOut2.setVisibility(View.GONE);
        }

        chOut2On.setActivated(isOn);
        chOut2Off.setActivated(!isOn);
    }

    //базовое состояние канала, alias "нет среднего значения"
    private void setStateOut2_WithoutDailyAverage(int value) {
        if(value == 0) {
            chOut2On.setActivated(false);
            chOut2Off.setActivated(true);
        }
        else {
            chOut2On.setActivated(true);
            chOut2Off.setActivated(false);
        }

        Controller controller = getControllerWithActualData();
        if(controller != null &&
                FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion()) &&
                ChannelsHelper.isChannelValueCountdownTimer(value)) {
            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else
            countdownOut2.setVisibility(View.GONE);
    }

    //alias "среднее значение за сутки"
    private void setStateOut2_WithDailyAverage(int value) {
        setStateOut2_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte dailyAverageState = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut2Usual(dailyAverageState);
    }

    private void setDailyAverageOut1Usual(byte dailyAverageState) {

    }

    private void setDailyAverageOut2Usual(byte dailyAverageState) {

    }

    /**
     * Zero shows the inactive alias, colour and background; any other value shows the active ones.
     * Aliases learned from commands therefore appear here.
     */
    private void setStateIn1(int value) {
        if(value == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        }
        else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn2(int value) {
        if(value == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        }
        else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    /**
     * Passes every channel to setChannelStateJalousieMode, including numbers that match none of
     * its cases.
     */
    private void setChannelsStateJalousieMode(ArrayList<Channel> curControllerChannels) {
        Channel curChannel;
        for(Iterator<Channel> i = curControllerChannels.iterator(); i.hasNext(); ) {
            curChannel = i.next();

            setChannelStateJalousieMode(curChannel);
        }
    }

    /**
     * Input channels use the same rendering as in usual mode, through separate methods with
     * identical bodies.
     */
    private void setChannelStateJalousieMode(Channel channel) {
        int number = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (number) {
            case 0:
                setStateOut1Jalousie(value);
                break;

            case 1:
                setStateOut2Jalousie(value);
                break;

            case 3:
                setStateIn1Jalousie(value);
                break;

            case 4:
                setStateIn2Jalousie(value);
                break;
        }

        // Runs after every channel, including numbers that match no case, so stop is enabled as
        // soon as any channel arrives.
        chJalousieModeStop.setEnabled(true);
    }

    /**
     * Enables the channel 0 buttons, then picks a decoder. If ControllersHelper reports
     * daily-average data in channel 0's value, the plain part is extracted before mapping.
     */
    private void setStateOut1Jalousie(int value) {
        chOut1Lift.setEnabled(true);
        chOut1TurnUp.setEnabled(true);
        chOutComfort.setEnabled(true);

        if(ControllersHelper.isValueOfOutChannelWithDailyAverage(getControllerWithActualData(), 0))
            setStateOut1Jalousie_WithDailyAverage(value);
        else
            setStateOut1Jalousie_WithoutDailyAverage(value);
    }

    //базовое состояние канала, alias "нет среднего значения"
    private void setStateOut1Jalousie_WithoutDailyAverage(int value) {
        // Maps the value to at most one active button: 1 activates turn-up, 100 lift and 200
        // comfort. Any other value, such as 0 after stop, leaves all three inactive.
        switch (value) {
            case 1:
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(true);
                chOutComfort.setActivated(false);
                break;

            case 100:
                chOut1Lift.setActivated(true);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(false);
                break;

            case 200:
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(true);
                break;

            default:
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(false);
                break;
        }
    }

    //alias "среднее значение за сутки"
    private void setStateOut1Jalousie_WithDailyAverage(int value) {
        // Extracts the plain value from the combined one and converts it to an int before reusing
        // the plain mapping. The daily-average byte is extracted separately.
        setStateOut1Jalousie_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte dailyAverageState = ControllersHelper.getDailyAverageOfChannel(value);

        setDailyAverageOut1Jalousie(dailyAverageState);
    }

    private void setDailyAverageOut1Jalousie(byte dailyAverageState) {

    }

    /**
     * Enables only channel 1's buttons. Comfort belongs to channel 0 and is not touched here.
     */
    private void setStateOut2Jalousie(int value) {
        chOut2Lower.setEnabled(true);
        chOut2TurnDown.setEnabled(true);

        if(ControllersHelper.isValueOfOutChannelWithDailyAverage(getControllerWithActualData(), 1))
            setStateOut2Jalousie_WithDailyAverage(value);
        else
            setStateOut2Jalousie_WithoutDailyAverage(value);
    }

    //базовое состояние канала, alias "нет среднего значения"
    private void setStateOut2Jalousie_WithoutDailyAverage(int value) {
        // 1 activates turn-down and 100 activates lower. Any other value, including 200, leaves
        // both inactive.
        switch (value) {
            case 1:
                chOut2Lower.setActivated(false);
                chOut2TurnDown.setActivated(true);
                break;

            case 100:
                chOut2Lower.setActivated(true);
                chOut2TurnDown.setActivated(false);
                break;

            default:
                chOut2Lower.setActivated(false);
                chOut2TurnDown.setActivated(false);
                break;
        }
    }

    //alias "среднее значение за сутки"
    private void setStateOut2Jalousie_WithDailyAverage(int value) {
        setStateOut2Jalousie_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte dailyAverageState = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut2Jalousie(dailyAverageState);
    }

    private void setDailyAverageOut2Jalousie(byte dailyAverageState) {

    }

    /**
     * Same rendering as setStateIn1, used in jalousie mode for input channel 3;
     * setStateIn2Jalousie does the same for channel 4.
     */
    private void setStateIn1Jalousie(int value) {
        if(value == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        }
        else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn2Jalousie(int value) {
        if(value == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        }
        else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParams) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> unixTimesMillis) {

    }
}
