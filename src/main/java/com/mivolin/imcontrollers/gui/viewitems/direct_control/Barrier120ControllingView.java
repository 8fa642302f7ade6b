/*
 * Shows direct control of a barrier controller: a round button that writes value 1 to output
 * channel 0, and two panels for the "opened" and "closed" sensor input channels. Construction
 * resolves strings, colors, channel numbers and fallback visibilities, and inflates the layout. It
 * then replays the controller's current channels and parameters through the same listener methods
 * that handle live updates. Channel updates set each panel's text, color, background and
 * visibility, and the output channel's value drives the button's active circle. The shared
 * tri-state curStateEnable gates panel visibility, so panels stay hidden until the view has been
 * marked enabled.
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

public class Barrier120ControllingView extends ControllingView implements RoundImageButton.RoundImageButtonOnClickListener
{
    private static final String TAG     = "1m_cBarrier120ControllingView";
    private static final String TAG_LOG = "cBarrier120ControllingView ";

    private View mainView;

    private RoundImageButton roundImageButton;

    private String in1ActiveAlias;
    private String in1InactiveAlias;

    private String in2ActiveAlias;
    private String in2InactiveAlias;

    /**
     * Resolved once when the class is initialized, so AppCore.getContext() must already return a
     * usable context before the first instance is created. The same text is shown both for a
     * disabled controller and for a sensor reading 0.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.in_channel_value_undefined);

    /**
     * Channel numbers of the opened and closed sensors, taken from the barrier helper; they fall
     * back to 1 and 2 when the helper or the channel is missing.
     */
    private int numberOfChannelIn1;
    private int numberOfChannelIn2;

    /**
     * Visibility a sensor panel gets whenever it should not be shown: GONE when the channel is not
     * used by the parameters or there is no helper, INVISIBLE when it is used, so a used panel
     * keeps its layout space.
     */
    private int visibilityFalse_In1;
    private int visibilityFalse_In2;

    private TextView chIn1Text;
    private TextView chIn2Text;

    private LinearLayout llInCh1;
    private LinearLayout llInCh2;

    /**
     * These colors hold resolved color values, while the three backgrounds below hold drawable
     * resource ids passed to setBackgroundResource.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;

    /**
     * Null until the first onControllerStateChanged call, so that first call is never skipped;
     * onChannelStateChanged also sets it to true. Panels are only made visible while it is true.
     */
    private Boolean curStateEnable = null;

    public Barrier120ControllingView(Context context, MainActivity mainActivity,
                                     LayoutInflater inflater, ViewGroup parentViewGroup,
                                     Controller controller,
                                     IDirectControlListener outListener,
                                     boolean needRecreateAfterParamChanging)
    {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run before initViews, because the panel visibility code reads the
        // channel numbers and fallback visibilities that it sets.
        initObjects();

        initViews();
        // Runs after inflation because it works on the inflated view tree.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        boolean isActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        // The first call always applies because curStateEnable is still null, so the button and
        // both panels get a defined enabled or disabled look.
        onControllerStateChanged(isActive);

        // Initial state goes through the listener methods with a single-entry map keyed by this
        // controller, so startup and live updates share one code path.
        if (isActive)
        {
            //set start state
            {
                Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
                map.put(mControllerIdentifier, controller.getChannels());
                onChannelStateChanged(map);
            }

            //set params
            {
                Map<ControllerIdentifier, ArrayList<ControllersParameter>> map = new HashMap<>();

                map.put(mControllerIdentifier, controller.getParameters());
                onParamsChanged(map);
            }
        }
    }

    /**
     * Applies a whole-view enabled or disabled look. Both panels get the inactive or disabled
     * color and background and are set to their fallback visibility; a later channel update
     * decides whether they become visible again.
     */
    @Override
    public void onControllerStateChanged(boolean isActive)
    {
        //skip if the state is unchanged
        if (curStateEnable != null)
            if (curStateEnable == isActive) return;

        curStateEnable = isActive;

        roundImageButton.setEnabled(isActive);

        chIn1Text.setTextColor(isActive ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(isActive ? textColorInactive : textColorDisable);

        // Sensor text is replaced only when disabling; when enabling, the old text stays until the
        // next channel update.
        if (!isActive)
        {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        llInCh1.setBackgroundResource(isActive ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(isActive ? inChannelBgInactive : inChannelBgDisable);

        llInCh1.setVisibility(visibilityFalse_In1);
        llInCh2.setVisibility(visibilityFalse_In2);

    }

    /**
     * Reads the controller once at construction. If it has no barrier helper, the channel numbers
     * default to 1 and 2 and both panels fall back to GONE.
     */
    private void initObjects()
    {
        Resources resources = AppCore.getContext().getResources();

        in1ActiveAlias = resources.getString(R.string.state_opened);
        // The inactive alias is the same undefined-value text as the disabled state, so a sensor
        // reading 0 differs from a disabled one only by color and background.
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

        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();

        Channel channel = barrierHelper == null ? null : barrierHelper.getChannelIn1(controller.getChannels());
        numberOfChannelIn1 = channel == null ? 1 : channel.getNumber();

        channel = barrierHelper == null ? null : barrierHelper.getChannelIn2(controller.getChannels());
        numberOfChannelIn2 = channel == null ? 2 : channel.getNumber();

        // Example: if the parameters mark channel 1 as used, visibilityFalse_In1 becomes
        // INVISIBLE; if they do not, it becomes GONE.
        visibilityFalse_In1 = barrierHelper == null || !barrierHelper.isInChannelUsed(controller.getParameters(), numberOfChannelIn1) ?
                View.GONE : View.INVISIBLE;

        visibilityFalse_In2 = barrierHelper == null || !barrierHelper.isInChannelUsed(controller.getParameters(), numberOfChannelIn2) ?
                View.GONE : View.INVISIBLE;
    }

    private void initViews()
    {
        // Inflated without attaching to parentViewGroup; the result is added to this view itself.
        mainView = inflater.inflate(R.layout.controlling_view_barrier120, parentViewGroup, false);
        addView(mainView);

        initRoundImageButton();

        initViewsInChannels();
    }

    /**
     * Finds both panels and applies an initial visibility. Because curStateEnable is still null
     * here, each panel ends at its fallback visibility. The text views are found afterwards, which
     * works because the visibility setters touch only the panels.
     */
    private void initViewsInChannels()
    {
        Controller controller = getControllerWithActualData();

        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();

        llInCh1 = (LinearLayout) mainView.findViewById(R.id.ll_barrier120_in1);

        Channel channel = barrierHelper == null ? null : barrierHelper.getChannelIn1(controller.getChannels());

        // A missing channel counts as value 0, which keeps the panel hidden.
        int visibilityIn1Value = channel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channel);

        if (controller != null) setVisibilityOfSensorOpened(controller.getParameters(), visibilityIn1Value);

        chIn1Text = (TextView) mainView.findViewById(R.id.direct_control_barrier120_in1_state);


        llInCh2 = (LinearLayout) mainView.findViewById(R.id.ll_barrier120_in2);

        channel = barrierHelper == null ? null : barrierHelper.getChannelIn2(controller.getChannels());

        int visibilityIn2Value = channel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channel);

        if (controller != null) setVisibilityOfSensorClosed(controller.getParameters(), visibilityIn2Value);

        chIn2Text = (TextView) mainView.findViewById(R.id.direct_control_barrier120_in2_state);
    }

    /**
     * Shows the opened-sensor panel only when all of these hold: a barrier helper exists, params
     * mark the channel as used, the value is positive and curStateEnable is true. Example: a used
     * channel with value 1 while enabled gives VISIBLE, and the same with value 0 gives
     * visibilityFalse_In1. Nothing changes without a helper or before the panel is found.
     */
    private void setVisibilityOfSensorOpened(Collection<ControllersParameter> params, int visibilityIn1Value)
    {
        Controller controller = getControllerWithActualData();

        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();

        if (barrierHelper == null) return;

        if (llInCh1 != null)
        {
            boolean isVisible = barrierHelper.isInChannelUsed(params, numberOfChannelIn1) &&
                    visibilityIn1Value > 0 && curStateEnable != null && curStateEnable;

            llInCh1.setVisibility(isVisible ? View.VISIBLE : visibilityFalse_In1);
        }
    }

    /**
     * Same rule as setVisibilityOfSensorOpened, applied to the closed-sensor panel with
     * numberOfChannelIn2 and visibilityFalse_In2.
     */
    private void setVisibilityOfSensorClosed(Collection<ControllersParameter> params, int visibilityIn2Value)
    {
        Controller controller = getControllerWithActualData();

        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();

        if (barrierHelper == null) return;

        if (llInCh2 != null)
        {
            boolean isVisible = barrierHelper.isInChannelUsed(params, numberOfChannelIn2) &&
                    visibilityIn2Value > 0 && curStateEnable != null && curStateEnable;

            llInCh2.setVisibility(isVisible ? View.VISIBLE : visibilityFalse_In2);
        }
    }

    private void initRoundImageButton()
    {
        roundImageButton = (RoundImageButton) mainView.findViewById(R.id.but_barrier120);
        roundImageButton.setRoundImageButtonOnClickListener(this);
        roundImageButton.setCircleEnable(true);
    }

    /**
     * Вызывается контроллером когда меняется состояние канала, для которого создан интерфейс
     * @param controllerIdentifierArrayListMap
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllerIdentifierArrayListMap)
    {
        // Updates are ignored while the controller is inactive, so the disabled look set by
        // onControllerStateChanged is not overwritten.
        boolean isActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);

        if (!isActive) return;

        ArrayList<Channel> channels = controllerIdentifierArrayListMap.get(mControllerIdentifier);
        // The map may hold entries for other controllers. Only this controller's list is used, and
        // an absent or empty list changes nothing.
        if (channels == null || channels.size() == 0) return;

        // Marks the view enabled directly, without calling onControllerStateChanged, so panels may
        // become visible; the button itself is enabled by setStateOutChannel when channel 0 is in
        // the list.
        curStateEnable = true;

        setChannelsState(channels);
    }

    /**
     * Both sensor values are read from the list before the loop, so the output button's state can
     * take them into account whatever order the channels arrive in.
     */
    private void setChannelsState(ArrayList<Channel> channels)
    {
        Controller controller = getControllerWithActualData();
        if (controller == null) return;

        // Whether each sensor is used comes from the controller's current parameters, not from the
        // channel list.
        boolean isOpenedInUsed = controller.getHelper().getBarrierHelper().isSensorOpenedUsed(controller.getParameters());
        boolean isClosedInUsed = controller.getHelper().getBarrierHelper().isSensorClosedUsed(controller.getParameters());

        Channel channelIn1 = ChannelsHelper.getChannelByNumb(channels, numberOfChannelIn1);
        int intValueIn1 = ChannelsHelper.getChannelValueAsInteger(channelIn1);

        Channel channelIn2 = ChannelsHelper.getChannelByNumb(channels, numberOfChannelIn2);
        int intValueIn2 = ChannelsHelper.getChannelValueAsInteger(channelIn2);

        for (Channel channel : channels)
        {
            setChannelState(channel, isOpenedInUsed, isClosedInUsed, intValueIn1, intValueIn2, controller);
        }
    }

    /**
     * Dispatches by channel number: 0 is the output, the two sensor numbers go to their panels,
     * and any other channel is ignored. Channel 0 is checked first, so it is always handled as the
     * output.
     */
    private void setChannelState(Channel channel, boolean isOpenedInUsed, boolean isClosedInUsed, int valueIn1, int valueIn2, Controller controller)
    {
        int numberChannel = channel.getNumber();

        int intValue = ChannelsHelper.getChannelValueAsInteger(channel);

        if (numberChannel == 0)
            setStateOutChannel(intValue, isOpenedInUsed, isClosedInUsed, valueIn1, valueIn2);
        else if (numberChannel == numberOfChannelIn1)
            setStateIn1(intValue, controller);
        else if (numberChannel == numberOfChannelIn2)
            setStateIn2(intValue, controller);
    }

    /**
     * Any nonzero value counts as active and 0 gives the inactive look. Visibility is then
     * recomputed with the same value, so a value of 0 also hides the panel.
     */
    private void setStateIn1(int intValue, Controller controller)
    {
        //in1 - opened
        if (intValue == 0)
        {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else
        {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }

        setVisibilityOfSensorOpened(controller.getParameters(), intValue);
    }

    /**
     * Mirror of setStateIn1 for the closed sensor, using the in2 aliases and panel.
     */
    private void setStateIn2(int intValue, Controller controller)
    {
        //in2 - closed
        if (intValue == 0)
        {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else
        {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }

        setVisibilityOfSensorClosed(controller.getParameters(), intValue);
    }

    /**
     * The button circle shows active when the output value is positive, unless a used sensor
     * reports a positive value. Example: output 1 with the opened sensor used and in1 = 1 gives
     * enableValue 0, so the circle is inactive; output 1 with in1 = 0 and in2 = 0 gives an active
     * circle.
     */
    private void setStateOutChannel(int intValue, boolean isOpenedInUsed, boolean isClosedInUsed, int valueIn1, int valueIn2)
    {
        int enableValue = intValue;

        if ((isOpenedInUsed && valueIn1 > 0) ||
            (isClosedInUsed && valueIn2 > 0))
                enableValue = 0;

        // Enables the button here because onChannelStateChanged marks the view enabled without
        // going through onControllerStateChanged.
        roundImageButton.setEnabled(true);

        roundImageButton.setCircleActive(enableValue > 0);
    }

    /**
     * Вызывается контроллером когда меняются его параметры
     * @param controllerIdentifierArrayListMap
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllerIdentifierArrayListMap)
    {
        // Only this controller's entry is used. Missing or empty parameters, or a controller the
        // manager no longer knows, leave the view unchanged.
        ArrayList<ControllersParameter> params = controllerIdentifierArrayListMap.get(mControllerIdentifier);
        if (params == null || params.size() == 0) return;

        ControllersManager controllersManager = ControllersManager.getInstance();

        if (controllersManager.getControllerByIdentifier(mControllerIdentifier) == null)
            return;

        Controller controller = getControllerWithActualData();

        BarrierHelper barrierHelper = controller == null ? null : controller.getHelper().getBarrierHelper();

        // Fallback visibilities are recomputed from the incoming params, so a sensor switched to
        // unused collapses to GONE and a used one keeps its space as INVISIBLE.
        visibilityFalse_In1 = barrierHelper == null || !barrierHelper.isInChannelUsed(params, numberOfChannelIn1) ?
                View.GONE : View.INVISIBLE;

        visibilityFalse_In2 = barrierHelper == null || !barrierHelper.isInChannelUsed(params, numberOfChannelIn2) ?
                View.GONE : View.INVISIBLE;

        Channel channel = barrierHelper == null ? null : barrierHelper.getChannelIn1(controller.getChannels());
        int visibilityIn1Value = channel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channel);
        // Visibility is reapplied using the controller's own parameters and current channel
        // values, so a panel can appear or disappear without a channel update.
        if (controller != null) setVisibilityOfSensorOpened(controller.getParameters(), visibilityIn1Value);

        channel = barrierHelper == null ? null : barrierHelper.getChannelIn2(controller.getChannels());
        int visibilityIn2Value = channel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channel);
        if (controller != null) setVisibilityOfSensorClosed(controller.getParameters(), visibilityIn2Value);

    }

    /**
     * Вызывается контроллером когда приходят данные о времени контроллера
     * @param controllerIdentifierLongMap
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerIdentifierLongMap)
    {
        //do nothing
    }

    /**
     * Does not toggle. Each click asks the listener to write value 1 to output channel 0, but only
     * when the controller is known and has that channel. The circle's look changes only through
     * setStateOutChannel when a later channel update arrives.
     */
    @Override
    public void onClickAtRoundImageButton(RoundImageButton roundImageButton)
    {
        ControllersManager controllersManager = ControllersManager.getInstance();

        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);

        if (controller == null) return;

        Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

        if (channelOut == null) return;
        if (outListener != null)
        {
            outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
        }
    }

    /**
     * Channel groups play no part in this view, so both group callbacks are empty.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {}

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {}
}
