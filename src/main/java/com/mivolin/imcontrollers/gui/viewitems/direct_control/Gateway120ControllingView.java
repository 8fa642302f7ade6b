/*
 * Builds the direct-control panel for a gateway controller: up to three output buttons that send
 * channel values to the listener, and two input indicators showing an opened and a closed sensor.
 * The constructor first resolves channel numbers, strings, colours and hidden-visibility modes,
 * then inflates the layout, then replays the controller's current activity, channels and
 * parameters through the same callbacks that later updates use. onControllerStateChanged switches
 * the whole panel between enabled and disabled looks. onChannelStateChanged routes each channel by
 * its number to a button or input. onParamsChanged decides which buttons and inputs are shown.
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.controllers.helpers.GatewayUiHelper;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.RoundImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Gateway120ControllingView extends ControllingView implements RoundImageButton.RoundImageButtonOnClickListener
{
    private static final String TAG = "1m_c" + Gateway120ControllingView.class.getSimpleName();
    private static final String TAG_LOG = "c" + Gateway120ControllingView.class.getSimpleName() + " ";

    private View mainView;
    private View mBut1;
    private RoundImageButton mBut1_RoundImageButton;
    private View mBut2;
    private View mBut3;

    /**
     * Null also means no state has been applied yet, so the first onControllerStateChanged call
     * always goes through its body, whatever the value.
     */
    private Boolean curStateEnable = null;//по умолчанию не определено и входные каналы покажем только тогда, когда контроллер будет в включенном состоянии

    private LinearLayout llInCh1;
    private LinearLayout llInCh2;

    private TextView chIn1Text;
    private TextView chIn2Text;

    /**
     * Read from the application context once, when the class is first loaded, so AppCore must
     * already hold a context at that point.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.in_channel_value_undefined);

    /**
     * Input 1 shows the "opened" string when its channel is nonzero and input 2 shows the "closed"
     * string; at zero both show the same text as the disabled state.
     */
    private String in1ActiveAlias;
    private String in1InactiveAlias;
    private String in2ActiveAlias;
    private String in2InactiveAlias;

    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    /**
     * These hold drawable resource ids, not drawables, and are passed to setBackgroundResource.
     */
    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;

    private int visibilityFalse_In1;//видимость входа 1, когда он не показывается: INVISIBLE, если канал используется, иначе GONE
    private int visibilityFalse_In2;//видимость входа 2, когда он не показывается: INVISIBLE, если канал используется, иначе GONE

    private TextView mTvButOut2;
    private ImageView mIvButOut2;

    private TextView mTvButOut3;
    private ImageView mIvButOut3;

    /**
     * Channel numbers used both to route incoming channels in setChannelState and as the target
     * when a button sends a value; they default to 0 to 4 when no helper or matching channel is
     * found.
     */
    private int mNumberChannelOut1;
    private int mNumberChannelOut2;
    private int mNumberChannelOut3;
    private int mNumberChannelIn1;
    private int mNumberChannelIn2;

    private GatewayHelper mGatewayHelper;


    public Gateway120ControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup container, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging)
    {
        super(context, mainActivity, inflater, container, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run before initViews, because building the views reads the helper, the
        // channel numbers and the hidden-visibility modes set here.
        initObjects();

        initViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        // The initial state is pushed through the regular callbacks so that first display and
        // later updates share one code path.
        boolean isControllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        onControllerStateChanged(isControllerActive);

        // Channels and parameters are replayed only for an active controller; otherwise the panel
        // stays in the disabled look applied just above.
        if(isControllerActive)
        {
            Map<ControllerIdentifier, ArrayList<Channel>> channelMap = new HashMap<>();
            channelMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelMap);

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> mColParameterMap  = new HashMap<>();
            mColParameterMap.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(mColParameterMap);
        }
    }

    private void initObjects()
    {
        Controller controller = getControllerWithActualData();

        // With no controller, the helper stays null and every helper-dependent step below falls
        // back to defaults.
        mGatewayHelper = controller == null ? null : controller.getHelper().getGatewayHelper();

        // Needs mGatewayHelper already assigned, since every lookup in it goes through the helper.
        initChannelsNumbers();

        Context context = AppCore.getContext();
        Resources res = context.getResources();

        in1ActiveAlias = res.getString(R.string.state_opened);
        in2ActiveAlias = res.getString(R.string.state_closed);

        // An inactive input shows the same text as a disabled one, so only the background and text
        // colour tell the two apart.
        in1InactiveAlias = IN_CHANNEL_DISABLE_STATE;
        in2InactiveAlias = IN_CHANNEL_DISABLE_STATE;

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // The hidden mode depends on whether the parameters mark the input channel as used: a used
        // input stays INVISIBLE and keeps its place in the layout, an unused one is GONE; with no
        // controller or helper it is GONE.
        visibilityFalse_In1 = controller != null && mGatewayHelper != null && mGatewayHelper.isInChannelUsed(controller.getParameters(), mNumberChannelIn1) ? View.INVISIBLE : View.GONE;
        visibilityFalse_In2 = controller != null && mGatewayHelper != null && mGatewayHelper.isInChannelUsed(controller.getParameters(), mNumberChannelIn2) ? View.INVISIBLE : View.GONE;
    }

    /**
     * Получает или создает по умолчанию номера каналов для входов/выходов шлюза.
     */
    private void initChannelsNumbers()
    {
        Controller controller = getControllerWithActualData();

        // Each lookup falls back to a fixed default number, so with no helper the mapping is
        // out1=0, out2=1, out3=2, in1=3, in2=4.
        Channel channel = controller != null && mGatewayHelper != null ? mGatewayHelper.getChannelOutGate1(controller.getChannels()) : null;
        mNumberChannelOut1 = channel == null ? 0 : channel.getNumber();

        channel = controller != null && mGatewayHelper != null ? mGatewayHelper.getChannelOutAdd1(controller.getChannels()) : null;
        mNumberChannelOut2 = channel == null ? 1 : channel.getNumber();

        channel = controller != null && mGatewayHelper != null ? mGatewayHelper.getChannelOutAdd2(controller.getChannels()) : null;
        mNumberChannelOut3 = channel == null ? 2 : channel.getNumber();

        channel = controller != null && mGatewayHelper != null ? mGatewayHelper.getChannelIn1(controller.getChannels()) : null;
        mNumberChannelIn1 = channel == null ? 3 : channel.getNumber();

        channel = controller != null && mGatewayHelper != null ? mGatewayHelper.getChannelIn2(controller.getChannels()) : null;
        mNumberChannelIn2 = channel == null ? 4 : channel.getNumber();
    }

    @Override
    public void onControllerStateChanged(boolean connectionState)
    {
        // Repeated calls with the same state return early, so the listeners and backgrounds are
        // not reset on every identical notification.
        if(curStateEnable != null && curStateEnable == connectionState) return;//избавляемся от повторной обработки того же состояния

        curStateEnable = connectionState;

        // The button views are used without null checks, so this method must not run before
        // initViews has assigned them.
        mBut1_RoundImageButton.setEnabled(curStateEnable);
        mBut1.setEnabled(curStateEnable);
        mBut2.setEnabled(curStateEnable);
        mBut3.setEnabled(curStateEnable);

        chIn1Text.setTextColor(connectionState ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(connectionState ? textColorInactive : textColorDisable);

        // Input text is reset only when the controller goes inactive; on becoming active the old
        // text stays until a channel value arrives in setStateIn1 or setStateIn2.
        if(connectionState == false)
        {
            chIn1Text.setText(IN_CHANNEL_DISABLE_STATE);
            chIn2Text.setText(IN_CHANNEL_DISABLE_STATE);
        }

        llInCh1.setBackgroundResource(connectionState ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(connectionState ? inChannelBgInactive : inChannelBgDisable);

        // Both inputs are hidden here even when the state turns on; they become VISIBLE only once
        // channel data calls the setVisibilityOfSensor methods while curStateEnable is true.
        llInCh1.setVisibility(visibilityFalse_In1);
        llInCh2.setVisibility(visibilityFalse_In2);
    }

    private void initViews()
    {
        // The inflated layout is not attached to parentViewGroup by the inflater; it is added to
        // this view on the next line.
        View view = mainView = inflater.inflate(R.layout.controlling_view_gateway120, parentViewGroup, false);
        addView(view);

        // Order matters: buttons 2 and 3 must get their visibility first because
        // setVisibilityButOut1 reads it, and the round button comes last because it reads button
        // 1's visibility.
        initBut2();
        initBut3();

        initBut1();

        initBut1_RoundImageButton();

        initViewsInChannels();
    }

    private void initViewsInChannels()
    {
        //получение и заполнение входных каналов

        Controller controller = getControllerWithActualData();

        llInCh1 = mainView.findViewById(R.id.ll_gateway120_in1);
        // Called before chIn1Text is assigned; this is harmless because the method touches only
        // llInCh1, and with curStateEnable still null the result is always the hidden mode for
        // input 1.
        if(controller != null) setVisibilityOfSensorOpened(controller.getParameters());

        chIn1Text = mainView.findViewById(R.id.direct_control_gateway120_in1_state);

        llInCh2 = mainView.findViewById(R.id.ll_gateway120_in2);
        if(controller != null) setVisibilityOfSensorClosed(controller.getParameters());

        chIn2Text = mainView.findViewById(R.id.direct_control_gateway120_in2_state);
    }

    /**
     * Shows input 1 only when the parameters mark its channel as used and the controller state is
     * true; for example, used but disabled gives INVISIBLE, and unused gives GONE through
     * visibilityFalse_In1.
     */
    private void setVisibilityOfSensorOpened(Collection<ControllersParameter> parameters)
    {
        if(mGatewayHelper == null) return;

        if(llInCh1 == null) return;

        boolean isEnableParam = mGatewayHelper.isInChannelUsed(parameters, mNumberChannelIn1);

        // A null state, meaning nothing applied yet, counts as disabled, so the input stays
        // hidden.
        boolean curStateEnableBool = curStateEnable == null ? false : curStateEnable;

        int visibility = isEnableParam && curStateEnableBool ? View.VISIBLE : visibilityFalse_In1;

        llInCh1.setVisibility(visibility);
    }

    /**
     * Same rule as setVisibilityOfSensorOpened, applied to input 2 with visibilityFalse_In2.
     */
    private void setVisibilityOfSensorClosed(Collection<ControllersParameter> parameters)
    {
        if(mGatewayHelper == null) return;

        if(llInCh2 == null) return;

        boolean isEnableParam = mGatewayHelper.isInChannelUsed(parameters, mNumberChannelIn2);

        boolean curStateEnableBool = curStateEnable == null ? false : curStateEnable;

        int visibility = isEnableParam && curStateEnableBool ? View.VISIBLE : visibilityFalse_In2;

        llInCh2.setVisibility(visibility);
    }

    private void initBut1()
    {
        mBut1 = mainView.findViewById(R.id.but1_gateway120);

        Controller controller = getControllerWithActualData();

        Channel channel = controller != null && mGatewayHelper != null ? mGatewayHelper.getChannelOutGate1(controller.getChannels()) : null;
        String name = channel == null ? AppCore.getContext().getString(R.string.controllers_channel_out1) : channel.getName();
        // The layout must declare this button as a TextView, or the cast fails.
        TextView textView = (TextView) mBut1;
        textView.setText(name);

        mBut1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Output 1 is always sent the value 1 on click, the same as the round button
                // sends.
                if(outListener != null) outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut1, 1);
            }
        });

        setVisibilityButOut1();
    }

    /**
     * The text button for output 1 is shown only when at least one extra output button is visible;
     * if both are hidden it becomes GONE and the round button takes its place.
     */
    private void setVisibilityButOut1()
    {
        boolean allChannelsInvisible = mBut2.getVisibility() != View.VISIBLE && mBut3.getVisibility() != View.VISIBLE;
        int visibility = allChannelsInvisible ? View.GONE : View.VISIBLE;
        mBut1.setVisibility(visibility);
    }

    private void initBut1_RoundImageButton()
    {
        mBut1_RoundImageButton = mainView.findViewById(R.id.but_gateway120);

        mBut1_RoundImageButton.setRoundImageButtonOnClickListener(this);

        // Only the circle's enabled flag is set here; whether it is active follows the output 1
        // channel value in setStateOut1Channel.
        mBut1_RoundImageButton.setCircleEnable(true);

        setVisibilityButOut1_RoundImageButton();
    }

    /**
     * The two output 1 controls take turns: the round button is VISIBLE exactly when the text
     * button is not.
     */
    private void setVisibilityButOut1_RoundImageButton()
    {
        boolean channelLever2Visible = mBut1.getVisibility() == View.VISIBLE;
        int visibility = channelLever2Visible ? View.GONE : View.VISIBLE;
        mBut1_RoundImageButton.setVisibility(visibility);
    }

    private void initBut2()
    {
        mBut2 = mainView.findViewById(R.id.but2_gateway120);

        Controller controller = getControllerWithActualData();

        // Output 2 exists only on models that are not Gateway100; on those models the button is
        // removed from the layout and gets no click handler.
        if(controller != null && !ControllersHelper.isGateway100(controller))
        {
            mBut2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(outListener != null)
                    {
                        ControllersManager controllersManager = ControllersManager.getInstance();

                        // The controller is looked up again at click time, so the value sent is
                        // worked out from current data, not from data captured when the view was
                        // built.
                        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                        if(controller == null) return;

                        // The helper decides the value to send for this output from the
                        // controller's current state; the view does not toggle a value itself.
                        int channelValue = mGatewayHelper.getChannelValueForSendByClick_OutAdd1(controller);

                        outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut2, channelValue);
                    }
                }
            });

            initTvButOut2();
            initIvButOut2();
            // Starts from the parameters known at build time; later changes arrive through
            // onParamsChanged.
            setVisibilityButOut2(controller.getParameters());
        } else
        {
            mBut2.setVisibility(View.GONE);
        }
    }

    private void initTvButOut2()
    {
        Controller controller = getControllerWithActualData();

        mTvButOut2 = mainView.findViewById(R.id.but2_gateway120_tv);

        Channel channel = controller != null && mGatewayHelper != null ? mGatewayHelper.getChannelOutAdd1(controller.getChannels()) : null;
        // The channel's own name is used as the label when it exists; otherwise a fixed string
        // resource is shown.
        String name = channel == null ? AppCore.getContext().getString(R.string.controllers_channel_out2) : channel.getName();
        mTvButOut2.setText(name);

        if(controller != null) setVisibilityTvButOut2(controller.getParameters());
    }

    private void initIvButOut2()
    {
        mIvButOut2 = (ImageView) mainView.findViewById(R.id.but2_gateway120_iv);

        Controller controller = getControllerWithActualData();
        if(controller != null)
        {
            setDrawableIvButOut2(controller.getParameters());
            setVisibilityIvButOut2(controller.getParameters());
        }
    }

    /**
     * Text and icon are mutually exclusive: when the parameters ask for an icon on output 2, the
     * label is GONE and the image is VISIBLE, and the reverse.
     */
    private void setVisibilityTvButOut2(Collection<ControllersParameter> parameters)
    {
        boolean visible = !mGatewayHelper.isIconButtonOutAdd1(parameters);
        mTvButOut2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setVisibilityIvButOut2(Collection<ControllersParameter> parameters)
    {
        boolean visible = mGatewayHelper.isIconButtonOutAdd1(parameters);
        mIvButOut2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setDrawableIvButOut2(Collection<ControllersParameter> parameters)
    {
        // The picture is chosen from the parameters using the parameter number that holds output
        // 2's settings.
        Drawable drawable = GatewayUiHelper.getDrawableOfOutAdd1(parameters, mGatewayHelper.getParamNumberOutAdd1Settings());
        mIvButOut2.setImageDrawable(drawable);
    }

    /**
     * The button is shown only when a helper exists and the parameters mark output 2 as used.
     */
    private void setVisibilityButOut2(Collection<ControllersParameter> parameters)
    {
        boolean channelLever1Visible = mGatewayHelper != null && mGatewayHelper.isOutAdd1Used(parameters);
        int visibility = channelLever1Visible ? View.VISIBLE : View.GONE;
        mBut2.setVisibility(visibility);
    }

    private void initBut3()
    {
        mBut3 = mainView.findViewById(R.id.but3_gateway120);

        Controller controller = getControllerWithActualData();

        // Output 3 is left out on both Gateway100 and Gateway110, so it appears on fewer models
        // than output 2.
        if(controller != null && !ControllersHelper.isGateway100(controller) && !ControllersHelper.isGateway110(controller))
        {
            mBut3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(outListener != null)
                    {
                        ControllersManager controllersManager = ControllersManager.getInstance();

                        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                        if(controller == null) return;

                        // As for output 2, the helper computes the value to send from the
                        // controller fetched at click time.
                        int channelValue = mGatewayHelper.getChannelValueForSendByClick_OutAdd2(controller);

                        outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut3, channelValue);
                    }
                }
            });

            initTvButOut3();
            initIvButOut3();
            setVisibilityButOut3(controller.getParameters());
        } else
        {
            mBut3.setVisibility(View.GONE);
        }
    }

    private void initTvButOut3()
    {
        Controller controller = getControllerWithActualData();

        mTvButOut3 = mainView.findViewById(R.id.but3_gateway120_tv);

        Channel channel = controller != null && mGatewayHelper != null ? mGatewayHelper.getChannelOutAdd2(controller.getChannels()) : null;
        String name = channel == null ? AppCore.getContext().getString(R.string.controllers_channel_out3) : channel.getName();
        mTvButOut3.setText(name);

        if(controller != null) setVisibilityTvButOut3(controller.getParameters());
    }

    private void initIvButOut3()
    {
        Controller controller = getControllerWithActualData();

        mIvButOut3 = (ImageView) mainView.findViewById(R.id.but3_gateway120_iv);
        if(controller != null)
        {
            setDrawableIvButOut3(controller.getParameters());
            setVisibilityIvButOut3(controller.getParameters());
        }
    }

    /**
     * Same text-or-icon switch as output 2, driven by output 3's icon setting.
     */
    private void setVisibilityTvButOut3(Collection<ControllersParameter> parameters)
    {
        boolean visible = !mGatewayHelper.isIconButtonOutAdd2(parameters);
        mTvButOut3.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setVisibilityIvButOut3(Collection<ControllersParameter> parameters)
    {
        boolean visible = mGatewayHelper.isIconButtonOutAdd2(parameters);
        mIvButOut3.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setDrawableIvButOut3(Collection<ControllersParameter> parameters)
    {
        Drawable drawable = GatewayUiHelper.getDrawableOfOutAdd2(parameters, mGatewayHelper.getParamNumberOutAdd2Settings());
        mIvButOut3.setImageDrawable(drawable);
    }

    private void setVisibilityButOut3(Collection<ControllersParameter> parameters)
    {
        // The button is shown only when a helper exists and the parameters mark output 3 as used.
        boolean channelLever3Visible = mGatewayHelper != null && mGatewayHelper.isOutAdd2Used(parameters);
        int visibility = channelLever3Visible ? View.VISIBLE : View.GONE;
        mBut3.setVisibility(visibility);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels)
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        // Updates for an inactive controller are dropped, and so are maps with no entry or an
        // empty list for this controller.
        boolean isControllerActive = controllersManager.isControllerActive(mControllerIdentifier);
        if(!isControllerActive) return;

        ArrayList<Channel> ch = channels.get(mControllerIdentifier);
        if(ch == null || ch.size() == 0) return;
        // Setting the field directly, without calling onControllerStateChanged, means a later
        // onControllerStateChanged(true) is skipped as a repeat; the output setters below enable
        // their buttons themselves.
        curStateEnable = true;//приняв хоть один канал, считаем контроллер активным

        setChannelsState(ch);
    }

    private void setChannelsState(ArrayList<Channel> channels)
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        // If the controller is no longer known to the manager, no channel is applied, since the
        // input setters need its parameters.
        if(controller == null) return;

        for(Channel channel : channels)
        {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller)
    {
        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        // Numbers are checked in the order out1, out2, out3, in1, in2, so if two numbers coincide
        // the first match wins; channels matching none are ignored.
        if(channelNumber == mNumberChannelOut1)
        {
            setStateOut1Channel(channelValue);
        } else if(channelNumber == mNumberChannelOut2)
        {
            setStateOut2Channel(channelValue);
        }else if(channelNumber == mNumberChannelOut3)
        {
            setStateOut3Channel(channelValue);
        } else if(channelNumber == mNumberChannelIn1)
        {
            setStateIn1(channelValue, controller);
        } else if(channelNumber == mNumberChannelIn2)
        {
            setStateIn2(channelValue, controller);
        }
    }

    private void setStateOut1Channel(int value)
    {
        mBut1.setEnabled(true);
        // Any positive value counts as on; zero or a negative value shows the output as off.
        mBut1.setActivated(value > 0);

        mBut1_RoundImageButton.setEnabled(true);
        // Both output 1 controls are updated, so whichever of them is visible shows the same
        // state.
        mBut1_RoundImageButton.setCircleActive(value > 0);
    }

    private void setStateOut2Channel(int value)
    {
        mBut2.setEnabled(true);
        mBut2.setActivated(value > 0);
    }

    private void setStateOut3Channel(int value)
    {
        mBut3.setEnabled(true);
        mBut3.setActivated(value > 0);
    }

    private void setStateIn1(int value, Controller controller)
    {
        // Exactly zero means inactive; any other value, negative included, shows the opened state.
        if(value == 0)
        {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        }else
        {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }

        // Visibility is re-evaluated after every value, so once curStateEnable is true a used
        // input becomes VISIBLE as soon as its first value arrives.
        setVisibilityOfSensorOpened(controller.getParameters());
    }

    private void setStateIn2(int value, Controller controller)
    {
        // Exactly zero means inactive; any other value shows the closed state.
        if(value == 0)
        {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        }else
        {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }

        setVisibilityOfSensorClosed(controller.getParameters());
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params)
    {
        ArrayList<ControllersParameter> p = params.get(mControllerIdentifier);
        // An update with no entry or an empty list for this controller leaves the panel unchanged.
        if(p == null || p.size() == 0) return;

        // Order matters again: output 1's visibility depends on buttons 2 and 3, and the round
        // button depends on button 1.
        setVisibilityButOut2(p);
        setVisibilityButOut3(p);
        setVisibilityButOut1();
        setVisibilityButOut1_RoundImageButton();

        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        if(controller != null)
        {
            // The hidden modes are worked out from the incoming list p, while the two calls below
            // check "used" against the manager's copy of the parameters.
            visibilityFalse_In1 = mGatewayHelper != null && mGatewayHelper.isInChannelUsed(p, mNumberChannelIn1) ? View.INVISIBLE : View.GONE;
            visibilityFalse_In2 = mGatewayHelper != null && mGatewayHelper.isInChannelUsed(p, mNumberChannelIn2) ? View.INVISIBLE : View.GONE;

            setVisibilityOfSensorOpened(controller.getParameters());
            setVisibilityOfSensorClosed(controller.getParameters());
        }
    }

    @Override
    public void onClickAtRoundImageButton(RoundImageButton sender)
    {
        // The round button sends the value 1 to output 1, just like the text button, so both
        // controls act the same.
        if(outListener != null) outListener.onChannelValueChanged(mControllerIdentifier, mNumberChannelOut1, 1);
    }

    /**
     * This panel does not use channel groups, so group additions and removals are ignored.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups)
    {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups)
    {

    }

    /**
     * Controller time is not shown on this panel, so these updates are ignored.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> times)
    {

    }
}
