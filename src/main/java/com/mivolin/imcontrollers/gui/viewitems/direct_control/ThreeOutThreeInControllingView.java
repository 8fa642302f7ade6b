/*
 * Builds and drives the direct-control panel for a relay controller with three output and three
 * input channels. The output controls depend on a mode read once from the controller's parameters:
 * 0 gives on/off buttons for OUT1 and OUT2, 1 gives rollet buttons, 2 jalousie buttons and 3
 * curtain buttons, while OUT3 on/off and the three input indicators appear in every mode. The
 * constructor reads resources and the mode, inflates the matching layout, wires listeners and
 * titles, then applies the controller's enabled state and its current channel values. Button
 * presses reach the inherited listener either as a single channel value or, for mode commands, as
 * a whole map of values built by Relay33Helper. Incoming callbacks update enabled and activated
 * states, countdown texts and input labels. Mode-specific view fields stay null outside their
 * mode, so every path that touches them branches on the mode first.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay33Helper;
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

/**
 * The private mode field below holds 0 for usual, 1 for rollet, 2 for jalousie or 3 for curtain,
 * as the switch comments name them. It defaults to 0 and is assigned only in initObjects. Every
 * mode-dependent method switches on it, and the methods rely on the constructor order:
 * initObjects, then initViews, then the state calls.
 */
public class ThreeOutThreeInControllingView extends ControllingView{
    //region C O N S T A N T S
    private static final String TAG = "1m_c" + ThreeOutThreeInControllingView.class.getSimpleName();
    /**
     * Prefix prepended to every line this class writes through MivoLinLogWriter, followed by the
     * method name and the caught exception or the channel number.
     */
    private  final static String TAG_LOG = "c" + ThreeOutThreeInControllingView.class.getSimpleName() + " ";
    /**
     * Placeholder written into all three input state texts when the controller turns inactive.
     * Later value updates through setStateIn1..3 replace it with an alias.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";
    //endregion

    //region O B J E C T S
    private int mode;
    /**
     * Resources of this view's context, set in initObjects. The title methods read their fallback
     * strings from it, so they must run after initObjects.
     */
    private Resources r;
    /**
     * Inflater passed to the constructor and used only for the mode-specific output sub-layouts.
     * The main layout is inflated with the inherited inflater field.
     */
    private LayoutInflater mInflater;

    /**
     * Texts shown when an input reads nonzero. Each starts as the shared active resource string
     * and is replaced by the channel's InActive command alias in setCommandsNameForInChannel.
     */
    private String in1ActiveAlias, in2ActiveAlias, in3ActiveAlias;
    /**
     * Texts shown when an input reads 0. They follow the same default and replacement rule as the
     * active aliases, using InInactive commands.
     */
    private String in1InactiveAlias, in2InactiveAlias, in3InactiveAlias;

    /**
     * These hold resolved color ints, not resource ids. The active color is used for an input
     * reading nonzero. The inactive color is used for 0 and also on activation. The disable color
     * is used while the controller is inactive.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    /**
     * These hold drawable resource ids for setBackgroundResource on the input containers, chosen
     * by the same active, inactive and disabled rule as the text colors.
     */
    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;

    /**
     * Last enabled state applied by onControllerStateChanged. Null means none has been applied
     * yet, so the first call always goes through, while a repeat of the same value returns early.
     */
    private Boolean curStateEnable = null;

    /**
     * Divider thickness in pixels between On and Off buttons. It is used as the divider's width in
     * a row layout and as its height in a stacked one.
     */
    private int marginMedium;
    //endregion

    //region V I E W S
    private View mainView;

    /**
     * State texts of IN1 to IN3, bound in every mode. They show an alias, or the placeholder while
     * the controller is inactive.
     */
    private TextView chIn1Text, chIn2Text, chIn3Text;

    /** usual mode views*/
    private View chOut1On;
    /**
     * These are bound only when mode is 0 and stay null otherwise. Each Off button is hidden when
     * its channel is an impulse channel or there is no controller.
     */
    private View chOut1Off;
    private View chOut2On;
    private View chOut2Off;
    /**
     * Unlike the rest of this group, the OUT3 On and Off buttons are bound in every mode.
     */
    private View chOut3On;
    private View chOut3Off;

    /** rollet mode views*/
    private View chRolletModeOpen;
    /**
     * Rollet views, bound only when mode is 1 and null otherwise. Open and close take their
     * activated state from OUT1 and OUT2.
     */
    private View chRolletModeClose;
    private View chRolletModeStop;

    /** jalousie mode views*/
    private View chOut1Lift;
    /**
     * Jalousie views, bound only when mode is 2. Lift, turn-up and comfort reflect OUT1's value;
     * lower and turn-down reflect OUT2's value.
     */
    private View chOut2Lower;
    private View chOut1TurnUp;
    private View chOut2TurnDown;
    private View chOutComfort;
    private View chJalousieModeStop;

    /** curtain mode views*/
    private View chCurtainModeOpen;
    /**
     * Curtain views, bound only when mode is 3. Open and part-open reflect OUT1's value, and close
     * reflects OUT2's value.
     */
    private View chCurtainModeClose;
    private View chCurtainModeStop;
    private View chCurtainModePartOpen;

    /**
     * Containers of IN1 to IN3. Each is hidden when Relay33Helper reports channel 3, 4 or 5
     * invisible, and its background carries the active, inactive or disabled drawable.
     */
    private LinearLayout llInCh1;
    private LinearLayout llInCh2;
    private LinearLayout llInCh3;

    /**
     * Countdown labels beside the On buttons. The OUT1 and OUT2 labels are bound only in mode 0
     * and the OUT3 label in every mode; a label is shown only when a value carries the 0x8000
     * flag.
     */
    private TextView countdownOut1;
    private TextView countdownOut2;
    private TextView countdownOut3;

    //endregion

