/*
 * A direct-control panel for a barrier controller, with one round button for output channel 0 and
 * two indicators for the opened and closed input sensors. The constructor loads colours, resource
 * ids and the input channel numbers, inflates the layout, then replays the current state, channels
 * and parameters through the same callbacks that later live updates use. onControllerStateChanged
 * switches between the enabled and disabled look, onChannelStateChanged routes each channel by its
 * number to the button or to one indicator, and onParamsChanged recomputes how a hidden indicator
 * is hidden. curStateEnable and visibilityFalse_In1/In2 are shared by all of these paths and
 * decide whether an indicator may show.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.BarrierHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.RoundImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Barrier100ControllingView extends ControllingView implements RoundImageButton.RoundImageButtonOnClickListener {
    private static final String TAG = "1m_cBarrier100ControllingView";
    private static final String TAG_LOG = "cBarrier100ControllingView ";

    /**
     * Resolved once, when the class loads, from the AppCore context. It serves both as the offline
     * text and as the inactive alias of both inputs, so an input reading zero looks like a
     * disabled controller except for its colour.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.in_channel_value_undefined);

    private String in1InactiveAlias;
    private String in1ActiveAlias;
    private String in2InactiveAlias;
    private String in2ActiveAlias;

    private View mainView;
    private RoundImageButton roundImageButton;
    private LinearLayout llInCh1;
    private LinearLayout llInCh2;
    private TextView chIn1Text;
    private TextView chIn2Text;
    /**
     * Channel numbers of the two inputs, taken from BarrierHelper or defaulting to 1 and 2.
     * setChannelState matches incoming channels against them, and isInChannelUsed checks them
     * against the parameters.
     */
    private int numberOfChannelIn1;
    private int numberOfChannelIn2;

    /**
     * These three hold drawable resource ids passed to setBackgroundResource, while the text
     * colours below hold resolved colour values.
     */
    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    /**
     * The visibility an indicator gets when it must not show: INVISIBLE keeps its layout space if
     * the parameters mark that input as used, and GONE collapses it otherwise.
     */
    private int visibilityFalse_In1;
    private int visibilityFalse_In2;

    /**
     * Null until the first state callback, so the first onControllerStateChanged is never skipped
     * as a repeat.
     */
    private Boolean curStateEnable = null;

    public Barrier100ControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // Order matters: initObjects fills the channel numbers and hidden visibilities that
        // initViewsInChannels reads, and the views must exist before the callbacks below touch
        // them.
        initObjects();
        initViews();
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        boolean controllerActiveAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // curStateEnable is still null during initViews, so each indicator there takes its hidden
        // visibility; this call sets the flag that later visibility checks need.
        onControllerStateChanged(controllerActiveAndGotChannels);
        // Channels and parameters are replayed only for an active controller that already has
        // channels, wrapped in single-entry maps keyed by this controller so the normal listener
        // callbacks can be reused.
        if (controllerActiveAndGotChannels) {
            Map<ControllerIdentifier, ArrayList<Channel>> controllerIdentifierArrayListMap = new HashMap<>();
            controllerIdentifierArrayListMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(controllerIdentifierArrayListMap);

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllerIdentifierArrayListMap2 = new HashMap<>();
            controllerIdentifierArrayListMap2.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(controllerIdentifierArrayListMap2);
        }
    }

    @Override
    public void onControllerStateChanged(boolean isEnable) {
        // A repeated call with the same state returns early. Turning the controller on does not
        // restore the input texts; the next channel update writes them.
        if (curStateEnable != null) {
            if (curStateEnable == isEnable) {
                return;
            }
        }
        curStateEnable = isEnable;

        roundImageButton.setEnabled(isEnable);
        chIn1Text.setTextColor(isEnable ? textColorInactive :  textColorDisable);
        chIn2Text.setTextColor(isEnable ? textColorInactive :  textColorDisable);
        if (!isEnable) {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        llInCh1.setBackgroundResource(isEnable ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(isEnable ? inChannelBgInactive : inChannelBgDisable);


        // Both indicators are hidden whatever isEnable is, and they become VISIBLE again only
        // through setVisibilityOfSensorOpened/Closed once channel values arrive.
        llInCh1.setVisibility(visibilityFalse_In1);
        llInCh2.setVisibility(visibilityFalse_In2);
    }

    private void initObjects() {
        Resources resources = AppCore.getContext().getResources();
        in1ActiveAlias = resources.getString(R.string.state_opened);
        in1InactiveAlias = IN_CHANNEL_DISABLE_STATE;

        in2ActiveAlias = resources.getString(R.string.state_closed);
        in2InactiveAlias = IN_CHANNEL_DISABLE_STATE;

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        Controller controller = getControllerWithActualData();

        // Each lookup falls back to null. Example: with no controller or helper, In1 is 1, In2 is
        // 2, and both hidden visibilities become GONE.
        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();
        Channel channel = barrierHelper == null ? null : barrierHelper.getChannelIn1(controller.getChannels());
        numberOfChannelIn1 = channel == null ? 1 : channel.getNumber().intValue();

        channel = barrierHelper == null ? null : barrierHelper.getChannelIn2(controller.getChannels());
        numberOfChannelIn2 = channel == null ? 2 : channel.getNumber().intValue();

        boolean isVisibility = barrierHelper == null ? false : barrierHelper.isInChannelUsed(controller.getParameters(), numberOfChannelIn1);
        visibilityFalse_In1 =  isVisibility ? View.INVISIBLE : View.GONE;

        isVisibility = barrierHelper == null ? false : barrierHelper.isInChannelUsed(controller.getParameters(), numberOfChannelIn2);
        visibilityFalse_In2 =  isVisibility ? View.INVISIBLE : View.GONE;
    }


    /**
     * Channel groups and controller time play no part in this panel, so these callbacks are empty.
     */
    @Override
    public void addChannelsGroups(Collection<String> newGroups) {}
    @Override
    public void removeChannelsGroups(Collection<String> removedGroups) {}
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTimesMap) {}

    private void initViews() {
        // attachToRoot is false, so parentViewGroup only supplies layout params; the inflated view
        // is added to this view itself.
        mainView = inflater.inflate(R.layout.controlling_view_barrier100, parentViewGroup, false);
        addView(mainView);

        initRoundImageButton();

        initViewsInChannels();
    }

    private void initViewsInChannels() {
        Controller controller = getControllerWithActualData();
        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();

        llInCh1 = mainView.findViewById(R.id.ll_barrier100_in1);
        Channel channelIn1 = barrierHelper == null ? null : barrierHelper.getChannelIn1(controller.getChannels());
        // A missing input channel counts as value 0, which keeps its indicator hidden.
        int valueChannelIn1 = channelIn1 == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelIn1);
        if (controller != null) {
            setVisibilityOfSensorOpened(controller.getParameters(), valueChannelIn1);
        }

        chIn1Text = mainView.findViewById(R.id.direct_control_barrier100_in1_state);

        llInCh2 = mainView.findViewById(R.id.ll_barrier100_in2);
        Channel channelIn2 = barrierHelper == null ? null : barrierHelper.getChannelIn2(controller.getChannels());
        int valueChannelIn2 = channelIn2 == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelIn2);
        if (controller != null) {
            setVisibilityOfSensorClosed(controller.getParameters(), valueChannelIn2);
        }

        chIn2Text = mainView.findViewById(R.id.direct_control_barrier100_in2_state);
    }

    private void setVisibilityOfSensorOpened(Collection<ControllersParameter> parameters, int value) {
        Controller controller = getControllerWithActualData();

        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();

        // Without a helper the visibility is left unchanged.
        if (barrierHelper == null) return;

        if (llInCh1 != null) {
            boolean isUsedIn_Ch1 = barrierHelper.isInChannelUsed(parameters, numberOfChannelIn1);
            // Shown only when the input is used, its value is positive and the controller is known
            // to be enabled. Example: used, value 1, curStateEnable true gives VISIBLE; value 0 or
            // a null flag gives visibilityFalse_In1.
            boolean isVisible = isUsedIn_Ch1 && value > 0 && curStateEnable != null && curStateEnable.booleanValue();
            llInCh1.setVisibility(isVisible ? View.VISIBLE : visibilityFalse_In1);
        }
    }

    private void setVisibilityOfSensorClosed(Collection<ControllersParameter> parameters, int value) {
        Controller controller = getControllerWithActualData();

        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();

        if (barrierHelper == null) return;

        if (llInCh2 != null) {
            boolean isUsedIn_Ch2 = barrierHelper.isInChannelUsed(parameters, numberOfChannelIn2);
            boolean isVisible = isUsedIn_Ch2 && value > 0 && curStateEnable != null && curStateEnable.booleanValue();
            llInCh2.setVisibility(isVisible ? View.VISIBLE : visibilityFalse_In2);
        }
    }

    private void initRoundImageButton() {
        roundImageButton = mainView.findViewById(R.id.but_barrier100);
        roundImageButton.setRoundImageButtonOnClickListener(this);
        roundImageButton.setCircleEnable(true);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllersChannelMap) {
        // Updates for an inactive controller, or with a missing or empty channel list, are
        // ignored.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }
        ArrayList<Channel> channels = controllersChannelMap.get(mControllerIdentifier);
        if (channels == null) return;
        if (channels.size() == 0) return;

        // Only the flag is set, with no restyling, so a later onControllerStateChanged(true)
        // returns early as a repeat.
        curStateEnable = true;

        setChannelsState(channels);
    }

    private void setChannelsState(ArrayList<Channel> channels) {
        Controller controller = getControllerWithActualData();
        if (controller == null) return;

        // The sensor usage flags and the two input values are taken once for the whole batch, so
        // the output state depends on the inputs in this same list whatever order the channels
        // come in.
        boolean isOpUsed = controller.getHelper().getBarrierHelper().isSensorOpenedUsed(controller.getParameters());
        boolean isClosedUsed = controller.getHelper().getBarrierHelper().isSensorClosedUsed(controller.getParameters());
        int op = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, numberOfChannelIn1));
        int clos = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, numberOfChannelIn2));

        for (Channel channel : channels) {
            setChannelState(channel, isOpUsed, isClosedUsed, op, clos, controller);
        }
    }

    private void setChannelState(Channel channel, boolean isOpUsed, boolean isClosedUsed, int op, int clos, Controller controller) {
        int chNum = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Channel 0 is checked first, then In1, then In2; any other number is ignored.
        if (chNum == 0) {
            setStateOutChannel(channelValue, isOpUsed, isClosedUsed, op, clos);
            return;
        }

        if (chNum == numberOfChannelIn1) {
            setStateIn1(channelValue, controller);
            return;
        }

        if (chNum == numberOfChannelIn2) {
            setStateIn2(channelValue, controller);
            return;
        }
    }

    private void setStateOutChannel(int value, boolean isOpUsed, boolean isClosedUsed, int op, int clos) {
        // A used sensor that reads active forces the button to inactive. Example: isOpUsed true,
        // op 1, value 1 gives state 0; if neither sensor is used, state equals value.
        int state = (isOpUsed && op > 0) || (isClosedUsed && clos > 0) ? 0 : value;

        // Also re-enables the button, which onControllerStateChanged(false) may have disabled.
        roundImageButton.setEnabled(true);
        roundImageButton.setCircleActive(state > 0);
    }

    private void setStateIn1(int value, Controller controller) {
        // Zero shows the inactive background and alias in the inactive colour; any other value
        // shows the active alias in the accent colour.
        if (value == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }

        setVisibilityOfSensorOpened(controller.getParameters(), value);
    }

    private void setStateIn2(int value, Controller controller) {
        if (value == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }

        setVisibilityOfSensorClosed(controller.getParameters(), value);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllerParamsMap) {
        // Only this controller's entry counts; a missing or empty list leaves everything
        // unchanged.
        ArrayList<ControllersParameter> parameters = controllerParamsMap.get(mControllerIdentifier);

        if (parameters == null) return;
        if (parameters.size() == 0) return;

        Controller controller = getControllerWithActualData();

        // set visibility In Channel
        if (controller != null) {
            BarrierHelper barrierHelper = controller.getHelper().getBarrierHelper();

            // The hidden mode comes from the parameters in the map, while the calls below check
            // usage against controller.getParameters().
            boolean isVisibility = barrierHelper != null && barrierHelper.isInChannelUsed(parameters, numberOfChannelIn1);
            visibilityFalse_In1 =  isVisibility ? View.INVISIBLE : View.GONE;

            isVisibility = barrierHelper != null && barrierHelper.isInChannelUsed(parameters, numberOfChannelIn2);
            visibilityFalse_In2 =  isVisibility ? View.INVISIBLE : View.GONE;

            Channel channelIn1 = barrierHelper == null ? null : barrierHelper.getChannelIn1(controller.getChannels());
            int valueChannelIn1 = channelIn1 == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelIn1);


            setVisibilityOfSensorOpened(controller.getParameters(), valueChannelIn1);


            Channel channelIn2 = barrierHelper == null ? null : barrierHelper.getChannelIn2(controller.getChannels());
            int valueChannelIn2 = channelIn2 == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelIn2);

            setVisibilityOfSensorClosed(controller.getParameters(), valueChannelIn2);
        }
    }

    @Override
    public void onClickAtRoundImageButton(RoundImageButton roundImageButton) {
        // The click requires a known controller that has channel 0 before anything is sent.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if (controller == null) return;

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) return;

        if (outListener != null) {
            // Passes 0 and 1 to the listener; with no listener the click has no effect.
            outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
        }
    }
}
