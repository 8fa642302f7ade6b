/*
 * Builds and runs a direct-control panel for one RGB dimmer controller, in one of two layouts
 * chosen by the controller's mode parameter. Mode 0 shows three channel rows, each with a bar, on
 * and off buttons, a percentage and an effect toggle with a spinner. Mode 1 shows a colour wheel,
 * a brightness bar and one RGB effect toggle with a spinner. User input becomes channel values
 * handed to outListener, and widgets take the controller's real values when it reports back
 * through onChannelStateChanged, while onControllerStateChanged enables or greys out the whole
 * layout. Channels 0 to 2 carry the outputs, 3 to 5 the per-channel effects and 6 the RGB effect;
 * multi-channel colour sends run on daemon threads ordered by a shared sequence lock.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbEffectsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.HSBView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields are split by mode: the three-channel widgets stay null in RGB mode and the wheel,
 * brightness bar and RGB effect widgets stay null in three-channel mode. Every method that touches
 * one set is reached only through a switch on mControllerMode, so any new caller must keep that
 * guard.
 */
public class RgbDimmerControllingView  extends  ControllingView {

    private static final String TAG = "1m_cRgbDimmerThreeChannelsControllingView";
    private static final String TAG_LOG = "cRgbDimmerThreeChannelsControllingView ";

    private View mMainView;
    /**
     * Null means no enabled or disabled state has been applied yet, so the first
     * onControllerStateChanged call always runs instead of being skipped as a repeat.
     */
    private Boolean mCurStateEnable = null;

    /**
     * Read once in initObjects and never changed afterwards; 0 builds the three-channel layout, 1
     * the RGB layout, and any other value builds neither and makes the later mode switches do
     * nothing.
     */
    private byte mControllerMode;
    private boolean mNeedSendChannelsRgb = false;

    private SeekBar mSbRed;
    private SeekBar mSbGreen;
    private SeekBar mSbBlue;
    private TextView mTvValueRed;
    private TextView mTvValueGreen;
    private TextView mTvValueBlue;
    private View mButOffCh1;
    private View mButOnCh1;
    private View mButOffCh2;
    private View mButOnCh2;
    private View mButOffCh3;
    private View mButOnCh3;
    private Spinner mSpEffectCh1;
    private Spinner mSpEffectCh2;
    private Spinner mSpEffectCh3;
    private Spinner mSpEffectRgb;
    private HSBView mGvTop;
    private SeekBar mSbLight;
    /**
     * Progress of the red, green and blue bars saved when a drag starts, so onStopTrackingTouch
     * can put the bar back after sending the new value.
     */
    private int mRedPrevValue;
    private int mGreenPrevValue;
    private int mBluePrevValue;
    /**
     * Last spinner positions seen by the selection listeners; a callback with the same position
     * sends nothing, and a negative value from the effects helper also blocks the next send.
     */
    private int mPrevPositionOfEffectCh1;
    private int mPrevPositionOfEffectCh2;
    private int mPrevPositionOfEffectCh3;
    private int mPrevPositionOfEffectRgb;
    /**
     * Set to false while a spinner is rebuilt so that the selection callback caused by that
     * rebuild does not send an effect; the listener turns it back on after its first callback.
     */
    private boolean mEffectChangedByUserCh1 = true;
    private boolean mEffectChangedByUserCh2 = true;
    private boolean mEffectChangedByUserCh3 = true;
    private boolean mEffectChangedByUserRgb = true;
    /**
     * Raw values of channels 0 to 2 as read by initObjects or setChannelsValuesAsPrevColors; they
     * start at 0, and a read that fails part-way leaves the earlier colours set and the later ones
     * unchanged.
     */
    private int mPrevRed;
    private int mPrevGreen;
    private int mPrevBlue;
    private int mNewRed;
    private int mNewGreen;
    private int mNewBlue;
    // Order of colour sends: a send whose thread runs after that of a newer one is dropped.
    private final Object mChannelsSendLock = new Object();
    /**
     * mChannelsSendSeq is raised on the calling thread for each colour send, while
     * mLastSentChannelsSeq is only read and written under mChannelsSendLock; starting it at -1
     * lets the first send, with sequence 1, through.
     */
    private long mChannelsSendSeq = 0, mLastSentChannelsSeq = -1;
    private View mButOffLight;
    private View mButOnLight;
    private View mButEffectRgb;
    private View mButEffectCh1;
    private View mButEffectCh2;
    private View mButEffectCh3;


    /**
     * The order of the steps matters: initObjects must run before initViews because the mode it
     * reads picks the layout, and the state calls come last because they touch widgets that
     * initViews creates.
     */
    public RgbDimmerControllingView(Context context, MainActivity actMain, LayoutInflater inflater, ViewGroup parentViewGroup,
                                    Controller controller, IDirectControlListener outListener) {

        super(context, actMain, inflater, parentViewGroup, controller, outListener, false);

        initObjects();
        initViews();
        // onControllerStateChanged is always called here, with true or false, so the new panel
        // starts enabled or greyed out instead of in the layout's default look.
        boolean curStateOfController = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(curStateOfController);
        if (curStateOfController)
        {
            // Channel values are taken from the controller passed in, not from a manager lookup,
            // and sent through the same path as a live report so the widgets show the current
            // outputs straight away.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsMap);
        }
    }

