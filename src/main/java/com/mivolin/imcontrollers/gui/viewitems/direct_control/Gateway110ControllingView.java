/*
 * Builds the direct-control panel for one gateway controller: a text button for each of two output
 * channels, a round button that stands in for the first output, and two input-state indicators.
 * The constructor first resolves the gateway helper, the channel numbers and the colours
 * (initObjects). It then inflates the layout and wires the buttons (initViews). If the controller
 * is active and has channels, it replays the current state through the same three callbacks that
 * live updates use. The callbacks share curStateEnable and the two visibilityFalse_In fields,
 * which decide whether each input indicator is shown and how it is hidden.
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

/**
 * Прямое управление gateway-110.
 */
public class Gateway110ControllingView  extends ControllingView
                            implements RoundImageButton.RoundImageButtonOnClickListener {

    private static final String TAG = "1m_cGateway110ControllingView";
    private static final String TAG_LOG = "cGateway110ControllingView ";

    /**
     * Resolved once, when the class loads, through the application context. It is shown in both
     * input indicators while the panel is disabled, and it also serves as the inactive text for
     * both inputs.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.in_channel_value_undefined);

    // воизбежание лишних операций изменения view: текущее состояние enable/disable
    private Boolean curStateEnable = null;

    /**
     * Resolved by initChannelsNumbers from the helper. When a channel cannot be found, the
     * fallbacks are 0 and 1 for the outputs and 3 and 4 for the inputs.
     */
    private int mNumberChannelIn1, mNumberChannelIn2;
    private int mNumberChannelOut1, mNumberChannelOut2;

    private LinearLayout llInCh1, llInCh2;

    private TextView chIn1Text, chIn2Text;

    /**
     * The inactive aliases equal IN_CHANNEL_DISABLE_STATE. An input at zero and a disabled input
     * therefore show the same text and differ only in colour and background.
     */
    private String in1ActiveAlias, in1InactiveAlias;
    private String in2ActiveAlias, in2InactiveAlias;

    /**
     * Resolved colour ints, unlike the inChannelBg fields below, which hold drawable resource ids
     * for setBackgroundResource.
     */
    private int textColorActive, textColorInactive,
                textColorDisable;

    private int inChannelBgDisable, inChannelBgActive,
            inChannelBgInactive;

    private GatewayHelper mGatewayHelper;

    /**
     * Visibility used for a hidden input indicator. It is INVISIBLE when the parameters mark that
     * input as used, so its space stays in the layout, and GONE otherwise.
     */
    private int visibilityFalse_In1, visibilityFalse_In2;

    /**
     * mBut1 sends to the out-gate channel and mBut2 to the additional output channel.
     */
    private View mBut1;
    private View mBut2;

    /**
     * Drives the same channel as mBut1 and is visible exactly when mBut1 is not.
     */
    private RoundImageButton mBut1_RoundImageButton;

    private View mainView;

    public Gateway110ControllingView(Context context,
                               MainActivity mainActivity,
                               LayoutInflater layoutInflater,
                               ViewGroup parentViewGroup,
                               Controller controller,
                               IDirectControlListener outListener,
                               boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, layoutInflater, parentViewGroup,
                controller, outListener, needRecreateAfterParamChanging);

        // Must run before initViews, because the view setup reads mGatewayHelper, the channel
        // numbers and the colours.
        initObjects();

        initViews();

        // Runs after initViews so that the inflated mainView exists.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        final boolean cActivAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // Called before the replays below so that curStateEnable is set. Without it, the indicator
        // visibility checks would fail.
        onControllerStateChanged(cActivAndGotChannels);

        if (cActivAndGotChannels) {
            // Wraps the controller's own channels and parameters in single-entry maps keyed by
            // this controller, matching the shape the live callbacks receive.
            Map<ControllerIdentifier,ArrayList<Channel>> mapArr = new HashMap<>();
            mapArr.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(mapArr);

            Map<ControllerIdentifier,ArrayList<ControllersParameter>> mapParams = new HashMap<>();
            mapParams.put(mControllerIdentifier, controller.getParameters());

            onParamsChanged(mapParams);
        }
    }

    //=====================================================================================================================
    @Override
    public void onControllerStateChanged(boolean isActive) {
        // Skips repeated calls with the same state to avoid redundant view changes. With a null
        // flag the comparison is not made, so the first call always applies.
        if (curStateEnable != null && curStateEnable == isActive) {
            return ;
        }

        curStateEnable = isActive;

        mBut1_RoundImageButton.setEnabled(isActive);

        mBut1.setEnabled(isActive);
        mBut2.setEnabled(isActive);

        // Enabling sets the inactive colour, not the active one. The active colour and text only
        // come from a later channel update through setStateIn1 or setStateIn2.
        chIn1Text.setTextColor(isActive? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(isActive? textColorInactive : textColorDisable);

        // The placeholder text is written only when disabling. On re-enable the old text stays
        // until the next channel update.
        if (!isActive) {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        llInCh1.setBackgroundResource(isActive? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(isActive? inChannelBgInactive : inChannelBgDisable);

        // Both indicators are hidden whatever isActive is. They become visible again only through
        // setVisibilityOfSensorOpened or setVisibilityOfSensorClosed after a channel or parameter
        // update.
        llInCh1.setVisibility(visibilityFalse_In1);
        llInCh2.setVisibility(visibilityFalse_In2);
    }

    //=====================================================================================================================
    private void initObjects() {
        final Controller controller = getControllerWithActualData();

        // With no controller the helper stays null. Every later lookup then falls back to default
        // numbers and names.
        mGatewayHelper = controller==null?null:controller.getHelper().getGatewayHelper();

        initChannelsNumbers();

        final Resources resources = AppCore.getContext().getResources();

        // Both inactive aliases share the disabled placeholder; only the active aliases differ.
        in2InactiveAlias = in1InactiveAlias = IN_CHANNEL_DISABLE_STATE;
        in1ActiveAlias = resources.getString(R.string.state_opened);
        in2ActiveAlias = resources.getString(R.string.state_closed);

        textColorActive = ContextCompat.getColor (AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor (AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor (AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
        inChannelBgActive = R.drawable.in_channel_bg_active;
    }

    private void initChannelsNumbers() {
        final Controller controller = getControllerWithActualData();

        // Each lookup yields null if the controller or helper is missing or if the helper finds no
        // such channel. Example: with no helper, the numbers become out1=0, out2=1, in1=3 and
        // in2=4.
        final Channel channelOutGate1 = controller==null || mGatewayHelper==null?null:mGatewayHelper.getChannelOutGate1(controller.getChannels());
        mNumberChannelOut1 = channelOutGate1==null? 0 : channelOutGate1.getNumber();

        Channel channelOutAdd1 = controller==null || mGatewayHelper==null?null:mGatewayHelper.getChannelOutAdd1(controller.getChannels());
        mNumberChannelOut2 = channelOutAdd1==null? 1 : channelOutAdd1.getNumber();

        Channel channelIn1 = controller==null || mGatewayHelper==null?null:mGatewayHelper.getChannelIn1(controller.getChannels());
        mNumberChannelIn1 = channelIn1==null? 3 : channelIn1.getNumber();

        Channel channelIn2 = controller==null || mGatewayHelper==null?null:mGatewayHelper.getChannelIn2(controller.getChannels());
        mNumberChannelIn2 = channelIn2==null? 4 : channelIn2.getNumber();

        // Without a controller or helper, both indicators fall back to GONE.
        visibilityFalse_In1 = controller!=null && mGatewayHelper!=null
                && mGatewayHelper.isInChannelUsed(controller.getParameters(), mNumberChannelIn1)?
                    View.INVISIBLE : View.GONE;

        visibilityFalse_In2 = controller!=null && mGatewayHelper!=null
                && mGatewayHelper.isInChannelUsed(controller.getParameters(), mNumberChannelIn2)?
                    View.INVISIBLE : View.GONE;
    }

    //=====================================================================================================================
    private void initViews() {
        mainView = inflater.inflate(R.layout.controlling_view_gateway110, parentViewGroup, false);
        addView(mainView);

        // The order matters. setVisibilityButOut1 reads mBut2's visibility, and the round button's
        // visibility reads mBut1's, so mBut2 must be set first and the round button last.
        initBut2();
        initBut1();

        initBut1_RoundImageButton();

        initViewsInChannels();
    }

    private void initViewsInChannels() {
        final Controller controller = getControllerWithActualData();

        llInCh1 = (LinearLayout) mainView.findViewById(R.id.ll_gateway110_in1);

        final Channel channelIn1 = controller==null || mGatewayHelper==null?null:mGatewayHelper.getChannelIn1(controller.getChannels());
        // A missing channel counts as value 0, which keeps its indicator hidden.
        final int valueIn1 = channelIn1 == null? 0 : ChannelsHelper.getChannelValueAsInteger(channelIn1);

        if (controller != null) {
            // curStateEnable is still null here, because the constructor sets it only after
            // initViews. This call therefore always applies visibilityFalse_In1.
            setVisibilityOfSensorOpened(controller.getParameters(), valueIn1);
        }
        // Looked up after the visibility call. setVisibilityOfSensorOpened touches only llInCh1,
        // so the order is harmless.
        chIn1Text = (TextView) mainView.findViewById(R.id.direct_control_gateway110_in1_state);

        llInCh2 = (LinearLayout) mainView.findViewById(R.id.ll_gateway110_in2);

        final Channel channelIn2 = controller==null || mGatewayHelper==null?null:mGatewayHelper.getChannelIn2(controller.getChannels());
        final int valueIn2 = channelIn2 == null? 0 : ChannelsHelper.getChannelValueAsInteger(channelIn2);

        if (controller != null) {
            setVisibilityOfSensorClosed(controller.getParameters(), valueIn2);
        }
        chIn2Text = (TextView) mainView.findViewById(R.id.direct_control_gateway110_in2_state);
    }

    private void setVisibilityOfSensorOpened(Collection<ControllersParameter> parameters, int numberChannelValue) {
        if (mGatewayHelper == null) return ;

        if (llInCh1 != null) {
            // Visible only when all three hold: the parameters mark input 1 as used, its value is
            // positive, and the panel is enabled. Example: used but value 0 gives INVISIBLE; not
            // used gives GONE.
            final boolean isVisible =  mGatewayHelper.isInChannelUsed(parameters, mNumberChannelIn1)
                                         && numberChannelValue > 0
                                            && curStateEnable!= null && curStateEnable;

            llInCh1.setVisibility(isVisible? View.VISIBLE : visibilityFalse_In1);
        }
    }

    private void setVisibilityOfSensorClosed(Collection<ControllersParameter> parameters, int numberChannelValue) {
        if (mGatewayHelper == null) return ;

        if (llInCh2 != null) {
            // Same rule as setVisibilityOfSensorOpened, applied to input 2 and llInCh2.
            final boolean isVisible =  mGatewayHelper.isInChannelUsed(parameters, mNumberChannelIn2)
                    && numberChannelValue > 0
                        && curStateEnable!= null && curStateEnable;

            llInCh2.setVisibility(isVisible? View.VISIBLE : visibilityFalse_In2);
        }
    }

    private void initBut1() {
        mBut1 = mainView.findViewById(R.id.but1_gateway110);

        final Controller controller = getControllerWithActualData();

        final Channel channelOut1 = controller==null || mGatewayHelper==null? null : mGatewayHelper.getChannelOutGate1(controller.getChannels());

        // Falls back to a string resource when the channel cannot be resolved.
        final String channelName = channelOut1==null? AppCore.getContext().getString(R.string.controllers_channel_out1) : channelOut1.getName();
        ((TextView)mBut1).setText(channelName);

        mBut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (outListener != null) {
                    // Every press sends the value 1 for the resolved out1 channel number; the
                    // current state is not read first.
                    outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut1, 1);
                }
            }
        });

        // mBut2 must already be initialised, because this call reads its visibility.
        setVisibilityButOut1();
    }

    /**
     * Требуется специальный метод, потому что управляемые каналы (и соответствующие кнопки на UI)
     *  могут быть в одном из трех режимов:
     *      -нет кнопок
     *      -одна кнопка от Channel_OUTp1
     *      -две кнопки - от Channel_OUTp2 и Channel_OUTp1
     */
    private void setVisibilityButOut1() {
        // mBut1 follows mBut2. Either both text buttons are shown, or neither is and the round
        // button covers out1.
        final boolean isChannel1Visible = mBut2.getVisibility() == View.VISIBLE;
        mBut1.setVisibility(isChannel1Visible?View.VISIBLE : View.GONE );
    }

    private void initBut1_RoundImageButton() {
        mBut1_RoundImageButton = (RoundImageButton) mainView.findViewById(R.id.but_gateway110);
        mBut1_RoundImageButton.setRoundImageButtonOnClickListener(this);
        mBut1_RoundImageButton.setCircleEnable(true);

        setVisibilityButOut1_RoundImageButton();
    }

    private void setVisibilityButOut1_RoundImageButton() {
        // The round button is shown exactly when mBut1 is hidden, so out1 always has one visible
        // control.
        final boolean isChannel1Visible = mBut1.getVisibility() != View.VISIBLE;
        mBut1_RoundImageButton.setVisibility(isChannel1Visible?View.VISIBLE : View.GONE );
    }

    private void initBut2() {
        mBut2 = mainView.findViewById(R.id.but2_gateway110);

        final Controller controller = getControllerWithActualData();

        // Resolves the additional output channel the same way initBut1 resolves out1, falling back
        // to a string resource for the label.
        final Channel channelOut2 = controller==null || mGatewayHelper==null? null : mGatewayHelper.getChannelOutAdd1(controller.getChannels());

        final String channelName = channelOut2==null? AppCore.getContext().getString(R.string.controllers_channel_out2) : channelOut2.getName();
        ((TextView)mBut2).setText(channelName);

        mBut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (outListener != null) {
                    // Sends the value 1 for the out2 channel number, as mBut1 does for out1.
                    outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut2, 1);
                }
            }
        });

        // Without a controller, mBut2 keeps the visibility set in the layout.
        if (controller != null) {
            setVisibilityButOut2(controller.getParameters());
        }
    }

    private void setVisibilityButOut2(Collection<ControllersParameter> parameters) {
        // Shown only when the helper reports, from the parameters, that the additional output is
        // used. A null helper hides it.
        final boolean isChannelVisible = mGatewayHelper!=null && mGatewayHelper.isOutAdd1Used(parameters);
        mBut2.setVisibility(isChannelVisible?View.VISIBLE : View.GONE);
    }

    //=====================================================================================================================
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelList) {
        // Updates for an inactive controller are ignored, leaving the disabled look in place.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        final ArrayList<Channel> channels = channelList.get(mControllerIdentifier);
        // Also returns when the map has no entry for this controller, so updates for other
        // controllers are ignored.
        if (channels == null || channels.size() == 0 ) {
            return;
        }

        // Sets the flag directly instead of calling onControllerStateChanged, so the visibility
        // checks in setStateIn1 and setStateIn2 pass. A later onControllerStateChanged(true) will
        // then return early.
        curStateEnable = true;

        setChannelsState(channels);
    }

    private void setChannelsState(ArrayList<Channel> incomeChannels) {
        // Fetches the controller from the manager because setStateIn1 and setStateIn2 need its
        // parameters. Without a controller, nothing is updated.
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return ;
        }

        for (Channel inCh : incomeChannels) {
            setChannelState(inCh, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller) {
        final int num = channel.getNumber();
        final int val = ChannelsHelper.getChannelValueAsInteger(channel);

        // Dispatches on fixed channel numbers 0 to 3, not on the resolved mNumberChannel fields;
        // any other number is ignored. Example: channel 2 with value 1 shows input 1 as active.
        switch (num) {
            case 0: {
                setStateOut1Channel(val);
                break;
            }

            case 1: {
                setStateOut2Channel(val);
                break;
            }

            case 2: {
                setStateIn1(val, controller);
                break;
            }

            case 3: {
                setStateIn2(val, controller);
                break;
            }
        }
    }

    private void setStateOut1Channel(int val) {
        mBut1.setEnabled(true);
        // Any positive value marks the output on. Both the text button and the round button are
        // updated, so whichever one is visible reflects the state.
        mBut1.setActivated(val > 0 );

        mBut1_RoundImageButton.setEnabled(true);
        mBut1_RoundImageButton.setCircleActive(val > 0 );
    }

    private void setStateOut2Channel(int val) {
        mBut2.setEnabled(true);
        mBut2.setActivated(val > 0 );
    }

    private void setStateIn1(int val, Controller controller) {
        // Zero selects the inactive background, alias and colour; any non-zero value selects the
        // active set.
        if (val == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);

        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }

        // Visibility is then recomputed from the same value, so a zero value hides the indicator
        // again.
        setVisibilityOfSensorOpened(controller.getParameters(), val);
    }

    /**
     * Same as setStateIn1, applied to input 2, its views and its aliases.
     */
    private void setStateIn2(int val, Controller controller) {
        if (val == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);

        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }

        setVisibilityOfSensorClosed(controller.getParameters(), val);
    }

    //=====================================================================================================================
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {
        // Empty or foreign updates are ignored.
        final ArrayList<ControllersParameter> parameters = params.get(mControllerIdentifier);
        if (parameters == null || parameters.size() == 0 ) {
            return;
        }

        // The controller is needed to read the current channel values below.
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller==null) {
            return;
        }

        // Uses the same chain order as initViews: mBut2, then mBut1, then the round button.
        setVisibilityButOut2(parameters);
        setVisibilityButOut1();
        setVisibilityButOut1_RoundImageButton();

        // Recomputes how each indicator is hidden from the new parameters, before the visibility
        // calls that use it.
        visibilityFalse_In1 = mGatewayHelper!=null
                && mGatewayHelper.isInChannelUsed(parameters, mNumberChannelIn1)?
                    View.INVISIBLE : View.GONE;

        visibilityFalse_In2 = mGatewayHelper!=null
                && mGatewayHelper.isInChannelUsed(parameters, mNumberChannelIn2)?
                    View.INVISIBLE : View.GONE;

        final Channel channelIn1 = mGatewayHelper==null?null:mGatewayHelper.getChannelIn1(controller.getChannels());
        final int valueIn1 = channelIn1 == null? 0 : ChannelsHelper.getChannelValueAsInteger(channelIn1);

        // Passes the controller's stored parameters, not the received list, together with the
        // current channel value.
        setVisibilityOfSensorOpened(controller.getParameters(), valueIn1);

        final Channel channelIn2 = mGatewayHelper==null?null:mGatewayHelper.getChannelIn2(controller.getChannels());
        final int valueIn2 = channelIn2 == null? 0 : ChannelsHelper.getChannelValueAsInteger(channelIn2);

        setVisibilityOfSensorClosed(controller.getParameters(), valueIn2);
    }

    /**
     * Controller time updates do not affect this panel.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> deviceTimes) {
        // nothing
    }

    /**
     * Channel groups play no part in this panel.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {
        // nothing
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {
        // nothing
    }

    /**
     * Sends the same value and channel number as mBut1's click, so both out1 controls behave
     * alike.
     */
    @Override
    public void onClickAtRoundImageButton(RoundImageButton button) {
        if (outListener != null) {
            outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut1, 1);
        }
    }
}
