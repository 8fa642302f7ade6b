package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Leakage100Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.TapProgressView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Extends ControllingView; mControllerIdentifier, outListener, inflater, parentViewGroup,
 * mainActivity, getControllerWithActualData and vibrateIfNecessary are used here but not declared
 * in this class, so they come from that superclass.
 */
public class Leakage100ControllingView extends ControllingView {

    private final static String TAG = "1m_cLeakage100ControllingView";
    private final static String TAG_LOG = "cLeakage100ControllingView ";

    /**
     * Exact strings compared with the percentage text from Leakage100Helper; only these two end
     * positions, plus the sensor-absent text, are ever written into the position view.
     */
    private static final String PERCENTAGE_FULL_OPEN = "100%";
    private static final String PERCENTAGE_FULL_CLOSE = "0%";

    /**
     * Resolved once when the class is loaded, so AppCore's context must already exist by then;
     * shown in every input value and in the position view while the controller is inactive.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.in_channel_value_undefined);

    /**
     * Upper bound for the counter start value typed in the dialog; for example "1000000" is
     * rejected and the field reverts to its last accepted text.
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;


    /**
     * Bound to the main looper, so dialog work requested from callbacks on any thread runs on the
     * UI thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    private View mMainView;
    private TextView mLeakageWireName, mLeakageWireValue;
    private ViewGroup mLeakageWireContainer;
    private TextView mLeakageRfName, mLeakageRfValue;
    private ViewGroup mLeakageRfContainer;
    private TextView mCounterName, mCounterValue;
    private ViewGroup mCounterContainer;

    private View mButOut1On, mButOut1Off;
    private View mButOut1NeedCalibrate, mButOut1NeedVerify;
    private TapProgressView mOut1ProcessView;

    /**
     * Same object as mCounterValue (both are assigned in one statement in initViews), so tapping
     * the counter reading opens the start-value dialog.
     */
    private View mButInitValueCounter;

    private TextView mTvTimeCurPositionTap1;

    private View mButModeAuto, mButModeManual;

    /**
     * Texts for the active and inactive input states; they start as resource defaults, can be
     * replaced by channel 1's command aliases, and are used for both inputs.
     */
    private String mIn1ActiveAlias, mIn1InactiveAlias;

    private int mInChannelBgActive, mInChannelBgInactive, mInChannelBgDisable;
    private int mTextColorActive, mTextColorInactive, mTextColorDisable;

    /**
     * Set once a parameter update shows this tap calibrating; onStopCalibrate runs only while it
     * is true and clears it.
     */
    private boolean mCalibratingTap1;
    /**
     * mWaitForCalibrating is true from onStartCalibrate until onStopCalibrate; mOperatingTap1 is
     * true while channel 0 reports 75 or 25. Either one makes the open and close buttons show the
     * busy dialog instead of sending.
     */
    private boolean mWaitForCalibrating, mOperatingTap1;

    /**
     * Last created dialog of each kind, kept so its own button handlers can dismiss it; the verify
     * dialog is also stored in mAdNeedCalibrate.
     */
    private AlertDialog mAdNeedCalibrate, mAdCounterSettings, mAdBanSimultaneousTapsOperating;
    /**
     * Input field of the counter dialog; set to null after Apply sends its value.
     */
    private EditText mEtInitTotalPowerValue;

    /**
     * Progress dialog made by showCircleDialog; at most one exists at a time because each new one
     * first dismisses the previous.
     */
    private Dialog mDialog;
    /**
     * Set by the progress dialog's show listener and cleared on cancel or stop; polled by the
     * calibration thread before it sends.
     */
    private boolean mCircleDialogShown;

    private Resources mR;

    /**
     * Last enabled state applied by onControllerStateChanged; null until the first call, so that
     * first call always runs in full.
     */
    private Boolean mCurStateEnable = null;

    /**
     * True from just before the calibrate command is sent until its deadline passes or a
     * calibration start or stop update arrives; while set, open and close are refused.
     */
    private boolean mSentCommandCalibrate;
    /**
     * Wall-clock time in milliseconds after which the background thread clears
     * mSentCommandCalibrate.
     */
    private long mTimeForSetFalseSentCommandCalibrate = 0;

    /**
     * Sets up resources, then views, then applies the current active state; channel values are
     * drawn only when ControllersManager reports the controller active and holding channels,
     * otherwise the inputs keep the undefined text.
     */
    public Leakage100ControllingView(Context applicationContext, MainActivity activity, LayoutInflater inflater, ViewGroup parentViewGroup,
                                     Controller controller, IDirectControlListener listener) {
        super(applicationContext, activity, inflater, parentViewGroup, controller, listener, false);

        // initObjects must come first: initViews reads the disabled colour for the position text
        // and mR for the output's default name.
        initObjects();
        initViews();

        boolean controllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(controllerActive);
        if (controllerActive) { showChannelsValues(controller.getChannels()); }
    }

