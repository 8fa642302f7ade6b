/*
 * Builds the direct-control panel for a five-output dimmer and turns the user's taps and drags
 * into channel writes sent through outListener. initObjects reads the controller's mode byte once,
 * and initViews uses it to pick a layout: mode 0 shows three separate output bars, mode 1 shows a
 * colour picker with a brightness bar, and outputs four and five are wired in both. Channel lists
 * from the controller come in through onChannelStateChanged and are written back into bars,
 * percent labels, on/off buttons and effect spinners. onControllerStateChanged greys the widgets
 * out or enables them, and on enabling it replays the controller's current channels through that
 * same path. Colour-mode writes run on daemon threads ordered by a sequence number, while
 * single-channel and effect writes go out on the calling thread.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.H801Dimmer5Helper;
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
 * Channel numbers used below: 0..4 are the five outputs, 5..9 hold the effect values of outputs
 * 1..5, and 10 holds the effect value of the colour mode.
 */
public class RgbDimmer5ControllingView extends ControllingView
{
    private static final String TAG = "1m_cH801Dimmer5ControllingView";
    private static final String TAG_LOG = "cH801Dimmer5ControllingView ";

    /**
     * Root of the inflated layout; most widgets below are looked up inside it, so initViews must
     * set it before any other init method runs.
     */
    private View mMainView;

    /**
     * Null until onControllerStateChanged first runs, so that first call always applies a state;
     * after that it lets a repeated call with the same state return at once.
     */
    private Boolean mCurStateEnable = null;

    /**
     * Bars for output indexes 0..4; the first three are looked up only by initViewsInModeDimmers,
     * so in mode 1 they stay null.
     */
    private SeekBar mSbRed;
    private SeekBar mSbGreen;
    private SeekBar mSbBlue;
    private SeekBar mSbOut4;
    private SeekBar mSbOut5;

    /**
     * Percent labels for outputs 0..4, filled by setChannelValue as the value followed by a
     * percent sign.
     */
    private TextView mTvValueRed;
    private TextView mTvValueGreen;
    private TextView mTvValueBlue;
    private TextView mTvValueOut4;
    private TextView mTvValueOut5;

    /**
     * The two light buttons exist only in mode 1; the per-output off, on and effect buttons of
     * outputs 1..3 exist only in mode 0.
     */
    private View mButOffLight;
    private View mButOnLight;
    private View mButOffCh1;
    private View mButOnCh1;
    private View mButOffCh2;
    private View mButOnCh2;
    private View mButOffCh3;
    private View mButOnCh3;
    private View mButOffCh4;
    private View mButOnCh4;
    private View mButOffCh5;
    private View mButOnCh5;
    private View mButEffectRgb;
    private View mButEffectCh1;
    private View mButEffectCh2;
    private View mButEffectCh3;
    private View mButEffectCh4;
    private View mButEffectCh5;

    /**
     * Each effect spinner is paired with the position its listener last handled; a selection
     * callback with that same position sends nothing.
     */
    private Spinner mSpEffectRgb;
    private int mPrevPositionOfEffectRgb;
    private Spinner mSpEffectCh1;
    private int mPrevPositionOfEffectCh1;
    private Spinner mSpEffectCh2;
    private int mPrevPositionOfEffectCh2;
    private Spinner mSpEffectCh3;
    private int mPrevPositionOfEffectCh3;
    private Spinner mSpEffectCh4;
    private int mPrevPositionOfEffectCh4;
    private Spinner mSpEffectCh5;
    private int mPrevPositionOfEffectCh5;

    /**
     * Colour picker and brightness bar of mode 1; both stay null in mode 0.
     */
    private HSBView mGvTop;
    private SeekBar mSbLight;

    /**
     * Progress of each bar when a drag begins, put back when the drag ends so the bar keeps
     * showing the controller's value until a channel update moves it.
     */
    private int mRedPrevValue;
    private int mGreenPrevValue;
    private int mBluePrevValue;
    private int mOut4PrevValue;
    private int mOut5PrevValue;
    private int mLightPrevValue;
    /**
     * mPrevRed, mPrevGreen and mPrevBlue are filled by setChannelsValuesAsPrevColors from channels
     * 0..2.
     */
    private int mPrevRed;
    private int mNewRed;
    private int mPrevGreen;
    private int mNewGreen;
    private int mPrevBlue;
    private int mNewBlue;

    /**
     * Set to true by colorPickerOnTouchListener when a touch lifts.
     */
    private boolean mNeedSendChannelsRgb = false;

    /**
     * Order of colour-mode sends. The counter grows on the UI thread; the last delivered number is
     * read and written only while holding the lock.
     */
    private final Object mChannelsSendLock = new Object();
    private long mChannelsSendSeq = 0;
    /**
     * Starts below the first sequence number, which is 1, so the first colour send passes the
     * check in onUserTryChangeChannelsValues.
     */
    private long mLastSentChannelsSeq = -1;

    /**
     * Each flag is cleared by its initSpEffect method before the stored effect is selected, so the
     * selection callback this causes is not sent back to the controller; the first callback sets
     * the flag true again.
     */
    private boolean mEffectChangedByUserCh1 = true;
    private boolean mEffectChangedByUserCh2 = true;
    private boolean mEffectChangedByUserCh3 = true;
    private boolean mEffectChangedByUserCh4 = true;
    private boolean mEffectChangedByUserCh5 = true;
    private boolean mEffectChangedByUserRgb = true;

    /**
     * 0 picks the three-bar layout and 1 the colour layout; initObjects leaves it at 0 when the
     * controller or its mode parameter is missing.
     */
    private byte mControllerMode;

