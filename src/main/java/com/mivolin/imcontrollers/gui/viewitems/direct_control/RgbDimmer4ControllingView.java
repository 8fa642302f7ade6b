/*
 * Builds and drives the direct-control panel for a four-output controller. It shows either three
 * separate dimmer bars or a colour picker with a brightness bar, and in both layouts a fourth
 * output and effect toggles. The mode byte, read once from the controller parameters in
 * initObjects, picks which layout initViews fills, and the same byte routes every later state and
 * channel update. User actions go out through outListener, mostly as single channel values; picker
 * colours go as a map sent on a background thread with a sequence check. Reported channels come
 * back through onChannelStateChanged, which redraws bars, texts, on/off buttons and effect
 * widgets, while onControllerStateChanged enables or greys them out.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmer4Helper;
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

public class RgbDimmer4ControllingView extends ControllingView {
    private static final String TAG = "1m_cRgbDimmer4ControllingView";
    /**
     * Drops the first three characters, so every log line starts with "cRgbDimmer4ControllingView
     * " followed by the method text.
     */
    private static final String TAG_LOG = TAG.substring(3) + " ";

    /**
     * Progress each bar had when a touch began; onStopTrackingTouch puts it back after sending, so
     * a bar only moves for good once the controller reports the new value.
     */
    private int mRedPrevValue, mGreenPrevValue, mBluePrevValue, mOut4PrevValue;
    private int mNewRed, mNewGreen, mNewBlue;
    private int mPrevRed, mPrevGreen, mPrevBlue;
    private TextView mTvValueRed, mTvValueGreen, mTvValueBlue, mTvValueOut4, mTvValueRGB;
    private SeekBar mSbLight, mSbRed, mSbGreen, mSbBlue, mSbOut4;
    private HSBView mGvTop, mGvBottom;

    /**
     * Last selected position of each effect spinner; a selection event equal to it is ignored,
     * which filters out the event Android fires after an adapter and selection are set from code.
     */
    private int mPrevPositionOfEffectCh1;
    private int mPrevPositionOfEffectCh2;
    private int mPrevPositionOfEffectCh3;
    private int mPrevPositionOfEffectCh4;
    private int mPrevPositionOfEffectRgb;

    private View mButOnLight, mButOffLight;
    private View mButEffectCh1, mButEffectCh2, mButEffectCh3, mButEffectCh4;
    private View mButEffectRgb;
    private View mButOffCh1, mButOffCh2, mButOffCh3, mButOffCh4;
    private View mButOnCh1, mButOnCh2, mButOnCh3, mButOnCh4;
    private Spinner mSpEffectCh1, mSpEffectCh2, mSpEffectCh3, mSpEffectCh4;
    private Spinner mSpEffectRgb;
    private View mMainView;

    /**
     * 0 selects the three-dimmer layout and 1 the colour picker layout; it is assigned only in
     * initObjects, so later parameter updates do not switch layouts.
     */
    private byte mControllerMode;
    /**
     * Null until the first state call, so the first onControllerStateChanged is never skipped;
     * afterwards it holds the last active flag and suppresses repeats of it.
     */
    private Boolean mCurStateEnable = null;

    private boolean mNeedSendChannelsRgb = false;

    /**
     * False while a spinner's selection is being set from code, so its next onItemSelected only
     * stores the position and sends nothing; the listener sets it back to true on every event.
     */
    private boolean mEffectChangedByUserCh1 = true;
    private boolean mEffectChangedByUserCh2 = true;
    private boolean mEffectChangedByUserCh3 = true;
    private boolean mEffectChangedByUserCh4 = true;
    private boolean mEffectChangedByUserRgb = true;

    // Order of colour sends: a send whose thread runs after that of a newer one is dropped.
    private final Object mChannelsSendLock = new Object();
    /**
     * mChannelsSendSeq numbers each colour send on the calling thread; mLastSentChannelsSeq holds
     * the highest number that reached outListener, starting at -1 so whichever send takes the lock
     * first is never dropped.
     */
    private long mChannelsSendSeq = 0, mLastSentChannelsSeq = -1;

    //Когда палец отпущен с палитры, помечаем, что каналы RGB нужно отправить
    View.OnTouchListener colorPickerOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mNeedSendChannelsRgb = true;
            }
            // Returning false leaves the touch unconsumed, so the picker still handles the gesture
            // itself.
            return false;
        }
    };

    public RgbDimmer4ControllingView(Context context, MainActivity mainActivity, LayoutInflater layoutInflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener) {
        super(context, mainActivity, layoutInflater, parentViewGroup, controller, outListener, false);
        initObjects();
        // initObjects must run first: mControllerMode, set there, decides which views initViews
        // builds, and every later state call reads those views.
        initViews();
        boolean isActiveController = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // mCurStateEnable is still null here, so this call is never skipped as a repeat; for an
        // active controller the enable path already pushes the current channels once.
        onControllerStateChanged(isActiveController);
        //Устанавливаем значения по каналам
        if (isActiveController) {
            // Feeds the controller's current channels through the same path as a live update, so
            // bars, texts and effect widgets start from reported values.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsByIdentifier = new HashMap<>();
            channelsByIdentifier.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsByIdentifier);
        }
    }

    private void initObjects() {
        Controller controllerWithActualData = getControllerWithActualData();
        ControllersParameter controllersParameter = controllerWithActualData == null ? null : ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllerWithActualData.getParameters());
        // No controller or no mode parameter falls back to mode 0, the three-dimmer layout.
        mControllerMode = controllersParameter == null ? (byte) 0 : ControllersParametersHelper.getModeByte(controllersParameter.getValue());
        mPrevRed = 0;
        mPrevGreen = 0;
        mPrevBlue = 0;
        if (controllerWithActualData != null) {
            // A failing read is logged; colours read before the failure keep their values and the
            // rest stay 0.
            try {
                mPrevRed = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 0));
                mPrevGreen = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 1));
                mPrevBlue = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 2));
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initObjects() Exception = " + e);
            }
        }
    }

    /*Public methods*/

    /*Public methods - base*/

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByIdentifier) {
        // Updates for an inactive controller are dropped even when they carry channels.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }
        ArrayList<Channel> channels = channelsByIdentifier.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0) {//Каналлы пустые
            return;
        }
        // Enables the widgets if they were greyed out; when the view is already active this
        // returns at once without redrawing.
        onControllerStateChanged(true);
        mCurStateEnable = true;
        // Only modes 0 and 1 are handled; with any other byte, only channel 4's effect widgets
        // below are refreshed.
        switch (mControllerMode) {
            case 0:
                setChannelsStateModeThreeChannels(channels);
                break;
            case 1:
                setChannelsStateModeRgb(channels);
                break;
        }
        //Отображаем эффекты для четвертого канала - OUT4
        initButEffectCh4();
        // initSpEffectCh4 does not clear this flag itself, so it is cleared here to keep the
        // selection event caused by the new adapter from sending an effect value.
        mEffectChangedByUserCh4 = false;
        initSpEffectCh4();
    }

    @Override
    public void onControllerStateChanged(boolean isActive) {
        // Ignores a repeated state, e.g. a second true in a row redraws nothing.
        if (mCurStateEnable != null && mCurStateEnable == isActive) {
            return;
        }
        // Set before dispatching: the enable paths call onChannelStateChanged, which calls back
        // here with true, and that nested call must hit the early return above instead of
        // recursing.
        mCurStateEnable = isActive;
        switch (mControllerMode) {
            case 0:
                setCurStateOfControllerInModeDimmers();
                break;
            case 1:
                setCurStateOfControllerInModeRgb();
                break;
        }
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeByIdentifier) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByIdentifier) {

    }

    @Override
    public void addChannelsGroups(Collection<String> newChannelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

    /*Private methods*/

    private void initViews() {
        // Inflated without attaching to parentViewGroup, then added to this view with addView.
        mMainView = inflater.inflate(R.layout.controlling_view_rgb_dimmer4, parentViewGroup, false);
        addView(mMainView);
        //Инициализируем блоки View, возможно доступно только 3 канала, возможно 4ая (Out4)
        switch (mControllerMode) {
            case 0:
                initViewsInModeDimmers();
                break;
            case 1:
                initViewsInModeRgb();
                break;
        }
        initViewChannel4();
    }

    /*init views*/

    /*init views - mode*/

    /*Mode Dimmers*/

    private void initViewsInModeDimmers() {
        // Shows the three-bar block and hides the picker block; both blocks are inside the same
        // inflated layout.
        findViewById(R.id.ll_rgb4_three_channels_container).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_rgb4_container).setVisibility(View.GONE);
        initChannelsContainers();
        initChannelsNames();
        initSeekBarRed();
        initSeekBarGreen();
        initSeekBarBlue();
        // Each effect button is built before its spinner, because the spinner's enabled state
        // copies the button's activated state.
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

    private void initViewChannel4() {
        initChannel4Container();
        initChannel4Name();
        initSeekBarOut4();
        initButEffectCh4();
        initSpEffectCh4();
        initButOffCh4();
        initButOnCh4();
        initTvValueOut4();
    }

    private void initChannel4Container() {
        Controller controller = getControllerWithActualData();
        // Hidden with INVISIBLE rather than GONE, so the block keeps its space in the layout.
        boolean isVisible = controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        mMainView.findViewById(R.id.direct_control_rgb4_ch4_container).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void initChannel4Name() {
        // With no controller, the title keeps whatever the layout shows.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }
        if (!RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 3)) {//Канал 4 отключен
            mMainView.findViewById(R.id.direct_control_rgb4_ch4_title).setVisibility(View.GONE);
        } else {
            mMainView.findViewById(R.id.direct_control_rgb4_ch4_title).setVisibility(View.VISIBLE);
            // A missing channel 3 leaves the layout's default text while the title stays visible.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            if (channel != null) {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb4_ch4_title)).setText(channel.getName());
            }
        }
    }

    /**
     * Also sets channel 4's container the same way initChannel4Container does; hidden channels
     * keep their space through INVISIBLE.
     */
    private void initChannelsContainers() {
        Controller controller = getControllerWithActualData();
        boolean red = controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        mMainView.findViewById(R.id.direct_control_rgb4_ch1_container).setVisibility(red ? View.VISIBLE : View.INVISIBLE);
        boolean green = controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 1);
        mMainView.findViewById(R.id.direct_control_rgb4_ch2_container).setVisibility(green ? View.VISIBLE : View.INVISIBLE);
        boolean blue = controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        mMainView.findViewById(R.id.direct_control_rgb4_ch3_container).setVisibility(blue ? View.VISIBLE : View.INVISIBLE);
        boolean ch4 = controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        mMainView.findViewById(R.id.direct_control_rgb4_ch4_container).setVisibility(ch4 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Titles of hidden channels are removed with GONE; visible ones take the channel's name when
     * that channel exists, and are left unchanged when there is no controller.
     */
    private void initChannelsNames() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }
        if (!RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {//Канал 1 отключен
            mMainView.findViewById(R.id.direct_control_rgb4_ch1_title).setVisibility(View.GONE);
        } else {
            mMainView.findViewById(R.id.direct_control_rgb4_ch1_title).setVisibility(View.VISIBLE);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            if (channel != null) {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb4_ch1_title)).setText(channel.getName());
            }
        }
        if (!RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {//Канал 2 отключен
            mMainView.findViewById(R.id.direct_control_rgb4_ch2_title).setVisibility(View.GONE);
        } else {
            mMainView.findViewById(R.id.direct_control_rgb4_ch2_title).setVisibility(View.VISIBLE);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            if (channel != null) {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb4_ch2_title)).setText(channel.getName());
            }
        }
        if (!RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 2)) {//Канал 3 отключен
            mMainView.findViewById(R.id.direct_control_rgb4_ch3_title).setVisibility(View.GONE);
        } else {
            mMainView.findViewById(R.id.direct_control_rgb4_ch3_title).setVisibility(View.VISIBLE);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (channel != null) {
                ((TextView) mMainView.findViewById(R.id.direct_control_rgb4_ch3_title)).setText(channel.getName());
            }
        }
    }

    /**
     * Channel 0's bar; the green, blue and Out4 bars below use the same initSeekBar setup with
     * channels 1, 2 and 3.
     */
    private void initSeekBarRed() {
        initSeekBar(mSbRed = (SeekBar) mMainView.findViewById(R.id.sb_rgb4_three_ch_red), 0);
    }

    private void initSeekBarGreen() {
        initSeekBar(mSbGreen = (SeekBar) mMainView.findViewById(R.id.sb_rgb4_three_ch_green), 1);
    }

    private void initSeekBarBlue() {
        initSeekBar(mSbBlue = (SeekBar) mMainView.findViewById(R.id.sb_rgb4_three_ch_blue), 2);
    }

    private void initSeekBarOut4() {
        initSeekBar(mSbOut4 = (SeekBar) mMainView.findViewById(R.id.sb_rgb4_three_ch_out4), 3);
    }

    private void initButOffChRed() {
        // Off sends 0 for channel 0; its activated look changes only when the controller reports
        // back through setChannelValue.
        mButOffCh1 = mMainView.findViewById(R.id.rgb4_three_ch_out1_but_off);
        Controller controller = getControllerWithActualData();
        // GONE when there is no controller or channel 0 is hidden.
        mButOffCh1.setVisibility(controller == null || !RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 0) ? View.GONE : View.VISIBLE);
        mButOffCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(0, 0);
            }
        });
    }

    private void initButOffLight() {
        mButOffLight = mMainView.findViewById(R.id.color_picker_but_off);
        Controller controller = getControllerWithActualData();
        mButOffLight.setVisibility(controller == null ? View.GONE : View.VISIBLE);
        mButOffLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting progress from code reports fromUser as false, so the light bar's own
                // listener does not send; changeValues below sends the picker colour with
                // brightness 0.
                mSbLight.setProgress(0);
                changeValues();
            }
        });
    }

    private void initButOnLight() {
        mButOnLight = mMainView.findViewById(R.id.color_picker_but_on);
        Controller controller = getControllerWithActualData();
        mButOnLight.setVisibility(controller == null ? View.GONE : View.VISIBLE);
        mButOnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as Off but with brightness 100; the one send comes from changeValues, not
                // from this setProgress.
                mSbLight.setProgress(100);
                // A black picker is set to 0x646464 first, so switching on from black sends a
                // non-zero colour rather than brightness 100 with all colour bytes 0.
                if (mGvTop.getColor() == 0) {
                    mGvTop.setColor(0x646464);
                }
                changeValues();
            }
        });
    }

    private void initTvValueRGB() {
        mTvValueRGB = ((TextView) mMainView.findViewById(R.id.color_picker_rgb_value));
    }

    /**
     * Packs red, green and blue of the picker colour into channels 0–2, with the brightness
     * percentage in the second byte of channel 2. It sends on every call, which means every picker
     * move and every user step of the light bar.
     */
    private void changeValues() {
        // Reads the picker, which is only created in mode 1; this method is called only from the
        // picker, the light bar and its on/off buttons.
        int color = mGvTop.getColor();
        Map<Integer, Integer> channelsValues = new HashMap<>();
        channelsValues.put(0, (color >> 16) & 0xFF);
        channelsValues.put(1, (color >> 8) & 0xFF);
        // For colour 0x112233 at 50%, channel 0 gets 0x11, channel 1 gets 0x22 and channel 2 gets
        // 0x33 | 0x3200 = 0x3233. Progress is capped at 100, so the 0xFF00 mask drops nothing.
        channelsValues.put(2, (color) & 0xFF | ((mSbLight.getProgress() << 8) & 0xFF00));
        onUserTryChangeChannelsValues(channelsValues);
    }

    private void initTvValueRed() {
        mTvValueRed = ((TextView) mMainView.findViewById(R.id.direct_control_rgb4_ch1_value_percentage));
    }

    private void initTvValueGreen() {
        mTvValueGreen = ((TextView) mMainView.findViewById(R.id.direct_control_rgb4_ch2_value_percentage));
    }

    private void initTvValueBlue() {
        mTvValueBlue = ((TextView) mMainView.findViewById(R.id.direct_control_rgb4_ch3_value_percentage));
    }

    private void initTvValueOut4() {
        mTvValueOut4 = ((TextView) mMainView.findViewById(R.id.direct_control_rgb4_ch4_value_percentage));
    }

    private void initButOnChRed() {
        // On sends 100, the top of the 0–100 scale all channel bars use.
        mButOnCh1 = mMainView.findViewById(R.id.rgb4_three_ch_out1_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh1.setVisibility(controller == null || !RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 0) ? View.GONE : View.VISIBLE);
        mButOnCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(0, 100);
            }
        });
    }

    private void initButOffChGreen() {
        // Green's Off and On buttons follow the same pattern as red's, for channel 1 and its
        // visibility.
        mButOffCh2 = mMainView.findViewById(R.id.rgb4_three_ch_out2_but_off);
        Controller controller = getControllerWithActualData();
        mButOffCh2.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 1) ? View.VISIBLE : View.GONE);
        mButOffCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(1, 0);
            }
        });
    }

    private void initButOnChGreen() {
        mButOnCh2 = mMainView.findViewById(R.id.rgb4_three_ch_out2_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh2.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 1) ? View.VISIBLE : View.GONE);
        mButOnCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(1, 100);
            }
        });
    }

    /**
     * Blue's Off and On buttons use channel 2 in the same way.
     */
    private void initButOffChBlue() {
        mButOffCh3 = mMainView.findViewById(R.id.rgb4_three_ch_out3_but_off);
        Controller controller = getControllerWithActualData();
        mButOffCh3.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE : View.GONE);
        mButOffCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(2, 0);
            }
        });
    }

    private void initButOnChBlue() {
        mButOnCh3 = mMainView.findViewById(R.id.rgb4_three_ch_out3_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh3.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE : View.GONE);
        mButOnCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(2, 100);
            }
        });
    }

    /**
     * Out4's Off and On buttons use channel 3; they exist in both layouts.
     */
    private void initButOffCh4() {
        mButOffCh4 = mMainView.findViewById(R.id.rgb4_three_ch_out4_but_off);
        Controller controller = getControllerWithActualData();
        mButOffCh4.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE : View.GONE);
        mButOffCh4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(3, 0);
            }
        });
    }

    private void initButOnCh4() {
        mButOnCh4 = mMainView.findViewById(R.id.rgb4_three_ch_out4_but_on);
        Controller controller = getControllerWithActualData();
        mButOnCh4.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE : View.GONE);
        mButOnCh4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(3, 100);
            }
        });
    }

    /**
     * Hides the bar and returns without a listener when there is no controller or the channel is
     * hidden; otherwise it gets a gradient background and a 0–100 range starting at 0.
     */
    private void initSeekBar(SeekBar seekBar, final int channelNumber) {
        Controller controller = getControllerWithActualData();
        if (controller == null || !RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), channelNumber)) {
            seekBar.setVisibility(View.GONE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        //Устанавливаем бэкграунд
        GradientDrawable gradientDrawable = channelNumber == 0xFF ? ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(Color.WHITE) : getGradientViewForChannel(channelNumber);
        ViewHelper.setBackground(seekBar, gradientDrawable);

        seekBar.setMax(100);
        // Starts at 0; the reported value arrives later through setChannelValue.
        seekBar.setProgress(0);
        // For the light bar this listener is replaced right after in initViewsInModeRgb, so the
        // branches below only ever touch the four output bars.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saves the value shown before dragging so it can be restored after the send.
                if (seekBar == mSbRed) {
                    mRedPrevValue = seekBar.getProgress();
                } else if (seekBar == mSbGreen) {
                    mGreenPrevValue = seekBar.getProgress();
                } else if (seekBar == mSbBlue) {
                    mBluePrevValue = seekBar.getProgress();
                } else if (seekBar == mSbOut4) {
                    mOut4PrevValue = seekBar.getProgress();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Keeps the value inside the 0–100 range set by setMax above.
                if (seekBar.getProgress() > 100) {
                    seekBar.setProgress(100);
                } else if (seekBar.getProgress() < 0) {
                    seekBar.setProgress(0);
                }
                // Sends before restoring: e.g. dragging red from 40 to 75 sends 75 for channel 0
                // and snaps the bar back to 40 until the controller reports 75.
                onUserTryChangeChannelValue(channelNumber, seekBar.getProgress());
                if (seekBar == mSbRed) {
                    seekBar.setProgress(mRedPrevValue);
                } else if (seekBar == mSbGreen) {
                    seekBar.setProgress(mGreenPrevValue);
                } else if (seekBar == mSbBlue) {
                    seekBar.setProgress(mBluePrevValue);
                } else if (seekBar == mSbOut4) {
                    seekBar.setProgress(mOut4PrevValue);
                }
            }
        });
    }

    private GradientDrawable getGradientViewForChannel(int channelNumber) {
        int parameterNumber;
        // Channels 0–3 look up parameters -10 to -13, whose value becomes the gradient's end
        // colour; any other channel looks up Integer.MIN_VALUE.
        switch (channelNumber) {
            case 0:
                parameterNumber = -10;
                break;
            case 1:
                parameterNumber = -11;
                break;
            case 2:
                parameterNumber = -12;
                break;
            case 3:
                parameterNumber = -13;
                break;
            default:
                parameterNumber = Integer.MIN_VALUE;
                break;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // White is used when the controller or the parameter is missing.
        int parameterRgbByChannel = Color.WHITE;
        if (controller != null) {
            ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(parameterNumber, controller.getParameters());
            if (parameter != null)
                parameterRgbByChannel = parameter.getValue();
        }
        return ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(parameterRgbByChannel);
    }

    /**
     * Пользователь хочет изменить значение канала
     */
    private void onUserTryChangeChannelValue(int channelNumber, int channelValue) {
        // Sent directly on the calling thread with no ordering check, unlike the numbered
        // multi-channel sends below.
        outListener.onChannelValueChanged(mControllerIdentifier, channelNumber, channelValue);
    }

    /**
     * Пользователь хочет изменить значения каналов контроллера
     */
    private void onUserTryChangeChannelsValues(final Map<Integer, Integer> channelsValuesByNumbers) {
        // Numbered on the calling thread before the thread starts, so the numbers follow the order
        // of user actions even if the threads run out of order.
        final long seq = ++mChannelsSendSeq;
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // The lock makes the check and the send one step: e.g. sends 5 and 6 start; if 6's
                // thread gets the lock first it sends and records 6, and 5 then returns because 5
                // < 6; if 5 runs first, both send in order.
                synchronized (mChannelsSendLock) {
                    if (seq < mLastSentChannelsSeq) return;
                    mLastSentChannelsSeq = seq;
                    // outListener is called here from the background thread, not from the UI
                    // thread.
                    outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValuesByNumbers);
                }
            }
        }).start();
    }

    //Effects

    private void initButEffectCh1() {
        mButEffectCh1 = mMainView.findViewById(R.id.but_direct_control_rgb4_ch1_effect);
        Controller controller = getControllerWithActualData();
        // Shown only when channel 0 is visible; the effect state for this output is kept in
        // channel 4.
        mButEffectCh1.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 0) ? View.VISIBLE : View.GONE);
        mButEffectCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                // Checked before toggling, so with firmware lacking effects the button keeps its
                // state and the user gets the error toast.
                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion())) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectCh1 RETURN, firmware without RGB effects = " + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }
                // Toggles, enables the spinner only while effects are on, then sends on or off
                // with the spinner's current effect for channel 4.
                mButEffectCh1.setActivated(!mButEffectCh1.isActivated());
                mSpEffectCh1.setEnabled(mButEffectCh1.isActivated());
                if (mButEffectCh1.isActivated()) {
                    sendEffectChannelValue_EffectOn_SingleChannel(mSpEffectCh1.getSelectedItemPosition(), 4);
                } else {
                    sendEffectChannelValue_EffectOff_SingleChannel(mSpEffectCh1.getSelectedItemPosition(), 4);
                }
            }
        });
        // The initial activated state comes from channel 4's value, with no controller counting as
        // 0; this is re-read on every channel update, since setChannelsStateModeThreeChannels
        // calls this method again.
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controllerByIdentifier == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controllerByIdentifier.getChannel(4));
        mButEffectCh1.setActivated(RgbEffectsHelper.isEffectsOn(channelValue));
    }

    private void initButEffectCh2() {
        // Same flow as initButEffectCh1, with visibility from channel 1 and the effect state in
        // channel 5.
        mButEffectCh2 = mMainView.findViewById(R.id.but_direct_control_rgb4_ch2_effect);
        Controller controller = getControllerWithActualData();
        mButEffectCh2.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 1) ? View.VISIBLE : View.GONE);
        mButEffectCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion())) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectCh2 RETURN, firmware without RGB effects = " + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }
                mButEffectCh2.setActivated(!mButEffectCh2.isActivated());
                mSpEffectCh2.setEnabled(mButEffectCh2.isActivated());
                if (mButEffectCh2.isActivated()) {
                    sendEffectChannelValue_EffectOn_SingleChannel(mSpEffectCh2.getSelectedItemPosition(), 5);
                } else {
                    sendEffectChannelValue_EffectOff_SingleChannel(mSpEffectCh2.getSelectedItemPosition(), 5);
                }
            }
        });
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controllerByIdentifier == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controllerByIdentifier.getChannel(5));
        mButEffectCh2.setActivated(RgbEffectsHelper.isEffectsOn(channelValue));
    }

    private void initButEffectCh3() {
        // Same flow as initButEffectCh1, with visibility from channel 2 and the effect state in
        // channel 6.
        mButEffectCh3 = mMainView.findViewById(R.id.but_direct_control_rgb4_ch3_effect);
        Controller controller = getControllerWithActualData();
        mButEffectCh3.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE : View.GONE);
        mButEffectCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion())) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectCh3 RETURN, firmware without RGB effects = " + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }
                mButEffectCh3.setActivated(!mButEffectCh3.isActivated());
                mSpEffectCh3.setEnabled(mButEffectCh3.isActivated());
                if (mButEffectCh3.isActivated()) {
                    sendEffectChannelValue_EffectOn_SingleChannel(mSpEffectCh3.getSelectedItemPosition(), 6);
                } else {
                    sendEffectChannelValue_EffectOff_SingleChannel(mSpEffectCh3.getSelectedItemPosition(), 6);
                }
            }
        });
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controllerByIdentifier == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controllerByIdentifier.getChannel(6));
        mButEffectCh3.setActivated(RgbEffectsHelper.isEffectsOn(channelValue));
    }

    private void initButEffectCh4() {
        // Same flow as initButEffectCh1, with visibility from channel 3 and the effect state in
        // channel 7; it runs in both layouts and on every channel update.
        mButEffectCh4 = mMainView.findViewById(R.id.but_direct_control_rgb4_ch4_effect);
        Controller controller = getControllerWithActualData();
        mButEffectCh4.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE : View.GONE);
        mButEffectCh4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion())) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectCh4 RETURN, firmware without RGB effects = " + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }
                mButEffectCh4.setActivated(!mButEffectCh4.isActivated());
                mSpEffectCh4.setEnabled(mButEffectCh4.isActivated());
                if (mButEffectCh4.isActivated()) {
                    sendEffectChannelValue_EffectOn_SingleChannel(mSpEffectCh4.getSelectedItemPosition(), 7);
                } else {
                    sendEffectChannelValue_EffectOff_SingleChannel(mSpEffectCh4.getSelectedItemPosition(), 7);
                }
            }
        });
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controllerByIdentifier == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controllerByIdentifier.getChannel(7));
        mButEffectCh4.setActivated(RgbEffectsHelper.isEffectsOn(channelValue));
    }

    private void initSpEffectCh1() {
        // Cleared first so the selection event caused by initSpinner below is not sent as a user
        // choice.
        mEffectChangedByUserCh1 = false;
        mSpEffectCh1 = ((Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb4_ch1_effect));
        Controller controller = getControllerWithActualData();
        mSpEffectCh1.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 0) ? View.VISIBLE : View.GONE);
        ArrayAdapter<String> adapterEffects = initSpinnerAdapterSingleChannelEffects();
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controllerByIdentifier == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controllerByIdentifier.getChannel(4));
        // Position comes from channel 4's value; initSpinner shows item 0 if it is out of the
        // list's range.
        mPrevPositionOfEffectCh1 = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(channelValue);
        initSpinner(mSpEffectCh1, adapterEffects, mPrevPositionOfEffectCh1);
        // Reads mButEffectCh1, so initButEffectCh1 must have run before this.
        mSpEffectCh1.setEnabled(mButEffectCh1.isActivated());
        mSpEffectCh1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mPrevPositionOfEffectCh1) {//Когда устанавливаем адаптер вызывается!
                    // Sends only for a real change after a valid previous position: e.g. prev 2
                    // with the flag false and an event at 2 sends nothing and re-arms the flag, so
                    // a later user pick of 5 sends effect 5 on channel 4; with prev -1, an event
                    // at 0 only stores 0.
                    if (mPrevPositionOfEffectCh1 >= 0 && mEffectChangedByUserCh1) {
                        sendEffectChannelValue_EffectOn_SingleChannel(position, 4);
                    }
                    mPrevPositionOfEffectCh1 = position;
                }
                // Any event re-arms sending, so only the event following initialization is treated
                // as coming from code.
                mEffectChangedByUserCh1 = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initSpEffectCh2() {
        // Same selection guard as channel 1's spinner, reading and writing channel 5 and copying
        // mButEffectCh2's state.
        mEffectChangedByUserCh2 = false;
        mSpEffectCh2 = ((Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb4_ch2_effect));
        Controller controller = getControllerWithActualData();
        mSpEffectCh2.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 1) ? View.VISIBLE : View.GONE);
        ArrayAdapter<String> adapterEffects = initSpinnerAdapterSingleChannelEffects();
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controllerByIdentifier == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controllerByIdentifier.getChannel(5));
        mPrevPositionOfEffectCh2 = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(channelValue);
        initSpinner(mSpEffectCh2, adapterEffects, mPrevPositionOfEffectCh2);
        mSpEffectCh2.setEnabled(mButEffectCh2.isActivated());
        mSpEffectCh2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mPrevPositionOfEffectCh2) {//Когда устанавливаем адаптер вызывается!
                    if (mPrevPositionOfEffectCh2 >= 0 && mEffectChangedByUserCh2) {
                        sendEffectChannelValue_EffectOn_SingleChannel(position, 5);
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

    private void initSpEffectCh3() {
        // Same selection guard as channel 1's spinner, reading and writing channel 6 and copying
        // mButEffectCh3's state.
        mEffectChangedByUserCh3 = false;
        mSpEffectCh3 = ((Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb4_ch3_effect));
        Controller controller = getControllerWithActualData();
        mSpEffectCh3.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 2) ? View.VISIBLE : View.GONE);
        ArrayAdapter<String> adapterEffects = initSpinnerAdapterSingleChannelEffects();
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controllerByIdentifier == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controllerByIdentifier.getChannel(6));
        mPrevPositionOfEffectCh3 = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(channelValue);
        initSpinner(mSpEffectCh3, adapterEffects, mPrevPositionOfEffectCh3);
        mSpEffectCh3.setEnabled(mButEffectCh3.isActivated());
        mSpEffectCh3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mPrevPositionOfEffectCh3) {//Когда устанавливаем адаптер вызывается!
                    if (mPrevPositionOfEffectCh3 >= 0 && mEffectChangedByUserCh3) {
                        sendEffectChannelValue_EffectOn_SingleChannel(position, 6);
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

    private void initSpEffectCh4() {
        // Unlike the three spinners above, this one leaves mEffectChangedByUserCh4 as it is;
        // onChannelStateChanged clears it before calling. Position is read from channel 7.
        mSpEffectCh4 = ((Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb4_ch4_effect));
        ArrayAdapter<String> adapterEffects = initSpinnerAdapterSingleChannelEffects();
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controllerByIdentifier == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controllerByIdentifier.getChannel(7));
        mPrevPositionOfEffectCh4 = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(channelValue);
        initSpinner(mSpEffectCh4, adapterEffects, mPrevPositionOfEffectCh4);
        mSpEffectCh4.setEnabled(mButEffectCh4.isActivated());
        Controller controller = getControllerWithActualData();
        mSpEffectCh4.setVisibility(controller != null && RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 3) ? View.VISIBLE : View.GONE);
        mSpEffectCh4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mPrevPositionOfEffectCh4) {//Когда устанавливаем адаптер вызывается!
                    if (mPrevPositionOfEffectCh4 >= 0 && mEffectChangedByUserCh4) {
                        sendEffectChannelValue_EffectOn_SingleChannel(position, 7);
                    }
                    mPrevPositionOfEffectCh4 = position;
                }
                mEffectChangedByUserCh4 = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*Mode RGB*/

    private void initViewsInModeRgb() {
        // Hides the dimmer block and shows the picker block.
        findViewById(R.id.ll_rgb4_three_channels_container).setVisibility(View.GONE);
        findViewById(R.id.ll_rgb4_container).setVisibility(View.VISIBLE);
        // The effect button comes before its spinner, since the spinner copies the button's
        // activated state; the on/off light buttons use mSbLight and mGvTop only inside click
        // handlers, so those can be assigned afterwards.
        initButRgbEffect();
        initSpRgbEffects();
        initButOnLight();
        initButOffLight();
        initTvValueRGB();
        mGvTop = ((HSBView) findViewById(R.id.color_picker_top));
        SeekBar seekBarRgb = (SeekBar) mMainView.findViewById(R.id.color_picker_sb);
        // 255 matches the 0xFF case in initSeekBar, giving a white gradient; the listener set
        // there is replaced just below.
        initSeekBar(mSbLight = seekBarRgb, 255);
        mSbLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send; setProgress from code, as in setChannelsStateModeRgb or
                // the light buttons, does not.
                if (fromUser) {
                    changeValues();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mGvTop.setOnColorChangedListener(new HSBView.OnColorChangedListener() {
            @Override
            public void onColorChanged(HSBView view, int color) {
                // The wheel picks each colour on 0–255; the channels, the reported colour and the
                // On's grey are on the 0–100 display scale, so the picked colour is brought to it.
                float ratio = RgbDimmer4Helper.CH_VALUE_RATIO_FOR_DISPLAY;
                view.setColor(Color.rgb(ChannelsHelper.convertValueWithFactor(ratio, Color.red(color)),
                        ChannelsHelper.convertValueWithFactor(ratio, Color.green(color)), ChannelsHelper.convertValueWithFactor(ratio, Color.blue(color))));
                // Each colour change calls changeValues, so a drag on the picker produces many
                // sends, and stale ones are dropped by the sequence check in
                // onUserTryChangeChannelsValues.
                changeValues();
            }
        });
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // No controller gives an empty channel list.
        ArrayList<Channel> channels = controller == null ? new ArrayList<Channel>() : controller.getChannels();
        int rgb = getRgbColorByChannelsValues(channels);
        int brightness = getBrightnessByChannelsValues(channels);
        // The colour and brightness are set from code, so the light bar's listener sends nothing
        // for them.
        mGvTop.setColor(rgb, 100);
        mSbLight.setProgress(brightness);
    }

    private int getRgbColorByChannelsValues(ArrayList<Channel> channels) {
        // Each colour defaults to 255; if a read throws, earlier reads keep their values and later
        // ones stay 255, e.g. red read as 40 then a failing green gives 40, 255, 255 before
        // conversion.
        int red = 255, green = 255, blue = 255;
        try {
            red = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0));
            green = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1));
            blue = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getRgbColorByChannelsValues() Exception = " + e);
        }
        return RgbHelper.getRgbColorForDisplay(red, green, blue);
    }

    private int getBrightnessByChannelsValues(ArrayList<Channel> channels) {
        int brightness = 0;
        try {
            // Reads channel 2, the channel changeValues packs the brightness into; RgbHelper turns
            // its value into the value used for the light bar, and a failing read leaves 0 as
            // input.
            brightness = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getBrightnessByChannelsValues() Exception = " + e);
        }
        return RgbHelper.getBrightnessPercentage(brightness);
    }

    private void initButRgbEffect() {
        // Same flow as the per-output effect buttons, but the RGB effect state lives in channel 8
        // and there is no visibility check.
        mButEffectRgb = mMainView.findViewById(R.id.but_direct_control_rgb4_effect);
        mButEffectRgb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion())) {//Not need for rgb effects
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButEffectRgb RETURN, firmware without RGB effects = " + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
                    notifyFirmwareWithoutRgbEffects();
                    return;
                }
                mButEffectRgb.setActivated(!mButEffectRgb.isActivated());
                mSpEffectRgb.setEnabled(mButEffectRgb.isActivated());
                if (mButEffectRgb.isActivated()) {
                    sendEffectChannelValue_EffectOn_Rgb(mSpEffectRgb.getSelectedItemPosition());
                } else {
                    sendEffectChannelValue_EffectOff_Rgb(mSpEffectRgb.getSelectedItemPosition());
                }
            }
        });
        // The initial state comes from channel 8, with no controller counting as 0; it is re-read
        // on each RGB channel update.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controller == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controller.getChannel(8));
        mButEffectRgb.setActivated(RgbEffectsHelper.isEffectsOn(channelValue));
    }

    private void initSpRgbEffects() {
        // Same selection guard as the per-output spinners, with the RGB effect list and channel 8.
        mEffectChangedByUserRgb = false;
        mSpEffectRgb = ((Spinner) mMainView.findViewById(R.id.sp_direct_control_rgb4_effects));
        ArrayAdapter<String> adapterEffects = initSpinnerAdapterRgbEffects();
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        int channelValue = controller == null ? 0 : ChannelsHelper.getChannelValueAsInteger(controller.getChannel(8));
        mPrevPositionOfEffectRgb = RgbEffectsHelper.getIndexOfEffectWithoutAbsentByChannelValue_Rgb(channelValue);
        initSpinner(mSpEffectRgb, adapterEffects, mPrevPositionOfEffectRgb);
        mSpEffectRgb.setEnabled(mButEffectRgb.isActivated());
        mSpEffectRgb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mPrevPositionOfEffectRgb) {//Когда устанавливаем адаптер вызывается!
                    if (mPrevPositionOfEffectRgb >= 0 && mEffectChangedByUserRgb) {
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

    /*other*/

    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerAdapter, int index) {
        spinner.setAdapter(spinnerAdapter);
        // Any index outside the adapter, e.g. -1 or the item count, selects item 0.
        spinner.setSelection(index < 0 || index >= spinnerAdapter.getCount() ? 0 : index);
    }

    private ArrayAdapter<String> initSpinnerAdapterSingleChannelEffects() {
        return initSpinnerAdapter(RgbEffectsHelper.getTitlesOfEffectsWithoutAbsent_SingleChannel());
    }

    private ArrayAdapter<String> initSpinnerAdapterRgbEffects() {
        return initSpinnerAdapter(RgbEffectsHelper.getTitlesOfEffectsWithoutAbsent_Rgb());
    }

    private ArrayAdapter<String> initSpinnerAdapter(ArrayList<String> effects) {
        // Built with the application context from AppCore rather than this view's context.
        ArrayAdapter<String> adapterEffects = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item, effects);
        // Определяем разметку для использования при выборе элемента
        adapterEffects.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapterEffects;
    }

    private void sendEffectChannelValue_EffectOn_SingleChannel(int index, int channelNumber) {
        sendEffectChannelValue_SingleChannel(index, true, channelNumber);
    }

    private void sendEffectChannelValue_EffectOff_SingleChannel(int index, int channelNumber) {
        sendEffectChannelValue_SingleChannel(index, false, channelNumber);
    }

    /**
     * Rechecks the controller and firmware, since spinner selections reach here without the
     * button's check.
     */
    private void sendEffectChannelValue_SingleChannel(int index, boolean needOn, int channelNumber) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }
        if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion())) {//Not need for rgb effects
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendEffectChannelValue_SingleChannel() RETURN, firmware without RGB effects = " + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
            notifyFirmwareWithoutRgbEffects();
            return;
        }
        // The third argument is false in every call from this view.
        int value = RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_SingleChannel(index, needOn, false);
        // A null outListener drops the value without notice.
        if (outListener != null)
            outListener.onChannelValueChanged(mControllerIdentifier, channelNumber, value);
    }

    private void sendEffectChannelValue_EffectOn_Rgb(int index) {
        sendEffectChannelValue_Rgb(index, true);
    }

    private void sendEffectChannelValue_EffectOff_Rgb(int index) {
        sendEffectChannelValue_Rgb(index, false);
    }

    private void sendEffectChannelValue_Rgb(int index, boolean needOn) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }
        if (!FirmwareHelper.isFirmwareWithRgbEffect(controller.getFirmwareVersion())) {//Not need for rgb effects
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendEffectChannelValue_Rgb() RETURN, firmware without RGB effects = " + FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()));
            notifyFirmwareWithoutRgbEffects();
            return;
        }
        int value = RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(index, needOn, false);
        // Sent as a one-entry map for channel 8, directly on the calling thread, not through the
        // numbered background sends.
        Map<Integer, Integer> channelsValuesByNumbers = new LinkedHashMap<>();
        channelsValuesByNumbers.put(8, value);
        if (outListener != null)
            outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValuesByNumbers);
    }

    /*Private methods - set values of channels*/

    private void setChannelStateModeDimmers(Channel channel) {
        // ControllersHelper converts the raw channel value; a result of -1 makes setChannelValue
        // skip the channel.
        int value = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(ChannelsHelper.getChannelValueAsInteger(channel));
        setChannelValue(value, channel.getNumber());
    }

    private void setChannelValue(int value, int channelNumber) {
        // -1 means there is no value to show, so every widget keeps its state.
        if (value == -1) {
            return;
        }
        // Channels outside 0–3, such as effect channels 4–8, find no widgets in these lookups, so
        // only the four outputs are drawn.
        SeekBar seekBar = getSeekBarByChannelNumber(channelNumber);
        if (seekBar != null) {
            seekBar.setProgress(value);
        }
        TextView textView = getTvOfValueByChannelNumber(channelNumber);
        if (textView != null) {
            // E.g. 37 shows "37%" and activates neither button; 0 activates Off and 100 activates
            // On.
            textView.setText(value + "%");
        }
        View butOff = getButOffByChannelNumber(channelNumber);
        if (butOff != null) {
            butOff.setActivated(value == 0);
            butOff.setEnabled(true);
        }
        View butOn = getButOnByChannelNumber(channelNumber);
        if (butOn != null) {
            butOn.setEnabled(true);
            butOn.setActivated(value == 100);
        }
    }

    private SeekBar getSeekBarByChannelNumber(int channelNumber) {
        switch (channelNumber) {
            case 0:
                return mSbRed;
            case 1:
                return mSbGreen;
            case 2:
                return mSbBlue;
            case 3:
                return mSbOut4;
        }
        return null;
    }

    private TextView getTvOfValueByChannelNumber(int channelNumber) {
        switch (channelNumber) {
            case 0:
                return mTvValueRed;
            case 1:
                return mTvValueGreen;
            case 2:
                return mTvValueBlue;
            case 3:
                return mTvValueOut4;
        }
        return null;
    }

    private View getButOffByChannelNumber(int channelNumber) {
        switch (channelNumber) {
            case 0:
                return mButOffCh1;
            case 1:
                return mButOffCh2;
            case 2:
                return mButOffCh3;
            case 3:
                return mButOffCh4;
        }
        return null;
    }

    private View getButOnByChannelNumber(int channelNumber) {
        switch (channelNumber) {
            case 0:
                return mButOnCh1;
            case 1:
                return mButOnCh2;
            case 2:
                return mButOnCh3;
            case 3:
                return mButOnCh4;
        }
        return null;
    }

    //set values of channels

    private void setChannelsValuesAsPrevColors(ArrayList<Channel> channels) {
        // Same partial-read behaviour as initObjects when a read fails.
        try {
            mPrevRed = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 0));
            mPrevGreen = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 1));
            mPrevBlue = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, 2));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelsValuesAsPrevColors() Exception = " + e);
        }
    }

    private void setChannelsStateModeThreeChannels(ArrayList<Channel> channels) {
        // Every reported channel goes through the dimmer path, and setChannelValue ignores those
        // without widgets.
        for (Channel channel : channels) {
            setChannelStateModeDimmers(channel);
        }
        // Effect states are re-read from channels 4–6 so buttons and spinners follow the
        // controller; the spinner inits clear their flags first, so this sends nothing.
        initButEffectCh1();
        initButEffectCh2();
        initButEffectCh3();
        initSpEffectCh1();
        initSpEffectCh2();
        initSpEffectCh3();
    }

    private void setChannelsStateModeRgb(ArrayList<Channel> channels) {
        int rgbColor = getRgbColorByChannelsValues(channels);
        int brightness = getBrightnessByChannelsValues(channels);
        // Off is activated at brightness 0 and On at 100.
        if (mButOffLight != null) {
            mButOffLight.setActivated(brightness == 0);
            mButOffLight.setEnabled(true);
        } else {
            mButOffLight.setEnabled(false);
        }
        if (mButOnLight != null) {
            mButOnLight.setEnabled(true);
            mButOnLight.setActivated(brightness == 100);
        } else {
            mButOnLight.setEnabled(false);
        }
        //Set chanel Out3
        Channel channel = ChannelsHelper.getChannelByNumb(channels, 3);
        if (channel != null) {
            // Out4 uses the same drawing path as the dimmer bars.
            setChannelStateModeDimmers(channel);
        }
        //Set rgb color
        mGvTop.setColor(rgbColor, 100);
        mSbLight.setProgress(brightness);
        // The effect state is re-read from channel 8, and the spinner init clears its flag before
        // the new selection.
        initButRgbEffect();
        initSpRgbEffects();
    }

    private void setValueDailyAverage(byte dailyAverage, int value) {
    }

    //Controller state changed

    private void setCurStateOfControllerInModeDimmers() {
        // Unboxes the flag that onControllerStateChanged has just set, so it is never null here.
        if (mCurStateEnable) {
            setAllElementsOfModeDimmersAsEnable();
        } else {
            setAllElementsOfModeDimmersAsDisable();
        }
    }

    private void setAllElementsOfModeDimmersAsEnable() {
        //ch1
        mSbRed.setEnabled(true);
        // Restores the channel gradient that the disable path replaced with grey.
        ViewHelper.setBackground(mSbRed, getGradientViewForChannel(0));
        mButEffectCh1.setEnabled(true);
        // Re-init re-reads the effect state and sets the spinner's enabled state from the button,
        // which the disable path had turned off.
        initButEffectCh1();
        initSpEffectCh1();
        mButOffCh1.setEnabled(true);
        mButOnCh1.setEnabled(true);
        mTvValueRed.setVisibility(View.VISIBLE);
        //ch2
        mSbGreen.setEnabled(true);
        ViewHelper.setBackground(mSbGreen, getGradientViewForChannel(1));
        mButEffectCh2.setEnabled(true);
        initButEffectCh2();
        initSpEffectCh2();
        mButOffCh2.setEnabled(true);
        mButOnCh2.setEnabled(true);
        mTvValueGreen.setVisibility(View.VISIBLE);
        //ch3
        mSbBlue.setEnabled(true);
        ViewHelper.setBackground(mSbBlue, getGradientViewForChannel(2));
        mButEffectCh3.setEnabled(true);
        initButEffectCh3();
        initSpEffectCh3();
        mButOffCh3.setEnabled(true);
        mButOnCh3.setEnabled(true);
        mTvValueBlue.setVisibility(View.VISIBLE);
        //ch4
        mSbOut4.setEnabled(true);
        ViewHelper.setBackground(mSbOut4, getGradientViewForChannel(3));
        mButEffectCh4.setEnabled(true);
        initButEffectCh4();
        initSpEffectCh4();
        mButOffCh4.setEnabled(true);
        mButOnCh4.setEnabled(true);
        mTvValueOut4.setVisibility(View.VISIBLE);
        // With no controller the widgets stay enabled but keep their previous values.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }
        //Устанавливаем значения каналов
        Map<ControllerIdentifier, ArrayList<Channel>> channelsByIdentifier = new HashMap<>();
        channelsByIdentifier.put(controller.getIdentifier(), controller.getChannels());
        // The nested onControllerStateChanged(true) returns at once because mCurStateEnable is
        // already true.
        onChannelStateChanged(channelsByIdentifier);
    }

    private void setAllElementsOfModeDimmersAsDisable() {
        // One grey gradient is built and set on all four bars.
        GradientDrawable gradientDrawable = ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable));
        //ch1
        mSbRed.setEnabled(false);
        ViewHelper.setBackground(mSbRed, gradientDrawable);
        mButEffectCh1.setEnabled(false);
        mSpEffectCh1.setEnabled(false);
        mButOffCh1.setEnabled(false);
        mButOnCh1.setEnabled(false);
        // INVISIBLE hides the percentage while keeping its space in the layout.
        mTvValueRed.setVisibility(View.INVISIBLE);
        //ch2
        mSbGreen.setEnabled(false);
        ViewHelper.setBackground(mSbGreen, gradientDrawable);
        mButEffectCh2.setEnabled(false);
        mSpEffectCh2.setEnabled(false);
        mButOffCh2.setEnabled(false);
        mButOnCh2.setEnabled(false);
        mTvValueGreen.setVisibility(View.INVISIBLE);
        //ch3
        mSbBlue.setEnabled(false);
        ViewHelper.setBackground(mSbBlue, gradientDrawable);
        mButEffectCh3.setEnabled(false);
        mSpEffectCh3.setEnabled(false);
        mButOffCh3.setEnabled(false);
        mButOnCh3.setEnabled(false);
        mTvValueBlue.setVisibility(View.INVISIBLE);
        //ch4
        mSbOut4.setEnabled(false);
        ViewHelper.setBackground(mSbOut4, gradientDrawable);
        mButEffectCh4.setEnabled(false);
        mSpEffectCh4.setEnabled(false);
        mButOffCh4.setEnabled(false);
        mButOnCh4.setEnabled(false);
        mTvValueOut4.setVisibility(View.INVISIBLE);
    }

    //Controller state changed

    private void setCurStateOfControllerInModeRgb() {
        // Same unboxing as in dimmer mode; mCurStateEnable was set just before this call.
        if (mCurStateEnable) {
            setAllElementsOfModeRgbAsEnable();
        } else {
            setAllElementsOfModeRgbAsDisable();
        }
    }

    private void setAllElementsOfModeRgbAsEnable() {
        //Устанавливаем цвета
        mGvTop.setEnabled(true);
        mSbLight.setEnabled(true);
        // The light bar gets its black-to-white gradient back; the picker itself is only
        // re-enabled.
        ViewHelper.setBackground(mSbLight, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(Color.WHITE));
        mButOffLight.setEnabled(true);
        mButOnLight.setEnabled(true);
        mButEffectRgb.setEnabled(true);
        initButRgbEffect();
        initSpRgbEffects();
        //ch4
        mSbOut4.setEnabled(true);
        ViewHelper.setBackground(mSbOut4, getGradientViewForChannel(3));
        mButEffectCh4.setEnabled(true);
        initButEffectCh4();
        initSpEffectCh4();
        mButOffCh4.setEnabled(true);
        mButOnCh4.setEnabled(true);
        mTvValueOut4.setVisibility(View.VISIBLE);
        // As in dimmer mode, without a controller the widgets stay enabled with their previous
        // values.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }
        //Устанавливаем значения каналов
        Map<ControllerIdentifier, ArrayList<Channel>> channelsByIdentifier = new HashMap<>();
        channelsByIdentifier.put(controller.getIdentifier(), controller.getChannels());
        // The nested onControllerStateChanged(true) returns at once because mCurStateEnable is
        // already true.
        onChannelStateChanged(channelsByIdentifier);
    }

    private void setAllElementsOfModeRgbAsDisable() {
        // Greys out the picker block; unlike the Out4 bar, the light bar keeps its background
        // here.
        mGvTop.setEnabled(false);
        mSbLight.setEnabled(false);
        mButOffLight.setEnabled(false);
        mButOnLight.setEnabled(false);
        mButEffectRgb.setEnabled(false);
        mSpEffectRgb.setEnabled(false);
        GradientDrawable gradientDrawable = ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable));
        //ch4
        mSbOut4.setEnabled(false);
        ViewHelper.setBackground(mSbOut4, gradientDrawable);
        mButEffectCh4.setEnabled(false);
        mSpEffectCh4.setEnabled(false);
        mButOffCh4.setEnabled(false);
        mButOnCh4.setEnabled(false);
        mTvValueOut4.setVisibility(View.INVISIBLE);
    }

    private void notifyFirmwareWithoutRgbEffects() {
        // Shown as a long error toast using the application context.
        String text = AppCore.getContext().getString(R.string.rgb_effect_need_update_firmware);
        ToastUtils.showErrToast(AppCore.getContext(), text, Toast.LENGTH_LONG);
    }
}
