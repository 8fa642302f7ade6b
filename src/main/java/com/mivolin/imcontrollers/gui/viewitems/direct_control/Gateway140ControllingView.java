/*
 * Builds the direct-control panel for a gateway controller. It has four output buttons and two
 * input-state rows, all inflated from one layout. The constructor first resolves channel numbers,
 * colours and hidden-row visibility, then inflates and wires the views. It then replays the
 * current online state, channels and parameters through the same callbacks that live updates use.
 * Clicks send one channel value or an ordered two-channel map to outListener, depending on the
 * mode code. onChannelStateChanged routes each channel by number to button activation or input-row
 * text. The callbacks share curStateEnable, the visibilityFalse fields and the channel numbers.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.controllers.helpers.GatewayUiHelper;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Gateway140ControllingView extends ControllingView {
    @SuppressWarnings({"unused", "RedundantSuppression"})
    private static final String TAG = "1m_c" + Gateway140ControllingView.class.getSimpleName(); //for log
    @SuppressWarnings("unused")
    private static final String TAG_LOG = "cGateway140ControllingView "; //for log

    /**
     * Resolved once, when the class loads, through the AppCore context. It is used both as the
     * offline text of the input rows and as the inactive alias of both inputs, so an input with
     * value 0 shows the same text as an offline controller.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.in_channel_value_undefined);

    private View mainView;

    private TextView mTvButOut3;
    private TextView mTvButOut4;

    private ImageView mIvButOut3;
    private ImageView mIvButOut4;

    private View mBut1;
    private View mBut2;
    private View mBut3;
    private View mBut4;
    
    private TextView chIn1Text;
    private TextView chIn2Text;

    /**
     * Texts shown in the input rows: in1 shows the opened string when active, in2 shows the closed
     * string when active, and both show IN_CHANNEL_DISABLE_STATE when inactive.
     */
    private String in1ActiveAlias;
    private String in1InactiveAlias;
    private String in2ActiveAlias;
    private String in2InactiveAlias;

    /**
     * Visibility given to an input row whenever it is not shown. It is GONE when the helper
     * reports the input channel as unused and INVISIBLE when it is used, so a used row keeps its
     * layout space. Set in initObjects and recomputed in onParamsChanged.
     */
    private int visibilityFalse_In1;
    private int visibilityFalse_In2;

    /**
     * Colours are resolved colour ints, while the three background fields hold drawable resource
     * ids for setBackgroundResource.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;
    private int inChannelBgDisable;

    private LinearLayout llInCh1, llInCh2;

    /**
     * Null until the first onControllerStateChanged call, so that first call always runs. Input
     * rows are made visible only while this is true.
     */
    private Boolean curStateEnable = null;

    /**
     * Channel numbers for each role. They are taken from the gateway helper, or fall back to
     * positions 0 to 5 when it cannot provide them. setChannelState compares incoming channel
     * numbers against these.
     */
    private int mNumberChannelOut1;
    private int mNumberChannelOut2;
    private int mNumberChannelOut3;
    private int mNumberChannelOut4;
    private int mNumberChannelIn1;
    private int mNumberChannelIn2;

    private GatewayHelper mGatewayHelper;

    public Gateway140ControllingView(Context context,
                                     MainActivity mainActivity,
                                     LayoutInflater inflater,
                                     ViewGroup parentViewGroup,
                                     Controller controller,
                                     IDirectControlListener outListener,
                                     boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run before initViews, because view setup reads mGatewayHelper, the
        // channel numbers and the visibilityFalse values it fills in.
        initObjects();
        initViews();

        // Needs mainView, which exists only after initViews has inflated the layout.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);

        // The first onControllerStateChanged call always applies because curStateEnable is still
        // null. Offline, it disables the buttons and shows the disabled text. Online, a snapshot
        // of channels and parameters follows, wrapped in single-entry maps so the regular update
        // handlers can process it.
        boolean isControllerOnline = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isControllerOnline);
        if(isControllerOnline) {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            // onChannelStateChanged checks isControllerActive again itself, and it sets
            // curStateEnable to true before painting the channels.
            onChannelStateChanged(channelsMap);
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap = new HashMap<>();
            paramsMap.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(paramsMap);
        }
    }

    private void initObjects() {
        // getControllerWithActualData is inherited and may return null. Every field set here has a
        // fallback for that case.
        Controller controller = getControllerWithActualData();

        // Assigned before initChannelsNumbers, which reads it. With a null helper, every channel
        // number would take its fallback.
        mGatewayHelper = controller == null ? null : controller.getHelper().getGatewayHelper();

        initChannelsNumbers();

        Resources res = AppCore.getContext().getResources();
        in1ActiveAlias = res.getString(R.string.state_opened);
        in2ActiveAlias = res.getString(R.string.state_closed);
        // Chained assignment: both inactive aliases get the disabled-state string.
        in2InactiveAlias = in1InactiveAlias = IN_CHANNEL_DISABLE_STATE;

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // Example: if the helper reports input 1 as unused in the current parameters, hidden row 1
        // becomes GONE; if it is used, the row becomes INVISIBLE. A missing controller or helper
        // also gives GONE.
        visibilityFalse_In1 =      controller == null || mGatewayHelper == null || !mGatewayHelper.isInChannelUsed(controller.getParameters(), mNumberChannelIn1) ? View.GONE : View.INVISIBLE;
        visibilityFalse_In2 =      controller == null || mGatewayHelper == null || !mGatewayHelper.isInChannelUsed(controller.getParameters(), mNumberChannelIn2) ? View.GONE : View.INVISIBLE;
    }

    private void initChannelsNumbers(){
        Controller controller = getControllerWithActualData();

        // Each role falls back to a fixed number when there is no controller, no helper, or no
        // matching channel. For example, a missing In1 channel gives number 4, and a missing Out1
        // channel gives 0.
        Channel channelOut1 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelOutGate1(controller.getChannels());
        mNumberChannelOut1 = channelOut1 == null ? 0 : channelOut1.getNumber();

        Channel channelOut2 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelOutGate2(controller.getChannels());
        mNumberChannelOut2 = channelOut2 == null ? 1 : channelOut2.getNumber();

        Channel channelOut3 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelOutAdd1(controller.getChannels());
        mNumberChannelOut3 = channelOut3 == null ? 2 : channelOut3.getNumber();

        Channel channelOut4 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelOutAdd2(controller.getChannels());
        mNumberChannelOut4 = channelOut4 == null ? 3 : channelOut4.getNumber();

        Channel channelIn1 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelIn1(controller.getChannels());
        mNumberChannelIn1 = channelIn1 == null ? 4 : channelIn1.getNumber();

        Channel channelIn2 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelIn2(controller.getChannels());
        mNumberChannelIn2 = channelIn2 == null ? 5 : channelIn2.getNumber();
    }

    @Override
    public void onControllerStateChanged(boolean enable) {
        // Repeated calls with the same state are ignored; for example true followed by true
        // changes nothing the second time. The Boolean is unboxed only after the null check.
        if(curStateEnable != null && curStateEnable == enable) return;
        curStateEnable = enable;

        mBut1.setEnabled(enable);
        mBut2.setEnabled(enable);
        mBut3.setEnabled(enable);
        mBut4.setEnabled(enable);
        // Coming online paints the inactive colour and background even if an input is currently
        // active. The real state is painted on the next channel update.
        chIn1Text.setTextColor(enable ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(enable ? textColorInactive : textColorDisable);
        if(!enable){
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }
        llInCh1.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
        // Both rows are hidden here, even when enable is true. They become visible only when
        // setVisibilityOfSensorOpened or setVisibilityOfSensorClosed runs with curStateEnable
        // true.
        llInCh1.setVisibility(visibilityFalse_In1);
        llInCh2.setVisibility(visibilityFalse_In2);
    }

    private void initViews() {
        // Inflated without attaching to the parent, then added to this view through the inherited
        // addView.
        mainView = inflater.inflate(R.layout.controlling_view_gateway140, parentViewGroup, false);
        addView(mainView);

        initBut3();
        initBut4();
        initBut1();
        initBut2();
        // Runs last, so the input row and text fields are available to every later callback.
        initViewsInChannels();
    }

    private void initViewsInChannels(){
        Controller controller = getControllerWithActualData();

        llInCh1 = mainView.findViewById(R.id.ll_gateway140_in1);
        // During construction curStateEnable is still null, so this sets the row to
        // visibilityFalse_In1; the row stays hidden until an online state arrives.
        if(controller != null) setVisibilityOfSensorOpened(controller.getParameters());
        chIn1Text =  mainView.findViewById(R.id.direct_control_gateway140_in1_state);

        llInCh2 = mainView.findViewById(R.id.ll_gateway140_in2);
        if(controller != null) setVisibilityOfSensorClosed(controller.getParameters());
        chIn2Text =  mainView.findViewById(R.id.direct_control_gateway140_in2_state);
    }

    private void setVisibilityOfSensorOpened(Collection<ControllersParameter> params) {
        if(mGatewayHelper == null) return;

        if (llInCh1 != null) {
            // Example: the input is used and the controller is online → VISIBLE. The input is used
            // but the state is offline or unknown → INVISIBLE, through visibilityFalse_In1.
            boolean isVisible = mGatewayHelper.isInChannelUsed(params, mNumberChannelIn1)
                    && (curStateEnable != null && curStateEnable);
            llInCh1.setVisibility(isVisible ? View.VISIBLE : visibilityFalse_In1);
        }
    }

    private void setVisibilityOfSensorClosed(Collection<ControllersParameter> params) {
        if(mGatewayHelper == null) return;

        if (llInCh2 != null) {
            boolean isVisible = mGatewayHelper.isInChannelUsed(params, mNumberChannelIn2)
                    && (curStateEnable != null && curStateEnable);
            llInCh2.setVisibility(isVisible ? View.VISIBLE : visibilityFalse_In2);
        }
    }

    private void initBut1() {
        mBut1 = mainView.findViewById(R.id.but1_gateway140);
        setLabelBut1();
        // The mode is read at click time, so a mode parameter changed after setup takes effect
        // without rebuilding. Mode 0 sends value 1 to Out1 alone. Mode 1 sends Out1 = 1 and Out2 =
        // 0 in one map. Any other mode code sends nothing.
        mBut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outListener != null) {
                    byte mode = getMode();
                    switch (mode){
                        case 0: outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut1, 1); break;
                        // A LinkedHashMap keeps the insertion order, so the Out1 entry comes
                        // before the Out2 entry when the listener iterates the map.
                        case 1: Map<Integer, Integer> valuesMap = new LinkedHashMap<>();
                                valuesMap.put(mNumberChannelOut1, 1);
                                valuesMap.put(mNumberChannelOut2, 0);
                                outListener.onChannelsValuesChanged(mControllerIdentifier, valuesMap);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Mode 0 labels the button with the Out1 channel name, or the default out1 string when the
     * channel is missing. Mode 1 uses the alias of the channel's OutOpen command, or the open
     * string when the alias is empty or there is no controller. Any other mode leaves the label
     * empty.
     */
    private void setLabelBut1() {
        byte mode = getMode();
        
        Controller controller = getControllerWithActualData();
        Channel channelOut1 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelOutGate1(controller.getChannels());
        String butName = "";
        switch (mode){
            case 0: butName = channelOut1 == null ? AppCore.getContext().getString(R.string.controllers_channel_out1) : channelOut1.getName(); break;
            case 1: if (controller == null) {
                        butName =  AppCore.getContext().getString(R.string.controllers_but_open);
                    } else {
                        String universalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut1);
                        butName = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(controller.getSystemKey(), universalKey, ChannelCommandType.OutOpen.toString());
                        if(butName.equals("")) butName =  AppCore.getContext().getString(R.string.controllers_but_open);
                    }
                break;
        }
        ((TextView)mBut1).setText(butName);
    }

    /**
     * Recomputed from the latest controller data on every call, so labels and click handlers
     * follow mode changes. Callers handle only codes 0 and 1.
     */
    private byte getMode() {
        Controller controller = getControllerWithActualData();
        // With no controller, mode value 0 is passed to the helper. With no helper, mode code 0 is used.
        int modeValue = controller == null ? 0 : ControllersParametersHelper.getValueOfModeParam(controller);
        return mGatewayHelper == null ? 0 : mGatewayHelper.getModeCode(modeValue);
    }

    private void initBut2() {
        mBut2 = mainView.findViewById(R.id.but2_gateway140);
        setLabelBut2();
        // Mirrors button 1. Mode 0 sends value 1 to Out2 alone. Mode 1 sends Out1 = 0 and Out2 = 1
        // in that order.
        mBut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outListener != null) {
                    byte mode = getMode();
                    switch (mode){
                        case 0: outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut2, 1); break;
                        case 1: Map<Integer, Integer> valuesMap = new LinkedHashMap<>();
                                valuesMap.put(mNumberChannelOut1, 0);
                                valuesMap.put(mNumberChannelOut2, 1);
                                outListener.onChannelsValuesChanged(mControllerIdentifier, valuesMap);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same scheme as setLabelBut1, but for Out2: mode 1 uses the OutClose command alias and falls
     * back to the close string.
     */
    private void setLabelBut2() {
        byte mode = getMode();

        Controller controller = getControllerWithActualData();
        Channel channelOut2 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelOutGate2(controller.getChannels());
        String butName = "";
        switch (mode){
            case 0: butName = channelOut2 == null ? AppCore.getContext().getString(R.string.controllers_channel_out2) : channelOut2.getName(); break;
            case 1: if (controller == null) {
                        butName =  AppCore.getContext().getString(R.string.controllers_but_close);
                    } else {
                        String universalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut2);
                        butName = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(controller.getSystemKey(), universalKey, ChannelCommandType.OutClose.toString());
                        if(butName.equals("")) butName =  AppCore.getContext().getString(R.string.controllers_but_close);
                    }
                break;
        }
        ((TextView)mBut2).setText(butName);
    }

    private void initBut3() {
        mBut3 = mainView.findViewById(R.id.but3_gateway140);

        Controller controller = getControllerWithActualData();

        // When the button is hidden here, no click listener is attached and mTvButOut3 and
        // mIvButOut3 are never looked up; they stay null.
        if (controller == null || ControllersHelper.isGateway100(controller)) {
            mBut3.setVisibility(View.GONE);
        } else {
            mBut3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outListener != null) {
                        // The controller is looked up again at click time, so the helper computes
                        // the value to send from its current state rather than from the state at
                        // setup.
                        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                        if (controller == null) return;
                        int value = mGatewayHelper.getChannelValueForSendByClick_OutAdd1(controller);
                        outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut3, value);
                    }
                }
            });
            initTvButOut3();
            initIvButOut3();

            // The controller is known to be non-null in this branch, so its parameters set the
            // initial visibility of button 3.
            setVisibilityButOut3(controller.getParameters());
        }
    }

    private void initTvButOut3() {
        Controller controller = getControllerWithActualData();
        mTvButOut3 = mainView.findViewById(R.id.but3_gateway140_tv);

        Channel channelOut3 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelOutAdd1(controller.getChannels());
        // Labels the button with the Out add1 channel name, or the default out3 string when that
        // channel is missing.
        String butName = channelOut3 == null ? AppCore.getContext().getString(R.string.controllers_channel_out3) : channelOut3.getName();
        mTvButOut3.setText(butName);
        if(controller != null) setVisibilityTvButOut3(controller.getParameters());
    }

    private void initIvButOut3() {
        mIvButOut3 = mainView.findViewById(R.id.but3_gateway140_iv);
        Controller controller = getControllerWithActualData();
        if(controller != null) {
            setDrawableIvButOut3(controller.getParameters());
            setVisibilityIvButOut3(controller.getParameters());
        }
    }

    private void setVisibilityTvButOut3(Collection<ControllersParameter> params){
        // The text and the icon use opposite conditions, so exactly one of them is visible,
        // depending on whether the parameters ask for an icon button.
        boolean isVisible = !mGatewayHelper.isIconButtonOutAdd1(params);
        mTvButOut3.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setVisibilityIvButOut3(Collection<ControllersParameter> params){
        boolean isVisible = mGatewayHelper.isIconButtonOutAdd1(params);
        mIvButOut3.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setDrawableIvButOut3(Collection<ControllersParameter> params) {
        // The drawable is chosen by GatewayUiHelper from the parameters and from the number of the
        // parameter that holds the Out add1 settings.
        Drawable drawable = GatewayUiHelper.getDrawableOfOutAdd1(params, mGatewayHelper.getParamNumberOutAdd1Settings());
        mIvButOut3.setImageDrawable(drawable);
    }

    private void setVisibilityButOut3(Collection<ControllersParameter> params) {
        // A null helper counts as unused, so the button becomes GONE. onParamsChanged calls this
        // again whenever parameters change.
        boolean isChInOutAdd1Used = mGatewayHelper != null && mGatewayHelper.isOutAdd1Used(params);
        mBut3.setVisibility(isChInOutAdd1Used ? View.VISIBLE : View.GONE);
    }

    private void initBut4() {
        mBut4 = mainView.findViewById(R.id.but4_gateway140);
        // Unlike button 3, button 4 always gets a listener and its text and icon views, with no
        // Gateway100 check.
        mBut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outListener != null) {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) return;
                    int value = mGatewayHelper.getChannelValueForSendByClick_OutAdd2(controller);
                    outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut4, value);
                }
            }
        });
        initTvButOut4();
        initIvButOut4();

        Controller controller = getControllerWithActualData();
        // Without a controller, button 4 keeps the visibility defined in the layout until the next
        // parameter update.
        if(controller != null) setVisibilityButOut4(controller.getParameters());
    }

    private void initTvButOut4() {
        Controller controller = getControllerWithActualData();
        mTvButOut4 = mainView.findViewById(R.id.but4_gateway140_tv);

        Channel channelOut4 = controller == null || mGatewayHelper == null ? null : mGatewayHelper.getChannelOutAdd2(controller.getChannels());
        // Labels the button with the Out add2 channel name, or the default out4 string when that
        // channel is missing.
        String butName = channelOut4 == null ? AppCore.getContext().getString(R.string.controllers_channel_out4) : channelOut4.getName();
        mTvButOut4.setText(butName);
        if(controller != null) setVisibilityTvButOut4(controller.getParameters());
    }

    private void initIvButOut4() {
        Controller controller = getControllerWithActualData();
        mIvButOut4 = mainView.findViewById(R.id.but4_gateway140_iv);
        if(controller != null) {
            setDrawableIvButOut4(controller.getParameters());
            setVisibilityIvButOut4(controller.getParameters());
        }
    }

    private void setVisibilityTvButOut4(Collection<ControllersParameter> params){
        // As for button 3, the text and the icon are mutually exclusive views.
        boolean isVisible = !mGatewayHelper.isIconButtonOutAdd2(params);
        mTvButOut4.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setVisibilityIvButOut4(Collection<ControllersParameter> params){
        boolean isVisible = mGatewayHelper.isIconButtonOutAdd2(params);
        mIvButOut4.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setDrawableIvButOut4(Collection<ControllersParameter> params) {
        Drawable drawable = GatewayUiHelper.getDrawableOfOutAdd2(params, mGatewayHelper.getParamNumberOutAdd2Settings());
        mIvButOut4.setImageDrawable(drawable);
    }

    private void setVisibilityButOut4(Collection<ControllersParameter> params) {
        boolean isChInOutAdd2Used = mGatewayHelper != null && mGatewayHelper.isOutAdd2Used(params);
        mBut4.setVisibility(isChInOutAdd2Used ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {
        // Only this controller's entry is used. A missing or empty list returns early and leaves
        // labels and visibility unchanged.
        ArrayList<ControllersParameter> params = paramsMap.get(mControllerIdentifier);
        if(params == null || params.size() == 0) return;

        // The labels re-read the mode from the controller data, not from the params argument.
        setLabelBut1();
        setLabelBut2();

        setVisibilityButOut3(params);
        setVisibilityButOut4(params);

        // When the controller can no longer be found, button labels and visibility are already
        // updated, but the input rows keep their previous visibility.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null) return;

        // The hidden-row values come from the params in the map, while the visibility checks below
        // use controller.getParameters().
        visibilityFalse_In1 = mGatewayHelper == null || !mGatewayHelper.isInChannelUsed(params, mNumberChannelIn1) ? View.GONE : View.INVISIBLE;
        visibilityFalse_In2 = mGatewayHelper == null || !mGatewayHelper.isInChannelUsed(params, mNumberChannelIn2) ? View.GONE : View.INVISIBLE;

        setVisibilityOfSensorOpened(controller.getParameters());
        setVisibilityOfSensorClosed(controller.getParameters());
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap) {
        // Updates for an inactive controller are ignored, so the disabled display set by
        // onControllerStateChanged(false) stays in place.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> channels = channelsMap.get(mControllerIdentifier);
        if(channels == null || channels.size() == 0) return;
        // Marks the view as enabled without running onControllerStateChanged. Buttons are enabled
        // one by one in the setStateOut methods, and a later onControllerStateChanged(true) is
        // skipped as a repeat.
        curStateEnable = true;
        setChannelsState(channels);
    }

    private void setChannelsState(ArrayList<Channel> channels) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // All channels are routed with the same controller instance, which setStateIn1 and
        // setStateIn2 need for their visibility check.
        if(controller == null) return;
        for(Channel channel : channels){
            setChannelState(channel, controller);
        }
    }

    /**
     * The chain is ordered, so if two roles share a number, only the first matching branch runs.
     * Channels with no matching role are ignored.
     */
    private void setChannelState(Channel channel, Controller controller) {
        int channelNumber = channel.getNumber();
        // Outputs count as on when the value is greater than 0. Inputs count as active for any
        // non-zero value. For example, 0 gives the inactive alias, and 1 gives the opened text on
        // input 1 or the closed text on input 2.
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        if(channelNumber == mNumberChannelOut1){
            setStateOut1Channel(value);
        } else if(channelNumber == mNumberChannelOut2){
            setStateOut2Channel(value);
        } else if(channelNumber == mNumberChannelOut3){
            setStateOut3Channel(value);
        } else if(channelNumber == mNumberChannelOut4){
            setStateOut4Channel(value);
        } else if(channelNumber == mNumberChannelIn1){
            setStateIn1(value, controller);
        } else if(channelNumber == mNumberChannelIn2){
            setStateIn2(value, controller);
        }
    }

    private void setStateOut1Channel(int value) {
        // Enables the button even if onControllerStateChanged disabled it earlier; activation
        // marks the output as on.
        mBut1.setEnabled(true);
        mBut1.setActivated(value > 0);
    }

    private void setStateOut2Channel(int value) {
        mBut2.setEnabled(true);
        mBut2.setActivated(value > 0);
    }

    private void setStateOut3Channel(int value) {
        mBut3.setEnabled(true);
        mBut3.setActivated(value > 0);
    }

    private void setStateOut4Channel(int value) {
        mBut4.setEnabled(true);
        mBut4.setActivated(value > 0);
    }

    /**
     * Paints the row background, text and colour from the value, then re-evaluates the row
     * visibility, which shows the row only when the input is used and curStateEnable is true.
     */
    private void setStateIn1(int channelValue, Controller controller) {
        if (channelValue == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
        setVisibilityOfSensorOpened(controller.getParameters());
    }

    private void setStateIn2(int channelValue, Controller controller) {
        if (channelValue == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
        setVisibilityOfSensorClosed(controller.getParameters());
    }

    /**
     * These listener callbacks have no effect on this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMap) {}

    @Override
    public void addChannelsGroups(Collection<String> groups) {}

    @Override
    public void removeChannelsGroups(Collection<String> groups) {}
}