    //region C O N S T R U C T O R  &  S E T U P P I N G    V I E W
    public ThreeOutThreeInControllingView(Context context,
                                          MainActivity mainActivity,
                                          LayoutInflater mInflater,
                                          ViewGroup parentViewGroup,
                                          Controller controller,
                                          IDirectControlListener mDirectControlListener) {
        // The superclass must be set up first, because mControllerIdentifier, outListener,
        // inflater and parentViewGroup used below are inherited fields.
        super(context, mainActivity, mInflater, parentViewGroup, controller, mDirectControlListener, true);

        // Kept separately so initViews can inflate the mode-specific sub-layouts into the output
        // container.
        this.mInflater = mInflater;

        // This must run before initViews. It loads the resources used for titles and divider
        // sizes, and reads the mode that chooses which layout and listeners initViews sets up.
        initObjects();

        // Inflates the views, wires the listeners and sets the titles. It has to finish before the
        // state calls below, because those dereference the bound views.
        initViews();

        // The current channel values are pushed only when this check passes. Otherwise every
        // control is shown disabled.
        if (ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier)) {
            /// электроника активирована, есть связь, значит можно устанавливать статусы каналов
            onControllerStateChanged(true);

            /// init control channels state
            Map<ControllerIdentifier, ArrayList<Channel>> channelsByController = new HashMap<>();
            // Wraps this controller's channels in the same map shape a live update uses, so the
            // initial state goes through the same code path.
            channelsByController.put(mControllerIdentifier, controller.getChannels());

            // onChannelStateChanged runs its own active check and returns early on a null or empty
            // channel list. In that case the enabled state from the call above remains.
            onChannelStateChanged(channelsByController);

        } else {
            /// электроника деактивирована, блокируем кнопки
            onControllerStateChanged(false);
        }
    }
    //endregion

    //region C O N T R O L L E R    H A S    B E C O M E    A C T I V E /  N O   A C T I V E
    @Override
    public void onControllerStateChanged(boolean isActive) {
        // Duplicate guard. onChannelStateChanged also sets curStateEnable to true, so after values
        // have arrived a call with true changes nothing, while a call with false still disables
        // everything.
        if (curStateEnable != null && curStateEnable == isActive) {
            return;
        }

        // Recorded first. The switch below touches only the views that exist for the current mode.
        this.curStateEnable = isActive;

        // Only the view set inflated for this mode is non-null. A mode outside 0..3 matches no
        // case, so only OUT3 and the inputs change.
        switch (mode) {
            case 0: // usual
                chOut1On.setEnabled(isActive);
                chOut1Off.setEnabled(isActive);
                chOut2On.setEnabled(isActive);
                chOut2Off.setEnabled(isActive);
                break;

            case 1: // rollet
                chRolletModeOpen.setEnabled(isActive);
                chRolletModeClose.setEnabled(isActive);
                chRolletModeStop.setEnabled(isActive);
                break;

            case 2: // jalousie
                chOut1Lift.setEnabled(isActive);
                chOut2Lower.setEnabled(isActive);
                chOut1TurnUp.setEnabled(isActive);
                chOut2TurnDown.setEnabled(isActive);
                chOutComfort.setEnabled(isActive);
                chJalousieModeStop.setEnabled(isActive);
                break;

            case 3: // curtain
                chCurtainModeOpen.setEnabled(isActive);
                chCurtainModeClose.setEnabled(isActive);
                chCurtainModeStop.setEnabled(isActive);
                chCurtainModePartOpen.setEnabled(isActive);
                break;
        }

        // OUT3 on/off exist in every mode, so they are toggled outside the switch.
        chOut3On.setEnabled(isActive);
        chOut3Off.setEnabled(isActive);

        // Activation gives all inputs the inactive color until their values arrive through
        // setStateIn1..3.
        chIn1Text.setTextColor(isActive ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(isActive ? textColorInactive : textColorDisable);
        chIn3Text.setTextColor(isActive ? textColorInactive : textColorDisable);

        // Texts are rewritten only on deactivation. On activation the placeholder stays until an
        // input value arrives.
        if (!isActive) {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn3Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        // Same rule as the text colors: the inactive drawable when enabled, the disabled drawable
        // otherwise.
        llInCh1.setBackgroundResource(isActive ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(isActive ? inChannelBgInactive : inChannelBgDisable);
        llInCh3.setBackgroundResource(isActive ? inChannelBgInactive : inChannelBgDisable);
    }
    //endregion

    //region I N I T    V I E W S
    /**
     * Init params and other objects for colors and values of views.
     */
    private void initObjects() {
        // Loaded here because initChannelsNames_Out and initChannelsNames_In take their fallback
        // strings from r.
        r = this.getContext().getResources();

        // Chained assignment, so all three inputs start with the same resource string;
        // setCommandsNameForInChannel later replaces it per channel.
        in1ActiveAlias = in2ActiveAlias = in3ActiveAlias = r.getString(R.string.controllers_state_active);
        in1InactiveAlias = in2InactiveAlias = in3InactiveAlias = r.getString(R.string.controllers_state_inactive);

        // Colors are resolved through the application context from AppCore, not through this
        // view's own context.
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        // Only resource ids are stored; each setBackgroundResource call resolves them again.
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // getDimension returns pixels as a float, already scaled for the display; the cast drops
        // the fraction, so 16.5 becomes 16.
        marginMedium = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_m);

        /// get current mode (parameter number 0)
        final Controller controller = getControllerWithActualData();
        // With no controller or no mode parameter, mode keeps the int default 0, so the panel uses
        // the usual on/off layout.
        ControllersParameter modeParam = controller == null ? null : ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam != null) {
            // getModeBits extracts the mode from the raw parameter value. A result outside 0..3
            // binds no mode views, which leaves only OUT3 and the inputs wired.
            mode = ControllersParametersHelper.getModeBits(modeParam.getValue());
        }
    }

    /**
     * Setup layout of view, depending of mode, and init base views for mode
     */
    private void initViews() {

        /// Final controller from actual data
        final Controller controller = getControllerWithActualData();

        /// inflate main controller view
        mainView = inflater.inflate(R.layout.controlling_view_relay_three_in_three_out, parentViewGroup, false);
        // Added before the lookups below; every findViewById in this class searches mainView.
        addView(mainView);

        /// add out channels as mode(leave free one container for mode out channels);
        ViewGroup outChannels = mainView.findViewById(R.id.ll_control_relay133_out_channels_container);
        // Emptied so the container holds only the single mode layout inflated next.
        outChannels.removeAllViews();

        /// create mode channels
        switch (mode) {
            case 0: // usual
                // Inflating with a root attaches the sub-layout to outChannels, so its views can
                // be found through mainView right away.
                mInflater.inflate(R.layout.control_relay133_out_channels_usual, outChannels);

                chOut1On = mainView.findViewById(R.id.direct_control_relay133_ch_out1_on);
                chOut1Off = mainView.findViewById(R.id.direct_control_relay133_ch_out1_off);
                // Off is hidden for an impulse channel and also when there is no controller. For
                // example, if channel 0 is impulse, only the On button shows for OUT1.
                boolean ivisible = controller == null || controller.getChannel(0).getIsImpulse();
                chOut1Off.setVisibility(ivisible ? View.GONE : View.VISIBLE);
                // Bound here so setStateOut1, which is reached only in mode 0, has its label.
                countdownOut1 = mainView.findViewById(R.id.direct_control_relay133_out1_on_channel_value_countdown);

                chOut2On = mainView.findViewById(R.id.direct_control_relay133_ch_out2_on);
                chOut2Off = mainView.findViewById(R.id.direct_control_relay133_ch_out2_off);
                // Same impulse rule as OUT1, applied to channel 1.
                ivisible = controller == null || controller.getChannel(1).getIsImpulse();
                chOut2Off.setVisibility(ivisible ? View.GONE : View.VISIBLE);
                countdownOut2 = mainView.findViewById(R.id.direct_control_relay133_out2_on_channel_value_countdown);

                // These run after the views above are bound, because they set layout params on the
                // On and Off buttons and copy Off's visibility to the divider.
                initContainerOfControlOut1_Usual();
                initContainerOfControlOut2_Usual();
                break;

            case 1: // rollet
                mInflater.inflate(R.layout.control_relay133_out_channels_rollet, outChannels);
                // Rollet mode has no Off buttons or countdowns. Its three buttons send mode
                // commands through sendCommandToListener.
                chRolletModeOpen = mainView.findViewById(R.id.direct_control_relay133_ch_rollet_mode_open);
                chRolletModeClose = mainView.findViewById(R.id.direct_control_relay133_ch_rollet_mode_close);
                chRolletModeStop = mainView.findViewById(R.id.direct_control_relay133_ch_rollet_mode_stop);
                break;

            case 2: // jalousie
                mInflater.inflate(R.layout.control_relay133_out_channels_jalousie, outChannels);
                // Six jalousie buttons, each sending its own command type.
                chOut1Lift = mainView.findViewById(R.id.direct_control_relay133_ch_out1_lift);
                chOut2Lower = mainView.findViewById(R.id.direct_control_relay133_ch_out2_lower);
                chOut1TurnUp = mainView.findViewById(R.id.direct_control_relay133_ch_out1_turn_up);
                chOut2TurnDown = mainView.findViewById(R.id.direct_control_relay133_ch_out2_turn_down);
                chOutComfort = mainView.findViewById(R.id.direct_control_relay133_comfort);
                chJalousieModeStop = mainView.findViewById(R.id.direct_control_relay133_jalousie_stop);
                break;

            case 3: // curtain
                mInflater.inflate(R.layout.control_relay133_out_channels_curtain, outChannels);
                // Four curtain buttons, each sending its own command type.
                chCurtainModeOpen = mainView.findViewById(R.id.direct_control_relay133_ch_curtain_mode_open);
                chCurtainModeClose = mainView.findViewById(R.id.direct_control_relay133_ch_curtain_mode_close);
                chCurtainModeStop = mainView.findViewById(R.id.direct_control_relay133_ch_curtain_mode_stop);
                chCurtainModePartOpen = mainView.findViewById(R.id.direct_control_relay133_ch_curtain_mode_part_open);
                break;
        }

        /** init Out3, nevermind of mode */
        chOut3On = mainView.findViewById(R.id.direct_control_relay133_ch_out3_on);
        chOut3Off = mainView.findViewById(R.id.direct_control_relay133_ch_out3_off);
        // OUT3 follows the same impulse rule as the other outputs, with index 2, in every mode.
        boolean ivisible = controller == null || controller.getChannel(2).getIsImpulse();
        chOut3Off.setVisibility(ivisible ? View.GONE : View.VISIBLE);
        countdownOut3 = mainView.findViewById(R.id.direct_control_relay133_out3_on_channel_value_countdown);
        // Needs chOut3On and chOut3Off bound first, like the usual-mode container methods.
        initContainerOfControlOut3();

        /** init IN channels, nevermind of mode */
        llInCh1 = mainView.findViewById(R.id.ll_relay133_in1);
        chIn1Text = mainView.findViewById(R.id.direct_control_relay133_in1_state);

        llInCh2 = mainView.findViewById(R.id.ll_relay133_in2);
        chIn2Text = mainView.findViewById(R.id.direct_control_relay133_in2_state);

        llInCh3 = mainView.findViewById(R.id.ll_relay133_in3);
        chIn3Text = mainView.findViewById(R.id.direct_control_relay133_in3_state);


        /// setup visible of IN channels (IN1, IN2, IN3)
        ivisible = controller != null && Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        llInCh1.setVisibility(ivisible ? View.VISIBLE : View.GONE);

        ivisible = controller != null && Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 4);
        llInCh2.setVisibility(ivisible ? View.VISIBLE : View.GONE);

        ivisible = controller != null && Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 5);
        llInCh3.setVisibility(ivisible ? View.VISIBLE : View.GONE);

        /** setup dividers of IN channels */
        /// first divider beetween IN1 - IN2
        ivisible = llInCh1.getVisibility() == View.VISIBLE && llInCh2.getVisibility() == View.VISIBLE;
        mainView.findViewById(R.id.ll_relay133_in1_divider).setVisibility(ivisible? View.VISIBLE : View.GONE);

        /// second divider beetween IN2 - IN3
        ivisible = llInCh2.getVisibility() == View.VISIBLE && llInCh3.getVisibility() == View.VISIBLE;
        mainView.findViewById(R.id.ll_relay133_in2_divider).setVisibility(ivisible ? View.VISIBLE : View.GONE);

        // Listeners go only on the views bound for this mode, so this call must follow the switch
        // above.
        setViewListeners();

        /// init channels names
        initChannelsNames();

        /** init commands titles */
        initChannelsCommandsTitles();
    }


    /**
     * Lays out OUT1's controls in mode 0. The whole block is hidden if channel 0 is invisible;
     * otherwise the controls form a row when OUT2 is also visible, or a vertical stack when OUT1
     * stands alone.
     */
    private void initContainerOfControlOut1_Usual() {
        /// get actual controller
        final Controller controller = getControllerWithActualData();

        // Having no controller counts as invisible, so the OUT1 block is removed.
        if (controller == null || !Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            /// channel out1 invisible
            mainView.findViewById(R.id.ll_relay133_out1_container_usual).setVisibility(View.GONE);
            return;
        }

        /// channel out1 visible
        LinearLayout llOutControlContainer = mainView.findViewById(R.id.ll_relay133_out1_control_container_usual);
        // The control container is shown before it is rearranged below.
        llOutControlContainer.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams llParamsOut1 = null;
        LinearLayout.LayoutParams llParamsOnOffButtons = null;
        LinearLayout.LayoutParams llParamsDivider = null;

        /** Out1 out2 visible */
        if (Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            llOutControlContainer.setOrientation(LinearLayout.HORIZONTAL);
            mainView.findViewById(R.id.direct_control_relay133_out1_title_divider).setVisibility(View.VISIBLE);
            llParamsOut1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 6.0f);
            llParamsOnOffButtons = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            llParamsDivider = new LinearLayout.LayoutParams(marginMedium, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            /** out2 invisible */
            llOutControlContainer.setOrientation(LinearLayout.VERTICAL);
            // OUT1 alone: the buttons stack with equal height weight, the divider becomes
            // marginMedium tall, and the title drops to weight 4 with its divider hidden.
            mainView.findViewById(R.id.direct_control_relay133_out1_title_divider).setVisibility(View.GONE);
            llParamsOut1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4.0f);
            llParamsOnOffButtons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            llParamsDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginMedium);
        }

        mainView.findViewById(R.id.direct_control_relay133_out1_title).setLayoutParams(llParamsOut1);
        // The same params object is given to both buttons, so they are sized identically.
        chOut1On.setLayoutParams(llParamsOnOffButtons);
        chOut1Off.setLayoutParams(llParamsOnOffButtons);
        mainView.findViewById(R.id.relay133_out1_control_divider_usual).setLayoutParams(llParamsDivider);
        // The divider copies Off's visibility, so for an impulse channel, where Off is gone, the
        // divider disappears as well.
        mainView.findViewById(R.id.relay133_out1_control_divider_usual).setVisibility(chOut1Off.getVisibility());
    }

    /**
     * Lays out OUT2's controls in mode 0 the same way, with channel 1 as its own check and channel
     * 0 as its partner.
     */
    private void initContainerOfControlOut2_Usual() {
        /// get actual controller
        final Controller controller = getControllerWithActualData();

        // Having no controller or an invisible channel 1 removes the OUT2 block.
        if (controller == null || !Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            /// channel out2 invisible
            mainView.findViewById(R.id.ll_relay133_out2_container_usual).setVisibility(View.GONE);
            return;
        }

        /// channel out2 visible
        LinearLayout llOutControlContainer = mainView.findViewById(R.id.ll_relay133_out2_control_container_usual);
        llOutControlContainer.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams llParamsOut2 = null;
        LinearLayout.LayoutParams llParamsOnOffButtons = null;
        LinearLayout.LayoutParams llParamsDivider = null;

        /** Out1 out2 visible */
        if (Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            llOutControlContainer.setOrientation(LinearLayout.HORIZONTAL);
            mainView.findViewById(R.id.direct_control_relay133_out2_title_divider).setVisibility(View.VISIBLE);
            llParamsOut2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 6.0f);
            llParamsOnOffButtons = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            llParamsDivider = new LinearLayout.LayoutParams(marginMedium, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            /** out1 invisible */
            llOutControlContainer.setOrientation(LinearLayout.VERTICAL);
            mainView.findViewById(R.id.direct_control_relay133_out2_title_divider).setVisibility(View.GONE);
            llParamsOut2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4.0f);
            llParamsOnOffButtons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            llParamsDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginMedium);
        }

        mainView.findViewById(R.id.direct_control_relay133_out2_title).setLayoutParams(llParamsOut2);
        chOut2On.setLayoutParams(llParamsOnOffButtons);
        chOut2Off.setLayoutParams(llParamsOnOffButtons);
        mainView.findViewById(R.id.relay133_out2_control_divider_usual).setLayoutParams(llParamsDivider);
        // As with OUT1, the divider hides together with Off for impulse channels.
        mainView.findViewById(R.id.relay133_out2_control_divider_usual).setVisibility(chOut2Off.getVisibility());
    }

    /**
     * Lays out OUT3's controls in every mode, with the same choice between row and stack.
     */
    private void initContainerOfControlOut3() {
        /// get actual controller
        final Controller controller = getControllerWithActualData();

        // Having no controller or an invisible channel 2 removes the OUT3 block.
        if (controller == null || !Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            /// channel out3 invisible
            mainView.findViewById(R.id.ll_relay133_out3_container_usual).setVisibility(View.GONE);
            return;
        }

        /// channel out3 visible
        LinearLayout llOutControlContainer = mainView.findViewById(R.id.ll_relay133_out3_control_container_usual);
        llOutControlContainer.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams llParamsOut3 = null;
        LinearLayout.LayoutParams llParamsOnOffButtons = null;
        LinearLayout.LayoutParams llParamsDivider = null;

        /** Out1 out3 visible */
        if (Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            llOutControlContainer.setOrientation(LinearLayout.HORIZONTAL);
            mainView.findViewById(R.id.direct_control_relay133_out3_title_divider).setVisibility(View.VISIBLE);
            llParamsOut3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 6.0f);
            llParamsOnOffButtons = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            llParamsDivider = new LinearLayout.LayoutParams(marginMedium, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            /** out1 invisible */
            llOutControlContainer.setOrientation(LinearLayout.VERTICAL);
            mainView.findViewById(R.id.direct_control_relay133_out3_title_divider).setVisibility(View.GONE);
            llParamsOut3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4.0f);
            llParamsOnOffButtons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            llParamsDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginMedium);
        }

        mainView.findViewById(R.id.direct_control_relay133_out3_title).setLayoutParams(llParamsOut3);
        chOut3On.setLayoutParams(llParamsOnOffButtons);
        chOut3Off.setLayoutParams(llParamsOnOffButtons);
        mainView.findViewById(R.id.relay133_out3_control_divider_usual).setLayoutParams(llParamsDivider);
        // The divider follows Off's visibility, as for the other outputs.
        mainView.findViewById(R.id.relay133_out3_control_divider_usual).setVisibility(chOut3Off.getVisibility());
    }

    /**
     * Outputs first, then inputs. A failure in one title is logged and does not stop the others.
     */
    private void initChannelsNames() {
        initChannelsNames_Out();
        initChannelsNames_In();
    }

    /**
     * Sets the titles of OUT1 to OUT3 from the controller's channel names, falling back to
     * resource strings.
     */
    private void initChannelsNames_Out() {
        /** get actual controller */
        final Controller controller = getControllerWithActualData();

        /** set name for chOut1 */
        /** out channels */
        try {
            // Channels are found by their number, not by their position in the list.
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String title = channel == null ? "" : channel.getName();
            // An empty name selects the fallback string. No controller or no channel also gives an
            // empty title, so those cases get the fallback too.
            if (title.equals("")) {
                title = r.getString(R.string.controllers_channel_out1);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_relay133_out1_title)).setText(title);
        } catch (Exception e) {
            // Any exception in this block, including a null name reaching equals, is logged and
            // skips only this title, so OUT2 and OUT3 are still set.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_Out() chOut1 Exception e = " + e);
        }

        /** set name for chOut2 */
        /** out channels */
        try {
            // Same steps for channel 1, with its own fallback.
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            String title = channel == null ? "" : channel.getName();
            if (title.equals("")) {
                title = r.getString(R.string.controllers_channel_out2);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_relay133_out2_title)).setText(title);
        } catch (Exception e) {
            // A failure here skips only OUT2's title.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_Out() chOut2 Exception e = " + e);
        }

        /** set name for chOut3 */
        /** out channels */
        try {
            // Same steps for channel 2.
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            String title = channel == null ? "" : channel.getName();
            if (title.equals("")) {
                title = r.getString(R.string.controllers_channel_out3);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_relay133_out3_title)).setText(title);
        } catch (Exception e) {
            // A failure here skips only OUT3's title.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_Out() chOut3 Exception e = " + e);
        }
    }

    /**
     * Titles for IN1 to IN3 (channels 3 to 5), with the same fallback rule. These set the title
     * views, not the state texts driven by the aliases.
     */
    private void initChannelsNames_In() {
        /** get actual controller */
        final Controller controller = getControllerWithActualData();

        /** set name for chIn1 */
        try {
            // Channel 3 is IN1.
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            String title = channel == null ? "" : channel.getName();
            if (title.equals("")) {
                title = r.getString(R.string.controllers_channel_in1);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_relay133_in1_title)).setText(title);
        } catch (Exception e) {
            // A failure here skips only IN1's title.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_In() chIn1 Exception e = " + e);
        }

        /** set name for chIn2 */
        try {
            // Channel 4 is IN2.
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            String title = channel == null ? "" : channel.getName();
            if (title.equals("")) {
                title = r.getString(R.string.controllers_channel_in2);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_relay133_in2_title)).setText(title);
        } catch (Exception e) {
            // A failure here skips only IN2's title.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_In() chIn2 Exception e = " + e);
        }

        /** set name for chIn3 */
        try {
            // Channel 5 is IN3.
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            String title = channel == null ? "" : channel.getName();
            if (title.equals("")) {
                title = r.getString(R.string.controllers_channel_in3);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_relay133_in3_title)).setText(title);
        } catch (Exception e) {
            // A failure here skips only IN3's title.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_In() chIn3 Exception e = " + e);
        }
    }

    /**
     * Setup commands title of view
     */
    public void initChannelsCommandsTitles() {
        // Commands are kept per system, so labels come from the currently active system key.
        final String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        /** keys of channels for which commands are read */
        /** get actual controller */
        final Controller controller = getControllerWithActualData();
        // With no controller, an empty key list is passed.
        ArrayList<String> channelsKeys = controller == null ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        // Returns the command sets keyed by channel key; only keys present in this map are
        // labeled.
        Map<String, Set<ChannelCommand_v2>> mapCommandsByChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelsKeys);

        // Each channel's command set goes to the method for the current mode.
        for (String channelKey : mapCommandsByChannels.keySet()) {
            setCommandName(systemKey, channelKey, mapCommandsByChannels.get(channelKey));
        }
    }

    /**
     * Dispatches on mode. For a mode outside 0..3, no command titles are set.
     */
    private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommandList) {
        switch (mode){
            case 0: // usual
                setCommandNameInUsualMode(systemKey, channelKey, channelCommandList);
                break;

            case 1: // rollet
                setCommandNameInRolletMode(systemKey, channelKey, channelCommandList);
                break;

            case 2: // jalousie
                setCommandNameInJalousieMode(systemKey, channelKey, channelCommandList);
                break;

            case 3: // curtain
                setCommandNameInCurtainMode(systemKey, channelKey, channelCommandList);
                break;
        }
    }

    /**
     * Mode 0 titles. For OUT1..OUT3 the On and Off labels use the OutOn and OutOff aliases; inputs
     * get their aliases through setCommandsNameForInChannel.
     */
    private void setCommandNameInUsualMode(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommandList) {
        /** get actual controller */
        final Controller controller = getControllerWithActualData();

        // Without a controller the key cannot be matched to a channel.
        if (controller == null) {
            return;
        }

        // An empty command set returns before anything is written, so no commands are created for
        // that channel here.
        if (channelCommandList.size() == 0) {
            /** channel hasn't command */
            return;
        }

        /// OUT1/2/3

        String chOnCommandName = AppCore.getContext().getString(R.string.controllers_but_on);
        // Default labels used whenever the matching command is absent from the set.
        String chOffCommandName = AppCore.getContext().getString(R.string.controllers_but_off);

        // get channel number
        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

        // A key not found among the controller's channels leaves nothing to label.
        if (channel == null) {
            return;
        }

        // The channel number chooses which buttons get the labels.
        int channelNumb = channel.getNumber();

        /** set command name */
        if (channelNumb == 0
                || channelNumb == 1
                || channelNumb == 2) {
            /// установить команду для кнопки вКЛ
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommandList, ChannelCommandType.OutOn);
            // If OutOn is absent, the command is created in the manager, but this pass still shows
            // the default text. The alias appears only on a later title pass that finds the
            // command.
            if (channelCommand != null) {
                chOnCommandName = channelCommand.getAlias();
            } else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOn);
            }

            // OutOff is handled the same way and independently, so one command can be present
            // while the other is created.
            channelCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommandList, ChannelCommandType.OutOff);
            if (channelCommand != null) {
                /// установить команду для кнопки вЫКЛ
                chOffCommandName = channelCommand.getAlias();
            } else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOff);
            }
        }

        // On labels go to the title text inside the On button, while the Off view itself is used
        // as the TextView.
        switch (channelNumb) {
            case 0: // OUT1
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_out1_on_channel_title)).setText(chOnCommandName);
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_out1_off)).setText(chOffCommandName);
                break;

            case 1: // OUT2
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_out2_on_channel_title)).setText(chOnCommandName);
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_out2_off)).setText(chOffCommandName);
                break;

            case 2: // OUT3
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_out3_on_channel_title)).setText(chOnCommandName);
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_out3_off)).setText(chOffCommandName);
                break;

            // Input channels skip the default labels and take aliases directly from their command
            // set.
            case 3: // IN1
            case 4: // IN2
            case 5: // IN3
                setCommandsNameForInChannel(channelNumb, channelCommandList);

                break;
        }
    }

    /**
     * Mode 1 titles. Each channel's label is the alias of the first workable command found; OUT1
     * labels the open button and OUT2 the close button.
     */
    private void setCommandNameInRolletMode(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommandList) {
        /** get actual controller */
        final Controller controller = getControllerWithActualData();

        // Without a controller, no channel can be resolved.
        if (controller == null) {
            return;
        }

        // An empty set returns before any command is created.
        if (channelCommandList.size() == 0) {
            /** channel hasn't command */
            return;
        }

        /** get command of channel - workable command only: OutOpen, OutClose, InInactive or InActive */
        ChannelCommand_v2 channelCommand = null;
        // The set's iteration order decides which command wins when the set holds several of these
        // types, for example both InActive and InInactive for an input.
        for (ChannelCommand_v2 command: channelCommandList) {
            if (command.getType() == ChannelCommandType.OutOpen
                    || command.getType() == ChannelCommandType.OutClose
                    || command.getType() == ChannelCommandType.InInactive
                    || command.getType() == ChannelCommandType.InActive) {
                channelCommand = command;
                break;
            }
        }

        // With no workable command, only channels 0 and 1 get one created: OutOpen for 0 and
        // OutClose for 1. Other channels are only logged.
        if (channelCommand == null) {
            /** channel hasn't workable command */

            // get channel number
            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

            // Logs the channel number, or NULL when the key matches no channel.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL channel number = " + (channel == null ? "NULL" : channel.getNumber()));

            if (channel != null) {
                if (channel.getNumber() == 0
                        || channel.getNumber() == 1) {
                    /** is out channel */
                    ChannelCommandType type = null;
                    // Channel 0 maps to open and channel 1 to close, matching the buttons labeled
                    // further down.
                    if (channel.getNumber() == 0) {
                        type = ChannelCommandType.OutOpen;
                    } else if (channel.getNumber() == 1) {
                        type = ChannelCommandType.OutClose;
                    }

                    // type cannot be null here, since the enclosing check admits only numbers 0
                    // and 1.
                    ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, type);
                }
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCommandNameInRolletMode() command == NULL, return");

            // Returns even after creating a command, so the label keeps its current text until a
            // later title pass.
            return;
        }

        // This single alias is used as the button text for OUT1 or OUT2.
        String channelCommandTitle = channelCommand.getAlias();

        // get channel number
        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

        // A key unknown to the controller's channels leaves nothing to label.
        if (channel == null) {
            return;
        }

        int channelNumb = channel.getNumber();

        /** set command name */
        switch (channelNumb) {
            // OUT1 labels the open button.
            case 0: // OUT1
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_rollet_mode_open)).setText(channelCommandTitle);
                break;

            // OUT2 labels the close button.
            case 1: // OUT2
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_rollet_mode_close)).setText(channelCommandTitle);
                break;

            // OUT3 gets here only if its set held one of the four workable types. Its On and Off
            // labels then come from OutOn and OutOff.
            case 2: // OUT3
                setCommandNameChOut3(systemKey, channelKey, channelCommandList);
                break;

            case 3: // IN1
            case 4: // IN2
            case 5: // IN3
                // Input channels use the same alias handling in every mode.
                setCommandsNameForInChannel(channelNumb, channelCommandList);
                break;
        }
    }

    /**
     * Sets OUT3's On and Off labels for modes 1 to 3. A missing OutOn or OutOff is created in the
     * manager, and the default text shows until a later pass.
     */
    private void setCommandNameChOut3(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommandList) {
        String chOnCommandName = AppCore.getContext().getString(R.string.controllers_but_on);
        String chOffCommandName = AppCore.getContext().getString(R.string.controllers_but_off);

        /// установить команду для кнопки вКЛ
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommandList, ChannelCommandType.OutOn);
        // The alias replaces the default only when the set holds OutOn.
        if (channelCommand != null) {
            chOnCommandName = channelCommand.getAlias();
        } else {
            ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOn);
        }

        // OutOff is checked on its own, independent of OutOn.
        channelCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommandList, ChannelCommandType.OutOff);
        if (channelCommand != null) {
            /// установить команду для кнопки вЫКЛ
            chOffCommandName = channelCommand.getAlias();
        } else {
            ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOff);
        }


        ((TextView) mainView.findViewById(R.id.direct_control_relay133_out3_on_channel_title)).setText(chOnCommandName);
        ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_out3_off)).setText(chOffCommandName);
    }

    /**
     * Mode 2 titles. Only the comfort button is labeled, from channel 0's OutComfort command;
     * channel 1 gets no label here, and OUT3 and the inputs use the shared helpers.
     */
    private void setCommandNameInJalousieMode(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommandList) {
        /** get actual controller */
        final Controller controller = getControllerWithActualData();

        // Without a controller, no channel can be resolved.
        if (controller == null) {
            return;
        }

        // An empty set returns before OutComfort could be created.
        if (channelCommandList.size() == 0) {
            /** channel hasn't command */
            return;
        }

        /** get command of channel */
        // get channel number
        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

        // A key unknown to the controller leaves nothing to label.
        if (channel == null) {
            return;
        }

        int channelNumb = channel.getNumber();

        // The empty default is only read in the channel 0 case below.
        String channelCommandTitle = "";
        ChannelCommand_v2 channelCommand;
        if (channelNumb == 0) {
            channelCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommandList, ChannelCommandType.OutComfort);
            // If OutComfort is absent, the comfort resource string is shown and the command is
            // created just below.
            channelCommandTitle = channelCommand == null ? AppCore.getContext().getString(R.string.controllers_but_comfort) : channelCommand.getAlias();

            if (channelCommand == null) {
                /** create command */
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutComfort);
            }
        }

        /** set command name */
        switch (channelNumb) {
            case 0: // OUT1
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_comfort)).setText(channelCommandTitle);
                break;

            // OUT2 needs no text change in this mode.
            case 1: // OUT2
                break;

            case 2: // OUT3
                // OUT3 keeps its on/off buttons in jalousie mode.
                setCommandNameChOut3(systemKey, channelKey, channelCommandList);
                break;

            case 3: // IN1
            case 4: // IN2
            case 5: // IN3
                // Input aliases are handled the same way as in the other modes.
                setCommandsNameForInChannel(channelNumb, channelCommandList);
                break;
        }
    }

    /**
     * Mode 3 titles. OUT1 labels open and part-open, and OUT2 labels close, each falling back to a
     * resource string; missing commands are not created in this mode.
     */
    private void setCommandNameInCurtainMode(String systemKey, String channelKey, Set<ChannelCommand_v2> channelCommandList) {
        /** get actual controller */
        final Controller controller = getControllerWithActualData();

        // Without a controller, no channel can be resolved.
        if (controller == null) {
            return;
        }

        // An empty set leaves the labels untouched.
        if (channelCommandList.size() == 0) {
            /** channel hasn't command */
            return;
        }

        /** get command of channel */
        // get channel number
        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

        // A key unknown to the controller leaves nothing to label.
        if (channel == null) {
            return;
        }

        int channelNumb = channel.getNumber();

        /** set command name */
        switch (channelNumb) {
            case 0: // OUT1
                // Variables declared under case 0 are in scope for the whole switch block, so case
                // 1 reuses them by assignment. Putting these declarations inside braces would
                // break case 1.
                ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommandList, ChannelCommandType.OutOpen);
                String channelCommandTitle = channelCommand == null ? AppCore.getContext().getString(R.string.controllers_but_open) : channelCommand.getAlias();
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_curtain_mode_open)).setText(channelCommandTitle);

                // Part-open shares channel 0 with open and uses the OutPartOpen command.
                channelCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommandList, ChannelCommandType.OutPartOpen);
                channelCommandTitle = channelCommand == null ? AppCore.getContext().getString(R.string.controllers_but_part_open) : channelCommand.getAlias();
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_curtain_mode_part_open)).setText(channelCommandTitle);
                break;

            case 1: // OUT2
                // This is only an assignment, since the declarations come from case 0.
                channelCommand = ChannelCommandsHelper.getCommandByType_v2(channelCommandList, ChannelCommandType.OutClose);
                channelCommandTitle = channelCommand == null ? AppCore.getContext().getString(R.string.controllers_but_close) : channelCommand.getAlias();
                ((TextView) mainView.findViewById(R.id.direct_control_relay133_ch_curtain_mode_close)).setText(channelCommandTitle);
                break;

            case 2: // OUT3
                // OUT3 keeps its on/off buttons in curtain mode.
                setCommandNameChOut3(systemKey, channelKey, channelCommandList);
                break;

            case 3: // IN1
            case 4: // IN2
            case 5: // IN3
                setCommandsNameForInChannel(channelNumb, channelCommandList);
                break;
        }
    }

    /**
     * Stores input aliases and writes them to the state text. The stored values are what
     * setStateIn1..3 show on each later value update.
     */
    private void setCommandsNameForInChannel(int channelNumb, Set<ChannelCommand_v2> channelCommandList) {
        for (ChannelCommand_v2 channelCommand: channelCommandList) {
            // Only InActive and InInactive types matter; other types in the set are ignored.
            if (channelCommand.getType() == ChannelCommandType.InActive) {
                switch (channelNumb) {
                    case 3: // IN1
                        // Shown when IN1 reads nonzero.
                        in1ActiveAlias = channelCommand.getAlias();
                        chIn1Text.setText(in1ActiveAlias);
                        break;

                    case 4: // IN2
                        // Shown when IN2 reads nonzero.
                        in2ActiveAlias = channelCommand.getAlias();
                        chIn2Text.setText(in2ActiveAlias);
                        break;

                    case 5: // IN3
                        // Shown when IN3 reads nonzero.
                        in3ActiveAlias = channelCommand.getAlias();
                        chIn3Text.setText(in3ActiveAlias);
                        break;
                }

            } else if (channelCommand.getType() == ChannelCommandType.InInactive) {
                // The stored inactive alias is what setStateIn1..3 show when the input reads 0.
                switch (channelNumb) {
                    case 3: // IN1
                        in1InactiveAlias = channelCommand.getAlias();
                        chIn1Text.setText(in1ActiveAlias);
                        break;

                    case 4: // IN2
                        in2InactiveAlias = channelCommand.getAlias();
                        chIn2Text.setText(in2ActiveAlias);
                        break;

                    case 5: // IN3
                        in3InactiveAlias = channelCommand.getAlias();
                        chIn3Text.setText(in3ActiveAlias);
                        break;
                }
            }
        }
    }

    /**
     * Create or adjust view listeners
     */
    private void setViewListeners() {
        // Listeners go only on this mode's views, the only ones bound. OUT3 is handled after the
        // switch for every mode.
        switch (mode){
            case 0: // usual
                setChOut1ButtonsListeners();
                setChOut2ButtonsListeners();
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

            case 3: // curtain
                setChCurtainModeButtonOpenOnClickListener();
                setChCurtainModeButtonCloseOnClickListener();
                setChCurtainModeButtonStopOnClickListener();
                setChCurtainModeButtonPartOpenOnClickListener();
                break;
        }

        // OUT3's listeners are attached in every mode.
        setChOut3ButtonsListeners();
    }
    //endregion

    //region O U T    C H A N N E L S    U S U A L    M O D E

    //region O U T    1   U S U A L    M O D E
    private void setChOut1ButtonsListeners() {
        // OUT1 on/off in mode 0: a tap sends a single value, and a long press on On requests a
        // countdown.
        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }

    private void setChOut1OnOnClickListener() {
        chOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Sends value 1 for channel index 0 directly, not through the command mapping that
                // the other modes use.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
            }
        });
    }

    //region O N    C H A N N E L    1   L O N G    C L I C K    B U T T O N    L I S T E N E R
    private void setChOut1OnOnLongClickListener() {
        chOut1On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so Android does not also deliver a click
                // that would send value 1.
                trySendChannelValueCountdownTimer(0);

                return true;
            }
        });
    }
    //endregion

    private void setChOut1OffOnClickListener() {
        chOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Value 0 for channel 0 turns OUT1 off.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }
    //endregion

    //region O U T    2   U S U A L    M O D E
    private void setChOut2ButtonsListeners() {
        // Same pattern as OUT1, with channel index 1.
        setChOut2OnOnClickListener();
        setChOut2OnOnLongClickListener();
        setChOut2OffOnClickListener();
    }

    private void setChOut2OnOnClickListener() {
        chOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Value 1 for channel 1.
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 1);
            }
        });
    }

    //region O N    C H A N N E L    2   L O N G    C L I C K    B U T T O N    L I S T E N E R
    private void setChOut2OnOnLongClickListener() {
        chOut2On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Requests a countdown for channel index 1.
                trySendChannelValueCountdownTimer(1);

                return true;
            }
        });
    }
    //endregion

    private void setChOut2OffOnClickListener() {
        chOut2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Value 0 for channel 1.
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 0);
            }
        });
    }
    //endregion

    //region O U T    3
    private void setChOut3ButtonsListeners() {
        // OUT3 on/off work the same in every mode, using channel index 2.
        setChOut3OnOnClickListener();
        setChOut3OnOnLongClickListener();
        setChOut3OffOnClickListener();
    }

    private void setChOut3OnOnClickListener() {
        chOut3On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Value 1 for channel 2.
                outListener.onChannelValueChanged(mControllerIdentifier, 2, 1);
            }
        });
    }

    //region O N    C H A N N E L    3   L O N G    C L I C K    B U T T O N    L I S T E N E R
    private void setChOut3OnOnLongClickListener() {
        chOut3On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Requests a countdown for channel index 2; returning true stops the click that
                // would otherwise follow.
                trySendChannelValueCountdownTimer(2);

                return true;
            }
        });
    }
    //endregion

    private void setChOut3OffOnClickListener() {
        chOut3Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Value 0 for channel 2.
                outListener.onChannelValueChanged(mControllerIdentifier, 2, 0);
            }
        });
    }
    //endregion

    //endregion

    //region O U T    C H A N N E L    R O L L E T    M O D E
    private void setChRolletModeButtonOpenOnClickListener() {
        // Rollet buttons send a command name that sendCommandToListener turns into values for
        // several channels at once.
        chRolletModeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                sendCommandToListener(ChannelCommandType.OutOpen.toString());
            }
        });
    }

    private void setChRolletModeButtonCloseOnClickListener() {
        chRolletModeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Close uses the OutClose command type.
                sendCommandToListener(ChannelCommandType.OutClose.toString());
            }
        });
    }

    private void setChRolletModeButtonStopOnClickListener() {
        chRolletModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Stop is sent as its own command type; the per-channel values come from
                // Relay33Helper.
                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }
    //endregion

    //region O U T    C H A N N E L S    J A L O U S I E    M O D E
    private void setChOut1JalousieButtonsListeners() {
        // OUT1's buttons in jalousie mode are lift and turn-up.
        setChOut1LiftClickListener();
        setChOut1TurnUpClickListener();
    }

    private void setChOut1LiftClickListener() {
        chOut1Lift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Passes the command type's string form. Every mode button in rollet, jalousie and
                // curtain modes uses this same path.
                sendCommandToListener(ChannelCommandType.OutLift.toString());
            }
        });
    }

    private void setChOut1TurnUpClickListener() {
        chOut1TurnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Turn-up uses the OutTurnUp command type.
                sendCommandToListener(ChannelCommandType.OutTurnUp.toString());
            }
        });
    }

    /**
     * OUT2's buttons in jalousie mode are lower and turn-down.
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

                // Lower uses the OutLower command type.
                sendCommandToListener(ChannelCommandType.OutLower.toString());
            }
        });
    }

    private void setChOut2TurnDownClickListener() {
        chOut2TurnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Turn-down uses the OutTurnDown command type.
                sendCommandToListener(ChannelCommandType.OutTurnDown.toString());
            }
        });
    }

    private void setChOutComfortClickListener() {
        chOutComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Comfort is shown as activated when OUT1 reads 200 in
                // setStateOut1Jalousie_WithoutDailyAverage.
                sendCommandToListener(ChannelCommandType.OutComfort.toString());
            }
        });
    }

    private void setChOutJalousieStopClickListener() {
        chJalousieModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Uses the same OutStop command as rollet and curtain modes; Relay33Helper
                // receives the raw mode value along with it.
                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }
    //endregion

    //region O U T    C H A N N E L    C U R T A I N    M O D E
    private void setChCurtainModeButtonOpenOnClickListener() {
        chCurtainModeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Curtain open reuses the OutOpen command that rollet mode also sends.
                sendCommandToListener(ChannelCommandType.OutOpen.toString());
            }
        });
    }

    private void setChCurtainModeButtonCloseOnClickListener() {
        chCurtainModeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Curtain close reuses OutClose.
                sendCommandToListener(ChannelCommandType.OutClose.toString());
            }
        });
    }

    private void setChCurtainModeButtonStopOnClickListener() {
        chCurtainModeStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Curtain stop reuses OutStop.
                sendCommandToListener(ChannelCommandType.OutStop.toString());
            }
        });
    }

    private void setChCurtainModeButtonPartOpenOnClickListener() {
        chCurtainModePartOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Part-open is the only curtain command with no rollet counterpart here.
                sendCommandToListener(ChannelCommandType.OutPartOpen.toString());
            }
        });
    }
    //endregion

    //region S E N D    C O M M A N D    T O    L I S T E N E R

    /**
     * Converts a mode command (open, close, stop, etc.) into channel values and passes them to the listener
     * @param command - command to Execute
     */
    private void sendCommandToListener(String command) {
        // Reads the mode parameter afresh on each press instead of using the mode field set at
        // construction.
        final Controller controller = getControllerWithActualData();
        ControllersParameter modeParam = controller ==  null ? null : ControllersParametersHelper.getModeParam(controller.getParameters());

        // With no controller or no mode parameter, the press is dropped silently after the
        // vibration.
        if (modeParam == null){
            return;
        }

        // Relay33Helper turns the raw mode value and the command into a map of integer keys to
        // values. The final 0 is passed as given.
        Map<Integer, Integer> mapValues = Relay33Helper.getInstance().getChannelsValuesOfController(modeParam.getValue(), command, 0);
        // All values go to the listener in one call, unlike the single-value path of the on/off
        // buttons.
        outListener.onChannelsValuesChanged(mControllerIdentifier, mapValues);
    }
    //endregion

    //region  S E T U P   C O N T R O L    S T A T E

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByController) {
        // Values for an inactive controller are ignored, so whatever onControllerStateChanged last
        // applied remains.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            /// controller isn't active, isn't necessary set control's state
            return;
        }

        /// get channel for this controller
        ArrayList<Channel> channels = channelsByController.get(mControllerIdentifier);

        // Null when the map has no entry for this controller, for example an update meant for
        // another controller.
        if (channels == null || channels.size() == 0) {
            /// no channels or no channels for this controller
            return;
        }

        // Marks the controls as enabled without going through onControllerStateChanged; the
        // per-mode setters below enable their own buttons. A later onControllerStateChanged(true)
        // then returns early.
        curStateEnable = true;

        /// setup controlling state depending of channel type(mode)
        switch (mode) {
            // Mode 0 updates every channel by its number.
            case 0: // usual
                setChannelsStateUsualMode(channels);
                break;

            case 1: // rollet
                // Rollet mode looks up each channel by number instead of iterating the list.
                setChannelsStateRolletMode(channels);
                break;

            case 2: // jalousie
                setChannelsStateJalousieMode(channels);
                break;

            case 3: // curtain
                setChannelsStateCurtainMode(channels);
                break;
        }
    }

    //region S E T    S T A T E   R O L L E T    M O D E   C H A N N E L S
    private void setChannelsStateRolletMode(ArrayList<Channel> channels) {
        /// OUT 1
        setStateRolletModeOpen(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0)));

        /// OUT 2
        setStateRolletModeClose(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1)));

        /// OUT 3
        setStateOut3(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2)));

        /// IN 1
        setStateIn1(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 3)));

        /// IN 2
        setStateIn2(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 4)));

        /// IN 3
        setStateIn3(ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 5)));

        // Stop has no channel value of its own, so it is enabled on each rollet update.
        chRolletModeStop.setEnabled(true);
    }

    /**
     * Any positive value marks open as activated; 0 or a negative value does not.
     */
    private void setStateRolletModeOpen(int value) {
        chRolletModeOpen.setEnabled(true);
        chRolletModeOpen.setActivated(value > 0);
    }

    /**
     * Same rule for close, using OUT2's value.
     */
    private void setStateRolletModeClose(int value) {
        chRolletModeClose.setEnabled(true);
        chRolletModeClose.setActivated(value > 0);
    }
    //endregion

    //region S E T    S T A T E   U S U A L    M O D E   C H A N N E L S
    private void setChannelsStateUsualMode(ArrayList<Channel> channels) {
        // Each channel is dispatched by its number, so list order does not matter and numbers
        // outside 0..5 are ignored.
        for (Channel channel : channels) {
            setChannelStateUsualMode(channel);
        }
    }

    private void setChannelStateUsualMode(Channel channel) {
        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber) {
            case 0: // OUT1
                setStateOut1(channelValue);
                break;

            case 1: // OUT2
                setStateOut2(channelValue);
                break;

            case 2: // OUT3
                setStateOut3(channelValue);
                break;

            case 3: // IN1
                setStateIn1(channelValue);
                break;

            case 4: // IN2
                setStateIn2(channelValue);
                break;

            case 5: // IN3
                setStateIn3(channelValue);
                break;
        }
    }
    //region      OUT1
    private void setStateOut1(int value) {
        // Re-enables both buttons, which onControllerStateChanged(false) disabled.
        chOut1On.setEnabled(true);
        chOut1Off.setEnabled(true);

        /** показать таймер вкл[если нужно]; 0x8000 - countdown timer flag */
        if ((0x8000 & value) != 0) {
            // With the 0x8000 flag set, bit 0x4000 picks the state: clear gives 1, set gives 0.
            // For example, 0x8000 alone gives 1, which activates On, and 0xC000 gives 0, which
            // activates Off.
            int state = ((0x4000 & value) == 0) ? 1 : 0;
            countdownOut1.setVisibility(View.VISIBLE);
            // The countdown text is built from the full flagged value before value is replaced.
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
            // From here on, value is just 0 or 1.
            value = state;
        } else {
            // An unflagged value hides the countdown.
            countdownOut1.setVisibility(View.GONE);
        }

        // Exactly one button is activated: any nonzero value, such as 1, lights On, and 0 lights
        // Off.
        chOut1On.setActivated(value != 0);
        chOut1Off.setActivated(value == 0);
    }

    /**
     * Another OUT1 update: a plain zero or nonzero test picks the button. The countdown shows only
     * when the firmware supports it and ChannelsHelper classes the value as a countdown.
     */
    private void setStateOut1_WithoutDailyAverage(int value) {
        if (value == 0) {
            chOut1On.setActivated(false);
            chOut1Off.setActivated(true);
        } else {
            chOut1On.setActivated(true);
            chOut1Off.setActivated(false);
        }

        /** ONLY IF CONTROLLERS FIRMWARE SUPPORTS COUNTDOWN TIMER - показать таймер вкл[если нужно] */
        Controller curController = getControllerWithActualData();

        // All three conditions must hold, so a null controller always hides the countdown.
        if (curController != null && FirmwareHelper.isFirmwareWithCountdownTimer(curController.getFirmwareVersion()) && ChannelsHelper.isChannelValueCountdownTimer(value)) {
            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        } else {
            countdownOut1.setVisibility(View.GONE);
        }
    }

    /**
     * Splits a combined value. The output part goes through the byte-to-int conversion into the
     * plain update, and the daily average byte is extracted separately.
     */
    private void setStateOut1_WithDailyAverage(int value) {
        setStateOut1_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte averageValue = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut1Usual(averageValue);
    }

    private void setDailyAverageOut1Usual(byte dailyAverage) {
        ///todo: UPDATE TEXT VIEW WITH DAILY AVERAGE VALUES!!!!
    }
    //endregion

    //region      OUT2
    private void setStateOut2(int value) {
        // Re-enables OUT2's buttons after an inactive period.
        chOut2On.setEnabled(true);
        chOut2Off.setEnabled(true);

        /** показать таймер вкл[если нужно]; 0x8000 - countdown timer flag */
        if ((0x8000 & value) != 0) {
            // Same bit rule as OUT1: with 0x8000 set, 0x4000 clear gives 1 and 0x4000 set gives 0.
            int state = ((0x4000 & value) == 0) ? 1 : 0;
            countdownOut2.setVisibility(View.VISIBLE);
            // The text is made from the flagged value before it is reduced to 0 or 1.
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
            value = state;
        } else {
            countdownOut2.setVisibility(View.GONE);
        }

        // Nonzero lights On and 0 lights Off.
        chOut2On.setActivated(value != 0);
        chOut2Off.setActivated(value == 0);
    }

    /**
     * Plain zero or nonzero test for OUT2, with the countdown gated by firmware support and the
     * value's form.
     */
    private void setStateOut2_WithoutDailyAverage(int value) {
        if (value == 0) {
            chOut2On.setActivated(false);
            chOut2Off.setActivated(true);
        } else {
            chOut2On.setActivated(true);
            chOut2Off.setActivated(false);
        }

        /** ONLY IF CONTROLLERS FIRMWARE SUPPORTS COUNTDOWN TIMER - показать таймер вкл[если нужно] */
        Controller curController = getControllerWithActualData();

        // A null controller hides the countdown.
        if (curController != null && FirmwareHelper.isFirmwareWithCountdownTimer(curController.getFirmwareVersion()) && ChannelsHelper.isChannelValueCountdownTimer(value)) {
            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        } else {
            countdownOut2.setVisibility(View.GONE);
        }
    }

    /**
     * Splits OUT2's combined value in the same way as OUT1's.
     */
    private void setStateOut2_WithDailyAverage(int value) {
        setStateOut2_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte averageValue = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut2Usual(averageValue);
    }

    private void setDailyAverageOut2Usual(byte dailyAverage) {
        ///todo: UPDATE TEXT VIEW WITH DAILY AVERAGE VALUES!!!!
    }
    //endregion

    //region      OUT3
    private void setStateOut3(int value) {
        // OUT3's buttons exist in every mode, so every mode's update path calls this.
        chOut3On.setEnabled(true);
        chOut3Off.setEnabled(true);

        /** показать таймер вкл[если нужно]; 0x8000 - countdown timer flag */
        if ((0x8000 & value) != 0) {
            // Same flag decoding: 0x8000 marks a countdown and 0x4000 picks the state, so 0x8000
            // gives 1 and 0xC000 gives 0.
            int state = ((0x4000 & value) == 0) ? 1 : 0;
            countdownOut3.setVisibility(View.VISIBLE);
            // The countdown text comes from the full flagged value.
            countdownOut3.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
            value = state;
        } else {
            countdownOut3.setVisibility(View.GONE);
        }

        // After decoding, nonzero lights On and 0 lights Off.
        chOut3On.setActivated(value != 0);
        chOut3Off.setActivated(value == 0);
    }

    /**
     * Plain zero or nonzero test for OUT3, with the countdown gated like OUT1's.
     */
    private void setStateOut3_WithoutDailyAverage(int value) {
        if (value == 0) {
            chOut3On.setActivated(false);
            chOut3Off.setActivated(true);
        } else {
            chOut3On.setActivated(true);
            chOut3Off.setActivated(false);
        }

        /** ONLY IF CONTROLLERS FIRMWARE SUPPORTS COUNTDOWN TIMER - показать таймер вкл[если нужно] */
        Controller curController = getControllerWithActualData();

        // The countdown shows only with a controller, supporting firmware and a countdown value.
        if (curController != null && FirmwareHelper.isFirmwareWithCountdownTimer(curController.getFirmwareVersion()) && ChannelsHelper.isChannelValueCountdownTimer(value)) {
            countdownOut3.setVisibility(View.VISIBLE);
            countdownOut3.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        } else {
            countdownOut3.setVisibility(View.GONE);
        }
    }

    /**
     * Splits OUT3's combined value into its output part and its daily average byte.
     */
    private void setStateOut3_WithDailyAverage(int value) {
        setStateOut3_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte averageValue = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut3Usual(averageValue);
    }

    private void setDailyAverageOut3Usual(byte dailyAverage) {
        ///todo: UPDATE TEXT VIEW WITH DAILY AVERAGE VALUES!!!!
    }
    //endregion

    //region      IN 1
    private void setStateIn1(int value) {
        // 0 shows the inactive drawable, alias and color; any other value, negative included,
        // shows the active look.
        if (value == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }
    //endregion

    //region      IN 2
    private void setStateIn2(int value) {
        // Same rule for IN2.
        if (value == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }
    //endregion

    //region      IN 3
    private void setStateIn3(int value) {
        // Same rule for IN3.
        if (value == 0) {
            llInCh3.setBackgroundResource(inChannelBgInactive);
            chIn3Text.setText(in3InactiveAlias);
            chIn3Text.setTextColor(textColorInactive);
        } else {
            llInCh3.setBackgroundResource(inChannelBgActive);
            chIn3Text.setText(in3ActiveAlias);
            chIn3Text.setTextColor(textColorActive);
        }
    }
    //endregion
    //endregion

    //region S E T    S T A T E   J A L O U S I E    M O D E   C H A N N E L S
    private void setChannelsStateJalousieMode(ArrayList<Channel> channels) {
        // Dispatches by channel number as in mode 0, but OUT1 and OUT2 use the jalousie setters.
        for (Channel channel : channels) {
            setChannelStateJalousieMode(channel);
        }
    }

    private void setChannelStateJalousieMode(Channel channel) {
        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber) {
            case 0: // OUT1
                setStateOut1Jalousie(channelValue);
                break;

            case 1: // OUT2
                setStateOut2Jalousie(channelValue);
                break;

            case 2: // OUT3
                setStateOut3(channelValue);
                break;

            case 3: // IN1
                setStateIn1(channelValue);
                break;

            case 4: // IN2
                setStateIn2(channelValue);
                break;

            case 5: // IN3
                setStateIn3(channelValue);
                break;
        }

        // Enabled after every channel, so even an update that holds only input channels re-enables
        // stop.
        chJalousieModeStop.setEnabled(true);
    }

    //region      OUT1
    private void setStateOut1Jalousie(int value) {
        // Comfort depends on OUT1's value, so it is enabled along with OUT1's buttons.
        chOut1Lift.setEnabled(true);
        chOut1TurnUp.setEnabled(true);
        chOutComfort.setEnabled(true);

        Controller controller = getControllerWithActualData();
        // Decides whether OUT1's value carries a daily average that must be split off before
        // decoding.
        boolean withDailyAverage = ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 0);

        if (withDailyAverage) {
            setStateOut1Jalousie_WithDailyAverage(value);
        } else {
            setStateOut1Jalousie_WithoutDailyAverage(value);
        }
    }

    private void setStateOut1Jalousie_WithoutDailyAverage(int value) {
        // At most one of the three OUT1 jalousie buttons is activated. Any other value, such as 0
        // or 50, clears all three.
        switch (value) {
            case 200: // comfort
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(true);
                break;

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

            default:
                chOut1Lift.setActivated(false);
                chOut1TurnUp.setActivated(false);
                chOutComfort.setActivated(false);
                break;
        }
    }

    private void setStateOut1Jalousie_WithDailyAverage(int value) {
        // The extracted output part, converted to int, is decoded with the same value table.
        setStateOut1Jalousie_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte averageValue = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut1Jalousie(averageValue);
    }

    private void setDailyAverageOut1Jalousie(byte dailyAverage) {
        ///todo: UPDATE TEXT VIEW WITH DAILY AVERAGE VALUES!!!!
    }
    //endregion

    //region      OUT2
    private void setStateOut2Jalousie(int value) {
        // Re-enables OUT2's jalousie buttons on its update.
        chOut2Lower.setEnabled(true);
        chOut2TurnDown.setEnabled(true);

        Controller controller = getControllerWithActualData();
        // Channel 1 has its own daily-average check.
        boolean withDailyAverage = ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 1);

        if (withDailyAverage) {
            setStateOut2Jalousie_WithDailyAverage(value);
        } else {
            setStateOut2Jalousie_WithoutDailyAverage(value);
        }
    }

    private void setStateOut2Jalousie_WithoutDailyAverage(int value) {
        // 100 lights lower, 1 lights turn-down, and any other value clears both.
        switch (value) {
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
                break;
        }
    }

    private void setStateOut2Jalousie_WithDailyAverage(int value) {
        // The output part, split from the daily average, is decoded with the same table.
        setStateOut2Jalousie_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte averageValue = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut2Jalousie(averageValue);
    }

    private void setDailyAverageOut2Jalousie(byte dailyAverage) {
        ///todo: UPDATE TEXT VIEW WITH DAILY AVERAGE VALUES!!!!
    }
    //endregion

    //endregion

    //region S E T    S T A T E   C U R T A I N    M O D E   C H A N N E L S
    private void setChannelsStateCurtainMode(ArrayList<Channel> channels) {
        // Dispatches by number, with curtain setters for OUT1 and OUT2.
        for (Channel channel : channels) {
            setChannelStateCurtainMode(channel);
        }
    }

    private void setChannelStateCurtainMode(Channel channel) {
        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber) {
            case 0: // OUT1
                setStateOut1Curtain(channelValue);
                break;

            case 1: // OUT2
                setStateOut2Curtain(channelValue);
                break;

            case 2: // OUT3
                setStateOut3(channelValue);
                break;

            case 3: // IN1
                setStateIn1(channelValue);
                break;

            case 4: // IN2
                setStateIn2(channelValue);
                break;

            case 5: // IN3
                setStateIn3(channelValue);
                break;
        }

        // Stop is re-enabled after each channel, as in jalousie mode.
        chCurtainModeStop.setEnabled(true);
    }

    //region      OUT1
    private void setStateOut1Curtain(int value) {
        // Open and part-open both take their state from OUT1's value.
        chCurtainModeOpen.setEnabled(true);
        chCurtainModePartOpen.setEnabled(true);

        Controller controller = getControllerWithActualData();
        // Decides whether OUT1's value must have a daily average split off.
        boolean withDailyAverage = ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 0);

        if (withDailyAverage) {
            setStateOut1Curtain_WithDailyAverage(value);
        } else {
            setStateOut1Curtain_WithoutDailyAverage(value);
        }
    }

    private void setStateOut1Curtain_WithoutDailyAverage(int value) {
        // 100 activates open, 200 activates part-open, and any other value activates neither. The
        // two can never be active at once.
        chCurtainModeOpen.setActivated(value == 100);
        chCurtainModePartOpen.setActivated(value == 200);
    }

    private void setStateOut1Curtain_WithDailyAverage(int value) {
        // The output part is decoded by the same 100 and 200 rule.
        setStateOut1Curtain_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte averageValue = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut1Curtain(averageValue);
    }

    private void setDailyAverageOut1Curtain(byte dailyAverage) {
        ///todo: UPDATE TEXT VIEW WITH DAILY AVERAGE VALUES!!!!
    }
    //endregion

    //region      OUT2
    private void setStateOut2Curtain(int value) {
        // Close is driven by OUT2's value.
        chCurtainModeClose.setEnabled(true);

        Controller controller = getControllerWithActualData();
        boolean withDailyAverage = ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 0);

        if (withDailyAverage) {
            setStateOut2Curtain_WithDailyAverage(value);
        } else {
            setStateOut2Curtain_WithoutDailyAverage(value);
        }
    }

    private void setStateOut2Curtain_WithoutDailyAverage(int value) {
        // Only 100 activates close.
        chCurtainModeClose.setActivated(value == 100);
    }

    private void setStateOut2Curtain_WithDailyAverage(int value) {
        // The output part, split from the daily average, goes through the same single check.
        setStateOut2Curtain_WithoutDailyAverage(ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ControllersHelper.getValueOfOutChannelWithoutDailyAverage(value)));

        byte averageValue = ControllersHelper.getDailyAverageOfChannel(value);
        setDailyAverageOut2Curtain(averageValue);
    }

    private void setDailyAverageOut2Curtain(byte dailyAverage) {
        ///todo: UPDATE TEXT VIEW WITH DAILY AVERAGE VALUES!!!!
    }
    //endregion
    //endregion

    //endregion

    //region O T H E R    M E T H O D S
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByController) {

    }

    /**
     * The mode and layout are fixed at construction and are not rebuilt by the callbacks in this
     * region. Controller time is not displayed, so this one leaves the view unchanged.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeByController) {

    }

    /**
     * Channel groups are not displayed here, so adding them changes nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupsKeys) {

    }

    /**
     * Removing channel groups likewise leaves the view unchanged.
     */
    @Override
    public void removeChannelsGroups(Collection<String> groupsKeys) {

    }
    //endregion
}
