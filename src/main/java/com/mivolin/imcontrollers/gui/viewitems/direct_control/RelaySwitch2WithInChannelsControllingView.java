/*
 * Builds a direct-control panel for a controller with two switchable outputs (channel numbers 0
 * and 1) and two read-only inputs (channel numbers 2 and 3). The constructor loads strings,
 * colours and drawable ids, then inflates the layout. It decides which Off buttons and input rows
 * to show from the controller's channels, parameters and firmware, then fills in channel titles
 * and command aliases. Button presses go out through the listener passed to the constructor as
 * channel-value requests. Channel snapshots come back through onChannelStateChanged and are
 * dispatched by channel number to per-channel painters, while onControllerStateChanged greys
 * everything out or re-enables it, caching the last state.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Lighter120_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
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

/**
 * One view instance serves one controller, identified by mControllerIdentifier from the
 * superclass. All the cached aliases, colours and view references below belong to that
 * controller's panel only.
 */
public class RelaySwitch2WithInChannelsControllingView extends ControllingView {

    private static final String    TAG = "1m_cRelaySwitch2WithInChannelsControllingView";
    private static final String    TAG_LOG = "cRelaySwitch2WithInChannelsControllingView ";

    /**
     * Text put into both input state labels while the controller is disabled, replacing whatever
     * alias was shown before.
     */
    private static final String    IN_CHANNEL_DISABLE_STATE = "---";

    private TextView               chIn1Text;
    private TextView               chIn2Text;

    private View                   chOut1On, chOut1Off;
    private TextView               countdownOut1;
    private View                   chOut2On;
    private View                   chOut2Off;
    private TextView               countdownOut2;

    private View                   mainView;
    private Resources r;

    /**
     * Start as the generic active/inactive resource strings in initObjects.
     * setCommandsNameForInChannel may replace them with command aliases, and
     * setStateIn1/setStateIn2 read them each time an input changes.
     */
    private String                 in1ActiveAlias, in2ActiveAlias;
    private String                 in1InactiveAlias, in2InactiveAlias;

    // Внутренние состояния для кеширования:
    private Boolean curStateEnable = null; // Состояние контроллера (включен/выключен)

    /**
     * Resolved once to colour ints in initObjects, so the state painters can call setTextColor
     * without touching resources again.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    /**
     * These hold drawable resource ids rather than Drawable objects; they are passed straight to
     * setBackgroundResource.
     */
    private int inChannelBgInactive;
    private int inChannelBgActive;
    private int inChannelBgDisable;

    private LinearLayout llInCh1, llInCh2;