    /**
     * Caches the resources, default input aliases, three text colours and three background
     * drawable ids that every later state update uses.
     */
    private void initObjects() {
        mR = getContext().getResources();

        mIn1ActiveAlias = mR.getString(R.string.controllers_state_active);
        mIn1InactiveAlias = mR.getString(R.string.controllers_state_inactive);

        mTextColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        mInChannelBgDisable = R.drawable.in_channel_bg_disable;
        mInChannelBgActive = R.drawable.in_channel_bg_active;
        mInChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    /**
     * Inflates the layout, binds views, wires listeners and titles, then replays the controller's
     * stored parameters through onParamsChanged so the calibration and mode views start in the
     * right state.
     */
    private void initViews() {
        Controller fullController = getControllerWithActualData();

        mMainView = inflater.inflate(R.layout.controlling_view_leakage130, parentViewGroup, false);
        addView(mMainView);

        mButOut1On = mMainView.findViewById(R.id.tv_direct_control_leakage130_ch_out1_on);
        mButOut1Off = mMainView.findViewById(R.id.tv_direct_control_leakage130_ch_out1_off);
        mButOut1NeedCalibrate = mMainView.findViewById(R.id.but_direct_control_leakage130_ch_out1_need_calibrate);
        mButOut1NeedVerify = mMainView.findViewById(R.id.but_direct_control_leakage130_ch_out1_need_verify);

        mOut1ProcessView = (TapProgressView)mMainView.findViewById(R.id.control_leakage130_out1_rotation_img);
        // Hidden until channel 0 reports a moving state.
        mOut1ProcessView.setVisibility(GONE);

        mLeakageWireContainer = (ViewGroup)mMainView.findViewById(R.id.ll_leakage130_leakage_wire_container);
        mLeakageWireName = (TextView)mMainView.findViewById(R.id.direct_control_leakage130_leakage_wire_title);
        mLeakageWireValue = (TextView)mMainView.findViewById(R.id.direct_control_leakage130_leakage_wire_state);

        mLeakageRfContainer = (ViewGroup)mMainView.findViewById(R.id.ll_leakage130_leakage_rf_container);
        mLeakageRfName = (TextView)mMainView.findViewById(R.id.direct_control_leakage130_leakage_rf_title);
        mLeakageRfValue = (TextView)mMainView.findViewById(R.id.direct_control_leakage130_leakage_rf_state);

        mCounterContainer = (ViewGroup)mMainView.findViewById(R.id.ll_leakage130_counter_container);
        mCounterName = (TextView)mMainView.findViewById(R.id.direct_control_leakage130_counter_title);
        mButInitValueCounter = mCounterValue = (TextView)mMainView.findViewById(R.id.direct_control_leakage130_counter_state);

        // Listeners go on before the titles and state are applied; initTvTimeCurPositionTap1 and
        // initModeButtons must precede the onParamsChanged call below, which toggles the position
        // text and the mode buttons.
        setViewListeners();

        initChannelsNames();

        initChannelsCommandsTitles();

        initTvTimeCurPositionTap1();

        initModeButtons();

        if (fullController != null) {
            // Wraps the stored parameters in the same map shape onParamsChanged receives from live
            // updates.
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> updatedParams = new HashMap<>();
            updatedParams.put(mControllerIdentifier, fullController.getParameters());

            onParamsChanged(updatedParams);
        }
    }

    private void initChannelsNames() {
        initOutChNames();
        initInChNames();
    }

    /**
     * Titles the output with channel 0's name or the default text; any exception is logged and the
     * inflated title is left as it is.
     */
    private void initOutChNames() {
        try {
            TextView tvCh1Title = (TextView)mMainView.findViewById(R.id.direct_control_leakage130_ch1_title);

            tvCh1Title.setText(getNameOfTapChannel());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initOutChNames() Exception e = " + e);
        }
    }

    /**
     * Input titles are set only when the controller exists and has the mode parameter; otherwise
     * the layout's own titles stay.
     */
    private void initInChNames() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) { return; }

        if (ControllersParametersHelper.getModeParam(controller.getParameters()) == null) { return; }

