/*
 * Renders the direct-control panel for a relay controller with two outputs (channel numbers 0 and
 * 1) and two inputs (channel numbers 2 and 3). The controller's mode parameter is read once in
 * initObjects and picks one of four output layouts: standard, rollet, jalousie or curtain. Every
 * later switch keys on that same mode field, and only that mode's buttons are looked up, so the
 * other modes' view fields stay null. Button presses reach outListener either as one channel value
 * or as a map of channel values that Relay22Helper builds from a command name. Updates arrive
 * through onControllerStateChanged, which enables or greys the panel, and onChannelStateChanged,
 * which maps each channel value onto activated buttons, countdown text and input labels; command
 * aliases from ChannelCommandsManager relabel buttons and input states.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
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
import java.util.Map;
import java.util.Set;

public class TwoOutTwoInControllingView extends ControllingView {

    private static final String TAG = "1m_c"+"TwoOutTwoInControllingView";
    /**
     * Prefix for every line this view writes through MivoLinLogWriter, so its log entries can be
     * told apart from other views' entries.
     */
    private static final String TAG_LOG = "cTwoOutTwoInControllingView ";

    /**
     * Placeholder written into both input-state labels when the controller is disabled; it stays
     * there until the next setStateIn call replaces it with an alias.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";

    /**
     * Operating mode decoded in initObjects: 0 standard, 1 rollet, 2 jalousie, 3 curtain. It keeps
     * the int default 0 when the controller or its mode parameter is missing, so the standard
     * layout is the fallback. It is not reread after construction, so a mode change on the
     * controller needs a new instance of this view.
     */
    private int mode;

    private View mainView;

    /**
     * Standard-mode views for output 1. They are bound only when mode is 0, so only code reached
     * through a mode 0 branch may touch them.
     */
    private View chOut1On;
    private View chOut1Off;
    private TextView chIn1Text;
    private TextView countdownOut1;

    /**
     * Standard-mode views for output 2, with the same mode 0 only binding as output 1.
     */
    private View chOut2On;
    private View chOut2Off;
    private TextView chIn2Text;
    private TextView countdownOut2;

    /**
     * Rollet-mode buttons, bound only when mode is 1.
     */
    private View chRolletModeOpen, chRolletModeClose, chRolletModeStop;
    /**
     * Jalousie-mode buttons, bound only when mode is 2. Lift and turn up belong to output 1, lower
     * and turn down to output 2; comfort and stop are shared.
     */
    private View chOut1Lift, chOut2Lower, chOut1TurnUp, chOut2TurnDown, chOutComfort, chJalousieModeStop;

    /**
     * Curtain-mode buttons, bound only when mode is 3. Output 1 drives open and part-open, output
     * 2 drives close.
     */
    private View chCurtainModeOpen;
    private View chCurtainModeClose;
    private View chCurtainModeStop;
    private View chCurtainModePartOpen;

    /**
     * Input row containers. They exist in every mode, and their background drawable shows the
     * disabled, inactive or active state.
     */
    private LinearLayout llInCh1;
    private LinearLayout llInCh2;

    private Resources r;
    /**
     * Labels shown for the inputs. They start as the generic resource strings and are overwritten
     * by command aliases in setCommandsNameForInChannel, so later value updates show those
     * aliases.
     */
    private String in1ActiveAlias;
    private String in1InactiveAlias;
    private String in2ActiveAlias;
    private String in2InactiveAlias;

    /**
     * Resolved once in initObjects, so the state setters only assign ints.
     */
    private int textColorActive, textColorInactive, textColorDisable;
    /**
     * Drawable resource ids, not drawables; they are passed to setBackgroundResource.
     */
    private int inChannelBgDisable, inChannelBgActive, inChannelBgInactive;

    /**
     * Last enable state that was applied. It is null until onControllerStateChanged first runs, so
     * that first call always takes effect. onChannelStateChanged also sets it to true, after which
     * a later onControllerStateChanged(true) returns early.
     */
    private Boolean curStateEnable = null;

    /**
     * The call order matters. initObjects sets mode, colors and aliases, initViews needs mode to
     * pick the layout, and onControllerStateChanged needs both the colors and the bound views.
     */
    public TwoOutTwoInControllingView(Context context, MainActivity activity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener listener) {
        super(context, activity, inflater, parentViewGroup, controller, listener, true);

        initObjects();
        initViews();

        // This one check decides both the initial enabled state and whether the current channel
        // values are painted right away.
        boolean enable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        // curStateEnable is still null here, so this call always enables or greys every button of
        // the current mode and resets both input rows.
        onControllerStateChanged(enable);

        if (enable) {
            // Wraps the controller's own channel list in the same map shape the update callback
            // receives, so the initial painting reuses onChannelStateChanged.
            Map<ControllerIdentifier, ArrayList<Channel>> mapWithChannels = new HashMap<>();
            mapWithChannels.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(mapWithChannels);
        }
    }

    /**
     * Loads the default aliases, colors and background ids, then decodes the mode. It must run
     * before initViews, because the mode decides which output layout gets inflated.
     */
    private void initObjects() {

        r = getContext().getResources();
        in1ActiveAlias =  r.getString(R.string.controllers_state_active);
        in2ActiveAlias = r.getString(R.string.controllers_state_active);
        in1InactiveAlias = r.getString(R.string.controllers_state_inactive);
        in2InactiveAlias = r.getString(R.string.controllers_state_inactive);

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // getControllerWithActualData may return null; then param is null and mode keeps its
        // default 0.
        Controller c = getControllerWithActualData();

        // parameter 0 holds the operating mode
        ControllersParameter param = (c == null)? null : ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, c.getParameters());
        if(param != null) {
            // getModeBits extracts the mode number from the raw parameter value. The switches
            // below handle only 0 to 3, so any other result inflates no output layout and leaves
            // every output button field null.
            mode = ControllersParametersHelper.getModeBits(param.getValue());
        }
    }


    /**
     * Inflates the shared frame, swaps in the output layout for the current mode and binds that
     * mode's buttons. It then sets input row visibility and finally attaches listeners and labels.
     * Those last steps come after the lookups because they dereference the fields bound here.
     */
    private void initViews() {

        Controller controller = getControllerWithActualData();

        // With attachToRoot false, parentViewGroup only supplies layout params; addView then makes
        // the frame a child of this view.
        mainView = inflater.inflate(R.layout.controlling_view_relay_two_in_two_out, parentViewGroup, false);
        addView(mainView);


        ViewGroup containerOfControlOut = (ViewGroup) mainView.findViewById(R.id.direct_control_relay122_out_channels_container);
        // The container is cleared first so only the chosen mode's layout lives in it. That layout
        // is then inflated with attachToRoot true, which adds it to the container directly.
        containerOfControlOut.removeAllViews();

        switch (mode){

            case 0: // standard
                inflater.inflate(R.layout.controlling_view_relay22_standard, containerOfControlOut, true);

                chOut1On = mainView.findViewById(R.id.direct_control_relay122_ch_out1_on);
                chOut1Off = mainView.findViewById(R.id.direct_control_relay122_ch_out1_off);
                // When there is no cached controller, the output counts as impulse and the off
                // button is hidden. When a controller exists, getChannel(0) is dereferenced
                // directly, so channel 0 is expected to be present.
                boolean isOut1Impulse = (controller == null) || controller.getChannel(0).getIsImpulse();
                // Impulse outputs get no off button.
                chOut1Off.setVisibility(isOut1Impulse ? View.GONE : View.VISIBLE);

                countdownOut1 = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_out1_on_channel_value_countdown);

                chOut2On = mainView.findViewById(R.id.direct_control_relay122_ch_out2_on);
                chOut2Off = mainView.findViewById(R.id.direct_control_relay122_ch_out2_off);
                boolean isOut2Impulse = (controller == null) || controller.getChannel(1).getIsImpulse();
                chOut2Off.setVisibility(isOut2Impulse ? View.GONE : View.VISIBLE);

                countdownOut2 = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_out2_on_channel_value_countdown);

                // These calls re-apply visibility and also take the per-channel visibility
                // parameter into account. A hidden channel therefore hides the off button even
                // when the line above showed it.
                initContainerOfControlOut1_Usual();
                initContainerOfControlOut2_Usual();

                break;

            case 3: // curtain
                inflater.inflate(R.layout.controlling_view_relay22_curtain, containerOfControlOut, true);

                chCurtainModeOpen = mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_open);
                chCurtainModeClose = mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_close);
                chCurtainModeStop = mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_stop);
                chCurtainModePartOpen = mainView.findViewById(R.id.direct_control_relay122_ch_cutrain_mode_part_open);

                break;

            case 1: // rollet
                inflater.inflate(R.layout.controlling_view_relay22_rollet, containerOfControlOut, true);

                chRolletModeOpen = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_open);
                chRolletModeClose = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_close);
                chRolletModeStop = mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_stop);

                break;

            case 2: // jalousie
                inflater.inflate(R.layout.controlling_view_relay22_jalousie, containerOfControlOut, true);

                chOut1Lift = mainView.findViewById(R.id.direct_control_relay122_ch_out1_lift);
                chOut2Lower = mainView.findViewById(R.id.direct_control_relay122_ch_out2_lower);

                chOut1TurnUp = mainView.findViewById(R.id.direct_control_relay122_ch_out1_turn_up);
                chOut2TurnDown = mainView.findViewById(R.id.direct_control_relay122_ch_out2_turn_down);

                chOutComfort = mainView.findViewById(R.id.direct_control_relay122_comfort);

                chJalousieModeStop = mainView.findViewById(R.id.direct_control_relay122_jalousie_stop);

                break;
        }

        llInCh1 = (LinearLayout) mainView.findViewById(R.id.ll_relay122_in_ch1);
        chIn1Text = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch1_in_state);
        // The input rows follow the visibility parameters for channels 2 and 3. With no cached
        // controller, both rows are hidden.
        llInCh1.setVisibility((controller!= null) && Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE : View.GONE);

        llInCh2 = (LinearLayout) mainView.findViewById(R.id.ll_relay122_in_ch2);
        chIn2Text = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch2_in_state);
        llInCh2.setVisibility((controller!= null) && Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE : View.GONE);

        // The divider only separates two rows, so it shows only when both rows are visible.
        boolean visibilityOfDividerInChannels = (llInCh1.getVisibility() == View.VISIBLE) && (llInCh2.getVisibility() == View.VISIBLE);
        mainView.findViewById(R.id.ll_relay122_in_divider).setVisibility(visibilityOfDividerInChannels ? View.VISIBLE : View.GONE);

        setViewListeners();

        initChannelsNames();
        initChannelsCommandsTitles();
    }

    /**
     * Output 1's title and on button are shown only when channel 0 is visible per the parameters;
     * the off button also needs the output to be non-impulse. Example: visible and impulse shows
     * the title and on button but hides off; not visible hides all three whatever the impulse flag
     * says.
     */
    private void initContainerOfControlOut1_Usual() {

        Controller controller = getControllerWithActualData();

        boolean isChannelVisible_out1 =  (controller!= null) && Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 0);

        mainView.findViewById(R.id.direct_control_relay122_ch1_title).setVisibility(isChannelVisible_out1 ? View.VISIBLE : View.GONE);

        mainView.findViewById(R.id.direct_control_relay122_ch_out1_on).setVisibility(isChannelVisible_out1 ? View.VISIBLE : View.GONE);

        boolean isOut1Impulse = (controller == null) || controller.getChannel(0).getIsImpulse();
        mainView.findViewById(R.id.direct_control_relay122_ch_out1_off).setVisibility(isChannelVisible_out1 && !isOut1Impulse  ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the same visibility rules as output 1 to the channel 1 views.
     */
    private void initContainerOfControlOut2_Usual() {

        Controller controller = getControllerWithActualData();

        boolean isChannelVisible_out2 =  (controller!= null) && Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 1);

        mainView.findViewById(R.id.direct_control_relay122_ch2_title).setVisibility(isChannelVisible_out2 ? View.VISIBLE : View.GONE);

        mainView.findViewById(R.id.direct_control_relay122_ch_out2_on).setVisibility(isChannelVisible_out2 ? View.VISIBLE : View.GONE);

        boolean isOut2Impulse = (controller == null) || controller.getChannel(1).getIsImpulse();
        mainView.findViewById(R.id.direct_control_relay122_ch_out2_off).setVisibility(isChannelVisible_out2 && !isOut2Impulse ? View.VISIBLE : View.GONE);
    }


    /**
     * Output titles are set only in mode 0, whose setup is the only one that handles those title
     * views. Input titles exist in every layout.
     */
    private void initChannelsNames() {
        if (mode == 0) {
            initChannelsNames_Out();
        }
        initChannelsNames_In();

    }

    /**
     * Each output is named in its own try block, so a failure on one still lets the other be
     * named; exceptions are logged, not rethrown. A missing channel or an empty name falls back to
     * the generic resource string for that output.
     */
    private void initChannelsNames_Out() {

        Controller controller = getControllerWithActualData();

        try {
            Channel chOut1 = (controller == null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String channelName1 = (chOut1 == null)? "" : chOut1.getName();
            // A null name makes equals throw; that lands in the catch, which logs it and leaves
            // the title as inflated.
            if(channelName1.equals("")) channelName1 = r.getString(R.string.controllers_channel_out1);
            ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch1_title)).setText(channelName1);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() chOut1 Exception = "+ e);
        }

        try {
            Channel chOut2 = (controller == null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            String channelName2 = (chOut2 == null)? "" : chOut2.getName();
            if(channelName2.equals("")) channelName2 = r.getString(R.string.controllers_channel_out2);
            ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch2_title)).setText(channelName2);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() chOut2 Exception = "+ e);
        }
    }

    /**
     * Uses the same per-channel try/fallback scheme as initChannelsNames_Out, for input channels 2
     * and 3 and their titles.
     */
    private void initChannelsNames_In() {

        Controller controller = getControllerWithActualData();

        try {
            Channel chIn1 = (controller == null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            String channelName1 = (chIn1 == null)? "" : chIn1.getName();
            if(channelName1.equals("")) channelName1 = r.getString(R.string.controllers_channel_in1);
            ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch1_in_title)).setText(channelName1);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() chIn1 Exception = "+ e);
        }

        try {
            Channel chIn2 = (controller == null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            String channelName2 = (chIn2 == null)? "" : chIn2.getName();
            if(channelName2.equals("")) channelName2 = r.getString(R.string.controllers_channel_in2);
            ((TextView) mainView.findViewById(R.id.direct_control_relay122_ch2_in_title)).setText(channelName2);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() chIn2 Exception = "+ e);
        }
    }

    /**
     * Fetches the command sets for all of this controller's channels in the active system and
     * relabels buttons and input states per mode. Without a cached controller the key list is
     * empty, and the loop covers only what the manager returns for it.
     */
    public void initChannelsCommandsTitles(){

        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // Without an active system there is no command set to read, so nothing is relabeled.
        if(systemKey.equals("")) return;


        Controller controller = getControllerWithActualData();

        // These keys are the same ones the setCommandName* methods later use to find the channel
        // by key.
        ArrayList<String> channelsKeys = (controller == null)? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelsKeys);
        for(String channelKey : commandsOfChannels.keySet()){

            setCommandName(systemKey, channelKey, commandsOfChannels.get(channelKey));
        }
    }

    /**
     * Dispatches on mode. Only the curtain branch gets no system key, because it never creates
     * missing commands.
     */
    private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {
        switch (mode){

            case 0: // standard
                setCommandNameInUsualMode(systemKey, channelKey, commands);
                break;

            case 1: // rollet
                setCommandNameInRolletMode(systemKey, channelKey, commands);
                break;

            case 2: // jalousie
                setCommandNameInJalousieMode(systemKey, channelKey, commands);
                break;

            case 3: // curtain
                setCommandNameInCurtainMode(channelKey, commands);
                break;
        }
    }

    /**
     * For outputs 0 and 1, labels the on and off buttons with command aliases, falling back to the
     * generic On/Off strings. A missing OutOn or OutOff command is created through
     * ChannelCommandsManager, but this pass still shows the fallback text. Inputs 2 and 3 go to
     * setCommandsNameForInChannel, and an empty set returns before any view changes.
     */
    private void setCommandNameInUsualMode(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {

        if(commands.size() == 0) return;

        String strOn = AppCore.getContext().getString(R.string.controllers_but_on);
        String strOff = AppCore.getContext().getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();

        // Channel keys that do not match one of this controller's channels are ignored.
        Channel c = (controller == null)? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(c == null) return;

        int channelNumber = c.getNumber();

        // Only outputs have on/off commands, so input channels skip both the lookup and the
        // creation.
        if((channelNumber == 0) || (channelNumber == 1)){

            ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
            if(commandOn != null) strOn = commandOn.getAlias();
            else ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOn);

            ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
            if(commandOff != null) strOff = commandOff.getAlias();
            else ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOff);
        }

        switch (channelNumber){

            case 0:
                // The on label is a title view inside the on button, while the off button view is
                // itself the TextView that gets the text.
                TextView chOut1On = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch_out1_on_channel_title);
                chOut1On.setText(strOn);

                TextView chOut1Off = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch_out1_off);
                chOut1Off.setText(strOff);
                break;

            case 1:
                TextView chOut2On = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch_out2_on_channel_title);
                chOut2On.setText(strOn);

                TextView chOut2Off = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch_out2_off);
                chOut2Off.setText(strOff);
                break;

            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumber, commands);
                break;
        }

    }

    /**
     * Picks the first command whose type is open, close, input active or input inactive; the set's
     * iteration order decides between several matches. If none matches, a default command is
     * created, OutOpen for channel 0 or OutClose for channel 1, and the method returns without
     * relabeling, so labels stay unchanged in this pass.
     */
    private void setCommandNameInRolletMode(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {

        Controller controller = getControllerWithActualData();

        if(controller == null) return;

        if(commands.size() == 0) return;

        ChannelCommand_v2 command = null;
        for(ChannelCommand_v2 c : commands){

            if((c.getType() == ChannelCommandType.OutOpen) ||
                    (c.getType() == ChannelCommandType.OutClose) ||
                    (c.getType() == ChannelCommandType.InInactive) ||
                    (c.getType() == ChannelCommandType.InActive)
            ){

                command = c;
                break;
            }
        }

        if(command == null){

            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL channel number = " + ((channel==null)? "NULL" : channel.getNumber()));

            if(channel != null){

                // Input channels and unknown numbers get no default command here; only the log
                // lines record the miss.
                ChannelCommandType commandType = null;
                if(channel.getNumber() == 0) commandType = ChannelCommandType.OutOpen;
                else
                if(channel.getNumber() == 1) commandType = ChannelCommandType.OutClose;

                if(commandType != null){

                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, commandType);
                }
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL, return");
            return;
        }

        // For outputs, the alias of the matched command becomes the button text. Inputs ignore
        // this alias and scan the whole set instead.
        String alias = command.getAlias();

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(channel == null) return;

        int channelNumber = channel.getNumber();

        TextView chOut;
        switch (channelNumber){

            case 0:
                chOut = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_open);
                chOut.setText(alias);
                break;

            case 1:
                chOut = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch_rollet_mode_close);
                chOut.setText(alias);
                break;

            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumber, commands);
                break;
        }
    }

    /**
     * Only output 0 carries a renamable command here, the comfort button. If it is missing, the
     * command is created and the generic comfort text is shown meanwhile. Channel 1 has nothing to
     * label, and inputs are handled as in the other modes.
     */
    private void setCommandNameInJalousieMode(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {

        Controller controller = getControllerWithActualData();

        if(controller == null) return;

        if(commands.size() == 0) return;

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(channel == null) return;

        int channelNumber = channel.getNumber();

        String nameComfort = "";
        if(channelNumber == 0){

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutComfort);
            nameComfort = (command == null)? AppCore.getContext().getString(R.string.controllers_but_comfort) : command.getAlias();
            if(command == null) ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutComfort);
        }

        switch (channelNumber){

            case 0:
                TextView chComfort = (TextView)mainView.findViewById(R.id.direct_control_relay122_comfort);
                chComfort.setText(nameComfort);
                break;

            case 1:
                break;

            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumber, commands);
                break;
        }
    }

    /**
     * Channel 0 sets both the open and part-open labels and channel 1 sets the close label. When a
     * command type is absent, the alias falls back to a resource string.
     */
    private void setCommandNameInCurtainMode(String channelKey, Set<ChannelCommand_v2> commands) {

        Controller controller = getControllerWithActualData();

        if(controller == null) return;

        if(commands.size() == 0) return;

        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(channel == null) return;

        int channelNumber = channel.getNumber();

        String alias;

        switch (channelNumber){

            case 0:

                ChannelCommand_v2 openCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOpen);
                // If an open-type command is missing, the open-button text is used and no command
                // is created in this mode.
                alias = (openCommand == null)? AppCore.getContext().getString(R.string.controllers_but_open) : openCommand.getAlias();

                TextView chOpen = (TextView)mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_open);
                chOpen.setText(alias);


                ChannelCommand_v2 partOpenCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutPartOpen);
                alias = (partOpenCommand == null)? AppCore.getContext().getString(R.string.controllers_but_open) : partOpenCommand.getAlias();

                TextView chPartOpen = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_cutrain_mode_part_open);
                chPartOpen.setText(alias);
                break;

            case 1:
                ChannelCommand_v2 closeCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutClose);
                alias = (closeCommand == null)? AppCore.getContext().getString(R.string.controllers_but_close) : closeCommand.getAlias();

                TextView chClose = (TextView) mainView.findViewById(R.id.direct_control_relay122_ch_curtain_mode_close);
                chClose.setText(alias);
                break;

            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumber, commands);
                break;
        }
    }

    /**
     * Scans every command of an input channel and stores the InActive and InInactive aliases in
     * the fields that all the setStateIn* methods read, so later value updates show them.
     * channelIndex 2 maps to input 1 and 3 to input 2; any other index changes nothing.
     */
    private void setCommandsNameForInChannel(int channelIndex, Set<ChannelCommand_v2> commands) {

        String alias;

        for(ChannelCommand_v2 c : commands){

            if(c.getType() == ChannelCommandType.InActive){

                if(channelIndex == 2) {
                    in1ActiveAlias = alias = c.getAlias();
                    chIn1Text.setText(alias);
                }
                else
                if(channelIndex == 3) {
                    in2ActiveAlias = alias = c.getAlias();
                    chIn2Text.setText(alias);
                }
            }
            else
            if(c.getType() == ChannelCommandType.InInactive){

                if(channelIndex == 2){
                    in1InactiveAlias = alias = c.getAlias();
                    chIn1Text.setText(in1ActiveAlias);
                }
                else
                if(channelIndex == 3){
                    in2InactiveAlias = alias = c.getAlias();
                    chIn2Text.setText(in2ActiveAlias);
                }
            }
        }
    }


    /**
     * Attaches listeners only to the buttons that exist in the current mode's layout. Calling
     * another mode's setter would dereference its still-null fields.
     */
    private void setViewListeners(){
        switch (mode){
            case 0: // standard
                setChOut1ButtonsListeners();
                setChOut2ButtonsListeners();
                break;

            case 3: // curtain
                setChCurtainModeButtonOpenOnClickListener();
                setChCurtainModeButtonCloseOnClickListener();
                setChCurtainModeButtonStopOnClickListener();
                setChCurtainModeButtonPartOpenOnClickListener();
                break;

            case 1: // rollet
                setChRolletModeButtonOpenOnClickListener();
                setChRolletModeButtonCloseOnClickListener();
                setChRolletModeButtonStopOnClickListener();
                break;

            case 2: // jalousie

                setChOut1JalousieButtonsListeners();

                setChOut2JalousieButtonsListeners();

                setChOutComfortClickListener();

                setChOutJalousieStopClickListener();
                break;
        }
    }

    /**
     * Output 1's on button gets both a tap and a long-press action; the off button gets a tap
     * only.
     */
    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }

    /**
     * When the off button is visible, a tap sends 1 for channel 0. When it is hidden, the current
     * value of channel 0 is read and passed through resetChannelValueCountDown, and that result is
     * sent. A missing controller or channel drops the tap after vibrateIfNecessary has already
     * run.
     */
    private void setChOut1OnOnClickListener(){
        chOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                int channelValue;

                // The branch depends on the off button's visibility, which initViews set from the
                // impulse flag and the channel visibility parameter.
                boolean isOut1Impulse = chOut1Off.getVisibility() == View.VISIBLE;

                if(isOut1Impulse) channelValue = 1;
                else{
                    // Reads the controller from ControllersManager here rather than through
                    // getControllerWithActualData.
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if(controller == null) return;

                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if(channel == null) return;

                    int currentValue = ChannelsHelper.getChannelValueAsInteger(channel);
                    channelValue = ChannelsHelper.resetChannelValueCountDown(currentValue);
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, channelValue);
            }
        });
    }

    /**
     * A long press hands channel 0 to the base-class countdown sender. Returning true consumes the
     * press, so the tap listener does not also fire.
     */
    private void setChOut1OnOnLongClickListener() {
        chOut1On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                trySendChannelValueCountdownTimer(0);

                return true;
            }
        });
    }

    /**
     * Off always sends 0 for channel 0, whatever the current value is.
     */
    private void setChOut1OffOnClickListener() {
        chOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                int channelValue = 0;

                outListener.onChannelValueChanged(mControllerIdentifier, 0, channelValue);
            }
        });
    }

    private void setChOut2ButtonsListeners() {
        setChOut2OnOnClickListener();
        setChOut2OnOnLongClickListener();
        setChOut2OffOnClickListener();
    }

    /**
     * Uses the same rule as output 1's on tap, for channel 1: send 1 while off is visible,
     * otherwise send the reset countdown value computed from the channel's current value.
     */
    private void setChOut2OnOnClickListener(){

        chOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                int channelValue;

                boolean isOut2Impulse = chOut2Off.getVisibility() == View.VISIBLE;

                if(isOut2Impulse) channelValue = 1;
                else{
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if(controller == null) return;

                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
                    if(channel == null) return;

                    int currentValue = ChannelsHelper.getChannelValueAsInteger(channel);
                    channelValue = ChannelsHelper.resetChannelValueCountDown(currentValue);
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 1, channelValue);
            }
        });
    }

    /**
     * A long press starts the countdown path for channel 1 and consumes the press.
     */
    private void setChOut2OnOnLongClickListener() {
        chOut2On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                trySendChannelValueCountdownTimer(1);

                return true;
            }
        });
    }

    /**
     * Off always sends 0 for channel 1.
     */
    private void setChOut2OffOnClickListener() {
        chOut2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                int channelValue = 0;

                outListener.onChannelValueChanged(mControllerIdentifier, 1, channelValue);
            }
        });
    }


    /**
     * Motor-mode buttons send a command name rather than a value. sendCommandToListener turns the
     * ChannelCommandType string into per-channel values.
     */
    private void setChRolletModeButtonOpenOnClickListener(){

        chRolletModeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutOpen.toString());
            }
        });
    }

    /**
     * Close uses the same name-based path as open.
     */
    private void setChRolletModeButtonCloseOnClickListener(){

        chRolletModeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutClose.toString());
            }
        });
    }

    /**
     * Stop has no channel of its own, only a command name that Relay22Helper maps to channel
     * values.
     */
    private void setChRolletModeButtonStopOnClickListener(){

        chRolletModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }


    /**
     * Binds output 1's two jalousie buttons, lift and turn up.
     */
    private void setChOut1JalousieButtonsListeners(){
        setChOut1LiftClickListener();
        setChOut1TurnUpClickListener();
    }

    private void setChOut1LiftClickListener(){

        chOut1Lift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutLift.toString());
            }
        });
    }

    private void setChOut1TurnUpClickListener(){

        chOut1TurnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutTurnUp.toString());
            }
        });
    }


    /**
     * Binds output 2's two jalousie buttons, lower and turn down.
     */
    private void setChOut2JalousieButtonsListeners() {
        setChOut2LowerClickListener();
        setChOut2TurnDownClickListener();
    }

    private void setChOut2LowerClickListener() {

        chOut2Lower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutLower.toString());
            }
        });
    }

    private void setChOut2TurnDownClickListener(){

        chOut2TurnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutTurnDown.toString());
            }
        });
    }

    /**
     * Comfort goes through the same name-based path; its activated state is driven by output 1's
     * value of 200.
     */
    private void setChOutComfortClickListener() {

        chOutComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutComfort.toString());
            }
        });
    }

    /**
     * Jalousie stop sends the same OutStop name as the rollet and curtain stop buttons.
     */
    private void setChOutJalousieStopClickListener() {

        chJalousieModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }

    /**
     * Curtain buttons send the same open, close and stop names as rollet mode, plus OutPartOpen.
     * Relay22Helper also receives the raw mode parameter value with each name.
     */
    private void setChCurtainModeButtonOpenOnClickListener(){

        chCurtainModeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutOpen.toString());
            }
        });
    }

    private void setChCurtainModeButtonCloseOnClickListener(){

        chCurtainModeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutClose.toString());
            }
        });
    }

    private void setChCurtainModeButtonStopOnClickListener(){

        chCurtainModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }

    private void setChCurtainModeButtonPartOpenOnClickListener(){

        chCurtainModePartOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutPartOpen.toString());
            }
        });
    }

    /**
     * Converts a command name into a map from channel number to value via Relay22Helper, passing
     * the controller's raw mode parameter value and a third argument of 0. The whole map goes to
     * outListener, so several channels can be set in one call. Without a cached controller or a
     * mode parameter, the press is dropped.
     */
    private void sendCommandToListener(String actionName) {

        Controller controller = getControllerWithActualData();

        if(controller == null) return;

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null) return;

        Relay22Helper relay22Helper = Relay22Helper.getInstance();

        Map<Integer, Integer> channelsValues = relay22Helper.getChannelsValuesOfController(modeParam.getValue(), actionName, 0);
        outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValues);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfControllers) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> identifiersAndParams) {

    }

    /**
     * Only the entry for this controller is used, and entries for other controllers are ignored.
     * An absent or empty list leaves the view unchanged.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> identifiersAndChannels) {

        // Ignore updates while this controller is not active
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> controllerChannels = identifiersAndChannels.get(mControllerIdentifier);
        if((controllerChannels == null) || (controllerChannels.size() == 0)) return;

        // Marks the panel enabled without going through onControllerStateChanged; the per-mode
        // setters enable the buttons they update. A later onControllerStateChanged(true) then
        // returns early.
        curStateEnable = true;

        switch (mode) {

            case 0: // standard
                setChannelsStateUsualMode(controllerChannels);
                break;

            case 1: // rollet
                setChannelsStateRolletMode(controllerChannels);
                break;

            case 2: // jalousie
                setChannelsStateJalousieMode(controllerChannels);
                break;

            case 3: // curtain
                setChannelsStateCurtainMode(controllerChannels);
                break;
        }
    }

    /**
     * Applies a state only when it differs from the last one. Example: null to true applies, true
     * to true returns, and true to false greys every button of the current mode, puts the
     * placeholder in both input labels and switches both input backgrounds to the disabled
     * drawable.
     */
    @Override
    public void onControllerStateChanged(boolean enable) {

        if((curStateEnable != null) && (curStateEnable == enable)) return;

        curStateEnable = enable;

        switch (mode) {

            case 0: // standard
                chOut1On.setEnabled(enable);
                chOut1Off.setEnabled(enable);
                chOut2On.setEnabled(enable);
                chOut2Off.setEnabled(enable);
                break;

            case 1: // rollet
                chRolletModeOpen.setEnabled(enable);
                chRolletModeClose.setEnabled(enable);
                chRolletModeStop.setEnabled(enable);
                break;

            case 2: // jalousie
                chOut1Lift.setEnabled(enable);
                chOut2Lower.setEnabled(enable);
                chOut1TurnUp.setEnabled(enable);
                chOut2TurnDown.setEnabled(enable);
                chOutComfort.setEnabled(enable);
                chJalousieModeStop.setEnabled(enable);
                break;

            case 3: // curtain
                chCurtainModeOpen.setEnabled(enable);
                chCurtainModeClose.setEnabled(enable);
                chCurtainModeStop.setEnabled(enable);
                chCurtainModePartOpen.setEnabled(enable);
                break;
        }

        // On enable, the inputs go back to inactive colors and background, but their text is not
        // touched. A placeholder left by an earlier disable stays until the next setStateIn call.
        chIn1Text.setTextColor(enable ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(enable ? textColorInactive : textColorDisable);

        if(!enable){
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        llInCh1.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
    }
    @Override
    public void addChannelsGroups(Collection<String> collection) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {

    }

    // Rollet mode
    private void setChannelsStateRolletMode(ArrayList<Channel> channels) {

        // Rollet mode looks each channel up by number instead of iterating, so every one of the
        // four updates runs on each call whatever order the list has.
        setStateRolletModeOpen(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0)));
        setStateRolletModeClose(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1)));
        setStateIn1(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2)));
        setStateIn2(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 3)));

        // Stop has no channel of its own and is enabled whenever a rollet state arrives.
        chRolletModeStop.setEnabled(true);
    }

    /**
     * Open is activated for any positive value, for example 1 or 100; 0 or a negative value
     * deactivates it.
     */
    private void setStateRolletModeOpen(int value) {

        chRolletModeOpen.setEnabled(true);
        chRolletModeOpen.setActivated(value > 0);
    }

    /**
     * Close uses the same positive-value rule as open.
     */
    private void setStateRolletModeClose(int value) {

        chRolletModeClose.setEnabled(true);
        chRolletModeClose.setActivated(value > 0);
    }

    // Usual mode
    private void setChannelsStateUsualMode(ArrayList<Channel> channels){
        // Standard mode walks the list and dispatches by channel number, so channel numbers
        // outside 0 to 3 are ignored.
        for(Channel currentChannel : channels){
            setChannelStateUsualMode(currentChannel);
        }
    }

    private void setChannelStateUsualMode(Channel channel) {

        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber){
            case 0:
                setStateOut1(channelValue);
                break;

            case 1:
                setStateOut2(channelValue);
                break;

            case 2:
                setStateIn1(channelValue);
                break;

            case 3:
                setStateIn2(channelValue);
                break;
        }
    }

    /**
     * Returns before touching any view when there is no cached controller. Otherwise it enables
     * both output 1 buttons and paints either countdown or plain on/off.
     */
    private void setStateOut1(int value) {

        Controller controller = getControllerWithActualData();
        if(controller == null) return;

        chOut1On.setEnabled(true);
        chOut1Off.setEnabled(true);

        // bit 0x8000 marks a countdown timer value, bit 0x4000 set means the output is off
        boolean isCountdownTimer = (value & 0x8000) != 0;

        // Example: 0x801E has bit 0x8000 set and 0x4000 clear, so on is activated, off is not, and
        // ChannelsHelper formats the countdown text. 0xC01E activates off instead. Without bit
        // 0x8000, any non-zero value such as 1 counts as on and the countdown label is hidden.
        if(isCountdownTimer){

            Boolean stateChOut1On = ((value & 0x4000) == 0)? true : false;
            chOut1On.setActivated(    stateChOut1On);
            chOut1Off.setActivated(  !stateChOut1On);

            countdownOut1.setVisibility(View.VISIBLE);
            String valueCountdownInUIFormat = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
            countdownOut1.setText(valueCountdownInUIFormat);
        }
        else {

            Boolean stateChOut1On = (value != 0);
            chOut1On.setActivated(    stateChOut1On);
            chOut1Off.setActivated(  !stateChOut1On);

            countdownOut1.setVisibility(View.GONE);
        }
    }

    /**
     * Alternative decoder for output 1. Any non-zero value means on, and the countdown is shown
     * only when the firmware supports it and ChannelsHelper recognises the value as a countdown.
     */
    private void setStateOut1_WithoutDailyAverage(int value) {

        Boolean stateChOut1On = (value != 0);
        chOut1On.setActivated(    stateChOut1On);
        chOut1Off.setActivated(  !stateChOut1On);

        Controller controller = getControllerWithActualData();

        boolean isCountdownTimer = (controller != null) &&
                FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion()) &&
                ChannelsHelper.isChannelValueCountdownTimer(value);

        if(isCountdownTimer){

            countdownOut1.setVisibility(View.VISIBLE);
            String valueCountdownInUIFormat = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
            countdownOut1.setText(valueCountdownInUIFormat);
        }
        else {

            countdownOut1.setVisibility(View.GONE);
        }
    }

    /**
     * Splits a packed value into the output value and a daily-average byte via ControllersHelper.
     * The first paints the output and the second goes to setDailyAverageOut1Usual.
     */
    private void setStateOut1_WithDailyAverage(int valueWithDailyAverage) {

        byte valueByteWithoutDailyAverage = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(valueWithDailyAverage);
        int valueIntWithoutDailyAverage = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(valueByteWithoutDailyAverage);
        setStateOut1_WithoutDailyAverage(valueIntWithoutDailyAverage);

        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(valueWithDailyAverage);
        setDailyAverageOut1Usual(dailyAverage);
    }

    private void setDailyAverageOut1Usual(byte dailyAverage) {


    }

    /**
     * Uses the same bit decoding as setStateOut1 for channel 1, but paints even when there is no
     * cached controller.
     */
    private void setStateOut2(int value) {

        chOut2On.setEnabled(true);
        chOut2Off.setEnabled(true);

        // bit 0x8000 marks a countdown timer value, bit 0x4000 set means the output is off
        boolean isCountdownTimer = (value & 0x8000) != 0;

        if(isCountdownTimer){

            Boolean stateChOut2On = ((value & 0x4000) == 0)? true : false;
            chOut2On.setActivated(    stateChOut2On);
            chOut2Off.setActivated(  !stateChOut2On);

            countdownOut2.setVisibility(View.VISIBLE);
            String valueCountdownInUIFormat = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
            countdownOut2.setText(valueCountdownInUIFormat);
        }
        else {

            Boolean stateChOut2On = (value != 0);
            chOut2On.setActivated(    stateChOut2On);
            chOut2Off.setActivated(  !stateChOut2On);

            countdownOut2.setVisibility(View.GONE);
        }
    }

    /**
     * Alternative decoder for output 2, with the same firmware and value checks as the output 1
     * version.
     */
    private void setStateOut2_WithoutDailyAverage(int value) {
        Boolean stateChOut2On = (value != 0);
        chOut2On.setActivated(    stateChOut2On);
        chOut2Off.setActivated(  !stateChOut2On);

        Controller controller = getControllerWithActualData();

        boolean isCountdownTimer = (controller != null) &&
                FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion()) &&
                ChannelsHelper.isChannelValueCountdownTimer(value);

        if(isCountdownTimer){

            countdownOut2.setVisibility(View.VISIBLE);
            String valueCountdownInUIFormat = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
            countdownOut2.setText(valueCountdownInUIFormat);
        }
        else {

            countdownOut2.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the packed value the same way as the output 1 version, for channel 1.
     */
    private void setStateOut2_WithDailyAverage(int valueWithDailyAverage) {

        byte valueByteWithoutDailyAverage = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(valueWithDailyAverage);
        int valueIntWithoutDailyAverage = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(valueByteWithoutDailyAverage);
        setStateOut2_WithoutDailyAverage(valueIntWithoutDailyAverage);

        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(valueWithDailyAverage);
        setDailyAverageOut2Usual(dailyAverage);
    }

    private void setDailyAverageOut2Usual(byte dailyAverage) {


    }

    /**
     * Any non-zero value counts as active and gets the active background, active alias and accent
     * color; zero gets the inactive set. The aliases are whatever setCommandsNameForInChannel last
     * stored, or the resource defaults.
     */
    private void setStateIn1(int value) {

        Boolean stateChIn1On = (value != 0);

        if(!stateChIn1On) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        }
        else{
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    /**
     * Renders input 2 by the same rule as input 1.
     */
    private void setStateIn2(int value) {

          Boolean stateChIn2On = (value != 0);

        if(!stateChIn2On) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        }
        else{
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    // Jalousie mode
    private void setChannelsStateJalousieMode(ArrayList<Channel> channels) {

        // Jalousie mode dispatches each channel by its number; numbers outside 0 to 3 only enable
        // stop.
        for(Channel channel : channels){
            setChannelStateJalousieMode(channel);
        }
    }

    private void setChannelStateJalousieMode(Channel channel) {

        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber){
            case 0:
                setStateOut1Jalousie(channelValue);
                break;

            case 1:
                setStateOut2Jalousie(channelValue);
                break;

            case 2:
                setStateIn1Jalousie(channelValue);
                break;

            case 3:
                setStateIn2Jalousie(channelValue);
                break;
        }

        // Stop is enabled after the switch on every channel, so it turns on even when the list
        // holds only input channels.
        chJalousieModeStop.setEnabled(true);
    }

    /**
     * Enables output 1's buttons and the comfort button, then picks a decoder. ControllersHelper
     * decides from the controller, which may be null here, whether channel 0's value carries a
     * daily average.
     */
    private void setStateOut1Jalousie(int  value){

        chOut1Lift.setEnabled(true);
        chOut1TurnUp.setEnabled(true);
        chOutComfort.setEnabled(true);

        Controller controller = getControllerWithActualData();

        if(ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 0)){

            setStateOut1Jalousie_WithDailyAverage(value);
        }
        else{

            setStateOut1Jalousie_WithoutDailyAverage(value);
        }
    }

    /**
     * Strips the daily average before the jalousie decoding, so the 100/1/200 comparisons see the
     * bare output value.
     */
    private void setStateOut1Jalousie_WithDailyAverage(int valueWithDailyAverage) {

        byte valueByteWithoutDailyAverage = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(valueWithDailyAverage);
        int valueIntWithoutDailyAverage = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(valueByteWithoutDailyAverage);
        setStateOut1Jalousie_WithoutDailyAverage(valueIntWithoutDailyAverage);

        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(valueWithDailyAverage);
        setDailyAverageOut1Jalousie(dailyAverage);
    }

    /**
     * Lift, turn up and comfort are mutually exclusive. Value 100 activates only lift, 1 only turn
     * up and 200 only comfort; any other value, such as 0 or 50, clears all three.
     */
    private void setStateOut1Jalousie_WithoutDailyAverage(int value) {

        switch (value){

            case 100: // lift
                chOut1Lift.setActivated(true);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(false);
                break;

            case 1: // turn up
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(true);
                chOutComfort.setActivated(false);
                break;

            case 200: // comfort
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(true);
                break;

            default:
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(false);
        }
    }


    private void setDailyAverageOut1Jalousie(byte dailyAverage) {

    }

    /**
     * Enables output 2's buttons and picks the decoder for channel 1.
     */
    private void setStateOut2Jalousie(int value){

        chOut2Lower.setEnabled(true);
        chOut2TurnDown.setEnabled(true);

        Controller controller = getControllerWithActualData();

        if(ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 1)){

            setStateOut2Jalousie_WithDailyAverage(value);
        }
        else{

            setStateOut2Jalousie_WithoutDailyAverage(value);
        }
    }

    private void setStateOut2Jalousie_WithDailyAverage(int valueWithDailyAverage) {

        byte valueByteWithoutDailyAverage = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(valueWithDailyAverage);
        int valueIntWithoutDailyAverage = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(valueByteWithoutDailyAverage);
        setStateOut2Jalousie_WithoutDailyAverage(valueIntWithoutDailyAverage);

        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(valueWithDailyAverage);
        setDailyAverageOut2Jalousie(dailyAverage);
    }

    /**
     * 100 activates lower, 1 activates turn down, and anything else clears both. Comfort is driven
     * only by output 1.
     */
    private void setStateOut2Jalousie_WithoutDailyAverage(int value) {

        switch (value){

            case 100: // lower
                chOut2Lower.setActivated(true);
                chOut2TurnDown.setActivated(false);
                break;

            case 1: // turn down
                chOut2Lower.setActivated(false);
                chOut2TurnDown.setActivated(true);
                break;

            default:
                chOut2Lower.setActivated(false);
                chOut2TurnDown.setActivated(false);

        }
    }

    private void setDailyAverageOut2Jalousie(byte dailyAverage) {

    }

    /**
     * Renders input 1 by the same rule as setStateIn1.
     */
    private void setStateIn1Jalousie(int value) {

        Boolean stateChIn1On = (value != 0);

         if(!stateChIn1On) {
          llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        }
        else{
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    /**
     * Renders input 2 by the same rule as setStateIn2.
     */
    private void setStateIn2Jalousie(int value) {

        Boolean stateChIn2On = (value != 0);

         if(!stateChIn2On) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        }
        else{
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    // CURTAIN mode
    private void setChannelsStateCurtainMode(ArrayList<Channel> channels) {

        // Curtain mode dispatches each channel by its number; numbers outside 0 to 3 only enable
        // stop.
        for(Channel channel : channels){
            setChannelStateCurtainMode(channel);
        }
    }

    private void setChannelStateCurtainMode(Channel channel) {

        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber){
            case 0:
                setStateOut1Curtain(channelValue);
                break;

            case 1:
                setStateOut2Curtain(channelValue);
                break;

            case 2:
                setStateIn1Curtain(channelValue);
                break;

            case 3:
                setStateIn2Curtain(channelValue);
                break;
        }

        // Stop is enabled after every channel update, whatever the channel number.
        chCurtainModeStop.setEnabled(true);
    }

    /**
     * Channel 0 drives both open and part-open, so both are enabled here before decoding.
     */
    private void setStateOut1Curtain(int value) {

        chCurtainModeOpen.setEnabled(true);
        chCurtainModePartOpen.setEnabled(true);

        Controller controller = getControllerWithActualData();

        if(ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 0)){

            setStateOut1Curtain_WithDailyAverage(value);
        }
        else{

            setStateOut1Curtain_WithoutDailyAverage(value);
        }
    }

    private void setStateOut1Curtain_WithDailyAverage(int valueWithDailyAverage) {

        byte valueByteWithoutDailyAverage = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(valueWithDailyAverage);
        int valueIntWithoutDailyAverage = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(valueByteWithoutDailyAverage);
        setStateOut1Curtain_WithoutDailyAverage(valueIntWithoutDailyAverage);

        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(valueWithDailyAverage);
        setDailyAverageOut1Curtain(dailyAverage);
   }

    /**
     * Example: 100 turns open on and part-open off, 200 does the reverse, and 0 leaves both off.
     */
    private void setStateOut1Curtain_WithoutDailyAverage(int value) {

        // 100 - open, 200 - partly open
        chCurtainModeOpen.setActivated(value == 100);
        chCurtainModePartOpen.setActivated(value == 200);
    }

    private void setDailyAverageOut1Curtain(byte dailyAverage) {

    }

    /**
     * Channel 1 drives only the close button.
     */
    private void setStateOut2Curtain(int value) {

        chCurtainModeClose.setEnabled(true);

        Controller controller = getControllerWithActualData();

        if(ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 0)){

            setStateOut2Curtain_WithDailyAverage(value);
        }
        else{

            setStateOut2Curtain_WithoutDailyAverage(value);
        }
    }

    private void setStateOut2Curtain_WithDailyAverage(int valueWithDailyAverage) {


        byte valueByteWithoutDailyAverage = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(valueWithDailyAverage);
        int valueIntWithoutDailyAverage = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(valueByteWithoutDailyAverage);
        setStateOut2Curtain_WithoutDailyAverage(valueIntWithoutDailyAverage);

        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(valueWithDailyAverage);
        setDailyAverageOut2Curtain(dailyAverage);
    }

    /**
     * Any value other than 100, including 0, deactivates close.
     */
    private void setStateOut2Curtain_WithoutDailyAverage(int value) {

        // 100 - close
        chCurtainModeClose.setActivated(value == 100);
    }

    private void setDailyAverageOut2Curtain(byte dailyAverage) {

    }

    /**
     * Renders input 1 by the same rule as setStateIn1.
     */
    private void setStateIn1Curtain(int value) {

        Boolean stateChIn1On = (value != 0);

         if(!stateChIn1On) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        }
        else{
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    /**
     * Renders input 2 by the same rule as setStateIn2.
     */
    private void setStateIn2Curtain(int value) {

        Boolean stateChIn2On = (value != 0);

        if(!stateChIn2On) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        }
        else{
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

}