    public RelaySwitch2WithInChannelsControllingView(Context context,
                                                    MainActivity activity,
                                                    LayoutInflater inflater,
                                                    ViewGroup parentViewGroup,
                                                    Controller controller,
                                                    IDirectControlListener outListener,
                                                    boolean needRecreateAfterParamChanging){

        super(context, activity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
        // initObjects must run before initViews, because initViews ends by filling titles with the
        // resources object r and by overwriting the alias fields that initObjects seeds.
        initObjects();
        initViews();

        //
        // Получаем текущее состояние контроллера
        //
        final boolean curState = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // curStateEnable is still null here, so this first call always paints the enabled or
        // disabled look instead of returning early.
        onControllerStateChanged(curState);
        // When the controller is active and has channels, its current channel list is wrapped in a
        // one-entry map keyed by this controller. The initial values then go through the same path
        // as live updates.
        if(curState){
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
            ArrayList<Channel> channels = controller.getChannels();
            map.put(mControllerIdentifier, channels);
            this.onChannelStateChanged(map);
        }

    }

    /**
     * Does nothing; the panel's channel rows are fixed by the inflated layout.
     */
    @Override
    public void addChannelsGroups(Collection<String> channels) {

    }

    /**
     * Does nothing, matching addChannelsGroups.
     */
    @Override
    public void removeChannelsGroups(Collection<String> channels){

    }



    /**
     * Toggles the whole panel between usable and disabled. Repeated calls with the same value are
     * skipped by comparing against the cached curStateEnable.
     */
    @Override
    public void onControllerStateChanged(boolean isEnable){

        // curStateEnable is compared after unboxing. The null check lets the very first call
        // through, e.g. null then true applies, and true then true returns at once.
        if( curStateEnable != null && curStateEnable == isEnable ) return;

        curStateEnable = isEnable;

        //
        // Out1
        //
        boolean isActiveCommandsOnOutChannel1 = isEnable;
        // One flag drives all four output buttons. When channel data later arrives,
        // setStateOut1Channel_WithoutDailyAverage and setStateOut2Channel_WithoutDailyAverage
        // re-enable each pair on their own.
        chOut1On.setEnabled(isActiveCommandsOnOutChannel1);

        chOut2On.setEnabled(isActiveCommandsOnOutChannel1);
        chOut1Off.setEnabled(isActiveCommandsOnOutChannel1);
        chOut2Off.setEnabled(isActiveCommandsOnOutChannel1);

        //
        // In
        //
        chIn1Text.setTextColor(isEnable ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(isEnable ? textColorInactive : textColorDisable);

        // Text is replaced only when disabling. On enabling, the labels keep their old text until
        // the next channel update writes an alias through setStateIn1/setStateIn2.
        if(!isEnable){
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        // Enabling sets the inactive background, not the active one, because the real input value
        // is unknown until a channel update arrives.
        llInCh1.setBackgroundResource(isEnable ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(isEnable ? inChannelBgInactive : inChannelBgDisable);

    } //  public void onControllerStateChanged(...

    /**
     * Strings come from this view's context, while colours are resolved through the application
     * context from AppCore.
     */
    private void initObjects(){

        r = getContext().getResources();

        in1ActiveAlias = r.getString(R.string.controllers_state_active);
        in2ActiveAlias = r.getString(R.string.controllers_state_active);
        in1InactiveAlias = r.getString(R.string.controllers_state_inactive);
        in2InactiveAlias = r.getString(R.string.controllers_state_inactive);


        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        // Only the ids are stored; resolving them is left to the views that receive them.
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    // Инициализация вью
    private void initViews(){


        // The layout is inflated with attachToRoot false so it takes layout params from
        // parentViewGroup, and is then added to this view itself.
        mainView = inflater.inflate(R.layout.controlling_view_relay_switch2_with_in_channels, parentViewGroup, false);
        addView(mainView);

        //
        // out1 channel
        //

        chOut1On = mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out1_on);
        chOut1Off = mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out1_off);

        // May return null. Each channel lookup and visibility test below is guarded, so the panel
        // still builds with default titles and hidden Off buttons.
        Controller controller = getControllerWithActualData();

        Channel out1 = null;
        if (controller != null) {
            out1 = controller.getChannel(0);
        }
        // A missing first output is only logged, and the Off button below is then hidden.
        if (out1 == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViews() FAIL, out1 == NULL, controller = " + controller);
        }

        // The Off button is shown only for a known non-impulse channel
        boolean visibleOut1Off = out1 != null && !out1.getIsImpulse();

        // GONE removes the Off button from layout, so the On button and countdown take its space.
        chOut1Off.setVisibility(visibleOut1Off ? View.VISIBLE : View.GONE);

        countdownOut1 = mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out1_on_channel_value_countdown);

        //
        // out2 channel
        //
        chOut2On = mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out2_on);
        chOut2Off = mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out2_off);

        Channel out2 = null;
        if (controller != null) {
            out2 = controller.getChannel(1);
        }
        if (out2 == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViews() FAIL, out2 == NULL, controller = " + controller);
        }

        // Same rule as for the first output: a null or impulse second output shows no Off button.
        boolean visibleOut2Off = out2 != null && !out2.getIsImpulse();

        chOut2Off.setVisibility(visibleOut2Off ? View.VISIBLE : View.GONE);

        countdownOut2 = mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out2_on_channel_value_countdown);

        //
        // in channels
        //
        llInCh1 = mainView.findViewById(R.id.ll_switch2_with_in_channels_in1);
        chIn1Text = mainView.findViewById(R.id.direct_control_switch2_with_in_channels_in1_state);
        // An input row appears only when there is a controller, its parameters mark channel 2 as
        // visible, and its firmware version passes the input-channel check. Channel 3 below uses
        // the same three tests.
        boolean visibleChIn1 = controller != null && Lighter120_1mHelper.getInstance().isChannelVisible(controller.getParameters(),  2)
                && FirmwareHelper.isFirmwareWithInChannels_Lighter120(controller.getFirmwareVersion());
        llInCh1.setVisibility(visibleChIn1 ? View.VISIBLE : View.GONE);