        initLeakageWireName();
        initLeakageRfName();
        initCounterName();
    }

    /**
     * Uses channel 1's name, falling back to a resource text when the channel is missing or its
     * name is empty; on any exception the title is cleared and the error logged.
     */
    private void initLeakageWireName() {
        try {
            Controller controller = getControllerWithActualData();
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

            String strAlias = channel == null || channel.getName().equals("") ? AppCore.getContext().getString(R.string.controllers_channel_leakage1) : channel.getName();
            mLeakageWireName.setText(strAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initLeakageWireName() Exception = " + e);
            mLeakageWireName.setText("");
        }
    }

    /**
     * Same pattern for channel 2, with its own fallback text.
     */
    private void initLeakageRfName() {
        try {
            Controller controller = getControllerWithActualData();
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

            String strAlias = channel == null || channel.getName().equals("") ? AppCore.getContext().getString(R.string.controllers_channel_leakage2) : channel.getName();
            mLeakageRfName.setText(strAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initLeakageRfName() Exception = " + e);
            mLeakageRfName.setText("");
        }
    }

    /**
     * Same pattern for channel 6, the channel shown as the counter.
     */
    private void initCounterName() {
        try {
            Controller controller = getControllerWithActualData();
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);

            String strAlias = channel == null || channel.getName().equals("") ? AppCore.getContext().getString(R.string.controllers_channel_in2) : channel.getName();
            mCounterName.setText(strAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initCounterName() Exception = " + e);
            mCounterName.setText("");
        }
    }

    /**
     * Asks ChannelCommandsManager for the commands of every channel key of the controller in the
     * active system and passes each non-null set on; when the controller can't be found the key
     * list is empty and nothing is titled.
     */
    public void initChannelsCommandsTitles() {
        String activeSystem = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData();
        ArrayList<String> keysOfChannels = controller == null ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> commands = ChannelCommandsManager.getInstance().getCommandsOfChannels(activeSystem, keysOfChannels);

        String channelKey;
        Set<ChannelCommand_v2> commandsOfChannel;
        for (Map.Entry<String, Set<ChannelCommand_v2>> entry : commands.entrySet()) {
            channelKey = entry.getKey();
            commandsOfChannel = entry.getValue();

            if (commandsOfChannel == null) { continue; }
            setCommandName(activeSystem, channelKey, commandsOfChannel);
        }
    }

    /**
     * Empty sets and channels not found on the current controller are skipped. Channel 0 sets the
     * open and close button texts, channel 1 updates the input aliases, and any other channel
     * number changes nothing.
     */
    private void setCommandName(String activeSystem, String channelKey, Set<ChannelCommand_v2> commandsOfChannel) {
        if (commandsOfChannel.size() == 0) { return; }

        ChannelCommand_v2 command;

        String onAlias = AppCore.getContext().getString(R.string.controllers_but_open), offAlias = AppCore.getContext().getString(R.string.controllers_but_close);

        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null) { return; }

        int chNumber = channel.getNumber();
        if (chNumber == 0) {
            // When no OutOpen command exists one is created in ChannelCommandsManager, and this
            // call keeps the resource default text; the OutClose lookup below follows the same
            // rule.
            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOpen);
            if (command != null) { onAlias = command.getAlias(); }
            else { ChannelCommandsManager.getInstance().createCommandOfChannel(activeSystem, channelKey, ChannelCommandType.OutOpen); }

            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutClose);
            if (command != null) { offAlias = command.getAlias(); }
            else { ChannelCommandsManager.getInstance().createCommandOfChannel(activeSystem, channelKey, ChannelCommandType.OutClose); }
        }

        switch (chNumber) {
            case 0:
                ((TextView)mMainView.findViewById(R.id.tv_direct_control_leakage130_ch_out1_on)).setText(onAlias);
                ((TextView)mMainView.findViewById(R.id.tv_direct_control_leakage130_ch_out1_off)).setText(offAlias);
                break;

            case 1:
                setCommandsNameForInChannel(chNumber, commandsOfChannel);
                break;
        }
    }

    /**
     * Only channel 1's InActive and InInactive aliases are stored; if a set holds several commands
     * of one type, the last one iterated wins.
     */
    private void setCommandsNameForInChannel(int chNumber, Set<ChannelCommand_v2> commands) {
        for (ChannelCommand_v2 command: commands) {
            if (command.getType() == ChannelCommandType.InActive) {
                if (chNumber == 1) { mIn1ActiveAlias = command.getAlias(); }
            }
            else if (command.getType() == ChannelCommandType.InInactive) {
                if (chNumber == 1) { mIn1InactiveAlias = command.getAlias(); }
            }
        }
    }

    /**
     * Covers the output buttons, the counter reading and the calibrate and verify buttons; the
     * mode buttons get their listeners in initModeButtons.
     */
    private void setViewListeners() {
        setChOut1ButtonsListeners();
        setButInitValueCounterListener();

        setButNeedCalibrateTap1Listener();
        setButNeedVerifyTap1Listener();
    }

    private void setButNeedCalibrateTap1Listener() {
        mButOut1NeedCalibrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogNeedCalibrate();
            }
        });
    }

    private void setButNeedVerifyTap1Listener() {
        mButOut1NeedVerify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogNeedVerify();
            }
        });
    }

    /**
     * Confirmation dialog: both buttons dismiss it, and only the positive one goes on to
     * calibrate().
     */
    private void showDialogNeedCalibrate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());

        builder.setCustomTitle(createDialogTitle(AppCore.getContext().getString(R.string.need_calibrate_dialog_title)));
        builder.setMessage(AppCore.getContext().getString(R.string.need_calibrate_dialog_text));

        builder.setPositiveButton(AppCore.getContext().getString(R.string.controllers_but_calibration), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                vibrateIfNecessary();
                mAdNeedCalibrate.dismiss();
                calibrate();
            }
        });

        builder.setNegativeButton(AppCore.getContext().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                vibrateIfNecessary();
                mAdNeedCalibrate.dismiss();
            }
        });

        mAdNeedCalibrate = builder.create();
        mAdNeedCalibrate.show();
    }

    /**
     * Informational dialog whose single button only dismisses it; it replaces whatever
     * mAdNeedCalibrate held before.
     */
    private void showDialogNeedVerify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());

        builder.setCustomTitle(createDialogTitle(AppCore.getContext().getString(R.string.need_verify_dialog_title)));
        builder.setMessage(AppCore.getContext().getString(R.string.need_verify_dialog_text));

        builder.setPositiveButton(AppCore.getContext().getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                vibrateIfNecessary();
                mAdNeedCalibrate.dismiss();
            }
        });

        mAdNeedCalibrate = builder.create();
        mAdNeedCalibrate.show();
    }

    /**
     * Inflates the shared title layout, whose root must be a TextView for the cast to succeed.
     */
    private View createDialogTitle(String title) {
        View titleView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        ((TextView)titleView).setText(title);
        return titleView;
    }

    /**
     * Without a listener nothing happens. Otherwise it posts the waiting dialog and starts a
     * background thread that waits up to about 2 s for that dialog, blocks open and close for 3000
     * × 2 = 6000 ms, and then sends the command.
     */
    private void calibrate() {
        if (outListener == null) { return; }

        VibrateHelper.vibrateIfNecessary();

        showCircleDialog(AppCore.getContext().getString(R.string.wait_done_task));
        DaemonThread sendCommandCalibrate = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                waitingForDialogShown();
                // Set before sending, so an open or close tap made before the controller answers
                // is already refused.
                mSentCommandCalibrate = true;

                // Example: started at t = 10 000 ms, the flag clears once the clock passes 16 000
                // ms, unless onStartCalibrate or onStopCalibrate clears it earlier.
                mTimeForSetFalseSentCommandCalibrate = System.currentTimeMillis() + 3000L * 2;
                setFalseSentCommandCalibrateWithDelay();

                sendCommandCalibrate();
            }
        });
        sendCommandCalibrate.start();
    }

    /**
     * Writes value 0 to channel 3 through the listener; this is the whole calibrate command.
     */
    private void sendCommandCalibrate() {
        if (outListener == null) { return; }
        outListener.onChannelValueChanged(mControllerIdentifier, 3, 0);
    }

    /**
     * Polls every 50 ms and returns as soon as the dialog reports shown or after about 2000 ms, so
     * the command still goes out if the dialog never appears.
     */
    private void waitingForDialogShown() {
        long timeOut = System.currentTimeMillis() + 2000, curTime = System.currentTimeMillis();

        while (!mCircleDialogShown) {
            if (timeOut <= curTime) { break; }
            try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
            curTime = System.currentTimeMillis();
        }
    }

    /**
     * Background thread that sleeps in 50 ms steps until mTimeForSetFalseSentCommandCalibrate and
     * then clears the flag; the deadline field is re-read on every check, so moving it later
     * extends the wait.
     */
    private void setFalseSentCommandCalibrateWithDelay() {
        DaemonThread setFalseSentCommandCalibrate = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                long curTime = System.currentTimeMillis();

                while (curTime < mTimeForSetFalseSentCommandCalibrate) {
                    try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
                    curTime = System.currentTimeMillis();
                }

                mSentCommandCalibrate = false;
            }
        });
        setFalseSentCommandCalibrate.start();
    }

    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OffOnClickListener();
    }

    /**
     * Open is refused with the busy dialog while the tap moves, calibration is pending or a
     * calibrate command was just sent. It is refused with a toast while the parameters show any
     * tap calibrating. Otherwise it writes 100 to channel 0.
     */
    private void setChOut1OnOnClickListener() {
        mButOut1On.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                // Checked before the controller lookup, so a busy tap always gets the dialog, even
                // when the controller can't be found.
                if (mOperatingTap1 || mWaitForCalibrating || mSentCommandCalibrate) {
                    notifyBanSimultaneousTapsOperating();
                    return;
                }

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "mButOut1On onClick() RETURN, controller == NULL");
                    return;
                }

                Collection<ControllersParameter> params = controller.getParameters();
                // Parameter-based check, separate from the local flags above, so calibration
                // started from elsewhere also blocks the button.
                if (Leakage100Helper.isCalibratingAnyTap(params)) {
                    ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButOut1On, RETURN, calibrating");
                    return;
                }

                if (outListener != null) {
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 100);
                }
            }
        });
    }

    /**
     * Mirrors the open handler with the same checks, but writes 0 to channel 0.
     */
    private void setChOut1OffOnClickListener() {
        mButOut1Off.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                if (mOperatingTap1 || mWaitForCalibrating || mSentCommandCalibrate) {
                    notifyBanSimultaneousTapsOperating();
                    return;
                }

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "mButOut1Off onClick() RETURN, controller == NULL");
                    return;
                }

                Collection<ControllersParameter> params = controller.getParameters();
                if (Leakage100Helper.isCalibratingAnyTap(params)) {
                    ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() butOut1O\u0430\u0430, RETURN, calibrating");
                    return;
                }

                if (outListener != null) {
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
                }
            }
        });
    }

    /**
     * Opens the start-value dialog only while ControllersManager still returns the controller.
     */
    private void setButInitValueCounterListener() {
        mButInitValueCounter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) { return; }

                showDialogInputInitValueCounter1();
            }
        });
    }

    private void showDialogInputInitValueCounter1() {
        showDialogInputInitValueCounter();
    }

    /**
     * Requests the keyboard with SHOW_IMPLICIT; if the input method service can't be obtained,
     * nothing happens.
     */
    private void showSoftKeyboard(final View v) {
        InputMethodManager imm = (InputMethodManager)AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) { imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT); }
    }

    /**
     * The field starts at "0" with the caret at the end, is filtered by the text watcher, and
     * takes focus once the dialog shows; the focus listener then raises the keyboard.
     */
    private void showDialogInputInitValueCounter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View dialogView = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        mEtInitTotalPowerValue = (EditText)dialogView.findViewById(R.id.et_relay_sonoff_counter_init_value);
        mEtInitTotalPowerValue.setText("0");
        mEtInitTotalPowerValue.setSelection(mEtInitTotalPowerValue.length());
        mEtInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        mEtInitTotalPowerValue.setSelectAllOnFocus(true);

        mEtInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        dialogView.findViewById(R.id.but_relay_sonoff_counter_apply_init_value).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                // The value is converted and sent before the field reference is cleared and the
                // dialog dismissed.
                int value = getValueFromEditTextOfInitValueOfCounter(mEtInitTotalPowerValue);
                applyNewInitValue(value);

                mEtInitTotalPowerValue = null;
                mAdCounterSettings.dismiss();
            }
        });

        builder.setView(dialogView);

        mAdCounterSettings = builder.create();
        // Focus is requested on show, once the field is attached to the visible dialog, which in
        // turn triggers etFocusChangeListener.
        mAdCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mEtInitTotalPowerValue.requestFocus();
            }
        });

        mAdCounterSettings.show();
    }

    /**
     * Writes the converted start value to channel 6, the same channel setStateCounter displays.
     */
    private void applyNewInitValue(int value) {
        outListener.onChannelValueChanged(mControllerIdentifier, 6, value);
    }

    /**
     * Each time a field gains focus, it vibrates if enabled and asks for the soft keyboard; losing
     * focus does nothing.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    /**
     * Reverts any edit that fails the range or three-decimal check to the last accepted text;
     * empty text is allowed and resets the remembered text. The replace call re-enters
     * afterTextChanged with the restored text, which passes. Example: with "12.5" accepted, typing
     * "-" in front gives "-12.5", which fails the >= 0 test, so the field goes back to "12.5".
     */
    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {
            private String previousText = "";

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) { previousText = ""; return; }
                // "0" first clears the remembered text, then passes the checks below and is
                // remembered again.
                if (s.toString().equals("0")) { previousText = ""; }

                boolean valueIsOk = isInitValueOfTotalPowerCorrect(s.toString()) && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString());
                if (valueIsOk) { previousText = s.toString().substring(0, s.length()); }
                else { s.replace(0, s.length(), previousText); }
            }
        };
    }

    /**
     * Parses with Double.valueOf. Unparsable text, negative numbers, NaN (the negated >= test
     * rejects it) and values above 999999.999 all return false. Example: "999999.999" gives true
     * and "1000000" gives false.
     */
    public static boolean isInitValueOfTotalPowerCorrect(String value) {
        try {
            double doubleValue = Double.valueOf(value);
            if (!(doubleValue >= 0)) { return false; }

            if (doubleValue > TOTAL_POWER_MAX_VALUE) { return false; }
        } catch (Exception e) { return false; }
        return true;
    }

    /**
     * A null field, empty text, "0" and "." all give 0. Any other text goes through
     * StringHelper.multiplyStringValue1000 and must then parse as an int; if it doesn't, the
     * result is 0 and a log entry is written.
     */
    private int getValueFromEditTextOfInitValueOfCounter(EditText et) {
        if (et == null) { return 0; }

        String strValue = et.getText().toString();
        if (strValue.equals("") || strValue.equals("0") || strValue.equals(".")) { return 0; }

        strValue = StringHelper.multiplyStringValue1000(strValue);

        try {
            return Integer.valueOf(strValue);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfCounter() Exception = " + e);
            return 0;
        }
    }

    /**
     * Starts the position text in the disabled colour with the undefined text until channel data
     * arrives.
     */
    private void initTvTimeCurPositionTap1() {
        mTvTimeCurPositionTap1 = (TextView)findViewById(R.id.tv_direct_control_leakage130_ch_out1_time_of_cur_position);

        setTvTimeCurPositionTap1Disable();
    }

    private void setTvTimeCurPositionTap1Disable() {
        mTvTimeCurPositionTap1.setTextColor(mTextColorDisable);
        mTvTimeCurPositionTap1.setText(IN_CHANNEL_DISABLE_STATE);
    }

    /**
     * Each mode button reads the current mode parameter and sends it back with bit 15 set through
     * HexHelper.setBitValue: 0 for auto, 1 for manual, other bits passed through. Clicks are
     * ignored when the controller or parameter is missing, and refused with a toast during
     * calibration.
     */
    private void initModeButtons() {
        mButModeAuto = mMainView.findViewById(R.id.but_leakage130_mode_auto);
        mButModeAuto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) { return; }

                Collection<ControllersParameter> params = controller.getParameters();
                if (Leakage100Helper.isCalibratingAnyTap(params)) {
                    ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButModeAuto, RETURN, calibrating");
                    return;
                }

                ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
                if (modeParam == null) { return; }

                int value = modeParam.getValue();
                value = HexHelper.setBitValue(value, 15, 0);

                Map<Integer, Integer> newValueForParams = new HashMap<>();
                newValueForParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, value);
                if (outListener != null) { outListener.onParamValueChanged(mControllerIdentifier, newValueForParams); }
            }
        });

        mButModeManual = mMainView.findViewById(R.id.but_leakage130_mode_manual);
        mButModeManual.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) { return; }

                Collection<ControllersParameter> params = controller.getParameters();
                if (Leakage100Helper.isCalibratingAnyTap(params)) {
                    ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() mButModeManual, RETURN, calibrating");
                    return;
                }

                ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
                if (modeParam == null) { return; }

                int value = modeParam.getValue();
                value = HexHelper.setBitValue(value, 15, 1);

                Map<Integer, Integer> newValueForParams = new HashMap<>();
                newValueForParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, value);
                if (outListener != null) { outListener.onParamValueChanged(mControllerIdentifier, newValueForParams); }
            }
        });
    }

    /**
     * The three tap-area layouts: needs-calibration shows only the calibrate button, calibrated
     * shows only the position text, and needs-verify shows only the verify button. Each hides the
     * progress view without stopping its rotation.
     */
    private void showViewsNeedCalibrate() {
        mButOut1NeedCalibrate.setVisibility(VISIBLE);
        mButOut1NeedVerify.setVisibility(GONE);

        mTvTimeCurPositionTap1.setVisibility(GONE);
        mOut1ProcessView.setVisibility(View.GONE);
    }

    private void showViewsCalibrated() {
        mButOut1NeedCalibrate.setVisibility(GONE);
        mButOut1NeedVerify.setVisibility(GONE);

        mTvTimeCurPositionTap1.setVisibility(VISIBLE);
        mOut1ProcessView.setVisibility(View.GONE);
    }

    private void showViewsNeedVerify() {
        mButOut1NeedCalibrate.setVisibility(GONE);
        mButOut1NeedVerify.setVisibility(VISIBLE);

        mTvTimeCurPositionTap1.setVisibility(GONE);
        mOut1ProcessView.setVisibility(View.GONE);
    }

    /**
     * Repeats of the state already applied are ignored. It enables or disables the output and
     * counter controls, greys the inputs and shows undefined values when inactive, refreshes the
     * position from channel 3 when active, and finally sets the mode buttons from the mode
     * parameter's flags byte. Because showChannelsValues also sets the state to true, a later call
     * with true returns at once.
     */
    @Override
    public void onControllerStateChanged(boolean isActive) {
        if (mCurStateEnable != null && mCurStateEnable == isActive) { return; }
        mCurStateEnable = isActive;

        mButOut1On.setEnabled(isActive);
        mButOut1Off.setEnabled(isActive);
        mButOut1NeedCalibrate.setEnabled(isActive);
        mButOut1NeedVerify.setEnabled(isActive);

        mButInitValueCounter.setEnabled(isActive);

        // Stops any running rotation, so an inactive controller shows no motion.
        if (!isActive) { hideAllProcessViews(); }

        mLeakageWireName.setTextColor(isActive ? mTextColorInactive : mTextColorDisable);
        mLeakageRfName.setTextColor(isActive ? mTextColorInactive : mTextColorDisable);
        mCounterName.setTextColor(isActive ? mTextColorInactive : mTextColorDisable);

        if (!isActive) {
            mLeakageWireValue.setText(IN_CHANNEL_DISABLE_STATE);
            mLeakageRfValue.setText(IN_CHANNEL_DISABLE_STATE);
            mCounterValue.setText(IN_CHANNEL_DISABLE_STATE);
        }

        // Going active resets the input backgrounds to inactive; the real input states arrive with
        // the next channel update.
        mLeakageWireContainer.setBackgroundResource(isActive ? mInChannelBgInactive : mInChannelBgDisable);
        mLeakageRfContainer.setBackgroundResource(isActive ? mInChannelBgInactive : mInChannelBgDisable);
        mCounterContainer.setBackgroundResource(isActive ? mInChannelBgInactive : mInChannelBgDisable);

        if (isActive) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

            if (controller != null) {
                Channel chOfTapPos = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);

                if (chOfTapPos != null) {
                    int chValueOfTapPos = ChannelsHelper.getChannelValueAsInteger(chOfTapPos);
                    setStateTimeOfCurPositionTap1(chValueOfTapPos);
                }
            }
        }
        else { setTvTimeCurPositionTap1Disable(); }

        // The mode buttons keep their current look when the controller or the mode parameter is
        // missing.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) { return; }

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam == null) { return; }

        byte flags = ControllersParametersHelper.getFlagsByte(modeParam.getValue());

        setModeButtonsState(isActive, flags);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeForControllers) {

    }

    /**
     * Ignored while the controller is inactive, or when the map holds no list, or an empty one,
     * for this controller.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> updatedChannels) {
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) { return; }

        ArrayList<Channel> channels = updatedChannels.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0) { return; }

        showChannelsValues(channels);
    }

    /**
     * Marks the view enabled without going through onControllerStateChanged, applies each channel,
     * clears the output highlight when the position lies between the ends, and enables the
     * remaining buttons.
     */
    private void showChannelsValues(final ArrayList<Channel> channels) {
        mCurStateEnable = true;

        for (Channel channel : channels) {
            setChannelState(channel);
        }
        verifyStateOfOutChannelsByPosition();

        mButOut1NeedCalibrate.setEnabled(true);
        mButOut1NeedVerify.setEnabled(true);
        mButInitValueCounter.setEnabled(true);

        mButModeAuto.setEnabled(true);
        mButModeManual.setEnabled(true);
    }

    private void verifyStateOfOutChannelsByPosition() { verifyStateOfTapByPosition(); }

    /**
     * Runs after every channel is applied, so it overrides the highlight setStateOut1 chose: with
     * a calibrated tap and a visible position text that is neither exactly 100% nor 0%, neither
     * open nor close stays highlighted.
     */
    private void verifyStateOfTapByPosition() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) { return; }

        if (Leakage100Helper.isTapCalibrated(controller.getParameters()) && mTvTimeCurPositionTap1.getVisibility() == VISIBLE &&
                !mTvTimeCurPositionTap1.getText().toString().equals(PERCENTAGE_FULL_OPEN) && !mTvTimeCurPositionTap1.getText().toString().equals(PERCENTAGE_FULL_CLOSE)) {
            mButOut1On.setActivated(false);
            mButOut1Off.setActivated(false);
        }
    }

    /**
     * Routes by channel number: 0 output state, 3 position, 1 and 2 the two inputs, 6 the counter;
     * any other number is ignored.
     */
    private void setChannelState(Channel ch) {
        int chNumber = ch.getNumber();
        int chValue = ChannelsHelper.getChannelValueAsInteger(ch);

        switch (chNumber) {
            case 0:
                setStateOut1(chValue);
                break;

            case 3:
                setStateTimeOfCurPositionTap1(chValue);
                break;

            case 1:
                setStateLeakageWire(chValue);
                break;

            case 2:
                setStateLeakageRf(chValue);
                break;

            case 6:
                setStateCounter(chValue);
                break;
        }
    }

    /**
     * The raw value may also carry a daily average; only the part without it drives the buttons,
     * and the average is extracted only when ControllersHelper reports that channel 0 carries one.
     */
    private void setStateOut1(int val) {
        int valForStateOfChOut1 = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(val);
        setStateOut1Channel_WithoutDailyAverage(valForStateOfChOut1);

        boolean isValueOfChOutWithDailyAverage = ControllersHelper.isValueOfOutChannelWithDailyAverage(getControllerWithActualData(), 0);
        if (isValueOfChOutWithDailyAverage) {
            setStateOut1Channel_DailyAverage(ControllersHelper.getDailyAverageOfChannel(val));
        }
    }

    private void setStateOut1Channel_DailyAverage(int value) {

    }

    /**
     * Hides the verify button and enables both output buttons on every update, then sets the
     * highlight, animation, position visibility and mOperatingTap1 from the value.
     */
    private void setStateOut1Channel_WithoutDailyAverage(int val) {
        mButOut1NeedVerify.setVisibility(View.GONE);

        mButOut1On.setEnabled(true);
        mButOut1Off.setEnabled(true);

        // May be null; the calibrate button is then left as it is for the end states.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        // 100 - open, 0 - closed, 75 - opening, 25 - closing
        switch (val) {
            // End state: one button is highlighted, the animation stops, the position is shown,
            // and the calibrate button appears only if the parameters say the tap is uncalibrated.
            case 100:
                mButOut1On.setActivated(true);
                mButOut1Off.setActivated(false);

                hideOut1ProgressView();
                mTvTimeCurPositionTap1.setVisibility(View.VISIBLE);

                if (controller != null && !Leakage100Helper.isTapCalibrated(controller.getParameters()))
                    mButOut1NeedCalibrate.setVisibility(View.VISIBLE);

                mOperatingTap1 = false;
                break;

            case 0:
                mButOut1On.setActivated(false);
                mButOut1Off.setActivated(true);

                hideOut1ProgressView();
                mTvTimeCurPositionTap1.setVisibility(View.VISIBLE);

                if (controller != null && !Leakage100Helper.isTapCalibrated(controller.getParameters()))
                    mButOut1NeedCalibrate.setVisibility(View.VISIBLE);

                mOperatingTap1 = false;
                break;

            // Moving state: the direction button is highlighted, position and calibrate are
            // hidden, and rotation runs with the clockwise flag false here and true for 25.
            case 75:
                mButOut1On.setActivated(true);
                mButOut1Off.setActivated(false);

                mTvTimeCurPositionTap1.setVisibility(View.GONE);
                mButOut1NeedCalibrate.setVisibility(View.GONE);

                startRotateOut1(false);

                mOperatingTap1 = true;
                break;

            case 25:
                mButOut1On.setActivated(false);
                mButOut1Off.setActivated(true);

                mTvTimeCurPositionTap1.setVisibility(View.GONE);
                mButOut1NeedCalibrate.setVisibility(View.GONE);

                startRotateOut1(true);

                mOperatingTap1 = true;
                break;

            // Any other value is treated as idle, so mOperatingTap1 no longer blocks the buttons.
            default:
                mButOut1On.setActivated(false);
                mButOut1Off.setActivated(false);

                hideOut1ProgressView();
                mTvTimeCurPositionTap1.setVisibility(View.VISIBLE);

                mOperatingTap1 = false;
        }
    }

    private void hideAllProcessViews() {
        hideOut1ProgressView();
    }

    /**
     * Stops the animation before hiding the view.
     */
    private void hideOut1ProgressView() {
        mOut1ProcessView.stopRotate();
        mOut1ProcessView.setVisibility(View.GONE);
    }

    /**
     * Rotation starts only if it isn't already running, so repeated moving updates keep the
     * running animation and the direction it started with.
     */
    private void startRotateOut1(boolean clockwise) {
        mOut1ProcessView.setVisibility(View.VISIBLE);
        if (!mOut1ProcessView.isRotating()) { mOut1ProcessView.startRotate(clockwise, 30L); }
    }

    /**
     * The value text is hidden, so the state shows only as background and title colour: 0 is
     * inactive, any other value active. The alias text is still set on the hidden view.
     */
    private void setStateLeakageWire(int val) {
        mLeakageWireValue.setVisibility(View.GONE);

        switch (val) {
            case 0:
                mLeakageWireContainer.setBackgroundResource(mInChannelBgInactive);
                mLeakageWireName.setTextColor(mTextColorInactive);
                mLeakageWireValue.setText(mIn1InactiveAlias);
                break;

            default:
                mLeakageWireContainer.setBackgroundResource(mInChannelBgActive);
                mLeakageWireName.setTextColor(mTextColorActive);
                mLeakageWireValue.setText(mIn1ActiveAlias);
        }
    }

    /**
     * Same mapping as the wire input, for channel 2, using the same shared aliases.
     */
    private void setStateLeakageRf(int val) {
        mLeakageRfValue.setVisibility(View.GONE);

        switch (val) {
            case 0:
                mLeakageRfContainer.setBackgroundResource(mInChannelBgInactive);
                mLeakageRfName.setTextColor(mTextColorInactive);
                mLeakageRfValue.setText(mIn1InactiveAlias);
                break;

            default:
                mLeakageRfContainer.setBackgroundResource(mInChannelBgActive);
                mLeakageRfName.setTextColor(mTextColorActive);
                mLeakageRfValue.setText(mIn1ActiveAlias);
        }
    }

    /**
     * The counter is always drawn in inactive colours with its value visible, formatted by
     * ChannelsHelper using the divisor 1000 and 3 decimals.
     */
    private void setStateCounter(int val) {
        mCounterContainer.setBackgroundResource(mInChannelBgInactive);
        mCounterName.setTextColor(mTextColorInactive);
        mCounterValue.setVisibility(View.VISIBLE);

        String value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(val, 1000.0F, 3);
        mCounterValue.setText(value);
    }

    private void setStateTimeOfCurPositionTap1(int val) {
        setStatePercentageOfCurPositionOfTap_Enable(val);
    }

    /**
     * The text colour is set first. The text is rewritten only when the tap is calibrated and
     * channel 0 isn't moving (75 or 25): an end value or the sensor-absent text is shown, and any
     * other percentage switches to the needs-verify layout instead. While the tap is uncalibrated
     * or moving, the text keeps its last value.
     */
    private void setStatePercentageOfCurPositionOfTap_Enable(final int chValueOfTapPos) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) { return; }

        mTvTimeCurPositionTap1.setTextColor(mTextColorInactive);

        String percentage = Leakage100Helper.convertTapProgressValueToPercentageForUi(controller, chValueOfTapPos);

        // The movement check reads channel 0's state, not the position value passed in.
        Channel chOfTapPos = controller.getChannel(0);
        if (chOfTapPos == null) { return; }

        int chValueOfTapPos_forWork = ChannelsHelper.getChannelValueAsInteger(chOfTapPos);
        if (Leakage100Helper.isTapCalibrated(controller.getParameters()) && chValueOfTapPos_forWork != 75 && chValueOfTapPos_forWork != 25) {
            if (percentage.equals(PERCENTAGE_FULL_OPEN) || percentage.equals(PERCENTAGE_FULL_CLOSE) ||
                    percentage.equals(AppCore.getContext().getString(R.string.sensor_absent_value))) {
                mTvTimeCurPositionTap1.setText(percentage);
                mButOut1NeedVerify.setVisibility(View.GONE);
            }
            else {
                showViewsNeedVerify();
            }
        }
    }

    /**
     * Applies the calibration layout, input titles and mode buttons. Calibration start or stop is
     * handled only when this controller is active and is the one ControllersManager marks as
     * active. Start runs on every update showing a tap calibrating; stop runs once no tap is
     * calibrating while mCalibratingTap1 is set.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> updatedParams) {
        ArrayList<ControllersParameter> params = updatedParams.get(mControllerIdentifier);
        if (params == null || params.size() == 0) { return; }

        showViewsByCalibrationState(params);

        initInChNames();

        updateViewModeAutoManual(params);

        if (ControllersManager.getInstance().isControllerActive(mControllerIdentifier) &&
                mControllerIdentifier.equals(ControllersManager.getInstance().getIdentifierOfActiveController())) {

            if (Leakage100Helper.isCalibratingAnyTap(params)) { onStartCalibrate(); }
            else if (mCalibratingTap1) { onStopCalibrate(params); }
        }
    }

    private void showViewsByCalibrationState(Collection<ControllersParameter> params) {
        showViewsByCalibrationStateTap(params);
    }

    /**
     * The needs-calibration layout appears only when the tap is neither calibrated nor
     * calibrating; a calibrating tap gets the calibrated layout.
     */
    private void showViewsByCalibrationStateTap(Collection<ControllersParameter> params) {
        if (!Leakage100Helper.isCalibratedTap(params) && !Leakage100Helper.isCalibratingTap(params)) { showViewsNeedCalibrate(); }
        else { showViewsCalibrated(); }
    }

    /**
     * Passes true, so the mode buttons are enabled whenever the mode parameter exists.
     */
    private void updateViewModeAutoManual(Collection<ControllersParameter> params) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (modeParam == null) { return; }

        byte flags = ControllersParametersHelper.getFlagsByte(modeParam.getValue());

        setModeButtonsState(true, flags);
    }

    /**
     * Disabled buttons are also un-highlighted; enabled ones highlight auto when the flags byte
     * has the auto-handling flag, else manual, so exactly one of the two is highlighted.
     */
    private void setModeButtonsState(boolean isActive, byte flags) {
        mButModeAuto.setEnabled(isActive);
        mButModeManual.setEnabled(isActive);

        if (!isActive) {
            mButModeAuto.setActivated(false);
            mButModeManual.setActivated(false);
            return;
        }

        if (Leakage100Helper.isAutoHandlingFlag(flags)) {
            mButModeAuto.setActivated(true);
            mButModeManual.setActivated(false);
        }
        else {
            mButModeAuto.setActivated(false);
            mButModeManual.setActivated(true);
        }
    }

    /**
     * Synchronized, and returns early once mCalibratingTap1 is set, so the calibrating dialog
     * appears once per run. The sent-command flag is cleared because the controller has answered;
     * mWaitForCalibrating now does the blocking. mCalibratingTap1 is set when the controller is
     * missing or its parameters show this tap calibrating; otherwise the dialog is shown again on
     * the next update.
     */
    private synchronized void onStartCalibrate() {
        if (mCalibratingTap1) { return; }

        mWaitForCalibrating = true;
        mSentCommandCalibrate = false;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) { mCalibratingTap1 = true; }
        else {
            Collection<ControllersParameter> params = controller.getParameters();
            if (Leakage100Helper.isCalibratingTap(params)) { mCalibratingTap1 = true; }
        }

        showCircleDialog(AppCore.getContext().getString(R.string.calibrating));
    }

    /**
     * Unblocks the outputs, dismisses the progress dialog and reports the results. Parameters 1
     * and 2 come from the update, falling back to the stored controller values. Parameter 1 is
     * divided by 10 (35 becomes "3.5") and parameter 2 is shown as is; a missing one shows the
     * undefined text. mCalibratingTap1 is cleared only after the dialog, because the dialog text
     * depends on it.
     */
    private void onStopCalibrate(ArrayList<ControllersParameter> params) {
        mWaitForCalibrating = false;
        mSentCommandCalibrate = false;

        stopDialog();

        Controller controller = getControllerWithActualData();
        if (controller == null) { return; }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, params);
        param = param == null ? controller.getParam(1) : param;
        String delay = param == null ? AppCore.getContext().getString(R.string.undefined) : String.valueOf(param.getValue() / 10F);

        param = ControllersParametersHelper.getParamByNumber(2, params);
        param = param == null ? controller.getParam(2) : param;
        String amperage = param == null ? AppCore.getContext().getString(R.string.undefined) : String.valueOf(param.getValue());

        showDialogNewDelayOnAndAmperage(delay, amperage);

        mCalibratingTap1 = false;
    }

    /**
     * Returns when the text is empty. The framework AlertDialog, not the AppCompat one used
     * elsewhere, is created and shown on the UI thread, and ViewHelper styles its buttons once it
     * is shown.
     */
    private void showDialogNewDelayOnAndAmperage(String delay, String amperage) {
        final String text  = getTextForDialogNewDelayOnAndAmperage(delay, amperage);
        if (text.length() == 0) { return; }

        final android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        ad.setCustomTitle(createDialogTitle(AppCore.getContext().getString(R.string.param_leakage_dialog_after_calibrating_title)));
        ad.setMessage(text);

        ad.setPositiveButton(AppCore.getContext().getString(R.string.but_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                VibrateHelper.vibrateIfNecessary();
                dialog.dismiss();
            }
        });
        ad.setCancelable(true);

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final android.app.AlertDialog alertDialog = ad.create();
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
                        }
                    });
                    alertDialog.show();
                }
            });
        } catch (Exception e) { MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogNewDelayOnAndAmperage() Exception = " + e); }
    }

    /**
     * Empty unless mCalibratingTap1 is set; the resource text receives the tap name, delay and
     * amperage as format arguments in that order.
     */
    private String getTextForDialogNewDelayOnAndAmperage(String inDelay, String inAmperage) {
        String text = "";

        if (mCalibratingTap1) {
            String tapChAlias = getNameOfTapChannel();

            text = AppCore.getContext().getString(R.string.param_leakage_dialog_after_calibrating_text, tapChAlias, inDelay, inAmperage);
        }

        return text;
    }

    /**
     * Channel 0's name, or the default tap text when the channel is missing or unnamed; used for
     * the output title, the results dialog and the busy dialog.
     */
    private String getNameOfTapChannel() {
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

        String tapChAlias = channel == null || channel.getName().equals("") ? mR.getString(R.string.controllers_channel_tap) : channel.getName();
        return tapChAlias;
    }

    /**
     * Busy dialog naming the tap, shown on every refused open or close click.
     */
    private void notifyBanSimultaneousTapsOperating() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        builder.setCustomTitle(createDialogTitle(AppCore.getContext().getString(R.string.ban_simultaneous_taps_dialog_title)));
        String nameOfOperatingTap = getNameOfOperatingTap();
        builder.setMessage(AppCore.getContext().getString(R.string.ban_simultaneous_taps_dialog_text, nameOfOperatingTap));

        builder.setPositiveButton(AppCore.getContext().getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                vibrateIfNecessary();
                mAdBanSimultaneousTapsOperating.dismiss();
            }
        });

        mAdBanSimultaneousTapsOperating = builder.create();
        mAdBanSimultaneousTapsOperating.show();
    }

    /**
     * Uses the channel name only while mOperatingTap1 is set; when only the calibration flags
     * block, the default tap text is used.
     */
    private String getNameOfOperatingTap() {
        String aliasOfOperatingTap = AppCore.getContext().getString(R.string.controllers_channel_tap);

        if (mOperatingTap1) { aliasOfOperatingTap = getNameOfTapChannel(); }

        return aliasOfOperatingTap;
    }

    /**
     * On the UI thread it dismisses any current progress dialog directly, then shows a new one
     * that outside touches can't cancel; Back can still cancel it, which clears
     * mCircleDialogShown. Show failures are logged, not thrown.
     */
    private void showCircleDialog(final String msgText) {
        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopDialog_CurrentThread();
                    mDialog = new CircleServiceDialog(mainActivity, msgText);

                    mDialog.setCanceledOnTouchOutside(false);

                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            VibrateHelper.vibrateIfNecessary();
                            mCircleDialogShown = false;
                        }
                    });

                    mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            mCircleDialogShown = true;
                        }
                    });

                    try { mDialog.show(); }
                    catch (Exception e) { MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showCircleDialog() dialog.show() Exception = " + e); }
                }
            });
        } catch (Exception e) { MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showCircleDialog() Exception = " + e); }
    }

    /**
     * Returns at once when no dialog exists at call time; otherwise it posts the dismissal and
     * re-checks mDialog on the UI thread, since it may have changed in between.
     */
    private void stopDialog() {
        if (mDialog == null) { return; }

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        try { mDialog.dismiss(); }
                        catch (Exception e) { MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog() 1 Exception = " + e); }
                    }

                    mDialog = null;
                    mCircleDialogShown = false;
                }
            });
        } catch (Exception e) { MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog() 2 Exception = " + e); }
    }

    /**
     * Does the same work as stopDialog but on the calling thread; showCircleDialog calls it from
     * inside its posted runnable, so it runs on the UI thread.
     */
    private void stopDialog_CurrentThread() {
        if (mDialog == null) { return; }

        try {
            if (mDialog.isShowing()) {
                try { mDialog.dismiss(); }
                catch (Exception e) { MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() 1 Exception = " + e); }
            }

            mDialog = null;
            mCircleDialogShown = false;
        } catch (Exception e) { MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() 2 Exception = " + e); }
    }

    @Override
    public void addChannelsGroups(Collection<String> channelGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelGroups) {

    }

    /**
     * The action only runs later on the main looper, never before this method returns.
     */
    private void postOnUiThread(Runnable action) { HANDLER_OF_UI_THREAD.post(action); }

}
