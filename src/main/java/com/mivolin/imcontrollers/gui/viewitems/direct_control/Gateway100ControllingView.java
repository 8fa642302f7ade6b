/*
 * Shows a gateway controller's direct-control card: a round button for output channel 0 and two
 * input panels whose text, colour, background and visibility follow channel values. The
 * constructor loads strings, colours and channel numbers, inflates the layout, then replays the
 * controller's current state through onControllerStateChanged, onChannelStateChanged and
 * onParamsChanged, so the first display and later events share one update path. curStateEnable is
 * shared state that gates whether an input panel may be shown. Parameter updates recompute whether
 * a hidden panel is GONE or INVISIBLE. A button tap only sends a request, and the card changes
 * when new channel values arrive.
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.RoundImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Gateway100ControllingView extends ControllingView implements RoundImageButton.RoundImageButtonOnClickListener {
    private static final String TAG = "1m_c" + Gateway100ControllingView.class.getSimpleName();
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG_LOG = "c" + Gateway100ControllingView.class.getSimpleName() + " ";

    /**
     * Resolved once, when the class loads, from the AppCore context. It serves both as the text
     * shown while the controller is inactive and as the inactive alias of both inputs.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.in_channel_value_undefined);

    private View mainView;

    //gui
    private RoundImageButton roundImageButton;
    private TextView chIn1Text;
    private TextView chIn2Text;
    private LinearLayout llInCh1;
    private LinearLayout llInCh2;

    /**
     * When active, input 1 shows the opened text and input 2 shows the closed text. When inactive,
     * both show IN_CHANNEL_DISABLE_STATE.
     */
    private String in1ActiveAlias;
    private String in1InactiveAlias;

    private String in2ActiveAlias;
    private String in2InactiveAlias;

    /**
     * Resolved colour values: accent for an active input, primary-light for an inactive one, and
     * the disable colour while the controller is off.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    /**
     * These hold drawable resource ids, not colours, and are passed to setBackgroundResource.
     */
    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;

    //gateway settings data
    private int numberOfChannelIn1;
    /**
     * Input channel numbers as reported by the gateway helper, defaulting to 1 and 2. They are
     * used only for isInChannelUsed checks, while setChannelState routes by the fixed numbers 1
     * and 2.
     */
    private int numberOfChannelIn2;
    /**
     * Visibility a panel falls back to when it is not shown. GONE means the input is unused or
     * there is no helper. INVISIBLE means the input is used but its panel is hidden, so its layout
     * space stays reserved.
     */
    private int visibilityFalse_In1;
    private int visibilityFalse_In2;

    //state
    private Boolean curStateEnable = null;

    public Gateway100ControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run before initViews, because initViewsInChannels reads the channel
        // numbers and fallback visibilities it sets.
        initObjects();
        initViews();
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        boolean isActiveAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // curStateEnable is still null here, so this first call always applies the full enabled or
        // disabled styling.
        onControllerStateChanged(isActiveAndGotChannels);

        if (isActiveAndGotChannels) {
            // The listener methods look up only this controller's identifier, so the controller's
            // own lists are wrapped in single-entry maps.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsMap);

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap = new HashMap<>();
            paramsMap.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(paramsMap);
        }
    }

    @Override
    public void onControllerStateChanged(boolean isActive) {
        // Repeating the same state is skipped. Because onChannelStateChanged sets curStateEnable
        // to true directly, a later call with true does nothing.
        if ((curStateEnable != null) && (curStateEnable == isActive)) return;
        curStateEnable = isActive;

        roundImageButton.setEnabled(isActive);

        // On activation both inputs get the inactive colour until a channel update sets the real
        // state.
        chIn1Text.setTextColor((isActive) ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor((isActive) ? textColorInactive : textColorDisable);

        // Text is replaced only when going inactive. After reactivation the old text stays until
        // channel values arrive.
        if (!isActive) {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        llInCh1.setBackgroundResource((isActive) ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource((isActive) ? inChannelBgInactive : inChannelBgDisable);

        // Both panels fall back to their hidden visibility on every state change, including
        // activation. Only the setVisibilityOfSensor methods make them VISIBLE again.
        llInCh1.setVisibility(visibilityFalse_In1);
        llInCh2.setVisibility(visibilityFalse_In2);
    }

    private void initObjects() {
        Resources r = AppCore.getContext().getResources();

        in1ActiveAlias = r.getString(R.string.state_opened);
        in2ActiveAlias = r.getString(R.string.state_closed);

        in1InactiveAlias = IN_CHANNEL_DISABLE_STATE;
        in2InactiveAlias = IN_CHANNEL_DISABLE_STATE;

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        //data
        Controller controller = getControllerWithActualData();
        // Null-safe chain. With no controller or no helper, channels count as missing and the
        // defaults below apply.
        GatewayHelper helper = (controller == null) ? null : controller.getHelper().getGatewayHelper();
        Channel channel = (helper == null) ? null : helper.getChannelIn1(controller.getChannels());
        // Example: if the helper is null, the inputs become 1 and 2, and both fallback
        // visibilities below are GONE.
        numberOfChannelIn1 = (channel == null) ? 1 : channel.getNumber();
        channel = (helper == null) ? null : helper.getChannelIn2(controller.getChannels());
        numberOfChannelIn2 = (channel == null) ? 2 : channel.getNumber();

        visibilityFalse_In1 = (helper == null || !helper.isInChannelUsed(controller.getParameters(), numberOfChannelIn1)) ? View.GONE : View.INVISIBLE;
        visibilityFalse_In2 = (helper == null || !helper.isInChannelUsed(controller.getParameters(), numberOfChannelIn2)) ? View.GONE : View.INVISIBLE;
    }

    private void initViews() {
        // The layout is inflated without attaching it to parentViewGroup, then added through
        // addView.
        mainView = inflater.inflate(R.layout.controlling_view_gateway100, parentViewGroup, false);
        addView(mainView);

        initRoundImageButton();
        initViewsInChannels();
    }

    private void initViewsInChannels() {
        //get data
        Controller controller = getControllerWithActualData();
        GatewayHelper helper = (controller == null) ? null : controller.getHelper().getGatewayHelper();

        //channelIn1
        llInCh1 = (LinearLayout) mainView.findViewById(R.id.ll_gateway100_in1);

        Channel ch = (helper == null) ? null : helper.getChannelIn1(controller.getChannels());
        // A missing channel counts as value 0. When called from the constructor, curStateEnable is
        // still null, so the panel always receives its fallback visibility here.
        int channelStateIn1 = (ch == null) ? 0 : ChannelsHelper.getChannelValueAsInteger(ch);
        // This touches only llInCh1, which is why it can run before chIn1Text is looked up.
        if (controller != null) setVisibilityOfSensorOpened(controller.getParameters(), channelStateIn1);

        chIn1Text = (TextView) mainView.findViewById(R.id.direct_control_gateway100_in1_state);

        //channelIn2
        llInCh2 = (LinearLayout) mainView.findViewById(R.id.ll_gateway100_in2);

        ch = (helper == null) ? null : helper.getChannelIn2(controller.getChannels());
        int channelStateIn2 = (ch == null) ? 0 : ChannelsHelper.getChannelValueAsInteger(ch);
        if (controller != null) setVisibilityOfSensorClosed(controller.getParameters(), channelStateIn2);

        chIn2Text = (TextView) mainView.findViewById(R.id.direct_control_gateway100_in2_state);
    }

    private void setVisibilityOfSensorOpened(Collection<ControllersParameter> parameters, int channelState) {
        Controller controller = getControllerWithActualData();
        GatewayHelper helper = (controller == null) ? null : controller.getHelper().getGatewayHelper();
        // Without a helper the panel keeps whatever visibility it already had.
        if (helper == null) return;

        if (llInCh1 != null) {
            // A panel is VISIBLE only if its input is used, its value is positive and the
            // controller is enabled. For example, used with value 1 while enabled gives VISIBLE,
            // while value 0 gives visibilityFalse_In1.
            llInCh1.setVisibility((helper.isInChannelUsed(parameters, numberOfChannelIn1) && (channelState > 0) && (curStateEnable != null) && curStateEnable) ? View.VISIBLE : visibilityFalse_In1);
        }
    }

    private void setVisibilityOfSensorClosed(Collection<ControllersParameter> parameters, int channelState) {
        Controller controller = getControllerWithActualData();
        GatewayHelper helper = (controller == null) ? null : controller.getHelper().getGatewayHelper();
        if (helper == null) return;

        if (llInCh2 != null) {
            // Same rule as input 1, applied to input 2 with its own channel number and fallback.
            llInCh2.setVisibility((helper.isInChannelUsed(parameters, numberOfChannelIn2) && (channelState > 0) && (curStateEnable != null) && curStateEnable) ? View.VISIBLE : visibilityFalse_In2);
        }
    }

    private void initRoundImageButton() {
        roundImageButton = (RoundImageButton) mainView.findViewById(R.id.but_gateway100);
        // Taps on the button are routed to onClickAtRoundImageButton.
        roundImageButton.setRoundImageButtonOnClickListener(this);
        roundImageButton.setCircleEnable(true);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsData) {
        // Channel updates are ignored while the manager reports the controller as inactive.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        //only for this controller data

        ArrayList<Channel> channels = channelsData.get(mControllerIdentifier);
        // The map can hold other controllers. Only this identifier's non-empty list is used.
        if (channels == null || channels.size() == 0) return;

        //update channels state

        curStateEnable = true;
        // curStateEnable was just forced to true so the visibility checks inside setStateIn1 and
        // setStateIn2 can show panels. This bypasses onControllerStateChanged, so colours and
        // button enablement are not reset here.
        setChannelsState(channels);
    }

    private void setChannelsState(ArrayList<Channel> channels) {
        // The controller is looked up in the manager rather than through
        // getControllerWithActualData. If it is not found, nothing is updated.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) return;

        for (Channel channel : channels) {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller) {
        int channelNumber = channel.getNumber();
        int state = ChannelsHelper.getChannelValueAsInteger(channel);

        // Routing uses raw channel numbers. Channel 0 drives the button, 1 and 2 drive the inputs,
        // and any other number is ignored.
        switch (channelNumber) {
            case 0:
                setStateOutChannel(state);
                break;
            case 1:
                setStateIn1(state, controller);
                break;
            case 2:
                setStateIn2(state, controller);
                break;
        }
    }

    private void setStateOutChannel(int state) {
        roundImageButton.setEnabled(true); //if got channel then button must be enable
        // The circle is shown as active for any positive value.
        roundImageButton.setCircleActive(state > 0);
    }

    private void setStateIn1(int state, Controller controller) {
        // Only 0 counts as inactive. Any other value, for example 3, shows the active alias,
        // background and colour.
        if (state == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }

        // Visibility is recomputed with the new value against the controller's current parameters.
        setVisibilityOfSensorOpened(controller.getParameters(), state);
    }

    private void setStateIn2(int state, Controller controller) {
        if (state == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }

        setVisibilityOfSensorClosed(controller.getParameters(), state);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsData) {
        ArrayList<ControllersParameter> params = paramsData.get(mControllerIdentifier);
        // Missing or empty parameter lists for this controller leave the card unchanged.
        if (params == null || params.size() == 0 ) return;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // The manager must still know the controller, but the updates below use
        // getControllerWithActualData.
        if (controller == null) return;

        //params update
        Controller rController = getControllerWithActualData();
        GatewayHelper helper = (rController == null) ? null : rController.getHelper().getGatewayHelper();
        // Fallback visibilities come from the parameters in this event, while the visibility calls
        // below check rController.getParameters().
        visibilityFalse_In1 = (helper == null || !helper.isInChannelUsed(params, numberOfChannelIn1)) ? View.GONE : View.INVISIBLE;
        visibilityFalse_In2 = (helper == null || !helper.isInChannelUsed(params, numberOfChannelIn2)) ? View.GONE : View.INVISIBLE;

        //set visibility of channels
        Channel ch = (helper == null) ? null : helper.getChannelIn1(rController.getChannels());
        // Current channel values are reread so that a parameter change can show or hide a panel
        // without a channel event.
        int channelStateIn1 = (ch == null) ? 0 : ChannelsHelper.getChannelValueAsInteger(ch);
        if (rController != null) setVisibilityOfSensorOpened(rController.getParameters(), channelStateIn1);

        //set visibility of channels
        ch = (helper == null) ? null : helper.getChannelIn2(rController.getChannels());
        int channelStateIn2 = (ch == null) ? 0 : ChannelsHelper.getChannelValueAsInteger(ch);
        if (rController != null) setVisibilityOfSensorClosed(rController.getParameters(), channelStateIn2);
    }

    @Override
    public void onClickAtRoundImageButton(RoundImageButton sender) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) return;

        // A tap does nothing unless the controller has channel 0.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null) return;

        if (outListener != null) {
            // Value 1 is requested for channel 0 regardless of its current state, and the button's
            // look is not changed here.
            outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
        }

        //gui updated only after reply from controller
    }

    /**
     * Controller time is not shown on this card.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesOfControllers) {
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroupsIds) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroupsIds) {
    }
}
