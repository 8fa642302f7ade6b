/*
 * Builds the direct-control panel for one controller. Two seek bars send steering on channel 0 and
 * speed on channel 1 through the outgoing listener, and text views show channels 0 to 7 as the
 * controller reports them. Buttons only move the seek bars, and the seek bar listener is what
 * sends each value, so taps and drags go out the same way. The mCurStateEnable field is shared by
 * the state and channel callbacks: the first re-styles the text views only when the enabled state
 * really changes, and the second marks the panel enabled once live data arrives. The constructor
 * builds the views first, then replays the current state and channels through those same
 * callbacks.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Hover100Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.VerticalSeekBar;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Hover100ControllingView extends ControllingView {

    private final static String TAG = "1m_cHover100ControllingView";
    private final static String TAG_LOG = "cHover100ControllingView ";
    /**
     * Read once, when the class loads, from the application context. It is the placeholder text
     * for an inactive controller or for a telemetry channel whose raw value is -10000.
     */
    private final static String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    private VerticalSeekBar mSbSpeed;
    private SeekBar mSbSteer;
    private TextView tvSteer;
    private TextView tvSpeed;
    private TextView tvCmd1;
    private TextView tvCmd2;
    private TextView tvSpeedL;
    private TextView tvSpeedR;
    private View mMainView;
    private View butPowerUp;
    private View butPowerDown;
    private View butLeft;
    private View butRight;
    private View butStop;
    private TextView tvBattery;
    private TextView tvTemp;
    private int textColorDisable;
    private int textColorValue;
    private int textColorMain;

    /**
     * Holds three states. It is null until the first onControllerStateChanged call, so that first
     * call always applies colours and placeholders, whatever the boolean is.
     */
    private Boolean mCurStateEnable = null;

    public Hover100ControllingView(Context context, MainActivity activity, LayoutInflater inflater, ViewGroup parentViewGroup,
                                Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {

        super(context, activity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // Colours are loaded before any callback can use them, and initViews must finish before
        // onControllerStateChanged runs, because that method touches every value text view.
        initObjects();

        initViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mMainView);

        boolean isControllerActiveAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        // Runs before any channel data is applied. For an inactive controller the panel starts
        // with placeholders, and for an active one only the colours are set, and the real values
        // follow just below.
        onControllerStateChanged(isControllerActiveAndGotChannels);

        if(isControllerActiveAndGotChannels) {

            // The controller's own channel list is put in a single-entry map keyed by this panel's
            // identifier, so the live update path in onChannelStateChanged can be reused
            // unchanged.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsArray = new HashMap<>();

            channelsArray.put(mControllerIdentifier, controller.getChannels());

            onChannelStateChanged(channelsArray);
        }
    }

    private void initObjects() {

        // The value colour depends on the theme and is applied only once a channel value is
        // actually shown. Main and disabled colours mark the active and inactive states.
        textColorValue = ThemeHelper.isDarkTheme() ? ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight) :
                ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark);

        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
    }

    @Override
    public void onControllerStateChanged(boolean isControllerActive) {

        // A repeated state is ignored. For example, two calls with false in a row leave the texts
        // and colours as the first call set them.
        if(mCurStateEnable != null && mCurStateEnable == isControllerActive) return;

        mCurStateEnable = isControllerActive;

        tvSteer.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvSpeed.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvCmd1.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvCmd2.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvSpeedL.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvSpeedR.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvBattery.setTextColor(isControllerActive ? textColorMain : textColorDisable);
        tvTemp.setTextColor(isControllerActive ? textColorMain : textColorDisable);

        // On activation only the colours change here. The old texts stay until channel data
        // arrives through onChannelStateChanged, which then switches each updated view to the
        // value colour.
        if(!isControllerActive) {

            tvSteer.setText(IN_CHANNEL_DISABLE_STATE);
            tvSpeed.setText(IN_CHANNEL_DISABLE_STATE);
            tvCmd1.setText(IN_CHANNEL_DISABLE_STATE);
            tvCmd2.setText(IN_CHANNEL_DISABLE_STATE);
            tvSpeedL.setText(IN_CHANNEL_DISABLE_STATE);
            tvSpeedR.setText(IN_CHANNEL_DISABLE_STATE);
            tvBattery.setText(IN_CHANNEL_DISABLE_STATE);
            tvTemp.setText(IN_CHANNEL_DISABLE_STATE);
        }
    }

    private void initViews() {

        // The layout is inflated without attaching, so the parent only supplies layout parameters.
        // It is then added to this view, and all later findViewById lookups search inside it.
        mMainView = inflater.inflate(R.layout.controlling_view_hover100, parentViewGroup,false);

        addView(mMainView);

        butPowerUp = mMainView.findViewById(R.id.hover100_powerup);
        butPowerDown = mMainView.findViewById(R.id.hover100_powerdown);
        butLeft = mMainView.findViewById(R.id.hover100_left);
        butRight = mMainView.findViewById(R.id.hover100_right);
        butStop = mMainView.findViewById(R.id.hover100_stop);

        initSeekSteer();

        initSeekSpeed();

        initChannelsNames();

        initChannelsValues();

        setChPowerUpClickListener();
        setChPowerDownClickListener();
        setChLeftClickListener();
        setChRightClickListener();
        setChStopClickListener();
    }

    private void initSeekSteer() {

        mSbSteer = mMainView.findViewById(R.id.sb_hover100_steer);

        initSeekBar(mSbSteer, 0);
    }

    private void initSeekSpeed() {

        mSbSpeed = mMainView.findViewById(R.id.sb_hover100_speed);

        initSeekBar(mSbSpeed, 1);
    }

    /**
     * Both callers pass channel 0 or 1, so the null check on the controller is what decides
     * whether the bar is hidden. A hidden bar returns before its range or listener is set. A shown
     * bar spans 0 to 200, starting at the centre value of 100.
     */
    private void initSeekBar(final SeekBar seekBar, final int chNumber) {

        if(chNumber != 255) {

            Controller controller = getControllerWithActualData();

            if(controller == null) {

                    seekBar.setVisibility(View.GONE);
                    return;
                }
            }

            seekBar.setVisibility(View.VISIBLE);

        seekBar.setMax(200);
        seekBar.setProgress(100);


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                    // The progress is mapped to a signed value: progress 0 sends -1000, 100 sends
                    // 0, 150 sends 500, and 200 sends 1000. The fromUser flag is ignored, so
                    // progress set from code by the buttons also sends a value.
                    onUserTryChangeChannelValue(chNumber, (seekBar.getProgress() - 100) * 10);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                }
            });
    }

    private void setChPowerUpClickListener() {

        butPowerUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                // Each tap adds 5 to the progress, which is 50 in the sent value, capped at 200.
                // For example, 198 becomes 203, then 200, and sends 1000.
                int t = mSbSpeed.getProgress() + 5;

                if (t > 200) t = 200;

                mSbSpeed.setProgress(t);
            }
        });
    }

    private void setChPowerDownClickListener() {

        butPowerDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                // Each tap lowers the speed by 5 steps and stops at 0, which is the most negative
                // value, -1000.
                int t = mSbSpeed.getProgress() - 5;

                if (t < 0) t = 0;

                mSbSpeed.setProgress(t);
            }
        });
    }

    private void setChLeftClickListener() {

        butLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                // Steering moves 25 progress steps per tap, which is 250 in the sent value. For
                // example, starting from the centre, 100 becomes 75 and sends -250.
                int t = mSbSteer.getProgress() - 25;

                if (t < 0) t = 0;

                mSbSteer.setProgress(t);
            }
        });
    }

    private void setChRightClickListener() {

        butRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                // Moves steering 25 steps the other way. From the centre, 100 becomes 125 and
                // sends 250.
                int t = mSbSteer.getProgress() + 25;

                if (t < 0) t = 0;

                mSbSteer.setProgress(t);
            }
        });
    }

    private void setChStopClickListener() {

        butStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                // Both bars return to the centre of 100, which sends 0 on channels 0 and 1 through
                // the seek bar listeners when their progress was elsewhere.
                mSbSteer.setProgress(100);
                mSbSpeed.setProgress(100);
            }
        });
    }

    /**
     * Adds this panel's controller identifier and passes the value on. No local state is kept, so
     * displayed values change only when the controller reports its channels back.
     */
    private void onUserTryChangeChannelValue(int channelNumber, int channelValue) {

        outListener.onChannelValueChanged(mControllerIdentifier, channelNumber, channelValue);
    }

    private void initChannelsNames() {

        // Each label uses the controller's channel name, or a default name from Hover100Helper
        // when there is no controller or no such channel.
        initChannelName(2, R.id.hover100_cmd1_label);
        initChannelName(3, R.id.hover100_cmd2_label);

        // Channel 5 is the left speed and channel 4 the right speed, in the same mapping
        // setChannelState uses for their values.
        initChannelName(5, R.id.hover100_speedl_label);
        initChannelName(4, R.id.hover100_speedr_label);

        initChannelName(6, R.id.hover100_battery_label);
        initChannelName(7, R.id.hover100_temp_label);
    }

    private void initChannelName(int channelNumber, int tvInControllingViewId) {

        Controller controller = getControllerWithActualData();

        Channel channel = (controller == null) ? null : controller.getChannel(channelNumber);

        String channelName = (channel == null) ? Hover100Helper.getDefaultChannelName(channelNumber) : channel.getName();

        TextView tvChannel = mMainView.findViewById(tvInControllingViewId);

        tvChannel.setText(channelName);
    }

    private void initChannelsValues() {

        // These lookups must run before onControllerStateChanged, because it colours and writes to
        // every one of these views.
        tvSteer = mMainView.findViewById(R.id.tv_hover100_steer);
        tvSpeed = mMainView.findViewById(R.id.tv_hover100_speed);
        tvCmd1 = mMainView.findViewById(R.id.hover100_cmd1_value);
        tvCmd2 = mMainView.findViewById(R.id.hover100_cmd2_value);
        tvSpeedL = mMainView.findViewById(R.id.hover100_speedl_value);
        tvSpeedR = mMainView.findViewById(R.id.hover100_speedr_value);
        tvBattery = mMainView.findViewById(R.id.hover100_battery_value);
        tvTemp = mMainView.findViewById(R.id.hover100_temp_value);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> hmChannels) {

        // Updates are dropped while the manager reports the controller inactive, when the map has
        // no entry for this controller, or when its list is empty.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> controllerChannels = hmChannels.get(mControllerIdentifier);

        if(controllerChannels == null || controllerChannels.size() == 0) return;

        // Marking the panel enabled here means a later onControllerStateChanged(true) is skipped,
        // so it cannot re-apply the main colour over values already shown in the value colour.
        mCurStateEnable = true;

        setChannelsState(controllerChannels);
    }

    private void setChannelsState(ArrayList<Channel> channels) {

        for(Channel channel : channels) setChannelState(channel);
    }

    private void setChannelState(Channel channel) {

        int chNumber = channel.getNumber();

        // Telemetry channels 2 to 7 treat a raw value of -10000 as having no reading. Steering and
        // speed on channels 0 and 1 are always formatted. Channel numbers outside 0 to 7 match no
        // case and are ignored.
        int progress = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (chNumber) {

            case 0: {

                // Steering and speed are formatted by ChannelsHelper with a factor of 10.0 and a
                // last argument of 0. Most telemetry uses 10.0 and 1.
                tvSteer.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(progress, 10.0f, 0));

                tvSteer.setTextColor(textColorValue);
            } break;

            case 1: {

                tvSpeed.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(progress, 10.0f, 0));

                tvSpeed.setTextColor(textColorValue);
            } break;

            case 2: {

                if(progress == -10000) {

                    tvCmd1.setText(IN_CHANNEL_DISABLE_STATE);
                    // This break leaves the whole switch, so the colour is not changed and the
                    // placeholder keeps whatever colour the view had before.
                    break;
                }

                tvCmd1.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(progress, 10.0f, 1));

                tvCmd1.setTextColor(textColorValue);
            } break;

            case 3: {

                if(progress == -10000) {

                    tvCmd2.setText(IN_CHANNEL_DISABLE_STATE);
                    break;
                }

                tvCmd2.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(progress, 10.0f, 1));

                tvCmd2.setTextColor(textColorValue);
            } break;

            case 4: {

                if(progress == -10000) {

                    tvSpeedR.setText(IN_CHANNEL_DISABLE_STATE);
                    break;
                }

                // The sign of the right speed is flipped before formatting. For example, a raw
                // value of -350 is shown the way a raw value of 350 would be.
                tvSpeedR.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(-1 * progress, 10.0f, 1));

                tvSpeedR.setTextColor(textColorValue);
            } break;

            case 5: {

                if(progress == -10000) {

                    tvSpeedL.setText(IN_CHANNEL_DISABLE_STATE);
                    break;
                }

                tvSpeedL.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(progress, 10.0f, 1));

                tvSpeedL.setTextColor(textColorValue);
            } break;

            case 6: {

                if(progress == -10000) {

                    tvBattery.setText(IN_CHANNEL_DISABLE_STATE);
                    break;
                }

                // Battery is the only channel formatted with a factor of 100.0 and a last argument
                // of 2.
                tvBattery.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(progress, 100.0f, 2));

                tvBattery.setTextColor(textColorValue);
            } break;

            case 7: {

                if(progress == -10000) {

                    tvTemp.setText(IN_CHANNEL_DISABLE_STATE);
                    break;
                }

                tvTemp.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(progress, 10.0f, 1));

                tvTemp.setTextColor(textColorValue);
            } break;
        }
    }

    /**
     * Parameter updates leave this panel's views as they are. A map with no entry for this
     * controller returns at once.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> hmParams) {

        ArrayList<ControllersParameter> controllerParams = hmParams.get(mControllerIdentifier);

        if(controllerParams == null) return;

        int paramsCount = controllerParams.size();
    }

    /**
     * Controller time stamps are not shown on this panel, so this callback has no effect.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timestamps) {


    }

    /**
     * Channel groups are not used by this fixed layout, so removing groups changes nothing.
     */
    @Override
    public void removeChannelsGroups(Collection<String> groupNames) {


    }

    /**
     * Adding channel groups likewise leaves the fixed set of views as it is.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupNames) {


    }
}