    /**
     * Reads the mode parameter and the raw values of channels 0 to 2; with no controller the mode
     * is 0 and all three colours are 0.
     */
    private void initObjects() {
        Controller controller = getControllerWithActualData();
        // A missing controller or a missing mode parameter both leave param null, which falls back
        // to mode byte 0, the three-channel layout.
        ControllersParameter param = controller == null ? null : ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        mControllerMode = param == null ? (byte) 0 : ControllersParametersHelper.getModeByte(param.getValue());

        mPrevRed = 0;
        mPrevGreen = 0;
        mPrevBlue = 0;
        if (controller != null)
        {
            // One try covers all three reads, so an exception on green keeps the red already read
            // and leaves green and blue at 0; the failure is logged rather than thrown.
            try {
                mPrevRed = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(controller.getChannels(), 0));
                mPrevGreen = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(controller.getChannels(), 1));
                mPrevBlue = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(controller.getChannels(), 2));
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initObjects() Exception = " + e);
            }
        }
    }

    /**
     * Packs the wheel's colour and the brightness bar into channel values 0 to 2 and hands them to
     * the threaded multi-channel send; called by the wheel, the brightness bar and the light on
     * and off buttons, all only in RGB mode.
     */
    private void changeValues() {
        int color = mGvTop.getColor();

        Map<Integer, Integer> channelsValuesByNumbers = new HashMap<>();

        // Channel 2 carries the blue component in the low byte and the brightness in the high byte
        channelsValuesByNumbers.put(0, (color >> 16) & 0x000000FF);
        channelsValuesByNumbers.put(1, (color >> 8) & 0x000000FF);
        // Example: with the wheel at red 100, green 50, blue 25 and brightness 60, channel 0 gets
        // 100, channel 1 gets 50 and channel 2 gets 25 | (60 << 8) = 25 + 15360 = 15385; the mask
        // keeps brightness to the high byte.
        channelsValuesByNumbers.put(2, (color & 0x000000FF) | ((mSbLight.getProgress() << 8) & 0x0000FF00));

        // A HashMap is used here, so the order in which the listener sees the three channels is
        // not fixed.
        onUserTryChangeChannelsValues(channelsValuesByNumbers);
    }

    private void initViews() {

        // The inflated layout holds both the three-channel and the RGB containers; the mode
        // methods below show one and set the other to GONE.
        mMainView = inflater.inflate(R.layout.controlling_view_rgb_dimmer_three_channels, parentViewGroup, false);
        addView(mMainView);

        switch (mControllerMode)
        {
            case 0:
                initViewsInModeThreeChannels();
                break;
            case 1:
                initViewsInModeRgb();
                break;
        }
    }

    /**
     * The effect buttons must be set up before the spinners, because each spinner's enabled state
     * is copied from its button's activated state.
     */
    private void initViewsInModeThreeChannels()
    {
        findViewById(R.id.ll_rgb_three_channels_container).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_rgb_container).setVisibility(View.GONE);

        initChannelsContainers();
        initChannelsNames();
        initSeekBarRed();
        initSeekBarGreen();
        initSeekBarBlue();

        initButEffectCh1();
        initButEffectCh2();
        initButEffectCh3();
        initSpEffectCh1();
        initSpEffectCh2();
        initSpEffectCh3();

        initButOffChRed();
        initButOnChRed();
        initButOffChGreen();
        initButOnChGreen();
        initButOffChBlue();
        initButOnChBlue();

        // The percentage texts are bound last; setChannelValue checks them for null, so a report
        // arriving earlier would only skip the text.
        initTvValueRed();
        initTvValueGreen();
        initTvValueBlue();

    }

    /**
     * Hidden channel containers are set to INVISIBLE rather than GONE, so they keep their place in
     * the layout and the visible rows do not shift.
     */
    private void initChannelsContainers() {
        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        View view = mMainView.findViewById(R.id.direct_control_rgb_ch1_container);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        view = mMainView.findViewById(R.id.direct_control_rgb_ch2_container);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        view = mMainView.findViewById(R.id.direct_control_rgb_ch3_container);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows each visible channel's title with the channel's own name and hides the title of each
     * hidden channel; with no controller it returns and leaves the titles as the layout defines
     * them.
     */
    private void initChannelsNames() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        boolean visible = RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        if (!visible)
        {
            View view = mMainView.findViewById(R.id.direct_control_rgb_ch1_title);
            view.setVisibility(View.GONE);
        }
        else
        {
            View view = mMainView.findViewById(R.id.direct_control_rgb_ch1_title);
            view.setVisibility(View.VISIBLE);

            // A visible channel whose data is not yet present keeps its title shown but with the
            // layout's default text.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

            if (channel != null)
            {
                TextView tv = (TextView) mMainView.findViewById(R.id.direct_control_rgb_ch1_title);
                tv.setText(channel.getName());
            }
        }

        visible = RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        if (!visible)
        {
            View view = mMainView.findViewById(R.id.direct_control_rgb_ch2_title);
            view.setVisibility(View.GONE);
        }
        else
        {
            View view = mMainView.findViewById(R.id.direct_control_rgb_ch2_title);
            view.setVisibility(View.VISIBLE);

            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

            if (channel != null)
            {
                TextView tv = (TextView) mMainView.findViewById(R.id.direct_control_rgb_ch2_title);
                tv.setText(channel.getName());
            }
        }

        visible = RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        if (!visible)
        {
            View view = mMainView.findViewById(R.id.direct_control_rgb_ch3_title);
            view.setVisibility(View.GONE);
        }
        else
        {
            View view = mMainView.findViewById(R.id.direct_control_rgb_ch3_title);
            view.setVisibility(View.VISIBLE);

            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

            if (channel != null)
            {
                TextView tv = (TextView) mMainView.findViewById(R.id.direct_control_rgb_ch3_title);
                tv.setText(channel.getName());
            }
        }
    }

    /**
     * Binds the red bar to channel 0; the green and blue methods below do the same for channels 1
     * and 2.
     */
    private void initSeekBarRed()
    {
        SeekBar sb = (SeekBar) mMainView.findViewById(R.id.sb_rgb_three_ch_red);
        mSbRed = sb;
        initSeekBar(sb, 0);
    }

    private void initSeekBarGreen()
    {
        SeekBar sb = (SeekBar) mMainView.findViewById(R.id.sb_rgb_three_ch_green);
        mSbGreen = sb;
        initSeekBar(sb, 1);
    }

    private void initSeekBarBlue()
    {
        SeekBar sb = (SeekBar) mMainView.findViewById(R.id.sb_rgb_three_ch_blue);
        mSbBlue = sb;
        initSeekBar(sb, 2);
    }

    /**
     * Sets up one bar for a channel number: hides it if the channel is not visible, paints its
     * gradient and installs a listener that sends the value when a drag ends.
     */
    private void initSeekBar(SeekBar seekBar, final int channelNumber)
    {
        Controller controller = getControllerWithActualData();

        // With no controller the bar is treated as hidden and returns before any listener is set,
        // so a later report cannot be sent from that bar.
        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);
        if (!visible)
        {
            seekBar.setVisibility(View.GONE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);

        // Channel number 255 stands for the brightness bar of the RGB mode
        GradientDrawable drawable = channelNumber != 255
                ? getGradientViewForChannel(channelNumber)
                : ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(Color.WHITE);
        ViewHelper.setBackground(seekBar, drawable);

        // The bar works on the 0 to 100 percentage scale; the real value arrives later through
        // setChannelValue.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        // For the brightness bar this listener is replaced straight after in initViewsInModeRgb,
        // so only the red, green and blue bars keep it.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar == mSbRed)
                {
                    mRedPrevValue = seekBar.getProgress();
                }
                else if (seekBar == mSbGreen)
                {
                    mGreenPrevValue = seekBar.getProgress();
                }
                else if (seekBar == mSbBlue)
                {
                    mBluePrevValue = seekBar.getProgress();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is held to 0..100 before it is sent as the channel's new value.
                if (seekBar.getProgress() > 100)
                {
                    seekBar.setProgress(100);
                }
                else if (seekBar.getProgress() < 0)
                {
                    seekBar.setProgress(0);
                }
                // Sent synchronously through onUserTryChangeChannelValue, unlike the threaded
                // multi-channel colour sends of RGB mode.
                onUserTryChangeChannelValue(channelNumber, seekBar.getProgress());

                // The bar is put back to where the drag started, so it only moves to the new value
                // when the controller reports it through onChannelStateChanged and
                // setChannelValue.
                if (seekBar == mSbRed)
                {
                    seekBar.setProgress(mRedPrevValue);
                }
                else if (seekBar == mSbGreen)
                {
                    seekBar.setProgress(mGreenPrevValue);
                }
                else if (seekBar == mSbBlue)
                {
                    seekBar.setProgress(mBluePrevValue);
                }
            }
        });
    }

    /**
     * Builds the black-to-colour gradient for a bar, with the end colour read from a controller
     * parameter chosen by channel number and white used when it cannot be found.
     */
    private GradientDrawable getGradientViewForChannel(int channelNumber)
    {
        // Channel numbers other than 0, 1 and 2 leave this at Integer.MIN_VALUE, which is then
        // looked up as a parameter number like the others.
        int color = Integer.MIN_VALUE;

        // Parameters holding the display colors of the channels
        switch (channelNumber)
        {
            case 0:
                color = -8;
                break;
            case 1:
                color = -9;
                break;
            case 2:
                color = -10;
                break;
        }

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        ControllersParameter param = null;
        int paramColor = Color.WHITE;

        // The assignment inside the condition runs only when the controller exists, so a missing
        // controller and a missing parameter both end with white.
        if ((controller != null) && (param = ControllersParametersHelper.getParamByNumber(color, controller.getParameters())) != null)
        {
            paramColor = param.getValue();
        }
        return ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(paramColor);
    }

    /**
     * Binds the effect toggle for channel 0, whose effect lives in channel 3; the two methods
     * after it do the same for channel 1 with channel 4 and channel 2 with channel 5.
     */
    private void initButEffectCh1()
    {
        mButEffectCh1 = mMainView.findViewById(R.id.but_direct_control_rgb_ch1_effect);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        mButEffectCh1.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButEffectCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                // With firmware that lacks RGB effects the click only logs and shows an error
                // toast, and the toggle keeps its state.
                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectCh1 RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                // The toggle flips locally first, then the spinner follows it, and the effect for
                // the selected position is sent on or off as the new state says.
                mButEffectCh1.setActivated(!mButEffectCh1.isActivated());
                mSpEffectCh1.setEnabled(mButEffectCh1.isActivated());
                if (mButEffectCh1.isActivated())
                {
                    sendEffectChannelValue_EffectOn_SingleChannel(mSpEffectCh1.getSelectedItemPosition(), 3);
                }
                else
                {
                    sendEffectChannelValue_EffectOff_SingleChannel(mSpEffectCh1.getSelectedItemPosition(), 3);
                }
            }
        });

        // The activated state is rebuilt from channel 3 each time this runs, which overrides any
        // local flip once the controller reports; with no controller the value 0 is used.
        int value = 0;
        Controller controllerWithChannels = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controllerWithChannels != null)
        {
            value = ChannelsHelper.getChannelValueAsInteger(controllerWithChannels.getChannel(3));
        }
        mButEffectCh1.setActivated(RgbEffectsHelper.isEffectsOn(value));
    }

    private void initButEffectCh2()
    {
        mButEffectCh2 = mMainView.findViewById(R.id.but_direct_control_rgb_ch2_effect);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        mButEffectCh2.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButEffectCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectCh2 RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                mButEffectCh2.setActivated(!mButEffectCh2.isActivated());
                mSpEffectCh2.setEnabled(mButEffectCh2.isActivated());
                if (mButEffectCh2.isActivated())
                {
                    sendEffectChannelValue_EffectOn_SingleChannel(mSpEffectCh2.getSelectedItemPosition(), 4);
                }
                else
                {
                    sendEffectChannelValue_EffectOff_SingleChannel(mSpEffectCh2.getSelectedItemPosition(), 4);
                }
            }
        });

        int value = 0;
        Controller controllerWithChannels = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controllerWithChannels != null)
        {
            value = ChannelsHelper.getChannelValueAsInteger(controllerWithChannels.getChannel(4));
        }
        mButEffectCh2.setActivated(RgbEffectsHelper.isEffectsOn(value));
    }

    private void initButEffectCh3()
    {
        mButEffectCh3 = mMainView.findViewById(R.id.but_direct_control_rgb_ch3_effect);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        mButEffectCh3.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButEffectCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectCh3 RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                mButEffectCh3.setActivated(!mButEffectCh3.isActivated());
                mSpEffectCh3.setEnabled(mButEffectCh3.isActivated());
                if (mButEffectCh3.isActivated())
                {
                    sendEffectChannelValue_EffectOn_SingleChannel(mSpEffectCh3.getSelectedItemPosition(), 5);
                }
                else
                {
                    sendEffectChannelValue_EffectOff_SingleChannel(mSpEffectCh3.getSelectedItemPosition(), 5);
                }
            }
        });

        int value = 0;
        Controller controllerWithChannels = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controllerWithChannels != null)
        {
            value = ChannelsHelper.getChannelValueAsInteger(controllerWithChannels.getChannel(5));
        }
        mButEffectCh3.setActivated(RgbEffectsHelper.isEffectsOn(value));
    }

    /**
     * Rebuilds the effect spinner for channel 0 from channel 3's value; it is called again on
     * every channel report and on enabling, and each call installs a new adapter and listener.
     */
    private void initSpEffectCh1()
    {
        // Cleared before setting the adapter so the selection callback caused by initSpinner does
        // not send the effect back to the controller.
        mEffectChangedByUserCh1 = false;
        mSpEffectCh1 = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb_ch1_effect);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        mSpEffectCh1.setVisibility(visible ? View.VISIBLE : View.GONE);

        ArrayAdapter<String> discrAdapter = initSpinnerAdapterSingleChannelEffects();
        int effectPosition = 0;
        int channelValue = 0;
        Controller controllerWithChannels = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controllerWithChannels != null)
        {
            channelValue = ChannelsHelper.getChannelValueAsInteger(controllerWithChannels.getChannel(3));
        }
        // The helper's index can be outside the adapter; the raw index is kept as the previous
        // position while initSpinner clamps the selection to 0. Example: index -1 makes the first
        // callback report 0, which differs from -1, but the negative previous value blocks the
        // send and then 0 is stored.
        effectPosition = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(channelValue);
        mPrevPositionOfEffectCh1 = effectPosition;
        initSpinner(mSpEffectCh1, discrAdapter, effectPosition);

        // The spinner is only usable while the effect toggle is on, so initButEffectCh1 must have
        // run before this.
        mSpEffectCh1.setEnabled(mButEffectCh1.isActivated());

        mSpEffectCh1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A send needs a real change, a non-negative previous position and a user-made
                // selection; the flag is set to true afterwards even if the position did not
                // change, so the next user pick can send.
                if (position != mPrevPositionOfEffectCh1)
                {
                    if (mPrevPositionOfEffectCh1 >= 0 && mEffectChangedByUserCh1)
                    {
                        sendEffectChannelValue_EffectOn_SingleChannel(position, 3);
                    }
                    mPrevPositionOfEffectCh1 = position;
                }
                mEffectChangedByUserCh1 = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same as initSpEffectCh1 for channel 1, using channel 4.
     */
    private void initSpEffectCh2()
    {
        mEffectChangedByUserCh2 = false;
        mSpEffectCh2 = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb_ch2_effect);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        mSpEffectCh2.setVisibility(visible ? View.VISIBLE : View.GONE);

        ArrayAdapter<String> discrAdapter = initSpinnerAdapterSingleChannelEffects();
        int effectPosition = 0;
        int channelValue = 0;
        Controller controllerWithChannels = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controllerWithChannels != null)
        {
            channelValue = ChannelsHelper.getChannelValueAsInteger(controllerWithChannels.getChannel(4));
        }
        effectPosition = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(channelValue);
        mPrevPositionOfEffectCh2 = effectPosition;
        initSpinner(mSpEffectCh2, discrAdapter, effectPosition);

        mSpEffectCh2.setEnabled(mButEffectCh2.isActivated());

        mSpEffectCh2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mPrevPositionOfEffectCh2)
                {
                    if (mPrevPositionOfEffectCh2 >= 0 && mEffectChangedByUserCh2)
                    {
                        sendEffectChannelValue_EffectOn_SingleChannel(position, 4);
                    }
                    mPrevPositionOfEffectCh2 = position;
                }
                mEffectChangedByUserCh2 = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same as initSpEffectCh1 for channel 2, using channel 5.
     */
    private void initSpEffectCh3()
    {
        mEffectChangedByUserCh3 = false;
        mSpEffectCh3 = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb_ch3_effect);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        mSpEffectCh3.setVisibility(visible ? View.VISIBLE : View.GONE);

        ArrayAdapter<String> discrAdapter = initSpinnerAdapterSingleChannelEffects();
        int effectPosition = 0;
        int channelValue = 0;
        Controller controllerWithChannels = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controllerWithChannels != null)
        {
            channelValue = ChannelsHelper.getChannelValueAsInteger(controllerWithChannels.getChannel(5));
        }
        effectPosition = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(channelValue);
        mPrevPositionOfEffectCh3 = effectPosition;
        initSpinner(mSpEffectCh3, discrAdapter, effectPosition);

        mSpEffectCh3.setEnabled(mButEffectCh3.isActivated());

        mSpEffectCh3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mPrevPositionOfEffectCh3)
                {
                    if (mPrevPositionOfEffectCh3 >= 0 && mEffectChangedByUserCh3)
                    {
                        sendEffectChannelValue_EffectOn_SingleChannel(position, 5);
                    }
                    mPrevPositionOfEffectCh3 = position;
                }
                mEffectChangedByUserCh3 = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The off and on buttons send 0 or 100 for their channel at once; their activated look is only
     * set by setChannelValue when the controller reports the value. The five methods after this
     * one do the same for channels 0 to 2.
     */
    private void initButOffChRed()
    {
        mButOffCh1 = mMainView.findViewById(R.id.rgb_three_ch_out1_but_off);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        mButOffCh1.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButOffCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserTryChangeChannelValue(0, 0);
            }
        });
    }

    private void initButOnChRed()
    {
        mButOnCh1 = mMainView.findViewById(R.id.rgb_three_ch_out1_but_on);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        mButOnCh1.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButOnCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserTryChangeChannelValue(0, 100);
            }
        });
    }

    private void initButOffChGreen()
    {
        mButOffCh2 = mMainView.findViewById(R.id.rgb_three_ch_out2_but_off);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        mButOffCh2.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButOffCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserTryChangeChannelValue(1, 0);
            }
        });
    }

    private void initButOnChGreen()
    {
        mButOnCh2 = mMainView.findViewById(R.id.rgb_three_ch_out2_but_on);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        mButOnCh2.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButOnCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserTryChangeChannelValue(1, 100);
            }
        });
    }

    private void initButOffChBlue()
    {
        mButOffCh3 = mMainView.findViewById(R.id.rgb_three_ch_out3_but_off);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        mButOffCh3.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButOffCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserTryChangeChannelValue(2, 0);
            }
        });
    }

    private void initButOnChBlue()
    {
        mButOnCh3 = mMainView.findViewById(R.id.rgb_three_ch_out3_but_on);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null && RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        mButOnCh3.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButOnCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserTryChangeChannelValue(2, 100);
            }
        });
    }

    /**
     * In RGB mode, the off button sets brightness to 0 and resends the current colour, so channels
     * 0 and 1 are sent unchanged and only the high byte of channel 2 becomes 0.
     */
    private void initButOffLight()
    {
        mButOffLight = mMainView.findViewById(R.id.color_picker_but_off);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null;
        mButOffLight.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButOffLight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSbLight.setProgress(0);
                changeValues();
            }
        });
    }

    /**
     * The on button sets brightness to 100 and resends; the buttons are visible whenever a
     * controller exists, with no per-channel check.
     */
    private void initButOnLight()
    {
        mButOnLight = mMainView.findViewById(R.id.color_picker_but_on);

        Controller controller = getControllerWithActualData();

        boolean visible = controller != null;
        mButOnLight.setVisibility(visible ? View.VISIBLE : View.GONE);

        mButOnLight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSbLight.setProgress(100);

                // A colour of 0 with full brightness would still give black, so the wheel first
                // gets a grey whose three bytes are each 0x64, that is 100, the top of the display
                // scale.
                if (mGvTop.getColor() == 0)
                {
                    mGvTop.setColor(0x00646464);
                }
                changeValues();
            }
        });
    }

    /**
     * Binds the red percentage text; the next two bind green and blue the same way for channels 1
     * and 2.
     */
    private void initTvValueRed()
    {
        View view = mMainView.findViewById(R.id.direct_control_rgb_ch1_value_percentage);
        mTvValueRed = (TextView) view;
    }

    private void initTvValueGreen()
    {
        View view = mMainView.findViewById(R.id.direct_control_rgb_ch2_value_percentage);
        mTvValueGreen = (TextView) view;
    }

    private void initTvValueBlue()
    {
        View view = mMainView.findViewById(R.id.direct_control_rgb_ch3_value_percentage);
        mTvValueBlue = (TextView) view;
    }

    /**
     * The effect toggle must exist before the spinner reads it, and the wheel and bar must exist
     * before the light buttons and the initial state below use them.
     */
    private void initViewsInModeRgb()
    {
        findViewById(R.id.ll_rgb_three_channels_container).setVisibility(View.GONE);
        findViewById(R.id.ll_rgb_container).setVisibility(View.VISIBLE);

        initButRgbEffect();
        initSpRgbEffects();

        mGvTop = (HSBView) findViewById(R.id.color_picker_top);

        SeekBar sb = (SeekBar) mMainView.findViewById(R.id.color_picker_sb);
        mSbLight = sb;
        // initSeekBar is called with 255 so the bar gets a white gradient, and its visibility
        // still depends on the visibility check made for that number.
        initSeekBar(sb, 255);

        mSbLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress set in code, as in setChannelsStateModeRgb and the light buttons, does
                // not send here; the light buttons call changeValues themselves.
                if (!fromUser)
                {
                    return;
                }
                changeValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each colour pick is scaled and written back to the wheel before it is sent, so
        // changeValues reads the scaled colour from mGvTop.
        mGvTop.setOnColorChangedListener(new HSBView.OnColorChangedListener() {
            @Override
            public void onColorChanged(HSBView hsbView, int color) {
                // The wheel picks each colour on 0–255; the channels, the reported colour and the
                // On's grey are on the 0–100 display scale, so the picked colour is brought to it.
                float ratio = RgbDimmerHelper.CH_VALUE_RATIO_FOR_DISPLAY;
                hsbView.setColor(Color.rgb(ChannelsHelper.convertValueWithFactor(ratio, Color.red(color)),
                        ChannelsHelper.convertValueWithFactor(ratio, Color.green(color)), ChannelsHelper.convertValueWithFactor(ratio, Color.blue(color))));
                changeValues();
            }
        });

        initButOffLight();
        initButOnLight();

        // With no controller an empty list is used, so the colour helpers fall back to their
        // defaults instead of reading channels.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        ArrayList<Channel> channels = controller == null ? new ArrayList<Channel>() : controller.getChannels();

        int colorDraw = getRgbColorByChannelsValues(channels);
        int brightness = getBrightnessByChannelsValues(channels);

        // The wheel takes the colour from channels 0 to 2 and the bar the brightness from channel
        // 2; the same two helpers are used for every later report.
        mGvTop.setColor(colorDraw, 100);
        mSbLight.setProgress(brightness);
    }

    /**
     * Turns channels 0 to 2 into a display colour; each value starts at 100 and a failing read
     * keeps 100 for that channel and the ones after it. Example: if channel 1 is missing and the
     * read throws, red keeps its read value while green and blue stay at 100.
     */
    private int getRgbColorByChannelsValues(ArrayList<Channel> channels) {
        int valCh1 = 100;
        int valCh2 = 100;
        int valCh3 = 100;
        try {
            valCh1 = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0));
            valCh2 = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1));
            valCh3 = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getRgbColorByChannelsValues() Exception = " + e);
        }
        return RgbHelper.getRgbColorForDisplay(valCh1, valCh2, valCh3);
    }

    /**
     * Reads channel 2, whose high byte holds the brightness, and converts it to a percentage; a
     * failed read gives 0.
     */
    private int getBrightnessByChannelsValues(ArrayList<Channel> channels) {
        int valCh3 = 0;
        try {
            valCh3 = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getBrightnessByChannelsValues() Exception = " + e);
        }
        return RgbHelper.getBrightnessPercentage(valCh3);
    }

    /**
     * Binds the RGB effect toggle, whose effect lives in channel 6; its click follows the
     * single-channel toggles, with the firmware check and then an on or off send.
     */
    private void initButRgbEffect()
    {
        mButEffectRgb = mMainView.findViewById(R.id.but_direct_control_rgb_effect);

        mButEffectRgb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectRgb RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                mButEffectRgb.setActivated(!mButEffectRgb.isActivated());
                mSpEffectRgb.setEnabled(mButEffectRgb.isActivated());
                if (mButEffectRgb.isActivated())
                {
                    sendEffectChannelValue_EffectOn_Rgb(mSpEffectRgb.getSelectedItemPosition());
                }
                else
                {
                    sendEffectChannelValue_EffectOff_Rgb(mSpEffectRgb.getSelectedItemPosition());
                }
            }
        });

        // The activated state is taken from channel 6 each time this runs, so a report overrides
        // any local flip.
        int value = 0;
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null)
        {
            value = ChannelsHelper.getChannelValueAsInteger(controller.getChannel(6));
        }
        mButEffectRgb.setActivated(RgbEffectsHelper.isEffectsOn(value));
    }

    /**
     * Rebuilds the RGB effect spinner from channel 6 in the same way as the single-channel
     * spinners, with the flag cleared so the rebuild does not send.
     */
    private void initSpRgbEffects()
    {
        mEffectChangedByUserRgb = false;
        mSpEffectRgb = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb_effects);

        ArrayAdapter<String> discrAdapter = initSpinnerAdapterRgbEffects();
        int effectPosition = 0;
        int channelValue = 0;
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null)
        {
            channelValue = ChannelsHelper.getChannelValueAsInteger(controller.getChannel(6));
        }
        effectPosition = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_Rgb(channelValue);
        mPrevPositionOfEffectRgb = effectPosition;
        initSpinner(mSpEffectRgb, discrAdapter, effectPosition);

        // Enabled only while the RGB effect toggle is on, so initButRgbEffect must run before
        // this.
        mSpEffectRgb.setEnabled(mButEffectRgb.isActivated());
        mSpEffectRgb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mPrevPositionOfEffectRgb)
                {
                    if (mPrevPositionOfEffectRgb >= 0 && mEffectChangedByUserRgb)
                    {
                        sendEffectChannelValue_EffectOn_Rgb(position);
                    }
                    mPrevPositionOfEffectRgb = position;
                }
                mEffectChangedByUserRgb = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Installs the adapter and selects a start item; a position outside 0..count-1 becomes 0, so
     * an empty adapter or a negative index never reaches setSelection.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int defItemPosition)
    {
        spinner.setAdapter(adapter);
        if (defItemPosition < 0 || defItemPosition >= adapter.getCount())
        {
            defItemPosition = 0;
        }
        spinner.setSelection(defItemPosition);
    }

    private ArrayAdapter<String> initSpinnerAdapterSingleChannelEffects()
    {
        return initSpinnerAdapter(RgbEffectsHelper.getTitlesOfEffectsWithoutAbsent_SingleChannel());
    }

    private ArrayAdapter<String> initSpinnerAdapterRgbEffects()
    {
        return initSpinnerAdapter(RgbEffectsHelper.getTitlesOfEffectsWithoutAbsent_Rgb());
    }

    /**
     * All effect spinners share this adapter shape and its item layouts, built on the application
     * context rather than the view's own context.
     */
    private ArrayAdapter<String> initSpinnerAdapter(ArrayList<String> discrArray)
    {
        ArrayAdapter<String> discrAdapter = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, discrArray);
        discrAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return discrAdapter;
    }

    /**
     * Raises mNeedSendChannelsRgb when a touch gesture ends; returning false leaves the event to
     * the touched view's own handling.
     */
    View.OnTouchListener colorPickerOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                mNeedSendChannelsRgb = true;
            }
            return false;
        }
    };

    @Override
    public void addChannelsGroups(Collection<String> groupsIdsToAdd) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsIdsToRemove) {

    }

    /**
     * Applies a channel report for this controller; it ignores reports while the controller is
     * inactive and reports with no channels for it, and otherwise marks the panel enabled and
     * updates the current mode's widgets.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap) {
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
        {
            return;
        }

        ArrayList<Channel> channelsList = channelsMap.get(mControllerIdentifier);
        if ((channelsList == null) || (channelsList.size() == 0))
        {
            return;
        }

        // If the panel was disabled, this enables it, and in three-channel mode enabling calls
        // back into this method; the inner call finds the state already true and returns early
        // from onControllerStateChanged, so the recursion stops after one level.
        onControllerStateChanged(true);
        mCurStateEnable = true;

        switch (mControllerMode)
        {
            case 0:
                setChannelsStateModeThreeChannels(channelsList);
                break;
            case 1:
                setChannelsStateModeRgb(channelsList);
                break;
        }
    }

    /**
     * Each channel in the report goes through setChannelValue, then all effect toggles and
     * spinners are rebuilt from the controller's stored channels 3 to 5.
     */
    private void setChannelsStateModeThreeChannels(ArrayList<Channel> channelsList)
    {
        for (Channel ch : channelsList)
        {
            setChannelStateModeThreeChannels(ch);
        }

        initButEffectCh1();
        initButEffectCh2();
        initButEffectCh3();
        initSpEffectCh1();
        initSpEffectCh2();
        initSpEffectCh3();
    }

    private void setChannelStateModeThreeChannels(Channel newChannel)
    {
        // The raw value is reduced to the displayed percentage by the controllers helper; a result
        // of -1 makes setChannelValue skip the channel.
        int value = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(ChannelsHelper.getChannelValueAsInteger(newChannel));
        int channelNumber = newChannel.getNumber();

        setChannelValue(value, channelNumber);
    }

    /**
     * Shows one channel's percentage on its bar, text and buttons; channel numbers other than 0 to
     * 2, such as the effect channels, find no widgets and change nothing.
     */
    private void setChannelValue(int intValue, int channelNumber)
    {
        if (intValue == -1)
        {
            return;
        }

        SeekBar sb = getSeekBarByChannelNumber(channelNumber);
        if (sb != null)
        {
            sb.setProgress(intValue);
        }

        TextView tv = getTvOfValueByChannelNumber(channelNumber);
        if (tv != null)
        {
            String text = intValue + "%";
            tv.setText(text);
        }

        View but = getButOffByChannelNumber(channelNumber);
        if (but != null)
        {
            // Off is lit only at exactly 0 and on only at exactly 100; both are enabled here again
            // because a report means the controller is active.
            but.setActivated(intValue == 0);
            but.setEnabled(true);
        }
        but = getButOnByChannelNumber(channelNumber);
        if (but != null)
        {
            but.setEnabled(true);
            but.setActivated(intValue == 100);
        }
    }

    /**
     * The three lookups below map channel 0 to red, 1 to green and 2 to blue and return null
     * otherwise, which is how setChannelValue ignores other channels.
     */
    private SeekBar getSeekBarByChannelNumber(int channelNumber)
    {
        switch (channelNumber)
        {
            case 0:
                return mSbRed;
            case 1:
                return mSbGreen;
            case 2:
                return mSbBlue;
            default:
                return null;
        }
    }

    private TextView getTvOfValueByChannelNumber(int channelNumber)
    {
        switch (channelNumber)
        {
            case 0:
                return mTvValueRed;
            case 1:
                return mTvValueGreen;
            case 2:
                return mTvValueBlue;
            default:
                return null;
        }
    }

    private View getButOffByChannelNumber(int channelNumber)
    {
        switch (channelNumber)
        {
            case 0:
                return mButOffCh1;
            case 1:
                return mButOffCh2;
            case 2:
                return mButOffCh3;
            default:
                return null;
        }
    }

    private View getButOnByChannelNumber(int channelNumber)
    {
        switch (channelNumber)
        {
            case 0:
                return mButOnCh1;
            case 1:
                return mButOnCh2;
            case 2:
                return mButOnCh3;
            default:
                return null;
        }
    }

    /**
     * Stores the raw values of channels 0 to 2 from a list; a failed read keeps the earlier
     * colours and is logged.
     */
    private void setChannelsValuesAsPrevColors(ArrayList<Channel> channelsList)
    {
        try {
            mPrevRed = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channelsList, 0));
            mPrevGreen = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channelsList, 1));
            mPrevBlue = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channelsList, 2));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelsValuesAsPrevColors() Exception = " + e);
        }
    }

    /**
     * Applies an RGB-mode report: the light buttons show off at brightness 0 and on at 100, the
     * wheel and bar take the reported colour and brightness, and the effect widgets are rebuilt
     * from channel 6.
     */
    private void setChannelsStateModeRgb(ArrayList<Channel> channels)
    {
        int colorDraw = getRgbColorByChannelsValues(channels);
        int brightness = getBrightnessByChannelsValues(channels);

        if (mButOffLight != null)
        {
            mButOffLight.setActivated(brightness == 0);
            mButOffLight.setEnabled(true);
        }
        else
        {
            mButOffLight.setEnabled(false);
        }
        if (mButOnLight != null)
        {
            mButOnLight.setEnabled(true);
            mButOnLight.setActivated(brightness == 100);
        }
        else
        {
            mButOnLight.setEnabled(false);
        }

        mGvTop.setColor(colorDraw, 100);
        // setProgress here does not send anything, because the bar's listener acts only on changes
        // made by the user.
        mSbLight.setProgress(brightness);

        initButRgbEffect();
        initSpRgbEffects();
    }

    /**
     * Changes the panel between enabled and disabled only when the state really changes; repeated
     * calls with the same value return at once.
     */
    @Override
    public void onControllerStateChanged(boolean isEnable) {
        if ((mCurStateEnable != null) && (mCurStateEnable == isEnable))
        {
            return;
        }

        mCurStateEnable = isEnable;

        switch (mControllerMode)
        {
            case 0:
                setCurStateOfControllerInModeThreeChannels();
                break;
            case 1:
                setCurStateOfControllerInModeRgb();
                break;
        }
    }

    private void setCurStateOfControllerInModeThreeChannels()
    {
        if (mCurStateEnable)
        {
            setAllElementsOfModeThreeChannelsAsEnable();
        }
        else
        {
            setAllElementsOfModeThreeChannelsAsDisable();
        }
    }

    /**
     * Restores each channel's coloured gradient, rebuilds its effect toggle and spinner, and then
     * replays the controller's stored channels so the bars and texts show live values.
     */
    private void setAllElementsOfModeThreeChannelsAsEnable()
    {
        mSbRed.setEnabled(true);
        ViewHelper.setBackground(mSbRed, getGradientViewForChannel(0));
        mButEffectCh1.setEnabled(true);
        initButEffectCh1();
        initSpEffectCh1();
        mButOffCh1.setEnabled(true);
        mButOnCh1.setEnabled(true);
        mTvValueRed.setVisibility(View.VISIBLE);

        mSbGreen.setEnabled(true);
        ViewHelper.setBackground(mSbGreen, getGradientViewForChannel(1));
        mButEffectCh2.setEnabled(true);
        initButEffectCh2();
        initSpEffectCh2();
        mButOffCh2.setEnabled(true);
        mButOnCh2.setEnabled(true);
        mTvValueGreen.setVisibility(View.VISIBLE);

        mSbBlue.setEnabled(true);
        ViewHelper.setBackground(mSbBlue, getGradientViewForChannel(2));
        mButEffectCh3.setEnabled(true);
        initButEffectCh3();
        initSpEffectCh3();
        mButOffCh3.setEnabled(true);
        mButOnCh3.setEnabled(true);
        mTvValueBlue.setVisibility(View.VISIBLE);

        // With no controller the widgets stay enabled but keep the values they already had.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
        channelsMap.put(controller.getIdentifier(), controller.getChannels());
        onChannelStateChanged(channelsMap);
    }

    /**
     * One disabled gradient is shared by all three bars; the percentage texts become INVISIBLE so
     * the rows keep their layout.
     */
    private void setAllElementsOfModeThreeChannelsAsDisable()
    {
        GradientDrawable gradienDrawableViewDisable = ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(
                ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable));

        mSbRed.setEnabled(false);
        ViewHelper.setBackground(mSbRed, gradienDrawableViewDisable);
        mButEffectCh1.setEnabled(false);
        mSpEffectCh1.setEnabled(false);
        mButOffCh1.setEnabled(false);
        mButOnCh1.setEnabled(false);
        mTvValueRed.setVisibility(View.INVISIBLE);

        mSbGreen.setEnabled(false);
        ViewHelper.setBackground(mSbGreen, gradienDrawableViewDisable);
        mButEffectCh2.setEnabled(false);
        mSpEffectCh2.setEnabled(false);
        mButOffCh2.setEnabled(false);
        mButOnCh2.setEnabled(false);
        mTvValueGreen.setVisibility(View.INVISIBLE);

        mSbBlue.setEnabled(false);
        ViewHelper.setBackground(mSbBlue, gradienDrawableViewDisable);
        mButEffectCh3.setEnabled(false);
        mSpEffectCh3.setEnabled(false);
        mButOffCh3.setEnabled(false);
        mButOnCh3.setEnabled(false);
        mTvValueBlue.setVisibility(View.INVISIBLE);
    }

    private void setCurStateOfControllerInModeRgb()
    {
        if (mCurStateEnable)
        {
            setAllElementsOfModeRgbAsEnable();
        }
        else
        {
            setAllElementsOfModeRgbAsDisable();
        }
    }

    /**
     * Puts back the white brightness gradient and rebuilds the RGB effect toggle and spinner;
     * unlike the three-channel path it does not replay the channels.
     */
    private void setAllElementsOfModeRgbAsEnable()
    {
        mGvTop.setEnabled(true);
        mSbLight.setEnabled(true);
        ViewHelper.setBackground(mSbLight, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(Color.WHITE));
        mButOffLight.setEnabled(true);
        mButOnLight.setEnabled(true);

        mButEffectRgb.setEnabled(true);
        initButRgbEffect();
        initSpRgbEffects();
    }

    /**
     * The brightness bar keeps its gradient when disabled, unlike the three-channel bars.
     */
    private void setAllElementsOfModeRgbAsDisable()
    {
        mGvTop.setEnabled(false);
        mSbLight.setEnabled(false);
        mButOffLight.setEnabled(false);
        mButOnLight.setEnabled(false);

        mButEffectRgb.setEnabled(false);
        mSpEffectRgb.setEnabled(false);
    }

    /**
     * The on and off wrappers differ only in the flag handed to
     * sendEffectChannelValue_SingleChannel.
     */
    private void sendEffectChannelValue_EffectOn_SingleChannel(int effectPos, int chNumb)
    {
        sendEffectChannelValue_SingleChannel(effectPos, true, chNumb);
    }

    private void sendEffectChannelValue_EffectOff_SingleChannel(int effectPos, int chNumb)
    {
        sendEffectChannelValue_SingleChannel(effectPos, false, chNumb);
    }

    /**
     * Encodes the effect at a spinner position as on or off and sends it synchronously to one
     * effect channel; the firmware is checked again here because the spinner listeners call this
     * without going through a toggle.
     */
    private void sendEffectChannelValue_SingleChannel(int effectPos, boolean effectOn, int chNumb)
    {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendEffectChannelValue_SingleChannel() RETURN, firmware without RGB effects = "
                    + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
            notifyFirmwareWithoutRgbEffects();
            return;
        }

        // The third argument is always false from this class.
        int channelValue = RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_SingleChannel(effectPos, effectOn, false);
        if (outListener != null) {
            outListener.onChannelValueChanged(mControllerIdentifier, chNumb, channelValue);
        }
    }

    private void sendEffectChannelValue_EffectOn_Rgb(int effectPos)
    {
        sendEffectChannelValue_Rgb(effectPos, true);
    }

    private void sendEffectChannelValue_EffectOff_Rgb(int effectPos)
    {
        sendEffectChannelValue_Rgb(effectPos, false);
    }

    /**
     * Encodes the RGB effect and sends it as a one-entry map for channel 6 through the
     * multi-channel call, on the calling thread and outside the sequence lock.
     */
    private void sendEffectChannelValue_Rgb(int effectPos, boolean effectOn)
    {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendEffectChannelValue_Rgb() RETURN, firmware without RGB effects = "
                    + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
            notifyFirmwareWithoutRgbEffects();
            return;
        }

        int channelValue = RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(effectPos, effectOn, false);
        Map<Integer, Integer> channelsValuesByNumbers = new LinkedHashMap<>();
        channelsValuesByNumbers.put(6, channelValue);

        if (outListener != null) {
            outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValuesByNumbers);
        }
    }

    /**
     * Sends one channel value on the calling thread; used by the bars and the on and off buttons
     * of three-channel mode.
     */
    private void onUserTryChangeChannelValue(final int channelNumber, final int newValue)
    {
        outListener.onChannelValueChanged(mControllerIdentifier, channelNumber, newValue);
    }

    /**
     * Used only by changeValues in RGB mode; the map is built fresh for each call, so threads
     * never share one.
     */
    private void onUserTryChangeChannelsValues(final Map<Integer, Integer> channelsValuesByNumbers)
    {
        // A new daemon thread is started for every call. A fast drag can start several at once;
        // a send whose thread runs after that of a newer one is dropped.
        final long seq = ++mChannelsSendSeq;
        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mChannelsSendLock) {
                    if (seq < mLastSentChannelsSeq) return;
                    mLastSentChannelsSeq = seq;
                    // The listener is called while the lock is held, so a slow listener delays
                    // every other waiting colour send.
                    outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValuesByNumbers);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMap) {
    }

    /**
     * Shows the error toast for firmware without RGB effects; reached from every effect toggle and
     * effect send when the firmware check fails.
     */
    private void notifyFirmwareWithoutRgbEffects()
    {
        String msg = AppCore.getContext().getString(R.string.rgb_effect_need_update_firmware);

        ToastUtils.showErrToast(AppCore.getContext(), msg, Toast.LENGTH_LONG);
    }
}