        llInCh2 = mainView.findViewById(R.id.ll_switch2_with_in_channels_in2);
        chIn2Text = mainView.findViewById(R.id.direct_control_switch2_with_in_channels_in2_state);
        boolean visibleChIn2 = controller != null && Lighter120_1mHelper.getInstance().isChannelVisible(controller.getParameters(),  3)
                && FirmwareHelper.isFirmwareWithInChannels_Lighter120(controller.getFirmwareVersion());
        llInCh2.setVisibility(visibleChIn2 ? View.VISIBLE : View.GONE);

        // The divider separates the two input rows, so it shows only when both are visible. For
        // example, with just the first input visible the divider is gone.
        boolean visibleInDivider = llInCh1.getVisibility() == View.VISIBLE && llInCh2.getVisibility() == View.VISIBLE;
        mainView.findViewById(R.id.ll_switch2_with_in_channels_in_divider)
                .setVisibility(
                        visibleInDivider
                                ? View.VISIBLE
                                : View.GONE);

        // Listeners are attached before titles are filled in. They need only the button views
        // found above, not the titles.
        setViewListeners();

        initChannelsNames();
        initChannelsCommandsTitles();

    }

    /**
     * Output titles fall back to the out1/out2 resource strings when the controller or channel is
     * missing or its name is empty. Channels are looked up by channel number rather than by list
     * position.
     */
    private void initChannelsNames(){

        try {
            Controller controllerWithActualData = getControllerWithActualData();
            Channel out1 = controllerWithActualData == null ? null : ChannelsHelper
                    .getChannelByNumb(controllerWithActualData.getChannels(), 0);

            String out1ChannelTitle = out1 == null ? "" : out1.getName();
            if (out1ChannelTitle.equals("")) {
                out1ChannelTitle = r.getString(R.string.controllers_channel_out1);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out1_title)).setText(out1ChannelTitle);

            Channel out2 = controllerWithActualData == null ? null : ChannelsHelper
                    .getChannelByNumb(controllerWithActualData.getChannels(), 1);

            String out2ChannelTitle = out2 == null ? "" : out2.getName();
            if (out2ChannelTitle.equals("")) {
                out2ChannelTitle = r.getString(R.string.controllers_channel_out2);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out2_title)).setText(out2ChannelTitle);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }

        initChannelsNames_In();
    }

    /**
     * Each input title has its own try block, so a failure on the first input does not stop the
     * second from being set.
     */
    private void initChannelsNames_In(){

        // in Channel1
        Controller controllerWithActualData = getControllerWithActualData();

        try{
            Channel chIn1 = controllerWithActualData == null ? null : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 2);

            String chIn1ChannelTitle = chIn1 == null ? "" : chIn1.getName();
            if(chIn1ChannelTitle.equals("")){
                chIn1ChannelTitle = r.getString(R.string.controllers_channel_in1);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_switch2_with_in_channels_in1_title)).setText(chIn1ChannelTitle);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() chIn1 Exception = " + e);
        }

        // in Channel2
        try{
            Channel chIn2 = controllerWithActualData == null ? null : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 3);

            String chIn2ChannelTitle = chIn2 == null ? "" : chIn2.getName();
            if(chIn2ChannelTitle.equals("")){
                chIn2ChannelTitle = r.getString(R.string.controllers_channel_in2);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_switch2_with_in_channels_in2_title)).setText(chIn2ChannelTitle);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() chIn2 Exception = " + e);
        }

    }

    /**
     * Public so the titles can be refreshed after construction. Commands are fetched for the
     * active system and this controller's channel keys, and each key's command set is handed to
     * setCommandName. With no controller, the key list is empty and nothing changes.
     */
    public void initChannelsCommandsTitles(){

        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData();
        ArrayList<String> controllerChannels = controller == null
                ? new ArrayList<>()
                : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        final Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(activeSystemKey, controllerChannels);

        for(String chKey : commandsOfChannels.keySet()){

            //
            // Get commands
            //
            Set<ChannelCommand_v2> commands = commandsOfChannels.get(chKey);
            // A key in the map with no command set is skipped rather than passed on as null.
            if(commands == null){
                continue;
            }

            setCommandName(chKey, commands);
        }

    }

    /**
     * Works out the button captions for the channel owning chKey. Output channels get On/Off
     * captions, taken from OutOn/OutOff command aliases when present and otherwise the default
     * strings. Input channels pass their commands on to setCommandsNameForInChannel.
     */
    private void setCommandName(String chKey, Set<ChannelCommand_v2> commands) {

        // An empty set returns before any view is touched, so captions already on screen stay as
        // they are.
        if(commands.size() == 0){
            return;
        }

        String chOnTitle = r.getString(R.string.controllers_but_on);
        String chOffTitle = r.getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();
        Channel ch = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), chKey);

        // A key that matches none of this controller's channels changes nothing.
        if(ch == null) return;

        int chNumb = ch.getNumber();
        // For example, a set holding only an OutOn command aliased "Open" on channel 0 gives the
        // On caption "Open", while the Off caption stays the default resource string.
        switch (chNumb){

            case 0:
            case 1:
                // Если есть команда ON
                ChannelCommand_v2 commChOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
                if(commChOn != null){
                    chOnTitle = commChOn.getAlias();
                }
                // Если есть команда OFF
                ChannelCommand_v2 commChOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
                if(commChOff != null){
                    chOffTitle = commChOff.getAlias();
                }
                break;

        }

        // This second switch writes the captions chosen above, or routes input channels elsewhere.
        // Numbers above 3 fall to default and are ignored.
        switch (chNumb){

            case 0:
                ((TextView) mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out1_on_channel_title))
                        .setText(chOnTitle);
                ((TextView) mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out1_off))
                        .setText(chOffTitle);
                break;

            case 1:
                ((TextView) mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out2_on_channel_title))
                        .setText(chOnTitle);
                ((TextView) mainView.findViewById(R.id.direct_control_switch2_with_in_channels_out2_off))
                        .setText(chOffTitle);
                break;

            case 2:
            case 3:
                setCommandsNameForInChannel(chNumb, commands);
                break;

            default:
                break;

        }

    }

    /**
     * Scans the input channel's commands. InActive and InInactive aliases are saved into the
     * per-input fields that setStateIn1/setStateIn2 show later; other command types are ignored.
     */
    private void setCommandsNameForInChannel(int chNumb, Set<ChannelCommand_v2> commands){

        for(ChannelCommand_v2 comm : commands){

            //
            // Set as ACTIVE
            //
            if(comm.getType() == ChannelCommandType.InActive){
                // Only numbers 2 and 3 map to an input label; the method is reached only for those
                // numbers.
                if(chNumb == 2) {
                    in1ActiveAlias = comm.getAlias();
                    chIn1Text.setText(in1ActiveAlias);
                }
                else if(chNumb == 3){
                    in2ActiveAlias = comm.getAlias();
                    chIn2Text.setText(in2ActiveAlias);
                }
                // Moves to the next command, because a command already matched as InActive cannot
                // also be InInactive.
                continue;
            }

            //
            // Set as INACTIVE
            //
            if(comm.getType() == ChannelCommandType.InInactive){

                if(chNumb == 2) {
                    in1InactiveAlias = comm.getAlias();
                    chIn1Text.setText(in1ActiveAlias);
                }
                else if(chNumb == 3){
                    in2InactiveAlias = comm.getAlias();
                    chIn2Text.setText(in2ActiveAlias);
                }

            }

        }

    }

    /**
     * Attaches the click and long-click listeners of both outputs.
     */
    private void setViewListeners(){

        //
        // Channel Out1
        //

        setChOut1ButtonsListeners();

    }

    /**
     * Wires the first output's buttons, then the second's.
     */
    private void setChOut1ButtonsListeners(){

        setChOut1OnOnClickListener();
        setChOut1OffOnClickListener();
        setChOut1OnOnLongClickListener();

        setChOut2OnOnClickListener();
        setChOut2OffOnClickListener();
        setChOut2OnOnLongClickListener();

    }

    private void setChOut1OnOnClickListener(){

        // A short press sends value 1 for channel 0 to the outer listener. This view does not
        // change its own state here; the button lights up only when a later onChannelStateChanged
        // reports the new value.
        chOut1On.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);


            }
        });

    }

    private void setChOut1OnOnLongClickListener(){
        // Passes channel 0 to trySendChannelValueCountdownTimer. Returning true consumes the long
        // press, so the On click listener does not fire afterwards.
        chOut1On.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    private void setChOut1OffOnClickListener(){

        chOut1Off.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();
                // Off sends value 0 for channel 0.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    private void setChOut2OnOnClickListener(){

        chOut2On.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();
                // Same request as for the first output, but for channel 1.
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 1);

            }
        });
    }

    private void setChOut2OnOnLongClickListener(){
        chOut2On.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Long press on the second On button starts the countdown path for channel 1.
                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    private void setChOut2OffOnClickListener(){

        chOut2Off.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();
                // Off sends value 0 for channel 1.
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 0);

            }
        });
    }

    /**
     * Parameter changes are not handled in this view.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> newParams){

    }

    /**
     * Repaints from a channel snapshot that may hold several controllers. Only this controller's
     * list is used, and only while the controller is active.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> newChannels){

        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)){
            return;
        }

        // Other controllers' entries in the map are ignored.
        final ArrayList<Channel> channels = newChannels.get(mControllerIdentifier);

        // A missing or empty list leaves the panel, and the cached enable state, untouched.
        if (channels == null || channels.size() == 0) {
            return;
        }

        // Marks the panel as enabled without calling onControllerStateChanged. A later
        // onControllerStateChanged(true) is therefore skipped, while false still greys the panel
        // out.
        curStateEnable = true;

        setChannelsState(channels);
    }


    /**
     * Each channel is painted on its own, so a partial list updates only the channels it contains.
     */
    private void setChannelsState(ArrayList<Channel> channels){

        for(Channel ch : channels) {
            setChannelState(ch);
        }

    }

    private void setChannelState(Channel ch){

        int chNumb = ch.getNumber();

        // The channel value is converted to an int once, then passed unchanged to the painter for
        // that channel number.
        int state = ChannelsHelper.getChannelValueAsInteger(ch);

        // Channel numbers other than 0 to 3 are ignored.
        switch (chNumb){

            case 0:
                setStateOut1Channel(state);
                break;

            case 1:
                setStateOut2Channel(state);
                break;

            case 2:
                setStateIn1(state);
                break;

            case 3:
                setStateIn2(state);
                break;

            default:
                break;
        }

    }

    /**
     * Delegates to the plain painter without daily-average handling.
     */
    private void setStateOut1Channel(int state){

        //
        // Without DailyAverage
        //
        setStateOut1Channel_WithoutDailyAverage(state);

    }

    /**
     * Paints the first output from its integer value: it sets the countdown label and selects
     * exactly one of On/Off as activated.
     */
    private void setStateOut1Channel_WithoutDailyAverage(int state){

        // Buttons are re-enabled here because onControllerStateChanged(false) may have disabled
        // them. Receiving live data means the controller is answering.
        chOut1On.setEnabled(true);
        chOut1Off.setEnabled(true);

        // Bit 15 marks a running countdown timer, bit 14 set means the output is off
        final boolean isCountdownTimerOn = (state & 0x8000) != 0;
        if(isCountdownTimerOn){

            // For example, a value with bit 15 set and bit 14 clear counts as on with a running
            // timer.
            boolean isOutStateTurnedOn = (state & 0x4000) == 0;

            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(state));

            // The value is folded to 1 or 0 so the activation lines below treat timer states like
            // plain states. Otherwise the timer bit alone would make every timed value nonzero and
            // light On even when the output is off.
            state = isOutStateTurnedOn ? 1 : 0;

        }
        else{
            countdownOut1.setVisibility(View.GONE);
        }

        // Exactly one of the pair is activated: any nonzero value lights On, and zero lights Off.
        chOut1On.setActivated(state != 0);
        chOut1Off.setActivated(state == 0);

    }

    /**
     * Delegates to the second output's plain painter, as the first output does.
     */
    private void setStateOut2Channel(int state){

        //
        // Without DailyAverage
        //
        setStateOut2Channel_WithoutDailyAverage(state);

    }

    /**
     * Same decoding as the first output, applied to the second output's buttons and countdown
     * label.
     */
    private void setStateOut2Channel_WithoutDailyAverage(int state){

        chOut2On.setEnabled(true);
        chOut2Off.setEnabled(true);

        // Bit 15 marks a running countdown timer, bit 14 set means the output is off
        final boolean isCountdownTimerOn = (state & 0x8000) != 0;
        if(isCountdownTimerOn){

            boolean isOutStateTurnedOn = (state & 0x4000) == 0;

            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(state));

            // Folded to 1 or 0 for the same reason as on the first output.
            state = isOutStateTurnedOn ? 1 : 0;

        }
        else{
            countdownOut2.setVisibility(View.GONE);
        }

        chOut2On.setActivated(state != 0);
        chOut2Off.setActivated(state == 0);

    }


    /**
     * Zero shows the inactive alias, background and colour. Any other value, e.g. 1 or 255, shows
     * the active ones.
     */
    private void setStateIn1(int state){

        if(state == 0) {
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
     * Same rule as the first input, applied to the second input's row and label.
     */
    private void setStateIn2(int state){

        if(state == 0) {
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

    /**
     * The controller's time is not shown by this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfController) {
    }

}