    /**
     * Builds the panel and brings it into line with the controller at once: mode first, then
     * widgets, then enabled state, then current values.
     */
    public RgbDimmer5ControllingView(Context context,
                                     MainActivity mainActivity,
                                     LayoutInflater inflater,
                                     ViewGroup rootViewGroup,
                                     Controller controller,
                                     IDirectControlListener outListener)
    {
        super(context, mainActivity, inflater, rootViewGroup, controller, outListener, false);

        // initObjects must run first, because initViews and every later mode switch branch on the
        // mode byte it stores.
        initObjects();
        initViews();
        // With mCurStateEnable still null, this call always runs: it greys the widgets out, or
        // enables them and replays the controller's channels.
        boolean containControllerInActive =
                ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(containControllerInActive);
        // Feeds the channels the controller already holds through the normal update path, so the
        // widgets start at the current values instead of at zero.
        if (containControllerInActive)
        {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap =
                    new HashMap<ControllerIdentifier, ArrayList<Channel>>();
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsMap);
        }
    }


    /**
     * Reads the mode parameter once; onParamsChanged is empty, so a later change of mode on the
     * controller does not reach this view.
     */
    private void initObjects()
    {
        Controller controller = getControllerWithActualData();
        ControllersParameter modeParam;
        if (controller == null)
        {
            modeParam = null;
        }
        else
        {
            // The mode parameter is found by its number among the controller's parameters; a null
            // result falls back to mode 0 below.
            modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        }
        mControllerMode =
                modeParam != null ? ControllersParametersHelper.getModeByte(modeParam.getValue()) : 0;

    }

    private void initViews()
    {
        // Inflated with attachToRoot false and then added to this view, so its layout parameters
        // come from parentViewGroup while the tree belongs to this view.
        mMainView = inflater.inflate(R.layout.controlling_view_h801_dimmer5, parentViewGroup, false);
        addView(mMainView);

        // A mode byte other than 0 or 1 runs neither branch, leaving only outputs four and five
        // wired.
        switch (mControllerMode)
        {
            case 0:
                initViewsInModeDimmers();
                break;

            case 1:
                initViewsInModeRgb();
                break;
        }

        // Outputs four and five exist in both layouts, so they are wired after the mode branch.
        initViewChannel4();
        initViewChannel5();
    }

    private void initViewsInModeDimmers()
    {
        // Shows the three-bar block and hides the picker block. In the calls below, each
        // initButEffect comes before its initSpEffect, because the spinner copies the activated
        // state its effect button gets.
        findViewById(R.id.ll_rgb5_three_channels_container).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_rgb5_container).setVisibility(View.GONE);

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
        initTvValueRed();
        initTvValueGreen();
        initTvValueBlue();
    }

    /**
     * Wires output four: container and title, then bar, effect button before spinner, off and on
     * buttons, and percent label.
     */
    private void initViewChannel4()
    {
        initChannel4Container();
        initChannel4Name();
        initSeekBarOut4();
        initButEffectCh4();
        initSpEffectCh4();
        initButOffCh4();
        initButOnCh4();
        initTvValueOut4();
    }

    /**
     * A hidden output keeps its space in the layout (INVISIBLE); when no controller is found, the
     * container is hidden as well.
     */
    private void initChannel4Container()
    {
        Controller controller = getControllerWithActualData();
        boolean containChannel4 = controller != null ?
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 3) : false;
        mMainView.findViewById(R.id.direct_control_rgb5_ch4_container)
                .setVisibility(containChannel4 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The title is removed outright (GONE) when output four is hidden; otherwise it shows the name
     * of channel 3, and the layout's own text stays if that channel is absent.
     */
    private void initChannel4Name()
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        if (!H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 3))
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch4_title).
                    setVisibility(View.GONE);
        }
        else
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch4_title).
                    setVisibility(View.VISIBLE);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            if (channel != null)
            {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch4_title)).
                        setText(channel.getName());
            }
        }
    }

    /**
     * Wires output five in the same order as output four, with index 4.
     */
    private void initViewChannel5()
    {
        initChannel5Container();
        initChannel5Name();
        initSeekBarOut5();
        initButEffectCh5();
        initSpEffectCh5();
        initButOffCh5();
        initButOnCh5();
        initTvValueOut5();
    }

    /**
     * Same rule as for output four's container, tested with index 4.
     */
    private void initChannel5Container()
    {
        Controller controller = getControllerWithActualData();
        boolean containChannel5 = controller != null ?
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 4) : false;
        mMainView.findViewById(R.id.direct_control_rgb5_ch5_container)
                .setVisibility(containChannel5 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same rule as for output four's title, taking the name of channel 4.
     */
    private void initChannel5Name()
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        if (!H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 4))
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch5_title).
                    setVisibility(View.GONE);
        }
        else
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch5_title).
                    setVisibility(View.VISIBLE);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (channel != null)
            {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch5_title)).
                        setText(channel.getName());
            }
        }
    }

    /**
     * Mode 0 only. It sets the visibility of all five containers; the last two are set again, with
     * the same test, by initChannel4Container and initChannel5Container.
     */
    private void initChannelsContainers()
    {
        Controller controller = getControllerWithActualData();

        boolean containChannel1 = controller != null ?
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 0) : false;
        mMainView.findViewById(R.id.direct_control_rgb5_ch1_container)
                .setVisibility(containChannel1 ? View.VISIBLE : View.INVISIBLE);
        boolean containChannel2 = controller != null ?
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 1) : false;
        mMainView.findViewById(R.id.direct_control_rgb5_ch2_container)
                .setVisibility(containChannel2 ? View.VISIBLE : View.INVISIBLE);
        boolean containChannel3 = controller != null ?
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 2) : false;
        mMainView.findViewById(R.id.direct_control_rgb5_ch3_container)
                .setVisibility(containChannel3 ? View.VISIBLE : View.INVISIBLE);
        boolean containChannel4 = controller != null ?
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 3) : false;
        mMainView.findViewById(R.id.direct_control_rgb5_ch4_container)
                .setVisibility(containChannel4 ? View.VISIBLE : View.INVISIBLE);
        boolean containChannel5 = controller != null ?
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 4) : false;
        mMainView.findViewById(R.id.direct_control_rgb5_ch5_container)
                .setVisibility(containChannel5 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Mode 0 titles for outputs 1..3; if the controller is not known, it returns at once and the
     * layout's default titles and visibility stay.
     */
    private void initChannelsNames()
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        if (!H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 0))
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch1_title).
                    setVisibility(View.GONE);
        }
        else
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch1_title).
                    setVisibility(View.VISIBLE);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            if (channel != null)
            {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch1_title)).
                        setText(channel.getName());
            }
        }

        if (!H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 1))
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch2_title).
                    setVisibility(View.GONE);
        }
        else
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch2_title).
                    setVisibility(View.VISIBLE);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            if (channel != null)
            {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch2_title)).
                        setText(channel.getName());
            }
        }

        if (!H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 2))
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch3_title).
                    setVisibility(View.GONE);
        }
        else
        {
            mMainView.findViewById(R.id.direct_control_rgb5_ch3_title).
                    setVisibility(View.VISIBLE);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (channel != null)
            {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch3_title)).
                        setText(channel.getName());
            }
        }
    }

    /**
     * Output index 0; the index passed to initSeekBar is also the channel number written when a
     * drag ends.
     */
    private void initSeekBarRed()
    {
        mSbRed = (SeekBar) mMainView.findViewById(R.id.sb_rgb5_three_ch_red);
        initSeekBar(mSbRed, 0);
    }

    private void initSeekBarGreen()
    {
        mSbGreen = (SeekBar) mMainView.findViewById(R.id.sb_rgb5_three_ch_green);
        initSeekBar(mSbGreen, 1);
    }

    private void initSeekBarBlue()
    {
        mSbBlue = (SeekBar) mMainView.findViewById(R.id.sb_rgb5_three_ch_blue);
        initSeekBar(mSbBlue, 2);
    }

    private void initSeekBarOut4()
    {
        mSbOut4 = (SeekBar) mMainView.findViewById(R.id.sb_rgb5_three_ch_out4);
        initSeekBar(mSbOut4, 3);
    }

    private void initSeekBarOut5()
    {
        mSbOut5 = (SeekBar) mMainView.findViewById(R.id.sb_rgb5_three_ch_out5);
        initSeekBar(mSbOut5, 4);
    }

    /**
     * Prepares a 0..100 bar for one output, or for the brightness when chNumber is 255. Values are
     * sent only when a drag ends, and the bar then reverts, so it moves only when the controller
     * reports back through setChannelValue.
     */
    private void initSeekBar(final SeekBar seekBar, final int chNumber)
    {
        // chNumber == 255 is the brightness bar of the RGB mode, it is always shown
        if (chNumber != 255)
        {
            Controller controller = getControllerWithActualData();
            boolean containChannel = controller != null ?
                    H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), chNumber) : false;

            // A hidden output's bar gets no background, range or listener.
            if (!containChannel)
            {
                seekBar.setVisibility(View.GONE);

                return;
            }
        }

        seekBar.setVisibility(View.VISIBLE);
        // The background is a black-to-colour gradient: for outputs, the end colour comes from the
        // controller's colour parameter; for brightness, it is white.
        ViewHelper.setBackground(seekBar, (chNumber != 255) ? getGradientViewForChannel(chNumber) :
                ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(Color.WHITE));
        // The range 0..100 matches the percentages setChannelValue writes and the 0 and 100 sent
        // by the off and on buttons.
        seekBar.setMax(100);
        seekBar.setProgress(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Nothing is sent while the thumb moves; the write happens in onStopTrackingTouch.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // One listener class serves every bar, so the bar is told apart by reference to
                // store its own start value.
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
                else if (seekBar == mSbOut4)
                {
                    mOut4PrevValue = seekBar.getProgress();
                }
                else if (seekBar == mSbOut5)
                {
                    mOut5PrevValue = seekBar.getProgress();
                }
                else if (seekBar == mSbLight)
                {
                    mLightPrevValue = seekBar.getProgress();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Keeps the sent value within 0..100, the range set by setMax.
                if (seekBar.getProgress() > 100)
                {
                    seekBar.setProgress(100);
                }
                else if (seekBar.getProgress() < 0)
                {
                    seekBar.setProgress(0);
                }

                int pct = seekBar.getProgress();
                // For example, progress 60 with channel 2 at 0x1A gives 60 << 8 = 15360, ORed with
                // 26 = 15386, so the low byte already in channel 2 is kept and only the brightness
                // byte changes.
                if (seekBar == mSbLight)
                {
                    // brightness goes to the high byte, the low byte of channel 2 is kept
                    pct = pct << 8 | (ChannelsHelper.getChannelValueAsInteger(
                    ChannelsHelper.getChannelByNumb(getControllerWithActualData().getChannels(), 2)) & 0xFF);

                }

                // The brightness bar (255) writes to channel 2, which carries the brightness in
                // its high byte; output bars write to their own index.
                onUserTryChangeChannelValue((chNumber != 255) ? chNumber : 2, pct);

                // Reverts the bar to its value from the start of the drag; setChannelValue moves
                // it once the controller reports the new value.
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
                else if (seekBar == mSbOut4)
                {
                    seekBar.setProgress(mOut4PrevValue);
                }
                else if (seekBar == mSbOut5)
                {
                    seekBar.setProgress(mOut5PrevValue);
                }
                else if (seekBar == mSbLight)
                {
                    seekBar.setProgress(mLightPrevValue);
                }
            }
        });
    }

    /**
     * Percent label of output index 0; it is hidden with INVISIBLE while the controller is
     * disabled.
     */
    private void initTvValueRed()
    {
        mTvValueRed = (TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch1_value_percentage);
    }

    private void initTvValueGreen()
    {
        mTvValueGreen = (TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch2_value_percentage);
    }

    private void initTvValueBlue()
    {
        mTvValueBlue = (TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch3_value_percentage);
    }

    private void initTvValueOut4()
    {
        mTvValueOut4 = (TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch4_value_percentage);
    }

    private void initTvValueOut5()
    {
        mTvValueOut5 = (TextView) mMainView.findViewById(R.id.direct_control_rgb5_ch5_value_percentage);
    }

    /**
     * Mode 1 off button: it sets brightness 0 with the current picker colour. A setProgress call
     * from code reports fromUser false, so the bar's listener sends nothing and changeValues is
     * called directly.
     */
    private void initButOffLight()
    {
        mButOffLight = mMainView.findViewById(R.id.color_picker_but_off);
        Controller controller = getControllerWithActualData();
        mButOffLight.setVisibility((controller != null) ? View.VISIBLE : View.GONE);

        mButOffLight.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Must come before changeValues, which reads the brightness from this bar.
                        mSbLight.setProgress(0);
                        changeValues();
                    }
                }
        );
    }

    /**
     * Mode 1 on button: it sets brightness to 100 and sends the colour; the button is hidden when
     * the controller is not known.
     */
    private void initButOnLight()
    {
        mButOnLight = mMainView.findViewById(R.id.color_picker_but_on);
        Controller controller = getControllerWithActualData();
        mButOnLight.setVisibility((controller != null) ? View.VISIBLE : View.GONE);

        mButOnLight.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mSbLight.setProgress(100);
                        // When the picker holds 0, a fixed non-zero colour is put in first, so the
                        // write does not carry colour 0 together with full brightness.
                        if (mGvTop.getColor() == 0)
                        {
                            mGvTop.setColor(6579300);
                        }
                        changeValues();
                    }
                }
        );
    }

    /**
     * The off and on buttons of each output send 0 or 100 straight to its channel; their
     * highlighted look is set later by setChannelValue, not here.
     */
    private void initButOffChRed()
    {
        mButOffCh1 = mMainView.findViewById(R.id.rgb5_three_ch_out1_but_off);
        Controller controller = getControllerWithActualData();
        mButOffCh1.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 0) ? View.VISIBLE
                : View.GONE);
        mButOffCh1.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(0, 0);
                    }
                }
        );
    }

    private void initButOnChRed()
    {
        mButOnCh1 = mMainView.findViewById(R.id.rgb5_three_ch_out1_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh1.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 0) ? View.VISIBLE
                : View.GONE);
        mButOnCh1.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(0, 100);
                    }
                }
        );
    }

    /**
     * Same as output index 0, for index 1.
     */
    private void initButOffChGreen()
    {
        mButOffCh2 = mMainView.findViewById(R.id.rgb5_three_ch_out2_but_off);
        Controller controller = getControllerWithActualData();
        mButOffCh2.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 1) ? View.VISIBLE
                : View.GONE);

        mButOffCh2.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(1, 0);
                    }
                }
        );
    }

    private void initButOnChGreen()
    {
        mButOnCh2 = mMainView.findViewById(R.id.rgb5_three_ch_out2_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh2.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 1) ? View.VISIBLE
                : View.GONE);

        mButOnCh2.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(1, 100);
                    }
                }
        );
    }

    /**
     * Same as output index 0, for index 2.
     */
    private void initButOffChBlue()
    {
        mButOffCh3 = mMainView.findViewById(R.id.rgb5_three_ch_out3_but_off);
        Controller controller = getControllerWithActualData();
        mButOffCh3.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE
                : View.GONE);

        mButOffCh3.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(2, 0);
                    }
                }
        );
    }

    private void initButOnChBlue()
    {
        mButOnCh3 = mMainView.findViewById(R.id.rgb5_three_ch_out3_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh3.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE
                : View.GONE);

        mButOnCh3.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(2, 100);
                    }
                }
        );
    }

    /**
     * Output four's off button; it exists in both modes.
     */
    private void initButOffCh4()
    {
        mButOffCh4 = mMainView.findViewById(R.id.rgb5_three_ch_out4_but_off);
        Controller controller = getControllerWithActualData();
        mButOffCh4.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE
                : View.GONE);

        mButOffCh4.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(3, 0);
                    }
                }
        );
    }

    private void initButOnCh4()
    {
        mButOnCh4 = mMainView.findViewById(R.id.rgb5_three_ch_out4_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh4.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE
                : View.GONE);

        mButOnCh4.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(3, 100);
                    }
                }
        );

    }

    /**
     * Output five's off button; it exists in both modes.
     */
    private void initButOffCh5()
    {
        mButOffCh5 = mMainView.findViewById(R.id.rgb5_three_ch_out5_but_off);
        Controller controller = getControllerWithActualData();
        mButOffCh5.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 4) ? View.VISIBLE
                : View.GONE);

        mButOffCh5.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(4, 0);
                    }
                }
        );
    }

    private void initButOnCh5()
    {
        mButOnCh5 = mMainView.findViewById(R.id.rgb5_three_ch_out5_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh5.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 4) ? View.VISIBLE
                : View.GONE);

        mButOnCh5.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUserTryChangeChannelValue(4, 100);
                    }
                }
        );
    }

    /**
     * Builds the gradient from black to the output's configured colour. Any index outside 0..4
     * gets key Integer.MIN_VALUE, and whenever the controller or the parameter is missing, the end
     * colour is white.
     */
    private GradientDrawable getGradientViewForChannel(int chNumb)
    {
        int colorKey;

        // parameters -11..-15 hold the colors of channels 1..5
        switch (chNumb)
        {
            case 0:
                colorKey = -11;
                break;

            case 1:
                colorKey = -12;
                break;

            case 2:
                colorKey = -13;
                break;

            case 3:
                colorKey = -14;
                break;

            case 4:
                colorKey = -15;
                break;

            default:
                colorKey = Integer.MIN_VALUE;
        }

        ControllersParameter colorParam;
        int color;
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        // The assignment inside the test both finds the parameter and stores it, so the lookup
        // runs only once and only for a known controller.
        if ((controller != null) && ((colorParam = ControllersParametersHelper.getParamByNumber(
                colorKey, controller.getParameters())) != null))
        {
            color = colorParam.getValue();
        }
        else
        {
            color = Color.WHITE;
        }

        return ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(color);
    }

    /**
     * Sends one channel on the calling thread; its callers are the click and drag handlers.
     */
    private void onUserTryChangeChannelValue(int channel, int value)
    {
        outListener.onChannelValueChanged(mControllerIdentifier, channel, value);
    }

    /**
     * Calls the listener on a new daemon thread, so onChannelsValuesChanged runs off the UI thread
     * and its receiver must not touch views. Each change starts its own thread; a change whose
     * thread runs after that of a newer change is not delivered.
     */
    private void onUserTryChangeChannelsValues(final Map<Integer, Integer> channelsValuesByNumbers)
    {
        // The sequence number is taken before the thread starts, so it records the order of the
        // user's changes, not the order in which threads get to run.
        final long seq = ++mChannelsSendSeq;
        DaemonThread thread = new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The check and the listener call share one lock, so two sends never reach the
                // listener at once. Example: if send 7 gets the lock first, mLastSentChannelsSeq
                // becomes 7, and send 6 then finds 6 < 7 and returns.
                synchronized (mChannelsSendLock)
                {
                    if (seq < mLastSentChannelsSeq)
                    {
                        return;
                    }
                    mLastSentChannelsSeq = seq;
                    outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValuesByNumbers);
                }
            }
        });
        thread.start();
    }

    /**
     * Effect button of output 1, whose effect value lives in channel 5. With unsupported firmware
     * a click only logs and shows the toast; otherwise the button toggles, the spinner is enabled
     * to match, and the spinner's current effect is sent as on or off.
     */
    private void initButEffectCh1()
    {
        mButEffectCh1 = mMainView.findViewById(R.id.but_direct_control_rgb5_ch1_effect);
        Controller controller = getControllerWithActualData();
        mButEffectCh1.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 0) ? View.VISIBLE
                : View.GONE);

        mButEffectCh1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onClick() mButEffectCh1 RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                // Toggled before sending, so the on/off flag that is sent matches what the button
                // now shows.
                mButEffectCh1.setActivated(!mButEffectCh1.isActivated());
                mSpEffectCh1.setEnabled(mButEffectCh1.isActivated());
                if (mButEffectCh1.isActivated())
                {
                    sendEffectChannelValue_EffectOn_SingleChannel(
                            mSpEffectCh1.getSelectedItemPosition(), 5);
                }
                else
                {
                    sendEffectChannelValue_EffectOff_SingleChannel(
                            mSpEffectCh1.getSelectedItemPosition(), 5);
                }
            }
        });

        // Read again on every call: onChannelStateChanged and the enable path re-run this method
        // to bring the button into line with channel 5, and each run also sets a fresh click
        // listener.
        Controller controllerById = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh1 = (controllerById == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controllerById.getChannel(5));
        mButEffectCh1.setActivated(RgbEffectsHelper.isEffectsOn(valueEffectCh1));
    }

    /**
     * Same as output 1, using channel 6.
     */
    private void initButEffectCh2()
    {
        mButEffectCh2 = mMainView.findViewById(R.id.but_direct_control_rgb5_ch2_effect);
        Controller controller = getControllerWithActualData();
        mButEffectCh2.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 1) ? View.VISIBLE
                : View.GONE);

        mButEffectCh2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onClick() mButEffectCh2 RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                mButEffectCh2.setActivated(!mButEffectCh2.isActivated());
                mSpEffectCh2.setEnabled(mButEffectCh2.isActivated());
                if (mButEffectCh2.isActivated())
                {
                    sendEffectChannelValue_EffectOn_SingleChannel(
                            mSpEffectCh2.getSelectedItemPosition(), 6);
                }
                else
                {
                    sendEffectChannelValue_EffectOff_SingleChannel(
                            mSpEffectCh2.getSelectedItemPosition(), 6);
                }
            }
        });

        Controller controllerById = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh2 = (controllerById == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controllerById.getChannel(6));
        mButEffectCh2.setActivated(RgbEffectsHelper.isEffectsOn(valueEffectCh2));
    }

    /**
     * Same as output 1, using channel 7.
     */
    private void initButEffectCh3()
    {
        mButEffectCh3 = mMainView.findViewById(R.id.but_direct_control_rgb5_ch3_effect);
        Controller controller = getControllerWithActualData();
        mButEffectCh3.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE
                : View.GONE);

        mButEffectCh3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onClick() mButEffectCh3 RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                mButEffectCh3.setActivated(!mButEffectCh3.isActivated());
                mSpEffectCh3.setEnabled(mButEffectCh3.isActivated());
                if (mButEffectCh3.isActivated())
                {
                    sendEffectChannelValue_EffectOn_SingleChannel(
                            mSpEffectCh3.getSelectedItemPosition(), 7);
                }
                else
                {
                    sendEffectChannelValue_EffectOff_SingleChannel(
                            mSpEffectCh3.getSelectedItemPosition(), 7);
                }
            }
        });

        Controller controllerById = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh3 = (controllerById == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controllerById.getChannel(7));
        mButEffectCh3.setActivated(RgbEffectsHelper.isEffectsOn(valueEffectCh3));
    }

    /**
     * Same as output 1, using channel 8; it runs in both modes.
     */
    private void initButEffectCh4()
    {
        mButEffectCh4 = mMainView.findViewById(R.id.but_direct_control_rgb5_ch4_effect);
        Controller controller = getControllerWithActualData();
        mButEffectCh4.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE
                : View.GONE);

        mButEffectCh4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onClick() mButEffectCh4 RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                mButEffectCh4.setActivated(!mButEffectCh4.isActivated());
                mSpEffectCh4.setEnabled(mButEffectCh4.isActivated());
                if (mButEffectCh4.isActivated())
                {
                    sendEffectChannelValue_EffectOn_SingleChannel(
                            mSpEffectCh4.getSelectedItemPosition(), 8);
                }
                else
                {
                    sendEffectChannelValue_EffectOff_SingleChannel(
                            mSpEffectCh4.getSelectedItemPosition(), 8);
                }
            }
        });

        Controller controllerById = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh4 = (controllerById == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controllerById.getChannel(8));
        mButEffectCh4.setActivated(RgbEffectsHelper.isEffectsOn(valueEffectCh4));
    }

    /**
     * Same as output 1, using channel 9; it runs in both modes.
     */
    private void initButEffectCh5()
    {
        mButEffectCh5 = mMainView.findViewById(R.id.but_direct_control_rgb5_ch5_effect);
        Controller controller = getControllerWithActualData();
        mButEffectCh5.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 4) ? View.VISIBLE
                : View.GONE);

        mButEffectCh5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onClick() mButEffectCh5 RETURN, firmware without RGB effects = "
                            + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }

                mButEffectCh5.setActivated(!mButEffectCh5.isActivated());
                mSpEffectCh5.setEnabled(mButEffectCh5.isActivated());
                if (mButEffectCh5.isActivated())
                {
                    sendEffectChannelValue_EffectOn_SingleChannel(
                            mSpEffectCh5.getSelectedItemPosition(), 9);
                }
                else
                {
                    sendEffectChannelValue_EffectOff_SingleChannel(
                            mSpEffectCh5.getSelectedItemPosition(), 9);
                }
            }
        });

        Controller controllerById = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh5 = (controllerById == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controllerById.getChannel(9));
        mButEffectCh5.setActivated(RgbEffectsHelper.isEffectsOn(valueEffectCh5));
    }

    /**
     * Fills the spinner with the single-channel effect titles and selects the effect found in
     * channel 5. The spinner's enabled state copies the effect button, so initButEffectCh1 must
     * have run before this.
     */
    private void initSpEffectCh1()
    {
        // Cleared before setSelection so the callback caused by selecting the stored effect is not
        // sent.
        mEffectChangedByUserCh1 = false;

        mSpEffectCh1 = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb5_ch1_effect);
        Controller controller = getControllerWithActualData();
        mSpEffectCh1.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 0) ? View.VISIBLE
                : View.GONE);

        ArrayAdapter<String> adapter = initSpinnerAdapterSingleChannelEffects();

        Controller controller2 = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh1 = (controller2 == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controller2.getChannel(5));
        // If this index lies outside the list, initSpinner selects 0 while
        // mPrevPositionOfEffectCh1 keeps the raw index; the first callback then sees a different
        // position but sends nothing, because the flag is still false.
        int indexOfEffect = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(valueEffectCh1);
        mPrevPositionOfEffectCh1 = indexOfEffect;

        initSpinner(mSpEffectCh1, adapter, indexOfEffect);
        // A spinner stays disabled while its effect is off, so a new selection can only be made
        // while the effect is on.
        mSpEffectCh1.setEnabled(mButEffectCh1.isActivated());

        mSpEffectCh1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id)
            {
                // A send needs a real change of position, a non-negative previous position and a
                // user-made change; the stored position follows every change, including changes
                // made from code.
                if (pos != mPrevPositionOfEffectCh1)
                {
                    if ((mPrevPositionOfEffectCh1 >= 0) && mEffectChangedByUserCh1)
                    {
                        sendEffectChannelValue_EffectOn_SingleChannel(pos, 5);
                    }

                    mPrevPositionOfEffectCh1 = pos;
                }

                // Later callbacks count as user-made until the next re-init clears the flag again.
                mEffectChangedByUserCh1 = true;
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * Output 2's spinner, with channel 6; the same setup as output 1.
     */
    private void initSpEffectCh2()
    {
        mEffectChangedByUserCh2 = false;

        mSpEffectCh2 = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb5_ch2_effect);
        Controller controller = getControllerWithActualData();
        mSpEffectCh2.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 1) ? View.VISIBLE
                : View.GONE);

        ArrayAdapter<String> adapter = initSpinnerAdapterSingleChannelEffects();

        Controller controller2 = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh2 = (controller2 == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controller2.getChannel(6));
        int indexOfEffect = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(valueEffectCh2);
        mPrevPositionOfEffectCh2 = indexOfEffect;

        initSpinner(mSpEffectCh2, adapter, indexOfEffect);
        mSpEffectCh2.setEnabled(mButEffectCh2.isActivated());

        mSpEffectCh2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id)
            {
                // Here the flag is part of the outer test, so a change made from code leaves
                // mPrevPositionOfEffectCh2 as it was, while output 1 stores it either way.
                if (pos != mPrevPositionOfEffectCh2
                        && mEffectChangedByUserCh2)
                {
                    if (mPrevPositionOfEffectCh2 >= 0)
                    {
                        sendEffectChannelValue_EffectOn_SingleChannel(pos, 6);
                    }
                    mPrevPositionOfEffectCh2 = pos;
                }

                mEffectChangedByUserCh2 = true;
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * Output 3's spinner, with channel 7.
     */
    private void initSpEffectCh3()
    {
        mEffectChangedByUserCh3 = false;

        mSpEffectCh3 = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb5_ch3_effect);
        Controller controller = getControllerWithActualData();
        mSpEffectCh3.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE
                : View.GONE);

        ArrayAdapter<String> adapter = initSpinnerAdapterSingleChannelEffects();

        Controller controller2 = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh3 = (controller2 == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controller2.getChannel(7));
        int indexOfEffect = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(valueEffectCh3);
        mPrevPositionOfEffectCh3 = indexOfEffect;

        initSpinner(mSpEffectCh3, adapter, indexOfEffect);
        mSpEffectCh3.setEnabled(mButEffectCh3.isActivated());

        mSpEffectCh3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id)
            {
                // Same rule as output 2: a change made from code does not update the stored
                // position.
                if (pos != mPrevPositionOfEffectCh3
                        && mEffectChangedByUserCh3)
                {
                    if (mPrevPositionOfEffectCh3 >= 0)
                    {
                        sendEffectChannelValue_EffectOn_SingleChannel(pos, 7);
                    }

                    mPrevPositionOfEffectCh3 = pos;
                }

                mEffectChangedByUserCh3 = true;
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * Output 4's spinner, with channel 8; re-run on every channel update.
     */
    private void initSpEffectCh4()
    {
        mEffectChangedByUserCh4 = false;

        mSpEffectCh4 = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb5_ch4_effect);
        Controller controller = getControllerWithActualData();
        mSpEffectCh4.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE
                : View.GONE);

        ArrayAdapter<String> adapter = initSpinnerAdapterSingleChannelEffects();

        Controller controller2 = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh4 = (controller2 == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controller2.getChannel(8));
        int indexOfEffect = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(valueEffectCh4);
        mPrevPositionOfEffectCh4 = indexOfEffect;

        initSpinner(mSpEffectCh4, adapter, indexOfEffect);
        mSpEffectCh4.setEnabled(mButEffectCh4.isActivated());

        mSpEffectCh4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id)
            {
                // Same rule as output 1: the stored position follows every change, and only
                // user-made ones from a valid previous position are sent.
                if (pos != mPrevPositionOfEffectCh4)
                {

                    if ((mPrevPositionOfEffectCh4 >= 0) && mEffectChangedByUserCh4)
                    {
                        sendEffectChannelValue_EffectOn_SingleChannel(pos, 8);
                    }
                    mPrevPositionOfEffectCh4 = pos;
                }

                mEffectChangedByUserCh4 = true;
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * Output 5's spinner, with channel 9; re-run on every channel update.
     */
    private void initSpEffectCh5()
    {
        mEffectChangedByUserCh5 = false;

        mSpEffectCh5 = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb5_ch5_effect);
        Controller controller = getControllerWithActualData();
        mSpEffectCh5.setVisibility((controller != null) &&
                H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 4) ? View.VISIBLE
                : View.GONE);

        ArrayAdapter<String> adapter = initSpinnerAdapterSingleChannelEffects();

        Controller controller2 = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectCh5 = (controller2 == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controller2.getChannel(9));
        int indexOfEffect = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(valueEffectCh5);
        mPrevPositionOfEffectCh5 = indexOfEffect;

        initSpinner(mSpEffectCh5, adapter, indexOfEffect);
        mSpEffectCh5.setEnabled(mButEffectCh5.isActivated());

        mSpEffectCh5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id)
            {
                // Same rule as output 1.
                if (pos != mPrevPositionOfEffectCh5)
                {

                    if ((mPrevPositionOfEffectCh5 >= 0) && mEffectChangedByUserCh5)
                    {
                        sendEffectChannelValue_EffectOn_SingleChannel(pos, 9);
                    }
                    mPrevPositionOfEffectCh5 = pos;
                }

                mEffectChangedByUserCh5 = true;
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * Mode 1 wiring. initButRgbEffect runs before initSpRgbEffects because the spinner copies the
     * button's activated state; the light buttons are wired before mSbLight exists, but they read
     * it only when clicked.
     */
    private void initViewsInModeRgb()
    {
        findViewById(R.id.ll_rgb5_three_channels_container).setVisibility(View.GONE);
        findViewById(R.id.ll_rgb5_container).setVisibility(View.VISIBLE);

        initButRgbEffect();
        initSpRgbEffects();
        initButOnLight();
        initButOffLight();

        mGvTop = (HSBView) findViewById(R.id.color_picker_top);

        mSbLight = (SeekBar) mMainView.findViewById(R.id.color_picker_sb);
        // 255 marks the brightness bar: it is always visible and gets a white gradient.
        initSeekBar(mSbLight, 255);
        // Replaces the listener initSeekBar set, so the brightness sends the whole colour on each
        // user step instead of once on release; setProgress from code reports fromUser false and
        // sends nothing.
        mSbLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (fromUser)
                {
                    changeValues();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
        // Each colour picked on the wheel is scaled, stored back into the picker, and sent at once
        // with the current brightness.
        mGvTop.setOnColorChangedListener(
                new HSBView.OnColorChangedListener()
                {
                    @Override
                    public void onColorChanged(HSBView view, int colorLeds)
                    {
                        // The wheel picks each colour on 0–255; the channels, the reported colour
                        // and the On's grey are on the 0–100 display scale, so the picked colour is
                        // brought to it.
                        float ratio = H801Dimmer5Helper.CH_VALUE_RATIO_FOR_DISPLAY;
                        // Each component is converted on its own with the same ratio; because the
                        // scaled colour is stored in the view, changeValues reads the
                        // display-scale components through getColor.
                        view.setColor(Color.rgb(ChannelsHelper.convertValueWithFactor(ratio, Color.red(colorLeds)),
                                ChannelsHelper.convertValueWithFactor(ratio, Color.green(colorLeds)), ChannelsHelper.convertValueWithFactor(ratio, Color.blue(colorLeds))));
                        changeValues();
                    }
                });

        // The picker and bar start from the controller's channels; an unknown controller gives an
        // empty list instead of null.
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        ArrayList<Channel> channels = (controller == null) ? new ArrayList<Channel>()
                : controller.getChannels();

        // The picker gets the colour decoded from channels 0..2 and the bar gets the brightness
        // from channel 2.
        int rgbColor = getRgbColorByChannelsValues(channels);
        int brightness = getBrightnessByChannelsValues(channels);
        mGvTop.setColor(rgbColor, 100);
        mSbLight.setProgress(brightness);
    }

    /**
     * Rebuilds the picker colour from channels 0..2. Channel 2 is passed whole, brightness byte
     * included; how it is split is left to RgbHelper.
     */
    private int getRgbColorByChannelsValues(ArrayList<Channel> channels)
    {
        // read channels
        int red = 255;
        // If reading throws, the exception is logged and the channels not yet read keep 255; for
        // example, a failure on channel 1 leaves green and blue at 255.
        int green = 255;
        int blue = 255;
        try
        {
            red = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0));
            green = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1));
            blue = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getRgbColorByChannelsValues() Exception = " + e);
        }

        // compute RGB color
        return RgbHelper.getRgbColorForDisplay(red, green, blue);
    }

    /**
     * Reads the brightness from channel 2, whose high byte changeValues fills with the bar's
     * value; it starts at 0 and stays 0 if reading throws.
     */
    private int getBrightnessByChannelsValues(ArrayList<Channel> channels)
    {
        // read channel 2, it holds the brightness
        int blue = 0;
        try
        {
            blue = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getBrightnessByChannelsValues() Exception = " + e);
        }

        // compute brightness
        return RgbHelper.getBrightnessPercentage(blue);
    }

    /**
     * Colour-mode effect button, with its state and effect value in channel 10. The toggle and
     * firmware check follow the per-output buttons, and the write goes through
     * sendEffectChannelValue_Rgb.
     */
    private void initButRgbEffect()
    {
        mButEffectRgb = mMainView.findViewById(R.id.but_direct_control_rgb5_effect);
        mButEffectRgb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "onClick() mButEffectRgb RETURN, firmware without RGB effects = "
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

        // Re-read on each call, as with the per-output buttons, so setChannelsStateModeRgb can
        // bring it into line with channel 10.
        Controller controller = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectRgb = (controller == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controller.getChannel(10));
        mButEffectRgb.setActivated(RgbEffectsHelper.isEffectsOn(valueEffectRgb));
    }

    /**
     * Same pattern as the per-output spinners, using the colour-mode effect list and channel 10.
     */
    private void initSpRgbEffects()
    {
        mEffectChangedByUserRgb = false;

        mSpEffectRgb = (Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb5_effects);

        ArrayAdapter<String> adapter = initSpinnerAdapterRgbEffects();

        Controller controller = ControllersManager.
                getInstance().getControllerByIdentifier(mControllerIdentifier);
        int valueEffectRgb = (controller == null) ? 0 :
                ChannelsHelper.getChannelValueAsInteger(controller.getChannel(10));
        int indexOfEffect = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_Rgb(valueEffectRgb);
        mPrevPositionOfEffectRgb = indexOfEffect;

        initSpinner(mSpEffectRgb, adapter, indexOfEffect);
        mSpEffectRgb.setEnabled(mButEffectRgb.isActivated());

        mSpEffectRgb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id)
            {
                if (pos != mPrevPositionOfEffectRgb)
                {
                    // Same rule as output 1: only a user-made change from a valid previous
                    // position is sent, as effect on.
                    if ((mPrevPositionOfEffectRgb >= 0) && mEffectChangedByUserRgb)
                    {
                        sendEffectChannelValue_EffectOn_Rgb(pos);
                    }

                    mPrevPositionOfEffectRgb = pos;
                }

                mEffectChangedByUserRgb = true;
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * The adapter is set before the selection so the position can be checked against its size; an
     * out-of-range position falls back to 0, so position 7 with 5 titles selects 0, and so does
     * -1.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position)
    {
        spinner.setAdapter(adapter);
        int pos = ((position >= 0) && (position < adapter.getCount()))
                ? position : 0;
        spinner.setSelection(pos);
    }

    private ArrayAdapter<String> initSpinnerAdapterSingleChannelEffects()
    {
        ArrayList<String> titles = RgbEffectsHelper.getTitlesOfEffectsWithoutAbsent_SingleChannel();
        return initSpinnerAdapter(titles);
    }

    private ArrayAdapter<String> initSpinnerAdapterRgbEffects()
    {
        ArrayList<String> titles = RgbEffectsHelper.getTitlesOfEffectsWithoutAbsent_Rgb();
        return initSpinnerAdapter(titles);
    }

    /**
     * Built on the application context, with one layout for the closed spinner and another for its
     * drop-down rows.
     */
    private ArrayAdapter<String> initSpinnerAdapter(ArrayList<String> titles)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                AppCore.getContext(), R.layout.spinner_simple_item, titles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    private void sendEffectChannelValue_EffectOn_SingleChannel(int indexOfEffectWithoutAbsent,
                                                               int channel)
    {
        sendEffectChannelValue_SingleChannel(indexOfEffectWithoutAbsent, true, channel);
    }

    private void sendEffectChannelValue_EffectOff_SingleChannel(int indexOfEffectWithoutAbsent,
                                                                int channel)
    {
        sendEffectChannelValue_SingleChannel(indexOfEffectWithoutAbsent, false, channel);
    }

    /**
     * The spinner listeners call this without the click handler's check, so the firmware check is
     * repeated here; with old firmware the user gets the toast and nothing is sent.
     */
    private void sendEffectChannelValue_SingleChannel(int indexOfEffectWithoutAbsent,
                                                      boolean on, int channel)
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "sendEffectChannelValue_SingleChannel() RETURN, firmware without RGB effects = "
                    + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
            notifyFirmwareWithoutRgbEffects();
            return;
        }

        // The value is made from the chosen index and the on flag; the third argument is false on
        // every call here.
        int valueEffect = RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_SingleChannel(
                indexOfEffectWithoutAbsent, on, false);

        if (outListener != null)
        {
            outListener.onChannelValueChanged(mControllerIdentifier, channel, valueEffect);
        }
    }

    private void sendEffectChannelValue_EffectOn_Rgb(int indexOfEffectWithoutAbsent)
    {
        sendEffectChannelValue_Rgb(indexOfEffectWithoutAbsent, true);
    }

    private void sendEffectChannelValue_EffectOff_Rgb(int indexOfEffectWithoutAbsent)
    {
        sendEffectChannelValue_Rgb(indexOfEffectWithoutAbsent, false);
    }

    /**
     * Colour-mode effect write: a one-entry map holding channel 10, sent on the calling thread
     * rather than through the sequenced daemon path.
     */
    private void sendEffectChannelValue_Rgb(int indexOfEffectWithoutAbsent, boolean on)
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }

        if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion()))
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "sendEffectChannelValue_Rgb() RETURN, firmware without RGB effects = "
                    + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
            notifyFirmwareWithoutRgbEffects();
            return;
        }

        int valueEffect = RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(
                indexOfEffectWithoutAbsent, on, false);
        Map<Integer, Integer> channels = new LinkedHashMap<Integer, Integer>();
        channels.put(10, valueEffect);
        if (outListener != null)
        {
            outListener.onChannelsValuesChanged(mControllerIdentifier, channels);
        }
    }

    /**
     * Parameter updates are ignored, so the mode and channel visibility keep what was read when
     * the view was built; the gradient colours are read again only when the widgets are enabled.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap)
    {
    }

    /**
     * The map may carry several controllers; only this view's entry is used, and nothing happens
     * while the controller is inactive or its list is missing or empty.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap)
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        if (!controllersManager.isControllerActive(mControllerIdentifier))
        {
            return;
        }
        ArrayList<Channel> channels = channelsMap.get(mControllerIdentifier);
        if ((channels == null) || (channels.size() == 0))
        {
            return;
        }

        // If the view was disabled, this enables it, and the enable path calls back into this
        // method with the controller's own channels; mCurStateEnable is already true by then, so
        // the nested onControllerStateChanged returns at once and the recursion stops after one
        // level.
        onControllerStateChanged(true);
        mCurStateEnable = true;
        switch (mControllerMode)
        {
            case 0:
                setChannelsStateModeDimmers(channels);
                break;

            case 1:
                setChannelsStateModeRgb(channels);
                break;
        }

        // Outputs four and five exist in both modes, so their effect widgets are rebuilt here
        // whatever the mode.
        initButEffectCh4();
        initSpEffectCh4();
        initButEffectCh5();
        initSpEffectCh5();
    }

    /**
     * Every channel in the list is passed on, effect channels 5..10 included; the widget getters
     * return null for numbers above 4, so those channels change no widget.
     */
    private void setChannelsStateModeDimmers(ArrayList<Channel> channels)
    {
        for (Channel channel : channels)
        {
            setChannelStateModeDimmers(channel);
        }
        // The effect widgets are rebuilt after the values, so buttons and spinners reflect
        // channels 5..7.
        initButEffectCh1();
        initButEffectCh2();
        initButEffectCh3();
        initSpEffectCh1();
        initSpEffectCh2();
        initSpEffectCh3();
    }

    /**
     * Splits the raw value: the output percentage goes to the widgets, and the daily-average part
     * is read only if the controller marks that channel as carrying one.
     */
    private void setChannelStateModeDimmers(Channel channel)
    {
        int valueAsInteger = ChannelsHelper.getChannelValueAsInteger(channel);
        int valueOfChannel = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(valueAsInteger);
        setChannelValue(valueOfChannel, channel.getNumber());
        if (ControllersHelper.isValueOfOutChannelWithDailyAverage(getControllerWithActualData(),
                channel.getNumber()))
        {
            byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(valueAsInteger);
            setValueDailyAverage(dailyAverage, channel.getNumber());
        }
    }

    private void setValueDailyAverage(byte dailyAverage, int channel)
    {
        // the daily average is not shown in this view
    }

    private void setChannelValue(int valueAsInt, int number)
    {
        // -1 from the conversion means there is no value to show, so the widgets keep their
        // current state.
        if (valueAsInt == -1)
        {
            return;
        }

        // setProgress from code does not send, because the output bars send only in
        // onStopTrackingTouch.
        SeekBar seekBar = getSeekBarByChannelNumber(number);
        if (seekBar != null)
        {
            seekBar.setProgress(valueAsInt);
        }

        TextView textView = getTvOfValueByChannelNumber(number);
        if (textView != null)
        {
            textView.setText(valueAsInt + "%");
        }

        // Off is highlighted only at 0 and on only at 100; a value such as 40 leaves both plain.
        // Both buttons are re-enabled here.
        View butOff = getButOffByChannelNumber(number);
        if (butOff != null)
        {
            butOff.setActivated((valueAsInt == 0) ? true : false);
            butOff.setEnabled(true);
        }

        View butOn = getButOnByChannelNumber(number);
        if (butOn != null)
        {
            butOn.setEnabled(true);
            butOn.setActivated((valueAsInt == 100) ? true : false);
        }
    }

    /**
     * Maps an output index to its widget; any other number gives null, and in mode 1 the fields
     * for outputs 0..2 are null too, so callers check for null.
     */
    private SeekBar getSeekBarByChannelNumber(int number)
    {
        switch (number)
        {
            case 0:
                return mSbRed;

            case 1:
                return mSbGreen;

            case 2:
                return mSbBlue;

            case 3:
                return mSbOut4;

            case 4:
                return mSbOut5;
        }

        return null;
    }

    private TextView getTvOfValueByChannelNumber(int number)
    {
        switch (number)
        {
            case 0:
                return mTvValueRed;

            case 1:
                return mTvValueGreen;

            case 2:
                return mTvValueBlue;

            case 3:
                return mTvValueOut4;

            case 4:
                return mTvValueOut5;
        }

        return null;
    }

    private View getButOffByChannelNumber(int number)
    {
        switch (number)
        {
            case 0:
                return mButOffCh1;

            case 1:
                return mButOffCh2;

            case 2:
                return mButOffCh3;

            case 3:
                return mButOffCh4;

            case 4:
                return mButOffCh5;
        }

        return null;
    }

    private View getButOnByChannelNumber(int number)
    {
        switch (number)
        {
            case 0:
                return mButOnCh1;

            case 1:
                return mButOnCh2;

            case 2:
                return mButOnCh3;

            case 3:
                return mButOnCh4;

            case 4:
                return mButOnCh5;
        }

        return null;
    }

    /**
     * Stores channels 0..2 into mPrevRed, mPrevGreen and mPrevBlue; an exception stops at the
     * channel that failed, keeps the earlier stores and is logged.
     */
    private void setChannelsValuesAsPrevColors(ArrayList<Channel> channels)
    {
        try
        {
            mPrevRed = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0));
            mPrevGreen = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1));
            mPrevBlue = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelsValuesAsPrevColors() Exception = " + e);
        }
    }

    /**
     * Mode 1 update: the light buttons follow the brightness from channel 2 (off at 0, on at 100),
     * outputs four and five reuse the dimmer path, then the picker and bar are set and the
     * colour-effect widgets rebuilt.
     */
    private void setChannelsStateModeRgb(ArrayList<Channel> channels)
    {
        int rgbColor = getRgbColorByChannelsValues(channels);
        int brightness = getBrightnessByChannelsValues(channels);

        if (mButOffLight != null)
        {
            mButOffLight.setActivated((brightness == 0));
            mButOffLight.setEnabled(true);
        }
        else
        {
            mButOffLight.setEnabled(false);
        }

        if (mButOnLight != null)
        {
            mButOnLight.setEnabled(true);
            mButOnLight.setActivated((brightness == 100));
        }
        else
        {
            mButOnLight.setEnabled(false);
        }

        // Channels 3 and 4 are plain outputs in this mode, shown with the same bar, label and
        // buttons as in mode 0.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, 3);
        if (channel != null)
        {
            setChannelStateModeDimmers(channel);
        }

        channel = ChannelsHelper.getChannelByNumb(channels, 4);
        if (channel != null)
        {
            setChannelStateModeDimmers(channel);
        }

        mGvTop.setColor(rgbColor, 100);
        // setProgress from code reports fromUser false, so this does not send the colour back to
        // the controller.
        mSbLight.setProgress(brightness);
        initButRgbEffect();
        initSpRgbEffects();
    }

    /**
     * Does nothing when the state is unchanged. mCurStateEnable is stored before the widgets are
     * touched because the enable path re-enters this method through onChannelStateChanged and must
     * find the new state.
     */
    @Override
    public void onControllerStateChanged(boolean enable)
    {
        if ((mCurStateEnable != null) && (mCurStateEnable.booleanValue() == enable))
        {
            return;
        }

        mCurStateEnable = enable;
        switch (mControllerMode)
        {
            case 0:
                setCurStateOfControllerInModeDimmers();
                break;

            case 1:
                setCurStateOfControllerInModeRgb();
                break;
        }
    }

    private void setCurStateOfControllerInModeDimmers()
    {
        if (mCurStateEnable)
        {
            setAllElementsOfModeDimmersAsEnable();
        }
        else
        {
            setAllElementsOfModeDimmersAsDisable();
        }
    }

    /**
     * Re-enables outputs 0..4 and restores their coloured gradients, reading the colour parameters
     * again. The effect inits are re-run so each spinner's enabled state follows its button again,
     * since disabling forced every spinner off.
     */
    private void setAllElementsOfModeDimmersAsEnable()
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

        mSbOut4.setEnabled(true);
        ViewHelper.setBackground(mSbOut4, getGradientViewForChannel(3));
        mButEffectCh4.setEnabled(true);
        initButEffectCh4();
        initSpEffectCh4();
        mButOffCh4.setEnabled(true);
        mButOnCh4.setEnabled(true);
        mTvValueOut4.setVisibility(View.VISIBLE);

        mSbOut5.setEnabled(true);
        ViewHelper.setBackground(mSbOut5, getGradientViewForChannel(4));
        mButEffectCh5.setEnabled(true);
        initButEffectCh5();
        initSpEffectCh5();
        mButOffCh5.setEnabled(true);
        mButOnCh5.setEnabled(true);
        mTvValueOut5.setVisibility(View.VISIBLE);

        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        // Without a known controller the widgets stay enabled but keep their old values.
        if (controller == null)
        {
            return;
        }
        // Replays the controller's channels through onChannelStateChanged, so the just-enabled
        // widgets show current values.
        Map<ControllerIdentifier, ArrayList<Channel>> channelsMap =
                new HashMap<ControllerIdentifier, ArrayList<Channel>>();
        channelsMap.put(controller.getIdentifier(), controller.getChannels());
        onChannelStateChanged(channelsMap);
    }

    /**
     * Greys out every output: one disabled-colour gradient is set as the background of all five
     * bars, and the percent labels are hidden with INVISIBLE so the layout does not shift.
     */
    private void setAllElementsOfModeDimmersAsDisable()
    {
        Context context = AppCore.getContext();
        GradientDrawable gradientDrawableAllDisable = ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(
                ContextCompat.getColor(context, R.color.colorDisable));

        mSbRed.setEnabled(false);
        ViewHelper.setBackground(mSbRed, gradientDrawableAllDisable);
        mButEffectCh1.setEnabled(false);
        mSpEffectCh1.setEnabled(false);
        mButOffCh1.setEnabled(false);
        mButOnCh1.setEnabled(false);
        mTvValueRed.setVisibility(View.INVISIBLE);

        mSbGreen.setEnabled(false);
        ViewHelper.setBackground(mSbGreen, gradientDrawableAllDisable);
        mButEffectCh2.setEnabled(false);
        mSpEffectCh2.setEnabled(false);
        mButOffCh2.setEnabled(false);
        mButOnCh2.setEnabled(false);
        mTvValueGreen.setVisibility(View.INVISIBLE);

        mSbBlue.setEnabled(false);
        ViewHelper.setBackground(mSbBlue, gradientDrawableAllDisable);
        mButEffectCh3.setEnabled(false);
        mSpEffectCh3.setEnabled(false);
        mButOffCh3.setEnabled(false);
        mButOnCh3.setEnabled(false);
        mTvValueBlue.setVisibility(View.INVISIBLE);

        mSbOut4.setEnabled(false);
        ViewHelper.setBackground(mSbOut4, gradientDrawableAllDisable);
        mButEffectCh4.setEnabled(false);
        mSpEffectCh4.setEnabled(false);
        mButOffCh4.setEnabled(false);
        mButOnCh4.setEnabled(false);
        mTvValueOut4.setVisibility(View.INVISIBLE);

        mSbOut5.setEnabled(false);
        ViewHelper.setBackground(mSbOut5, gradientDrawableAllDisable);
        mButEffectCh5.setEnabled(false);
        mSpEffectCh5.setEnabled(false);
        mButOffCh5.setEnabled(false);
        mButOnCh5.setEnabled(false);
        mTvValueOut5.setVisibility(View.INVISIBLE);
    }

    /**
     * Dispatches on the stored state, which onControllerStateChanged set just before calling this.
     */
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
     * Mode 1 counterpart of the enable path: picker, brightness bar, light and effect buttons,
     * plus outputs four and five, then the same channel replay.
     */
    private void setAllElementsOfModeRgbAsEnable()
    {
        mGvTop.setEnabled(true);
        mSbLight.setEnabled(true);
        ViewHelper.setBackground(mSbLight, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(
                Color.WHITE));
        mButOffLight.setEnabled(true);
        mButOnLight.setEnabled(true);
        mButEffectRgb.setEnabled(true);
        initButRgbEffect();
        initSpRgbEffects();

        mSbOut4.setEnabled(true);
        ViewHelper.setBackground(mSbOut4, getGradientViewForChannel(3));
        mButEffectCh4.setEnabled(true);
        initButEffectCh4();
        initSpEffectCh4();
        mButOffCh4.setEnabled(true);
        mButOnCh4.setEnabled(true);
        mTvValueOut4.setVisibility(View.VISIBLE);

        mSbOut5.setEnabled(true);
        ViewHelper.setBackground(mSbOut5, getGradientViewForChannel(4));
        mButEffectCh5.setEnabled(true);
        initButEffectCh5();
        initSpEffectCh5();
        mButOffCh5.setEnabled(true);
        mButOnCh5.setEnabled(true);
        mTvValueOut5.setVisibility(View.VISIBLE);

        // Same replay as in mode 0; an unknown controller leaves the enabled widgets at their old
        // values.
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
        {
            return;
        }
        Map<ControllerIdentifier, ArrayList<Channel>> channelsMap =
                new HashMap<ControllerIdentifier, ArrayList<Channel>>();
        channelsMap.put(controller.getIdentifier(), controller.getChannels());
        onChannelStateChanged(channelsMap);
    }

    /**
     * Mode 1 disable: it also greys outputs four and five; the picker and brightness bar are only
     * disabled, and their backgrounds are left as they are.
     */
    private void setAllElementsOfModeRgbAsDisable()
    {
        mGvTop.setEnabled(false);
        mSbLight.setEnabled(false);
        mButOffLight.setEnabled(false);
        mButOnLight.setEnabled(false);
        mButEffectRgb.setEnabled(false);
        mSpEffectRgb.setEnabled(false);
        Context context = AppCore.getContext();
        GradientDrawable gradientDrawableAllDisable = ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(
                ContextCompat.getColor(context, R.color.colorDisable));

        mSbOut4.setEnabled(false);
        ViewHelper.setBackground(mSbOut4, gradientDrawableAllDisable);
        mButEffectCh4.setEnabled(false);
        mSpEffectCh4.setEnabled(false);
        mButOffCh4.setEnabled(false);
        mButOnCh4.setEnabled(false);
        mTvValueOut4.setVisibility(View.INVISIBLE);

        mSbOut5.setEnabled(false);
        ViewHelper.setBackground(mSbOut5, gradientDrawableAllDisable);
        mButEffectCh5.setEnabled(false);
        mSpEffectCh5.setEnabled(false);
        mButOffCh5.setEnabled(false);
        mButOnCh5.setEnabled(false);
        mTvValueOut5.setVisibility(View.INVISIBLE);
    }

    /**
     * Controller time is not shown in this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMillisByIdentifier)
    {
    }

    /**
     * Packs the picker colour and the brightness into channels 0..2 and sends them on a daemon
     * thread. For example, colour 0x302010 with brightness 75 gives channel 0 = 0x30 = 48, channel
     * 1 = 0x20 = 32, and channel 2 = 0x10 | 75 << 8 = 16 + 19200 = 19216. Progress never exceeds
     * 100, so the brightness always fits in one byte.
     */
    private void changeValues()
    {
        // Reads the colour straight from the picker, so the light buttons and the wheel listener
        // must update the picker before calling this.
        int color = mGvTop.getColor();

        Map<Integer, Integer> channels = new HashMap<>();
        channels.put(0, (color >> 16) & 0xFF);
        channels.put(1, (color >> 8) & 0xFF);
        channels.put(2, (color & 0xFF) | (mSbLight.getProgress() << 8) & 0xFF00); // brightness in the high byte

        // The map is local and not touched after this call, so only the daemon thread uses it once
        // the send starts.
        onUserTryChangeChannelsValues(channels);
    }

    /**
     * Channel groups are not shown here; both group callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupNames)
    {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupNames)
    {
    }

    /**
     * Long error toast asking for a firmware update, built from the application context rather
     * than the activity.
     */
    private void notifyFirmwareWithoutRgbEffects()
    {
        Context context = AppCore.getContext();
        String text = context.getString(R.string.rgb_effect_need_update_firmware);
        ToastUtils.showErrToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * On finger lift it raises mNeedSendChannelsRgb and sets the brightness to 100. That
     * setProgress from code sends nothing by itself, and returning false leaves the event to the
     * touched view's own handling.
     */
    View.OnTouchListener colorPickerOnTouchListener =
            new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mNeedSendChannelsRgb = true;
                        mSbLight.setProgress(100);
                    }

                    return false;
                }
            };
}
