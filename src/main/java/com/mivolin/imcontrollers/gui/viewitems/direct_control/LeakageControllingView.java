/*
 * Drives a direct-control screen for one controller with two taps (output channels 0 and 1) and
 * two inputs that show either an on/off state or a counter, depending on a mode read from the
 * controller's parameters. The constructor builds the views, wires the buttons and then applies
 * the current controller state. After that, the view is refreshed from three callbacks:
 * onControllerStateChanged, onChannelStateChanged and onParamsChanged. User actions go out only
 * through outListener, as channel values or parameter maps. Shared flags (mOperatingTap1/2,
 * mWaitForCalibrating, mSentCommandCalibrate) block tap commands while a tap moves or calibrates,
 * and a circle dialog covers calibration.
 */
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.LeakageHelper;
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

public class LeakageControllingView extends ControllingView {

    private static final String TAG = "1m_c" + "LeakageControllingView";
    private static final String TAG_LOG = "c" + "LeakageControllingView ";

    /**
     * Resolved once, when the class loads, from the application context; it is shown both in
     * disabled input fields and as the tap position text when the controller is inactive.
     */
    private final static String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    /**
     * Compared with the position text produced by LeakageHelper: only these two values, or the
     * sensor-absent text, count as a tap resting at an end position.
     */
    private static final String PERCENTAGE_FULL_OPEN = "100%";
    private static final String PERCENTAGE_FULL_CLOSE = "0%";

    /**
     * Default to the generic active/inactive strings; setCommandsNameForInChannel overwrites them
     * with the aliases of the InActive/InInactive commands of channels 2 and 3.
     */
    private String mIn1ActiveAlias;
    private String mIn2ActiveAlias;
    private String mIn1InactiveAlias;
    private String mIn2InactiveAlias;
    /**
     * Resolved color ints, whereas the three mInChannelBg fields below hold drawable resource ids
     * passed to setBackgroundResource.
     */
    private int mTextColorActive;
    private int mTextColorInactive;
    private int mTextColorDisable;
    private int mInChannelBgDisable;
    private int mInChannelBgActive;
    private int mInChannelBgInactive;

    /**
     * Set true by the circle dialog's show callback and false on cancel or dismissal; the
     * calibration thread polls it to wait until the dialog is on screen.
     */
    private boolean mCircleDialogShown;

    private View mMainView;
    /**
     * Rotating indicators shown only while a tap reports a moving state (raw values 25 or 75);
     * they start hidden.
     */
    private TapProgressView mOut1ProcessView;
    private TapProgressView mOut2ProcessView;

    private View mButOut1On;
    private View mButOut1Off;
    private View mButOut2On;
    private View mButOut2Off;
    /**
     * Each tap has three mutually exclusive status views: the calibrate button, the verify button
     * and the position text; the showViews* methods switch between them.
     */
    private View mButNeedCalibrateTap1;
    private View mButNeedCalibrateTap2;
    private View mButNeedVerifyTap1;
    private View mButNeedVerifyTap2;
    private TextView mTvTimeCurPositionTap1;
    private TextView mTvTimeCurPositionTap2;

    /**
     * Holds the EditText of the open counter dialog so the apply button and the show listener can
     * reach it; it is cleared after the value is applied.
     */
    private EditText mEtInitTotalPowerValue;
    /**
     * Dialog handles are kept so their button callbacks can dismiss them; each new dialog replaces
     * the stored reference.
     */
    private AlertDialog mAdCounterSettings;
    private AlertDialog mAdNeedCalibrate;


    /**
     * Shared by the counter input field: gaining focus vibrates and raises the soft keyboard,
     * which pairs with the requestFocus done in the dialog's show listener.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    private ViewGroup mIn1Container;
    private TextView mIn1Name;
    private TextView mIn1Value;
    private ViewGroup mIn2Container;
    private TextView mIn2Name;
    private TextView mIn2Value;
    private Resources mR;
    /**
     * Upper bound checked by isInitValueOfTotalPowerCorrect; together with the three-decimal limit
     * it bounds what the counter dialog can send.
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;
    /**
     * Not separate widgets: initViews points these at the input value TextViews, so tapping an
     * input's value opens the counter dialog.
     */
    private View mButInitValueIn1;
    private View mButInitValueIn2;
    /**
     * Auto and manual buttons write bit 15 of the mode parameter and are highlighted from the mode
     * flags byte.
     */
    private View mButModeAuto;
    private View mButModeManual;

    /**
     * initObjects must run before initViews because view setup reads the colors and strings it
     * loads. onControllerStateChanged then needs the buttons that initViews creates.
     */
    public LeakageControllingView(Context ctx, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener) {
        super(ctx, mainActivity, inflater, parentViewGroup, controller, outListener, false);
        initObjects();
        initViews();

        // Channel values are drawn only when the controller is active and has channels; otherwise
        // the view stays in its disabled look.
        boolean isControllerActiveAndGotChannels = ControllersManager.getInstance()
                .isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isControllerActiveAndGotChannels);
        if(isControllerActiveAndGotChannels){
            // Passes the raw mode bits; setChannelState converts them to the input-channel mode
            // itself.
            showChannelsValues(controller.getChannels(), getModeByActualData());
        }

    }

    /**
     * Loads aliases, colors and background ids into fields so the state setters can apply them
     * without further resource lookups.
     */
    private void initObjects() {
        mR = getContext().getResources();

        mIn1ActiveAlias = mR.getString(R.string.controllers_state_active);
        mIn2ActiveAlias = mR.getString(R.string.controllers_state_active);
        mIn1InactiveAlias = mR.getString(R.string.controllers_state_inactive);
        mIn2InactiveAlias = mR.getString(R.string.controllers_state_inactive);

        mTextColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        mInChannelBgDisable = R.drawable.in_channel_bg_disable;
        mInChannelBgActive = R.drawable.in_channel_bg_active;
        mInChannelBgInactive = R.drawable.in_channel_bg_inactive;

    }

    /**
     * Builds the layout, wires every listener, sets names and titles, and hides taps the
     * controller marks invisible. It ends by replaying the current parameters through
     * onParamsChanged so the calibration views and mode views match the device from the start.
     */
    private void initViews() {
        Controller controllerWithActualData = getControllerWithActualData();


        // Inflated without attaching (false) and then added explicitly with addView, so the layout
        // becomes a child of this view rather than of parentViewGroup.
        mMainView = inflater.inflate(R.layout.controlling_view_leakage, parentViewGroup, false);
        addView(mMainView);
        mButOut1On = mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out1_on);
        mButOut1Off = mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out1_off);
        mButNeedCalibrateTap1 = mMainView.findViewById(R.id.but_direct_control_leakage_ch_out1_need_calibrate);
        mButNeedVerifyTap1 = mMainView.findViewById(R.id.but_direct_control_leakage_ch_out1_need_verify);
        mButOut2On = mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out2_on);
        mButOut2Off = mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out2_off);
        mButNeedCalibrateTap2 = mMainView.findViewById(R.id.but_direct_control_leakage_ch_out2_need_calibrate);
        mButNeedVerifyTap2 = mMainView.findViewById(R.id.but_direct_control_leakage_ch_out2_need_verify);
        mOut1ProcessView = (TapProgressView) mMainView.findViewById(R.id.control_leakage_out1_rotation_img);
        // Progress views stay hidden until a moving state arrives in setStateOut1/2.
        mOut1ProcessView.setVisibility(View.GONE);
        mOut2ProcessView = (TapProgressView) mMainView.findViewById(R.id.control_leakage_out2_rotation_img);
        mOut2ProcessView.setVisibility(View.GONE);

        mIn1Container = (ViewGroup) mMainView.findViewById(R.id.ll_leakage_in1_container);
        mIn1Name = (TextView) mMainView.findViewById(R.id.direct_control_leakage_ch1_in_title);
        mIn1Value = (TextView) mMainView.findViewById(R.id.direct_control_leakage_ch1_in_state);
        mIn2Container = (ViewGroup) mMainView.findViewById(R.id.ll_leakage_in2_container);
        mIn2Name = (TextView) mMainView.findViewById(R.id.direct_control_leakage_ch2_in_title);
        mIn2Value = (TextView) mMainView.findViewById(R.id.direct_control_leakage_ch2_in_state);

        // The value text views double as the counter-entry buttons, so enabling, clicking and
        // clickability all act on the same widgets that show the input values.
        mButInitValueIn1 = mIn1Value;
        mButInitValueIn2 = mIn2Value;

        // Listeners are set before hideChannelsIfNecessary, so hidden taps still have listeners
        // but cannot be reached while gone.
        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
        initTvTimeCurPositionTap1();
        initTvTimeCurPositionTap2();
        initModeButtons();

        hideChannelsIfNecessary();

        // Builds a one-entry map keyed by this controller so the same onParamsChanged path used
        // for live updates also initializes the view.
        if(controllerWithActualData != null){
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap = new HashMap<>();
            paramsMap.put(mControllerIdentifier, controllerWithActualData.getParameters());
            onParamsChanged(paramsMap);
        }
    }

    private void initChannelsNames() {
        initOutChNames();
        initInChNames();
    }

    /**
     * Tap titles come from getNameOfTapChannel; any exception is only logged, so the titles keep
     * whatever text the layout defines.
     */
    private void initOutChNames() {
        try {
            final TextView tvChTitle1 = (TextView) mMainView.findViewById(R.id.direct_control_leakage_ch1_title);
            tvChTitle1.setText(getNameOfTapChannel(1));

            final TextView tvChTitle2 = (TextView) mMainView.findViewById(R.id.direct_control_leakage_ch2_title);
            tvChTitle2.setText(getNameOfTapChannel(2));
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initOutChNames() Exception e = " + e);

        }

    }

    /**
     * Input names depend on the input-channel mode, so nothing is set if the controller or its
     * mode parameter is missing. This method is called again on every parameter change.
     */
    private void initInChNames() {

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);
        if(controller == null){
            return;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());

        if(paramMode == null){
            return;
        }

        // The mode parameter is reduced to mode bits, and LeakageHelper turns those into the
        // input-channel mode 0, 1 or 2 used throughout this class.
        int mode = LeakageHelper.getModeInChannels(
                ControllersParametersHelper.getModeBits(paramMode.getValue()));
        initIn1Name(mode);
        initIn2Name(mode);

    }

    /**
     * Input 1 shows channel 9 in mode 2 and channel 2 in any other mode. An empty or missing
     * channel name falls back to the generic input-1 string, and an exception blanks the label.
     */
    private void initIn1Name(int mode) {
        try {
            // the channel shown as in1 depends on the mode of in-channels
            int inChNumbForMode;
            if(mode == 2){
                inChNumbForMode = 9;
            } else {
                inChNumbForMode = 2;
            }
            Controller controller = getControllerWithActualData();
            Channel channelIn1 = (controller == null) ? null :
                    ChannelsHelper.getChannelByNumb(controller.getChannels(), inChNumbForMode);
            String chName;
            if(channelIn1 == null || channelIn1.getName().equals("")){
                chName = AppCore.getContext().getString(R.string.controllers_channel_in1);
            } else {
                chName = channelIn1.getName();
            }
            mIn1Name.setText(chName);
        } catch (Exception e){
            MivoLinLogWriter.getInstance()
                    .addLog(TAG_LOG + "initIn1Name() " + "Exception = " + e);
            mIn1Name.setText("");
        }

    }

    /**
     * Input 2 shows channel 3 in mode 0, channel 9 in mode 1 and channel 11 in mode 2. For
     * example, mode 1 names input 2 after channel 9, the same channel whose value setChannelState
     * shows there as a counter.
     */
    private void initIn2Name(int mode) {
        // the channel shown as in2 depends on the mode of in-channels
        int inChNumbForMode;
        switch (mode){
            case 0:
                inChNumbForMode = 3;
                break;
            case 1:
                inChNumbForMode = 9;
                break;
            case 2:
                inChNumbForMode = 11;
                break;
            default:
                // An unknown mode skips the lookup and uses the generic input-2 name.
                inChNumbForMode = -1;
        }
        try {
            Controller controller = getControllerWithActualData();
            Channel channelIn2 = (controller == null || inChNumbForMode == -1) ? null :
                    ChannelsHelper.getChannelByNumb(controller.getChannels(), inChNumbForMode);
            String chName;
            if(channelIn2 == null || channelIn2.getName().equals("")){
                chName = AppCore.getContext().getString(R.string.controllers_channel_in2);
            } else {
                chName = channelIn2.getName();
            }
            mIn2Name.setText(chName);
        } catch (Exception e){
            MivoLinLogWriter.getInstance()
                    .addLog(TAG_LOG + "initIn2Name() " + "Exception = " + e);
            mIn2Name.setText("");
        }
    }

    /**
     * Fetches the commands defined in the active system for every channel key of this controller
     * and lets setCommandName apply their aliases. With no controller the key list is empty, so
     * nothing changes.
     */
    public void initChannelsCommandsTitles() {
        String activeSystem = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData();
        ArrayList<String> chsKeys = controller == null ? new ArrayList<String>() :
                ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> commandsMap = ChannelCommandsManager.getInstance().getCommandsOfChannels(activeSystem, chsKeys);

        // A key can map to null; such channels are skipped instead of failing.
        for(String chKey : commandsMap.keySet()){
            Set<ChannelCommand_v2> commands = commandsMap.get(chKey);
            if(commands == null){
                continue;
            }
            setCommandName(activeSystem, chKey, commands);
        }
    }

    /**
     * Resolves the channel by key. For taps (channels 0 and 1) it takes the button labels from the
     * OutOpen/OutClose command aliases; for inputs (channels 2 and 3) it stores the state aliases.
     * An empty command set or unknown channel leaves everything unchanged.
     */
    private void setCommandName(String systemsKey, String chKey, Set<ChannelCommand_v2> commands) {
        if(commands.size() == 0){
            return;
        }

        String nameOn = AppCore.getContext().getString(R.string.controllers_but_open);
        String nameOff = AppCore.getContext().getString(R.string.controllers_but_close);

        Controller controller = getControllerWithActualData();

        Channel channel = controller == null ? null :
                ChannelsHelper.getChannelByKey(controller.getChannels(), chKey);
        if (channel == null) {
            return;
        }
        int channelNumb = channel.getNumber();
        // A missing open or close command is created through the manager, but this pass still
        // labels the button with the default open/close string.
        if(channelNumb == 0 || channelNumb == 1) {
            ChannelCommand_v2 cmdOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOpen);
            if (cmdOn != null) {
                nameOn = cmdOn.getAlias();
            } else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemsKey, chKey,
                        ChannelCommandType.OutOpen);
            }
            ChannelCommand_v2 cmdOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutClose);
            if (cmdOff != null) {
                nameOff = cmdOff.getAlias();
            } else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemsKey, chKey,
                        ChannelCommandType.OutClose);
            }
        }
        // Channel 0 labels the tap-1 buttons and channel 1 the tap-2 buttons; other numbers write
        // no button text.
        switch (channelNumb){
            case 0:
                TextView tvOut1On = (TextView) mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out1_on);
                tvOut1On.setText(nameOn);
                TextView tvOut1Off = (TextView) mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out1_off);
                tvOut1Off.setText(nameOff);
                break;
            case 1:
                TextView tvOut2On = (TextView) mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out2_on);
                tvOut2On.setText(nameOn);
                TextView tvOut2Off = (TextView) mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out2_off);
                tvOut2Off.setText(nameOff);
                break;
            case 2:
            case 3:
                setCommandsNameForInChannel(channelNumb, commands);
                break;
            default:
        }
    }

    /**
     * Scans every command and, for channel 2 or 3, stores the alias of the InActive and InInactive
     * types. Later setStateIn1/2_Leakage calls write these aliases into the value views.
     */
    private void setCommandsNameForInChannel(int channelNumb, Set<ChannelCommand_v2> commands) {
        for(ChannelCommand_v2 cmd : commands){
            if(cmd.getType() == ChannelCommandType.InActive){
                if(channelNumb == 2){
                    mIn1ActiveAlias = cmd.getAlias();
                } else if(channelNumb == 3){
                    mIn2ActiveAlias = cmd.getAlias();
                }
            } else if(cmd.getType() == ChannelCommandType.InInactive){
                if(channelNumb == 2){
                    mIn1InactiveAlias = cmd.getAlias();
                } else if(channelNumb == 3){
                    mIn2InactiveAlias = cmd.getAlias();
                }
            }
        }
    }

    /**
     * All click listeners are attached once, here, during view construction.
     */
    private void setViewListeners(){
        setChOut1ButtonsListeners();
        setChOut2ButtonsListeners();
        setButInitValueIn1Listener();
        setButInitValueIn2Listener();
        setButNeedCalibrateTap1Listener();
        setButNeedCalibrateTap2Listener();
        setButNeedVerifyTap1Listener();
        setButNeedVerifyTap2Listener();
    }

    /**
     * Both taps use the same calibration dialog and differ only in the tap number passed on.
     */
    private void setButNeedCalibrateTap1Listener() {
        mButNeedCalibrateTap1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNeedCalibrate(1);
            }
        });
    }

    private void setButNeedCalibrateTap2Listener() {
        mButNeedCalibrateTap2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNeedCalibrate(2);
            }
        });
    }

    /**
     * The verify buttons of both taps open the same informational dialog.
     */
    private void setButNeedVerifyTap1Listener() {
        mButNeedVerifyTap1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNeedVerify();
            }
        });
    }

    private void setButNeedVerifyTap2Listener() {
        mButNeedVerifyTap2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNeedVerify();
            }
        });
    }

    /**
     * Confirming starts calibrate(tapNumber) unless the other tap is already moving, in which case
     * the ban dialog is shown instead. The dialog is stored in mAdNeedCalibrate so its buttons can
     * dismiss it.
     */
    private void showDialogNeedCalibrate(final int tapNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());

        builder.setCustomTitle(createDialogTitle(AppCore.getContext()
                .getString(R.string.need_calibrate_dialog_title)));

        String msg = AppCore.getContext().getString(R.string.need_calibrate_dialog_text);
        builder.setMessage(msg);

        builder.setPositiveButton(AppCore.getContext().getString(R.string.controllers_but_calibration),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        vibrateIfNecessary();
                        mAdNeedCalibrate.dismiss();
                        // Tap 1 is refused while tap 2 operates and tap 2 while tap 1 operates;
                        // only the other tap's mOperating flag is checked here.
                        if((tapNumber == 1 && mOperatingTap2) || (tapNumber == 2 && mOperatingTap1)) {
                            notifyBanSimultaneousTapsOperating();
                            return;
                        }
                        calibrate(tapNumber);
                    }
                });

        builder.setNegativeButton(AppCore.getContext().getString(R.string.but_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        vibrateIfNecessary();
                        mAdNeedCalibrate.dismiss();
                    }
                });

        mAdNeedCalibrate = builder.create();
        mAdNeedCalibrate.show();

    }

    /**
     * A single acknowledge button; the dialog is stored in the same mAdNeedCalibrate field that
     * the calibration dialog uses, so the last one opened is the one referenced there.
     */
    private void showDialogNeedVerify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(AppCore.getContext()
                .getString(R.string.need_verify_dialog_title)));

        String msg = AppCore.getContext().getString(R.string.need_verify_dialog_text);
        builder.setMessage(msg);

        builder.setPositiveButton(AppCore.getContext().getString(R.string.but_understand),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        vibrateIfNecessary();
                        mAdNeedCalibrate.dismiss();
                    }
                });

        mAdNeedCalibrate = builder.create();
        mAdNeedCalibrate.show();

    }

    /**
     * Inflates the shared title layout, whose root is cast straight to TextView, so that layout's
     * root must be a TextView.
     */
    private View createDialogTitle(String title){
        View dialogTitle = mainActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        ((TextView) dialogTitle).setText(title);
        return dialogTitle;
    }


    /**
     * Does nothing without a listener. Otherwise it raises the wait dialog and, on a daemon
     * thread, waits for it, marks the command as sent for six seconds and sends the calibrate
     * command. This keeps the sleeps off the UI thread.
     */
    private void calibrate(final int tapNumber) {
        if(outListener == null){
            return;
        }

        VibrateHelper.vibrateIfNecessary();
        showCircleDialog(AppCore.getContext().getString(R.string.wait_done_task));
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Blocks for at most 2000 ms so the command is sent after the wait dialog is
                // visible, or anyway once the timeout passes.
                waitingForDialogShown();
                // mSentCommandCalibrate blocks the tap buttons until onStartCalibrate clears it or
                // the six-second deadline passes, for example sent at time T and released at
                // T+6000 ms.
                mSentCommandCalibrate = true;
                mTimeForSetFalseSentCommandCalibrate = System.currentTimeMillis() + 6000;
                setFalseSentCommandCalibrateWithDelay();
                sendCommandCalibrate(tapNumber);
            }
        }).start();

    }

    /**
     * Calibration is requested by writing 0 to channel 4 for tap 1 or channel 5 for tap 2; any
     * other tap number sends nothing.
     */
    private void sendCommandCalibrate(int tapNumber) {
        if(outListener == null){
            return;
        }
        if(tapNumber == 1) {
            outListener.onChannelValueChanged(mControllerIdentifier, 4, 0);
        }else if(tapNumber == 2){
            outListener.onChannelValueChanged(mControllerIdentifier, 5, 0);
        }
    }

    /**
     * Polls every 50 ms until mCircleDialogShown becomes true or 2000 ms pass; an interrupt is
     * only printed and the loop continues.
     */
    private void waitingForDialogShown() {
        final long timeEndOfWaiting = System.currentTimeMillis() + 2000;
        for(long curTime = System.currentTimeMillis(); !mCircleDialogShown && timeEndOfWaiting > curTime; curTime = System.currentTimeMillis()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs its own daemon thread that sleeps in 50 ms steps until
     * mTimeForSetFalseSentCommandCalibrate. Because it rereads the field each pass, a later
     * calibrate call that moves the deadline forward also extends this wait.
     */
    private void setFalseSentCommandCalibrateWithDelay() {
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                for(long curTime = System.currentTimeMillis(); curTime < mTimeForSetFalseSentCommandCalibrate; curTime = System.currentTimeMillis()){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared unconditionally at the deadline, even if onStartCalibrate already
                // cleared it.
                mSentCommandCalibrate = false;
            }
        }).start();

    }

    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OffOnClickListener();
    }

    /**
     * Each of the four tap buttons runs the same guards in order: an operating tap, a pending
     * calibration or a just-sent calibrate command shows the ban dialog. A missing controller is
     * logged, and a tap calibrating in the controller's parameters shows an error toast. Only then
     * is the value sent.
     */
    private void setChOut1OnOnClickListener() {
        mButOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // The local flags are checked first, so the ban dialog appears even when the
                // controller lookup would fail.
                if(mOperatingTap1 || mOperatingTap2 || mWaitForCalibrating || mSentCommandCalibrate){
                    notifyBanSimultaneousTapsOperating();
                    return;
                }

                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                if(controller == null) {
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "mButOut1On onClick() " +
                            "RETURN, controller == NULL");
                    return;
                }

                // Reads calibration state from the stored parameters, which covers calibration
                // started from outside this view.
                boolean isCalibrate = LeakageHelper.isCalibratingAnyTap(controller.getParameters());
                if (isCalibrate) {
                    ToastUtils.showErrToast(AppCore.getContext(),
                            AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "onClick() mButOut1On, " +
                                    "RETURN, calibrating");
                    return;
                }

                if(outListener != null){
                    // The tap-1 open button writes 100 to channel 0; the matching close button
                    // writes 0.
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 100);
                }
            }
        });
    }

    /**
     * Same guards as the open button, ending with 0 written to channel 0.
     */
    private void setChOut1OffOnClickListener() {
        mButOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                if(mOperatingTap1 || mOperatingTap2 || mWaitForCalibrating || mSentCommandCalibrate){
                    notifyBanSimultaneousTapsOperating();
                    return;
                }

                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                if(controller == null) {
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "mButOut1Off onClick() " +
                                    "RETURN, controller == NULL");
                    return;
                }

                boolean isCalibrate = LeakageHelper.isCalibratingAnyTap(controller.getParameters());
                if (isCalibrate) {
                    ToastUtils.showErrToast(AppCore.getContext(),
                            AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "onClick() butOut1O\u0430\u0430, " +
                                    "RETURN, calibrating");
                    return;
                }

                if(outListener != null){
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
                }
            }
        });
    }

    private void setChOut2ButtonsListeners() {
        setChOut2OnOnClickListener();
        setChOut2OffOnClickListener();
    }

    /**
     * Same guards as tap 1, writing 100 to channel 1.
     */
    private void setChOut2OnOnClickListener() {
        mButOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                if(mOperatingTap1 || mOperatingTap2 || mWaitForCalibrating || mSentCommandCalibrate){
                    notifyBanSimultaneousTapsOperating();
                    return;
                }

                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                if(controller == null) {
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "mButOut2On onClick() " +
                                    "RETURN, controller == NULL");
                    return;
                }

                boolean isCalibrate = LeakageHelper.isCalibratingAnyTap(controller.getParameters());
                if (isCalibrate) {
                    ToastUtils.showErrToast(AppCore.getContext(),
                            AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "onClick() mButOut2On, " +
                                    "RETURN, calibrating");
                    return;
                }

                if(outListener != null){
                    outListener.onChannelValueChanged(mControllerIdentifier, 1, 100);
                }
            }
        });
    }

    /**
     * Same guards as tap 1, writing 0 to channel 1.
     */
    private void setChOut2OffOnClickListener() {
        mButOut2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                if(mOperatingTap1 || mOperatingTap2 || mWaitForCalibrating || mSentCommandCalibrate){
                    notifyBanSimultaneousTapsOperating();
                    return;
                }

                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                if(controller == null) {
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "onClick() mButOut2Off" +
                                    " RETURN, controller == NULL");
                    return;
                }

                boolean isCalibrate = LeakageHelper.isCalibratingAnyTap(controller.getParameters());
                if (isCalibrate) {
                    ToastUtils.showErrToast(AppCore.getContext(),
                            AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "onClick() mButOut2Off" +
                                    " RETURN, calibrating");
                    return;
                }

                if(outListener != null){
                    outListener.onChannelValueChanged(mControllerIdentifier, 1, 0);
                }
            }
        });
    }

    /**
     * Input 1 accepts a counter value only in input mode 2, where it shows channel 9. In modes 0
     * and 1 the click only vibrates.
     */
    private void setButInitValueIn1Listener() {
        mButInitValueIn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                if(controller == null){
                    return;
                }

                ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());

                if(paramMode == null){
                    return;
                }

                int mode = LeakageHelper.getModeInChannels(
                        ControllersParametersHelper.getModeBits(paramMode.getValue()));

                if(mode == 0 || mode == 1){
                    return;
                }
                showDialogInputInitValueCounter1();
            }
        });
    }

    /**
     * Input 2 opens the channel-9 dialog in mode 1 and the channel-11 dialog in mode 2, matching
     * the channels initIn2Name uses; mode 0 does nothing.
     */
    private void setButInitValueIn2Listener() {
        mButInitValueIn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null){
                    return;
                }

                ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());

                if(paramMode == null){
                    return;
                }

                int mode = LeakageHelper.getModeInChannels(
                        ControllersParametersHelper.getModeBits(paramMode.getValue()));

                if(mode == 0){
                    return;
                } else if(mode == 1){
                    showDialogInputInitValueCounter1();
                } else if(mode == 2){
                    showDialogInputInitValueCounter2();
                }
            }
        });
    }

    /**
     * Channel numbers here must stay in step with setChannelState, which shows channel 9 and
     * channel 11 as counters.
     */
    private void showDialogInputInitValueCounter1() {
        showDialogInputInitValueCounter(9);
    }

    private void showDialogInputInitValueCounter2() {
        showDialogInputInitValueCounter(11);
    }

    /**
     * Asks the input method manager to show the keyboard for the focused view; if no manager is
     * returned, nothing happens.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) AppCore.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Opens a dialog whose edit field starts at "0". When the dialog shows, the field takes focus,
     * which selects all text and raises the keyboard, so typing replaces the zero. Apply converts
     * the text and sends it as the value of channelNumber.
     */
    private void showDialogInputInitValueCounter(final int channelNumber){
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());

        View dialogView = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        mEtInitTotalPowerValue = (EditText) dialogView.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The cursor is placed after the initial text before the watcher is attached, so this "0"
        // is not run through the watcher.
        mEtInitTotalPowerValue.setText("0");
        mEtInitTotalPowerValue.setSelection(mEtInitTotalPowerValue.length());
        mEtInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        mEtInitTotalPowerValue.setSelectAllOnFocus(true);
        mEtInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View butApplyInitValue = dialogView.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyInitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Reads the field through the shared field reference, then clears that reference
                // and dismisses the dialog.
                int initValue = getValueFromEditTextOfInitValueOfCounter(mEtInitTotalPowerValue);
                applyNewInitValue(channelNumber, initValue);

                mEtInitTotalPowerValue = null;
                mAdCounterSettings.dismiss();
            }
        });

        builder.setView(dialogView);
        mAdCounterSettings = builder.create();
        // Focus is requested only after show, when the field is attached to a window.
        mAdCounterSettings.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mEtInitTotalPowerValue.requestFocus();
            }
        });

        mAdCounterSettings.show();

    }

    /**
     * Writes the counter start value as the channel's value through outListener, which is not
     * checked for null here.
     */
    private void applyNewInitValue(int channelNumb, int initValue) {
        outListener.onChannelValueChanged(mControllerIdentifier, channelNumb, initValue);
    }

    /**
     * Each watcher keeps the last accepted text in previousText and restores it whenever an edit
     * fails the checks. The restoring replace calls afterTextChanged again, but with text that was
     * already accepted or empty.
     */
    private TextWatcher createAllowZeroTextWatcher(){
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is allowed and resets the fallback to empty.
                if(s.length() == 0){
                    previousText = "";
                    return;
                }
                // A lone "0" resets the fallback, so a rejected edit made after it clears the
                // field instead of returning to "0"; "0" itself still passes the checks below and
                // is stored as previousText.
                if(s.toString().equals("0")){
                    previousText = "";
                }
                // For example, with previousText "999999" typing a further digit gives "9999999",
                // above 999999.999, so the field reverts to "999999".
                if(!isInitValueOfTotalPowerCorrect(s.toString())
                        || !StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())){
                    s.replace(0, s.length(), previousText);
                    return;
                }
                // Records the accepted text as the new fallback.
                previousText = s.toString().substring(0, s.length());
            }
        };
    }

    /**
     * Returns true only for text that parses as a double between 0 and 999999.999 inclusive. Parse
     * failures such as "." or "abc" are swallowed and give false, and "NaN" fails both
     * comparisons.
     */
    public static boolean isInitValueOfTotalPowerCorrect(String text) {
        boolean result = false;
        try {
            double value = Double.valueOf(text);
            if(value >= 0 && value <= TOTAL_POWER_MAX_VALUE){
                result = true;
            }
        } catch (Exception e){
        }
        return result;
    }

    /**
     * Returns 0 for a null field, for "", "0" and ".". Otherwise it scales the text through
     * StringHelper.multiplyStringValue1000 and parses that as an int, logging and returning 0 if
     * the parse fails.
     */
    private int getValueFromEditTextOfInitValueOfCounter(EditText etInitValue){
        if(etInitValue == null){
            return 0;
        }

        String textValueDouble = etInitValue.getText().toString();

        if(textValueDouble.equals("") || textValueDouble.equals("0") || textValueDouble.equals(".")){
            return 0;
        }

        String textValueInt = StringHelper.multiplyStringValue1000(textValueDouble);

        try {
            int value = Integer.valueOf(textValueInt);
            return value;
        } catch (Exception e){
            MivoLinLogWriter.getInstance()
                    .addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfCounter() " + "Exception = " + e);
            return 0;
        }
    }

    /**
     * The position views start in the disabled look until an active state or a position value
     * arrives.
     */
    private void initTvTimeCurPositionTap1() {
        mTvTimeCurPositionTap1 = (TextView) findViewById(R.id.tv_direct_control_leakage_ch_out1_time_of_cur_position);
        setTvTimeCurPositionTap1Disable();
    }

    /**
     * Uses the disabled color and the sensor-absent text; onControllerStateChanged also calls this
     * for an inactive controller.
     */
    private void setTvTimeCurPositionTap1Disable() {
        mTvTimeCurPositionTap1.setTextColor(mTextColorDisable);
        mTvTimeCurPositionTap1.setText(IN_CHANNEL_DISABLE_STATE);
    }

    private void initTvTimeCurPositionTap2() {
        mTvTimeCurPositionTap2 = (TextView) findViewById(R.id.tv_direct_control_leakage_ch_out2_time_of_cur_position);
        setTvTimeCurPositionTap2Disable();
    }

    private void setTvTimeCurPositionTap2Disable() {
        mTvTimeCurPositionTap2.setTextColor(mTextColorDisable);
        mTvTimeCurPositionTap2.setText(IN_CHANNEL_DISABLE_STATE);
    }

    /**
     * The auto and manual buttons rewrite only bit 15 of the mode parameter: auto sets it to 0 and
     * manual to 1. Both keep the other bits and are refused with a toast while any tap calibrates.
     */
    private void initModeButtons(){
        mButModeAuto = mMainView.findViewById(R.id.but_leakage_mode_auto);
        mButModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                if(controller == null) {
                    return;
                }

                boolean isCalibrate = LeakageHelper.isCalibratingAnyTap(controller.getParameters());
                if(isCalibrate){
                    ToastUtils.showErrToast(AppCore.getContext(),
                            AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "onClick() mButModeAuto," +
                                    " RETURN, calibrating");
                    return;
                }

                ControllersParameter firstParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controller.getParameters());
                if(firstParam == null){
                    return;
                }

                int firstParamValue = firstParam.getValue();
                // Sends the full parameter value with bit 15 changed, as a one-entry map keyed by
                // the mode parameter number.
                firstParamValue = HexHelper.setBitValue(firstParamValue, 15, 0);

                Map<Integer, Integer> paramsMap = new HashMap<>();
                paramsMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, firstParamValue);

                if(outListener != null){
                    outListener.onParamValueChanged(mControllerIdentifier, paramsMap);
                }
            }
        });
        mButModeManual = mMainView.findViewById(R.id.but_leakage_mode_manual);
        mButModeManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                if(controller == null) {
                    return;
                }

                boolean isCalibrate = LeakageHelper.isCalibratingAnyTap(controller.getParameters());
                if(isCalibrate){
                    ToastUtils.showErrToast(AppCore.getContext(),
                            AppCore.getContext().getString(R.string.calibrating_ban_set_channels_and_params));
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "onClick() mButModeManual, " +
                                    "RETURN, calibrating");
                    return;
                }

                ControllersParameter firstParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controller.getParameters());
                if(firstParam == null){
                    return;
                }

                int firstParamValue = firstParam.getValue();
                firstParamValue = HexHelper.setBitValue(firstParamValue, 15, 1);

                Map<Integer, Integer> paramsMap = new HashMap<>();
                paramsMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, firstParamValue);

                if(outListener != null){
                    outListener.onParamValueChanged(mControllerIdentifier, paramsMap);
                }
            }
        });

        // With both taps hidden, the mode buttons have nothing to act on and are hidden too.
        if(!isTap1Visible() && !isTap2Visible()) {
            mButModeAuto.setVisibility(View.GONE);
            mButModeManual.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the three status setters first rechecks visibility and hides the whole tap if it is
     * hidden. For a visible tap, this one shows only the calibrate button and also hides the
     * progress indicator.
     */
    private void showViewsNeedCalibrate(int tapNumber) {
        switch (tapNumber){
            case 1:
                if(!isTap1Visible()){
                    hideTap1();
                    return;
                }
                mButNeedCalibrateTap1.setVisibility(View.VISIBLE);
                mButNeedVerifyTap1.setVisibility(View.GONE);
                mTvTimeCurPositionTap1.setVisibility(View.GONE);
                mOut1ProcessView.setVisibility(View.GONE);
                break;
            case 2:
                if(!isTap2Visible()){
                    hideTap2();
                    return;
                }
                mButNeedCalibrateTap2.setVisibility(View.VISIBLE);
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                        "showViewsNeedCalibrate() mButNeedVerifyTap2.setVisibility(GONE)");
                mButNeedVerifyTap2.setVisibility(View.GONE);
                mTvTimeCurPositionTap2.setVisibility(View.GONE);
                mOut2ProcessView.setVisibility(View.GONE);
                break;
            default:
        }

    }

    /**
     * Tap 1 is channel index 0 in the controller helper's visibility check; without a controller
     * the tap counts as hidden.
     */
    private boolean isTap1Visible(){
        Controller controller = getControllerWithActualData();
        return controller != null && controller.getHelper()
                .isChannelVisible(controller.getParameters(), 0);

    }

    private boolean isTap2Visible(){
        Controller controller = getControllerWithActualData();
        return controller != null && controller.getHelper()
                .isChannelVisible(controller.getParameters(), 1);

    }

    /**
     * Shows the position text as the only status view of the tap.
     */
    private void showViewsCalibrated(int tapNumber) {
        switch (tapNumber){
            case 1:
                if(!isTap1Visible()){
                    hideTap1();
                    return;
                }
                mButNeedCalibrateTap1.setVisibility(View.GONE);
                mButNeedVerifyTap1.setVisibility(View.GONE);
                mTvTimeCurPositionTap1.setVisibility(View.VISIBLE);
                mOut1ProcessView.setVisibility(View.GONE);
                break;
            case 2:
                if(!isTap2Visible()){
                    hideTap2();
                    return;
                }
                mButNeedCalibrateTap2.setVisibility(View.GONE);
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                        "showViewsCalibrated() mButNeedVerifyTap2.setVisibility(GONE)");
                mButNeedVerifyTap2.setVisibility(View.GONE);
                mTvTimeCurPositionTap2.setVisibility(View.VISIBLE);
                mOut2ProcessView.setVisibility(View.GONE);
                break;
            default:
        }

    }

    /**
     * Shows the verify button and hides the position text, the calibrate button and the progress
     * indicator.
     */
    private void showViewsNeedVerify(int tapNumber) {
        switch (tapNumber){
            case 1:
                if(!isTap1Visible()){
                    hideTap1();
                    return;
                }
                mButNeedCalibrateTap1.setVisibility(View.GONE);
                mButNeedVerifyTap1.setVisibility(View.VISIBLE);
                mTvTimeCurPositionTap1.setVisibility(View.GONE);
                mOut1ProcessView.setVisibility(View.GONE);
                break;
            case 2:
                if(!isTap2Visible()){
                    hideTap2();
                    return;
                }
                mButNeedCalibrateTap2.setVisibility(View.GONE);
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                        "showViewsNeedVerify() mButNeedVerifyTap2.setVisibility(VISIBLE)");
                mButNeedVerifyTap2.setVisibility(View.VISIBLE);
                mTvTimeCurPositionTap2.setVisibility(View.GONE);
                mOut2ProcessView.setVisibility(View.GONE);
                break;
            default:
        }
    }

    /**
     * Hides each tap the controller helper marks invisible; without a controller nothing is
     * hidden.
     */
    private void hideChannelsIfNecessary() {
        Controller controller = getControllerWithActualData();
        if(controller == null){
            return;
        }
        hideOut1IfNecessary(controller.getHelper(), controller.getParameters());
        hideOut2IfNecessary(controller.getHelper(), controller.getParameters());
    }

    private void hideOut1IfNecessary(ControllerHelperBase controllerHelper,
                                     ArrayList<ControllersParameter> parameters) {

        boolean isVisible = controllerHelper.isChannelVisible(parameters, 0);
        if(!isVisible){
            hideTap1();
        }
    }

    /**
     * Hides the title, both buttons, the position text, the indicator and both status buttons of
     * tap 1 by view id.
     */
    private void hideTap1(){
        mMainView.findViewById(R.id.direct_control_leakage_ch1_title)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out1_on)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out1_off)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out1_time_of_cur_position)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.control_leakage_out1_rotation_img)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.but_direct_control_leakage_ch_out1_need_calibrate)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.but_direct_control_leakage_ch_out1_need_verify)
                .setVisibility(View.GONE);

    }

    private void hideOut2IfNecessary(ControllerHelperBase controllerHelper,
                                     ArrayList<ControllersParameter> parameters) {
        boolean isVisible = controllerHelper.isChannelVisible(parameters, 1);
        if(!isVisible){
            hideTap2();
        }
    }

    private void hideTap2(){
        mMainView.findViewById(R.id.direct_control_leakage_ch2_title)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out2_on)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out2_off)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.tv_direct_control_leakage_ch_out2_time_of_cur_position)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.control_leakage_out2_rotation_img)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.but_direct_control_leakage_ch_out2_need_calibrate)
                .setVisibility(View.GONE);
        mMainView.findViewById(R.id.but_direct_control_leakage_ch_out2_need_verify)
                .setVisibility(View.GONE);

    }

    /**
     * Enables or disables every tap and input control, restyles the inputs, refreshes positions
     * from channels 4 and 5 or shows them as disabled, and finally sets the mode buttons from the
     * mode flags.
     */
    @Override
    public void onControllerStateChanged(boolean isControllerActive) {
        // mCurStateEnable starts null, so the first call always runs, and later calls with an
        // unchanged state return early. showChannelsValues also sets it to true, which makes a
        // following active call a no-op.
        if(mCurStateEnable != null && mCurStateEnable == isControllerActive) {
            return;
        }
        mCurStateEnable = isControllerActive;

        mButOut1On.setEnabled(isControllerActive);
        mButOut1Off.setEnabled(isControllerActive);
        mButOut2On.setEnabled(isControllerActive);
        mButOut2Off.setEnabled(isControllerActive);
        mButNeedCalibrateTap1.setEnabled(isControllerActive);
        mButNeedCalibrateTap2.setEnabled(isControllerActive);
        mButNeedVerifyTap1.setEnabled(isControllerActive);
        mButNeedVerifyTap2.setEnabled(isControllerActive);
        mButInitValueIn1.setEnabled(isControllerActive);
        mButInitValueIn2.setEnabled(isControllerActive);

        // Stops the rotation as well as hiding it, so a tap caught mid-movement does not keep
        // animating while disabled.
        if (!isControllerActive) {
            hideAllProcessViews();
        }

        mIn1Name.setTextColor(
                isControllerActive ? mTextColorInactive : mTextColorDisable
        );
        mIn2Name.setTextColor(
                isControllerActive ? mTextColorInactive : mTextColorDisable
        );
        // When active, the value texts are left as they are for the next channel update to
        // overwrite.
        if (!isControllerActive) {
            mIn1Value.setText(IN_CHANNEL_DISABLE_STATE);
            mIn2Value.setText(IN_CHANNEL_DISABLE_STATE);
        }
        mIn1Container.setBackgroundResource(
                isControllerActive ? mInChannelBgInactive : mInChannelBgDisable);
        mIn2Container.setBackgroundResource(
                isControllerActive ? mInChannelBgInactive : mInChannelBgDisable);

        if(isControllerActive) {

            Controller controller = ControllersManager.getInstance()
                    .getControllerByIdentifier(mControllerIdentifier);
            if (controller != null) {
                // Channels 4 and 5 carry the raw tap positions; a missing channel leaves that
                // tap's text unchanged.
                Channel channelOut1 = ChannelsHelper
                        .getChannelByNumb(controller.getChannels(), 4);
                if (channelOut1 != null) {
                    int valueInt = ChannelsHelper.getChannelValueAsInteger(channelOut1);
                    setStateTimeOfCurPositionTap1(valueInt);
                }
                Channel channelOut2 = ChannelsHelper
                        .getChannelByNumb(controller.getChannels(), 5);
                if (channelOut2 != null) {
                    int valueInt = ChannelsHelper.getChannelValueAsInteger(channelOut2);
                    setStateTimeOfCurPositionTap2(valueInt);
                }
            }

        } else {
            setTvTimeCurPositionTap1Disable();
            setTvTimeCurPositionTap2Disable();
        }

        // Without a mode parameter the method returns here, so the mode buttons keep their
        // previous state.
        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);
        if(controller != null){
            ControllersParameter paramFirst = ControllersParametersHelper
                    .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

            if(paramFirst == null){
                return;
            }

            byte modeFlags = ControllersParametersHelper.getFlagsByte(paramFirst.getValue());

            setModeButtonsState(isControllerActive, modeFlags);
        }

    }

    /**
     * Show values of channels.
     * Invoked when channels changed.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> updatedChannelsMap) {

        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)){
            return;
        }
        // Only this controller's entry is used, and an empty or missing list changes nothing.
        ArrayList<Channel> updatedChannels = updatedChannelsMap.get(mControllerIdentifier);
        if(updatedChannels == null || updatedChannels.size() == 0){
            return;
        }

        // The mode is read from the manager's stored parameters, not from the update map.
        int mode = getModeByActualData();
        showChannelsValues(updatedChannels, mode);
    }

    /**
     * Returns the raw mode bits of the mode parameter, or 0 when the controller or the parameter
     * is missing; callers convert it with LeakageHelper.getModeInChannels.
     */
    private int getModeByActualData() {
        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);
        int mode = 0;
        if(controller != null) {
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(
                    controller.getParameters());
            if (modeParam != null) {
                mode = ControllersParametersHelper.getModeBits(modeParam.getValue());
            }
        }
        return mode;
    }

    private void showChannelsValues(ArrayList<Channel> channels, int mode) {
        // Marks the view as enabled without going through onControllerStateChanged. It then
        // enables the calibrate, verify, counter and mode buttons whatever the calibration state.
        mCurStateEnable = true;

        for(Channel channel : channels){
            setChannelState(channel, mode);
        }
        // Runs after all channels are applied, so it sees the position texts and visibility set by
        // this same update.
        verifyStateOfOutChannelsByPosition();

        mButNeedCalibrateTap1.setEnabled(true);
        mButNeedCalibrateTap2.setEnabled(true);
        mButNeedVerifyTap1.setEnabled(true);
        mButNeedVerifyTap2.setEnabled(true);
        mButInitValueIn1.setEnabled(true);
        mButInitValueIn2.setEnabled(true);
        mButModeAuto.setEnabled(true);
        mButModeManual.setEnabled(true);
    }

    /**
     * Applies the position check to both taps, tap 1 first.
     */
    private void verifyStateOfOutChannelsByPosition() {
        verifyStateOfTapByPosition(1);
        verifyStateOfTapByPosition(2);
    }

    /**
     * If a calibrated tap shows a visible position other than 100% or 0%, both of its buttons are
     * un-highlighted. For example, a position text of "40%" clears the highlight that setStateOut
     * set from the output value.
     */
    private void verifyStateOfTapByPosition(final int tapNumber) {
        View butOn;
        View butOff;
        TextView tvTimeCurPosition;
        if (tapNumber == 1) {
            butOn = mButOut1On;
            butOff = mButOut1Off;
            tvTimeCurPosition = mTvTimeCurPositionTap1;
        } else {
            butOn = mButOut2On;
            butOff = mButOut2Off;
            tvTimeCurPosition = mTvTimeCurPositionTap2;
        }

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);
        if(controller == null){
            return;
        }
        if(LeakageHelper.isTapCalibrated(controller.getParameters(), tapNumber)
                && tvTimeCurPosition.getVisibility() == View.VISIBLE
                && !tvTimeCurPosition.getText().toString().equals(PERCENTAGE_FULL_OPEN)
                && !tvTimeCurPosition.getText().toString().equals(PERCENTAGE_FULL_CLOSE)){
            butOn.setActivated(false);
            butOff.setActivated(false);
        }

    }

    /**
     * Dispatches one channel by number. Channels 0 and 1 drive the taps and 4 and 5 the positions.
     * Channels 2 and 3 are inputs in on/off form, and channels 9 and 11 are counters. Which input
     * channels count depends on the input-channel mode.
     */
    private void setChannelState(Channel channel, int mode) {

        int chNumb = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);
        // The int mode is narrowed to byte for the helper; the mode bits come from getModeBits, so
        // they are expected to fit.
        int modeInChannels = LeakageHelper.getModeInChannels((byte) mode);

        switch (chNumb) {
            case 0:
                setStateOut1(value);
                break;
            case 1:
                setStateOut2(value);
                break;
            case 2:
                // Channel 2 shows on input 1 in modes 0 and 1, and channel 3 on input 2 only in
                // mode 0; in other modes their updates are ignored.
                if (modeInChannels == 0 || modeInChannels == 1) {
                    setStateIn1_Leakage(value);
                }
                break;
            case 3:
                if (modeInChannels == 0) {
                    setStateIn2_Leakage(value);
                }
                break;
            case 4:
                setStateTimeOfCurPositionTap1(value);
                break;
            case 5:
                setStateTimeOfCurPositionTap2(value);
                break;
            // Channel 9 goes to input 1 in mode 2 but to input 2 in mode 1, the same mapping as
            // initIn1Name/initIn2Name and the counter dialogs.
            case 9:
                if(modeInChannels == 2){
                    setStateIn1_Counter(value);
                } else if(modeInChannels == 1){
                    setStateIn2_Counter(value);
                }
                break;
            case 11:
                if(modeInChannels == 2){
                    setStateIn2_Counter(value);
                }
                break;
            default:
        }

    }

    /**
     * A hidden tap is re-hidden and ignored. Otherwise the daily-average part is removed before
     * the state switch, and the daily average is passed on separately only when the controller
     * reports it for channel 0.
     */
    private void setStateOut1(int value) {
        if(!isTap1Visible()){
            hideTap1();
            return;
        }

        int valueWithoutDailyAverage = ControllersHelper
                .getValueOfOutChannelWithoutDailyAverageAsInt(value);
        setStateOut1Channel_WithoutDailyAverage(valueWithoutDailyAverage);

        Controller controller = getControllerWithActualData();
        if (ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 0)) {
            int dailyAverage = ControllersHelper
                    .getDailyAverageOfChannel(value);
            setStateOut1Channel_DailyAverage(dailyAverage);
        }
    }

    /**
     * Every update hides the verify button and enables both buttons. The switch then maps the
     * value: 0 and 100 are end states, 25 and 75 are moving states, and anything else clears both
     * highlights. Only 25 and 75 set mOperatingTap1.
     */
    private void setStateOut1Channel_WithoutDailyAverage(int value) {
        mButNeedVerifyTap1.setVisibility(View.GONE);
        mButOut1On.setEnabled(true);
        mButOut1Off.setEnabled(true);

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);

        switch (value) {
            case 0:
                mButOut1On.setActivated(false);
                mButOut1Off.setActivated(true);
                hideOut1ProgressView();
                mTvTimeCurPositionTap1.setVisibility(View.VISIBLE);

                // At an end state, an uncalibrated tap also offers the calibrate button.
                if(controller != null
                        && !LeakageHelper.isTapCalibrated(controller.getParameters(), 1)){
                    mButNeedCalibrateTap1.setVisibility(View.VISIBLE);
                }

                mOperatingTap1 = false;
                break;
            // 25 highlights the close button and starts forward rotation; the calibrate button and
            // position text are hidden while moving.
            case 25:
                mButOut1On.setActivated(false);
                mButOut1Off.setActivated(true);
                mTvTimeCurPositionTap1.setVisibility(View.GONE);
                mButNeedCalibrateTap1.setVisibility(View.GONE);
                startRotateOut1(true);
                mOperatingTap1 = true;
                break;
            // 75 highlights the open button and starts reverse rotation.
            case 75:
                mButOut1On.setActivated(true);
                mButOut1Off.setActivated(false);
                mTvTimeCurPositionTap1.setVisibility(View.GONE);
                mButNeedCalibrateTap1.setVisibility(View.GONE);
                startRotateOut1(false);
                mOperatingTap1 = true;
                break;
            case 100:
                mButOut1On.setActivated(true);
                mButOut1Off.setActivated(false);
                hideOut1ProgressView();
                mTvTimeCurPositionTap1.setVisibility(View.VISIBLE);
                if(controller != null
                        && !LeakageHelper.isTapCalibrated(controller.getParameters(), 1)){
                    mButNeedCalibrateTap1.setVisibility(View.VISIBLE);
                }
                mOperatingTap1 = false;
                break;
            // Unknown values show the position text with neither button highlighted and release
            // the operating lock.
            default:
                mButOut1On.setActivated(false);
                mButOut1Off.setActivated(false);
                hideOut1ProgressView();
                mTvTimeCurPositionTap1.setVisibility(View.VISIBLE);
                mOperatingTap1 = false;
        }
    }

    /**
     * Mirrors setStateOut1 for channel 1 and tap 2.
     */
    private void setStateOut2(int value) {
        if(!isTap2Visible()){
            hideTap2();
            return;
        }

        int valueWithoutDailyAverage = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(value);
        setStateOut2Channel_WithoutDailyAverage(valueWithoutDailyAverage);

        Controller controller = getControllerWithActualData();
        if (ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 1)) {
            int dailyAverage = ControllersHelper.getDailyAverageOfChannel(value);
            setStateOut2Channel_DailyAverage(dailyAverage);
        }
    }

    /**
     * Same value mapping as tap 1, driving mOperatingTap2, the tap-2 views and the tap-2
     * calibration check.
     */
    private void setStateOut2Channel_WithoutDailyAverage(int value) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                "setStateOut2Channel_WithoutDailyAverage() mButNeedVerifyTap2.setVisibility(GONE)");
        mButNeedVerifyTap2.setVisibility(View.GONE);
        mButOut2On.setEnabled(true);
        mButOut2Off.setEnabled(true);

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);

        switch (value) {
            case 0:
                mButOut2On.setActivated(false);
                mButOut2Off.setActivated(true);
                hideOut2ProgressView();
                mTvTimeCurPositionTap2.setVisibility(View.VISIBLE);

                if(controller != null
                        && !LeakageHelper.isTapCalibrated(controller.getParameters(), 2)){
                    mButNeedCalibrateTap2.setVisibility(View.VISIBLE);
                }

                mOperatingTap2 = false;
                break;
            case 25:
                mButOut2On.setActivated(false);
                mButOut2Off.setActivated(true);
                mTvTimeCurPositionTap2.setVisibility(View.GONE);
                mButNeedCalibrateTap2.setVisibility(View.GONE);
                startRotateOut2(true);
                mOperatingTap2 = true;
                break;
            case 75:
                mButOut2On.setActivated(true);
                mButOut2Off.setActivated(false);
                mTvTimeCurPositionTap2.setVisibility(View.GONE);
                mButNeedCalibrateTap2.setVisibility(View.GONE);
                startRotateOut2(false);
                mOperatingTap2 = true;
                break;
            case 100:
                mButOut2On.setActivated(true);
                mButOut2Off.setActivated(false);
                hideOut2ProgressView();
                mTvTimeCurPositionTap2.setVisibility(View.VISIBLE);
                if(controller != null
                        && !LeakageHelper.isTapCalibrated(controller.getParameters(), 2)){
                    mButNeedCalibrateTap2.setVisibility(View.VISIBLE);
                }
                mOperatingTap2 = false;
                break;
            default:
                mButOut2On.setActivated(false);
                mButOut2Off.setActivated(false);
                hideOut2ProgressView();
                mTvTimeCurPositionTap2.setVisibility(View.VISIBLE);
                mOperatingTap2 = false;
        }

    }

    /**
     * Used when the controller becomes inactive, stopping both animations.
     */
    private void hideAllProcessViews() {
        hideOut1ProgressView();
        hideOut2ProgressView();
    }

    private void hideOut1ProgressView(){
        mOut1ProcessView.stopRotate();
        mOut1ProcessView.setVisibility(View.GONE);

    }

    /**
     * Rechecks tap visibility before showing the indicator, so a hidden tap never shows it.
     */
    private void startRotateOut1(boolean isForward) {
        if(!isTap1Visible()) {
            hideTap1();
            return;
        }
        mOut1ProcessView.setVisibility(View.VISIBLE);
        // Repeated moving updates do not restart an animation already running; direction and speed
        // 30 are fixed at start.
        if(!mOut1ProcessView.isRotating()) {
            mOut1ProcessView.startRotate(isForward, 30);
        }
    }

    private void hideOut2ProgressView(){
        mOut2ProcessView.stopRotate();
        mOut2ProcessView.setVisibility(View.GONE);

    }

    private void startRotateOut2(boolean isForward) {
        if(!isTap2Visible()) {
            hideTap2();
            return;
        }

        mOut2ProcessView.setVisibility(View.VISIBLE);
        if(!mOut2ProcessView.isRotating()) {
            mOut2ProcessView.startRotate(isForward, 30);
        }
    }

    private void setStateOut2Channel_DailyAverage(int dailyAverageIntValue) {


    }

    private void setStateOut1Channel_DailyAverage(int dailyAverageIntValue) {


    }

    /**
     * The value text is hidden, so the state shows through the background and the name color; the
     * alias text is still written into the hidden view. A value of 0 is inactive and any other
     * value is active.
     */
    private void setStateIn1_Leakage(int value) {
        mIn1Value.setVisibility(View.GONE);
        if (value == 0) {
            mIn1Container.setBackgroundResource(mInChannelBgInactive);
            mIn1Name.setTextColor(mTextColorInactive);
            mIn1Value.setText(mIn1InactiveAlias);
        } else {
            mIn1Container.setBackgroundResource(mInChannelBgActive);
            mIn1Name.setTextColor(mTextColorActive);
            mIn1Value.setText(mIn1ActiveAlias);
        }

    }

    private void setStateIn2_Leakage(int value) {
        mIn2Value.setVisibility(View.GONE);
        if (value == 0) {
            mIn2Container.setBackgroundResource(mInChannelBgInactive);
            mIn2Name.setTextColor(mTextColorInactive);
            mIn2Value.setText(mIn2InactiveAlias);
        } else {
            mIn2Container.setBackgroundResource(mInChannelBgActive);
            mIn2Name.setTextColor(mTextColorActive);
            mIn2Value.setText(mIn2ActiveAlias);
        }

    }

    /**
     * Counter form: neutral background and color with the value text shown. The raw value goes to
     * the helper with divisor 1000 and three decimals.
     */
    private void setStateIn1_Counter(int value) {
        mIn1Container.setBackgroundResource(mInChannelBgInactive);
        mIn1Name.setTextColor(mTextColorInactive);
        mIn1Value.setVisibility(View.VISIBLE);
        String stringValue = ChannelsHelper
                .convertChannelValueToStringForAnalogChannel(value, 1000f, 3);
        mIn1Value.setText(stringValue);
    }

    private void setStateIn2_Counter(int value) {
        mIn2Container.setBackgroundResource(mInChannelBgInactive);
        mIn2Name.setTextColor(mTextColorInactive);
        mIn2Value.setVisibility(View.VISIBLE);
        String stringValue = ChannelsHelper
                .convertChannelValueToStringForAnalogChannel(value, 1000f, 3);
        mIn2Value.setText(stringValue);

    }

    /**
     * Despite the name, this shows the percentage position through the shared setter.
     */
    private void setStateTimeOfCurPositionTap1(int rawValue) {
        setStatePercentageOfCurPositionOfTap_Enable(1, rawValue);
    }


    private void setStateTimeOfCurPositionTap2(int rawValue) {
        setStatePercentageOfCurPositionOfTap_Enable(2, rawValue);
    }

    /**
     * Always sets the inactive text color. Only for a calibrated tap whose output is not moving
     * (not 25 or 75) does it also update text or switch status views. Otherwise the position text
     * keeps its previous content.
     */
    private void setStatePercentageOfCurPositionOfTap_Enable(final int tapNumber,
                                                             int rawValue) {
        TextView tvForTapCurPosition = getTvForTapCurPosition(tapNumber);
        if( tvForTapCurPosition == null ){
            return;
        }

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);
        if(controller == null){
            return;
        }

        tvForTapCurPosition.setTextColor(mTextColorInactive);
        String percentageStr = LeakageHelper
                .convertTapProgressValueToPercentageForUi(controller, tapNumber, rawValue);

        // Tap 1 reads output channel 0 and tap 2 output channel 1, so the decision uses the
        // current output value alongside the position.
        int channelNumber = tapNumber == 1 ? 0 : 1;
        Channel channelOut = controller.getChannel(channelNumber);
        if(channelOut == null){
            return;
        }
        int channelOutValue = ChannelsHelper.getChannelValueAsInteger(channelOut);

        if(LeakageHelper.isTapCalibrated(controller.getParameters(), tapNumber)
                && channelOutValue != 25
                && channelOutValue != 75) {

            // Exactly 100%, 0% or the absent text is shown as the position and the verify button
            // is hidden. For example, "100%" is displayed, while "60%" switches the tap to the
            // verify view.
            if (percentageStr.equals(PERCENTAGE_FULL_OPEN) ||
                    percentageStr.equals(PERCENTAGE_FULL_CLOSE) ||
                    percentageStr.equals(AppCore.getContext().getString(R.string.sensor_absent_value))) {
                tvForTapCurPosition.setText(percentageStr);
                View butNeedCalibrate = tapNumber == 1 ?
                        mButNeedVerifyTap1 : mButNeedVerifyTap2;
                butNeedCalibrate.setVisibility(View.GONE);
            } else {
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                        "setStatePercentageOfCurPositionOfTap_Enable() call showViewsNeedVerify() " +
                                "tapNumber = " + tapNumber + ", percentageStr = " + percentageStr);
                showViewsNeedVerify(tapNumber);
            }
        }
    }

    /**
     * Returns null for any number other than 1 or 2, which the caller treats as nothing to do.
     */
    private TextView getTvForTapCurPosition(int tapNumber) {
        switch (tapNumber){
            case 1:
                return mTvTimeCurPositionTap1;
            case 2:
                return mTvTimeCurPositionTap2;
            default:
                return null;
        }
    }

    /**
     * Runs for every parameter update of this controller, including the replay from initViews.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> changedParamsMap) {

        ArrayList<ControllersParameter> changedParams = changedParamsMap.get(mControllerIdentifier);
        if(changedParams == null || changedParams.size() == 0){
            return;
        }
        // Calibration views, input names and mode views are refreshed before the active-controller
        // check, so they update even for a controller that is not active.
        showViewsByCalibrationState(changedParams);
        initInChNames();
        showViewsOfInChannelsByMode(changedParams);

        // Calibration start and stop handling only happens while this controller is active and is
        // the one the manager reports as active.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)
                || !mControllerIdentifier.equals(
                ControllersManager.getInstance().getIdentifierOfActiveController())) {
            return;
        }

        // Stop is handled only after a start was recorded; a non-calibrating update with neither
        // flag set does nothing.
        boolean isCalibrating = LeakageHelper.isCalibratingAnyTap(changedParams);
        if(isCalibrating){
            onStartCalibrate();
        } else if(mCalibratingTap1 || mCalibratingTap2){
            onStopCalibrate(changedParams);
        }
    }

    /**
     * Reads the mode parameter from the given collection, not from the manager, and returns
     * without it.
     */
    private void showViewsOfInChannelsByMode(Collection<ControllersParameter> params) {
        ControllersParameter paramFirst = ControllersParametersHelper
                .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if(paramFirst == null){
            return;
        }
        byte modeFlags = ControllersParametersHelper.getFlagsByte(paramFirst.getValue());
        // Passes true for enabled whatever the controller's current active state.
        setModeButtonsState(true, modeFlags);

        int mode = LeakageHelper.getModeInChannels(
                ControllersParametersHelper.getModeBits(paramFirst.getValue()));

        // Clickability follows the same rule as the click listeners: mode 0 leaves both inputs
        // inert, mode 1 only input 2, mode 2 both.
        switch (mode){
            case 0:
                mButInitValueIn1.setClickable(false);
                mButInitValueIn2.setClickable(false);
                break;
            case 1:
                mButInitValueIn1.setClickable(false);
                mButInitValueIn2.setClickable(true);
                break;
            case 2:
                mButInitValueIn1.setClickable(true);
                mButInitValueIn2.setClickable(true);
                break;
            default:
        }

    }

    /**
     * Updates tap 1 and then tap 2 from the same parameter collection.
     */
    private void showViewsByCalibrationState(Collection<ControllersParameter> params) {
        showViewsByCalibrationStateTap1(params);
        showViewsByCalibrationStateTap2(params);

    }

    /**
     * A tap needs calibration only when it is neither calibrated nor currently calibrating; a
     * calibrating tap already shows the calibrated layout.
     */
    private void showViewsByCalibrationStateTap1(Collection<ControllersParameter> params) {
        if(!LeakageHelper.isCalibratedTap1(params)
                && !LeakageHelper.isCalibratingTap1(params)){
            showViewsNeedCalibrate(1);
        } else {
            showViewsCalibrated(1);
        }

    }


    private void showViewsByCalibrationStateTap2(Collection<ControllersParameter> params) {
        if(!LeakageHelper.isCalibratedTap2(params)
                && !LeakageHelper.isCalibratingTap2(params)){
            showViewsNeedCalibrate(2);
        } else {
            showViewsCalibrated(2);
        }
    }

    /**
     * Disabled leaves neither button highlighted; enabled highlights auto when the auto-handling
     * flag is set and manual otherwise.
     */
    private void setModeButtonsState(boolean isControllerEnable, byte modeFlags) {
        mButModeAuto.setEnabled(isControllerEnable);
        mButModeManual.setEnabled(isControllerEnable);

        if(!isControllerEnable){
            mButModeAuto.setActivated(false);
            mButModeManual.setActivated(false);
        } else {
            if(LeakageHelper.isAutoHandlingFlag(modeFlags)){
                mButModeAuto.setActivated(true);
                mButModeManual.setActivated(false);
            }else {
                mButModeAuto.setActivated(false);
                mButModeManual.setActivated(true);
            }
        }
    }

    /**
     * mWaitForCalibrating runs from onStartCalibrate until onStopCalibrate and blocks the tap
     * buttons meanwhile. mCalibratingTap1/2 record which taps were calibrating, for the result
     * dialog.
     */
    private boolean mWaitForCalibrating;
    private boolean mCalibratingTap1;
    private boolean mCalibratingTap2;
    private boolean mSentCommandCalibrate;
    private long mTimeForSetFalseSentCommandCalibrate = 0;

    /**
     * Synchronized and a no-op while either tap is already flagged, so repeated calibrating
     * updates raise the wait dialog once.
     */
    private synchronized void onStartCalibrate() {
        if(mCalibratingTap1 || mCalibratingTap2){
            return;
        }

        // Clearing mSentCommandCalibrate hands the blocking role over to mWaitForCalibrating once
        // the controller reports calibration.
        mWaitForCalibrating = true;
        mSentCommandCalibrate = false;
        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);
        // Without a controller both taps are flagged, so the result dialog later covers both.
        if(controller == null){
            mCalibratingTap1 = true;
            mCalibratingTap2 = true;

        } else {
            if(LeakageHelper.isCalibratingTap1(controller.getParameters())){
                mCalibratingTap1 = true;
            }
            if(LeakageHelper.isCalibratingTap2(controller.getParameters())){
                mCalibratingTap2 = true;
            }
        }
        showCircleDialog(AppCore.getContext().getString(R.string.calibrating));
    }


    /**
     * Releases the locks and the wait dialog, then collects each flagged tap's close delay
     * (parameters 1 and 4) and value (parameters 2 and 5), preferring the changed parameters and
     * falling back to the stored ones. The flags are reset only after the dialog text is built.
     */
    private void onStopCalibrate(final ArrayList<ControllersParameter> changedParams) {
        mWaitForCalibrating = false;
        mSentCommandCalibrate = false;
        stopDialog();

        Controller controller = getControllerWithActualData();
        if(controller == null){
            return;
        }

        ControllersParameter closeDelayOf1Tap = ControllersParametersHelper.getParamByNumber(1, changedParams);
        if(closeDelayOf1Tap == null){
            closeDelayOf1Tap = controller.getParam(1);
        }
        // The delay is shown as the raw value divided by 10; for example, raw 35 shows as "3.5".
        String closeDelayOf1TapStr = (closeDelayOf1Tap == null) ?
                AppCore.getContext().getString(R.string.undefined) : String.valueOf(closeDelayOf1Tap.getValue() / 10f);

        ControllersParameter cosValueTap1 = ControllersParametersHelper.getParamByNumber(2, changedParams);
        if(cosValueTap1 == null){
            cosValueTap1 = controller.getParam(2);
        }
        String cosValueTap1Str = (cosValueTap1 == null) ?
                AppCore.getContext().getString(R.string.undefined) : String.valueOf(cosValueTap1.getValue());

        ControllersParameter closeDelayOf2Tap = ControllersParametersHelper.getParamByNumber(4, changedParams);
        if(closeDelayOf2Tap == null){
            closeDelayOf2Tap = controller.getParam(4);
        }
        String closeDelayOf2TapStr = (closeDelayOf2Tap == null) ?
                AppCore.getContext().getString(R.string.undefined) : String.valueOf(closeDelayOf2Tap.getValue() / 10f);

        ControllersParameter cosValueTap2 = ControllersParametersHelper.getParamByNumber(5, changedParams);
        if(cosValueTap2 == null){
            cosValueTap2 = controller.getParam(5);
        }
        String cosValueTap2Str = (cosValueTap2 == null) ?
                AppCore.getContext().getString(R.string.undefined) :  String.valueOf(cosValueTap2.getValue());

        showDialogNewDelayOnAndAmperage(closeDelayOf1TapStr, cosValueTap1Str,
                closeDelayOf2TapStr, cosValueTap2Str);

        // Reset after the dialog text is built because getTextForDialogNewDelayOnAndAmperage reads
        // these flags.
        mCalibratingTap1 = false;
        mCalibratingTap2 = false;

    }

    /**
     * Builds the result message and, when it is not empty, creates and shows a framework
     * AlertDialog on the main thread, decorating its buttons when it appears.
     */
    private void showDialogNewDelayOnAndAmperage(String closeDelayOf1TapStr,
                                                 String cosValueTap1Str,
                                                 String closeDelayOf2TapStr,
                                                 String cosValueTap2Str) {

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "showDialogNewDelayOnAndAmperage() " +
                ", 41:e8 ");

        String msg = getTextForDialogNewDelayOnAndAmperage(
                closeDelayOf1TapStr, cosValueTap1Str, closeDelayOf2TapStr, cosValueTap2Str);

        // An empty message means neither tap was flagged, so no dialog is shown.
        if(msg.length() == 0){
            return;
        }

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(AppCore.getContext()
                .getString(R.string.param_leakage_dialog_after_calibrating_title)));
        builder.setMessage(msg);

        builder.setPositiveButton(AppCore.getContext().getString(R.string.but_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                });

        builder.setCancelable(true);

        try {
            // Creation and show run inside a posted runnable so they happen on the main looper;
            // the builder is captured as final for that.
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final android.app.AlertDialog d = builder.create();

                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                        }
                    });

                    d.show();
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogNewDelayOnAndAmperage() " +
                            "Exception = " + e
            );
        }
    }

    /**
     * Adds one formatted block per flagged tap, with tap 1 before tap 2 and a blank line between
     * them when both are present.
     */
    private String getTextForDialogNewDelayOnAndAmperage(String closeDelayOf1TapStr,
                                                         String cosValueTap1Str,
                                                         String closeDelayOf2TapStr,
                                                         String cosValueTap2Str) {
        String msg = "";
        if(mCalibratingTap1){
            String tapName = getNameOfTapChannel(1);
            msg = AppCore.getContext()
                    .getString(R.string.param_leakage_dialog_after_calibrating_text, tapName, closeDelayOf1TapStr, cosValueTap1Str);
        }
        if(mCalibratingTap2){
            if(msg.length() > 0){
                msg += "\n\n";
            }
            String tapName = getNameOfTapChannel(2);
            msg += AppCore.getContext()
                    .getString(R.string.param_leakage_dialog_after_calibrating_text, tapName, closeDelayOf2TapStr, cosValueTap2Str);
        }
        return msg;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// Methods for Ban Simultaneous Taps Operating ////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean mOperatingTap1;
    /**
     * Set and cleared by the tap state updates (25/75 versus any other value) and read by the
     * button guards and the ban dialog.
     */
    private boolean mOperatingTap2;
    private AlertDialog mAdBanSimultaneousTapsOperating;

    /**
     * Maps tap 1 to channel 0 and any other number to channel 1. An empty or missing name falls
     * back to the generic tap word plus the number, for example the tap string followed by " 2".
     */
    private String getNameOfTapChannel(int tapNumb){
        int channelNumberOfController = tapNumb == 1 ? 0 : 1;
        String chName;
        Controller controller = getControllerWithActualData();
        Channel channelOfTap = (controller == null) ? null :
                ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumberOfController);
        if(channelOfTap == null || channelOfTap.getName().equals("")){
            chName = mR.getString(R.string.controllers_channel_tap) + " " + tapNumb;
        } else {
            chName = channelOfTap.getName();
        }
        return chName;
    }

    /**
     * Explains which tap blocks the action. It is also shown when the block comes from calibration
     * flags, in which case the generic tap name is used.
     */
    private void notifyBanSimultaneousTapsOperating(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(AppCore.getContext()
                .getString(R.string.ban_simultaneous_taps_dialog_title)));

        String nameOfTap = getNameOfOperatingTap();
        String msg = AppCore.getContext().getString(R.string.ban_simultaneous_taps_dialog_text, nameOfTap);
        builder.setMessage(msg);

        builder.setPositiveButton(AppCore.getContext().getString(R.string.but_understand),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        vibrateIfNecessary();
                        mAdBanSimultaneousTapsOperating.dismiss();
                    }
                });
        mAdBanSimultaneousTapsOperating = builder.create();
        mAdBanSimultaneousTapsOperating.show();
    }

    /**
     * Tap 1 wins when both are operating; with neither, the generic tap word is returned.
     */
    private String getNameOfOperatingTap() {
        if(mOperatingTap1){
            return getNameOfTapChannel(1);
        } else if(mOperatingTap2){
            return getNameOfTapChannel(2);
        } else {
            return AppCore.getContext().getString(R.string.controllers_channel_tap);
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// Methods for Circle Dialog ////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private Dialog mDialog;
    /**
     * Replaces any current circle dialog on the main thread, making the new one not cancelable by
     * touching outside. mCircleDialogShown is tied to its show and cancel events for the waiting
     * calibration thread.
     */
    private void showCircleDialog(final String msg){
        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs inline because this code already executes on the main thread inside the
                    // posted runnable.
                    stopDialog_CurrentThread();
                    mDialog = new CircleServiceDialog(mainActivity, msg);
                    mDialog.setCanceledOnTouchOutside(false);
                    // A cancelled dialog clears the shown flag so waiters stop treating it as on
                    // screen.
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            VibrateHelper.vibrateIfNecessary();
                            mCircleDialogShown = false;
                        }
                    });
                    mDialog.setOnShowListener(new DialogInterface.OnShowListener(){

                        @Override
                        public void onShow(DialogInterface dialog) {
                            mCircleDialogShown = true;
                        }
                    });
                    try {
                        mDialog.show();
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance()
                                .addLog(TAG_LOG + "showCircleDialog() " +
                                        "dialog.show() Exception = " + e);
                    }
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showCircleDialog() " +
                    "Exception = " + e);
        }
    }


    /**
     * Returns at once when no dialog is stored; otherwise the dismissal is posted to the main
     * thread, which checks mDialog again when it runs.
     */
    private void stopDialog(){
        if(mDialog == null){
            return;
        }
        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mDialog != null && mDialog.isShowing()){
                        try {
                            mDialog.dismiss();
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance()
                                    .addLog(TAG_LOG + "stopDialog() " +
                                            "1 Exception = " + e);
                        }
                    }
                    // The reference and shown flag are cleared even if the dialog was not showing
                    // or dismissal failed.
                    mDialog = null;
                    mCircleDialogShown = false;
                }

            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance()
                    .addLog(TAG_LOG + "stopDialog() " +
                            "2 Exception = " + e);
        }
    }

    /**
     * Same cleanup as stopDialog but done on the calling thread, so it must only be called from
     * the main thread.
     */
    private void stopDialog_CurrentThread(){
        if(mDialog == null){
            return;
        }
        try {
            if(mDialog.isShowing()){
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance()
                            .addLog(TAG_LOG + "stopDialog_CurrentThread() " +
                                    "1 Exception = " + e);
                }
            }
            mDialog = null;
            mCircleDialogShown = false;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance()
                    .addLog(TAG_LOG + "stopDialog_CurrentThread() " +
                            "2 Exception = " + e);
        }
    }

    /**
     * Bound to the main looper, so runnables posted from the daemon threads run on the UI thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());
    /**
     * Null means no state has been applied yet; see the early return in onControllerStateChanged.
     */
    private Boolean mCurStateEnable = null;

    /**
     * Posts without delay; the runnable runs later, in order, on the main thread.
     */
    private void postOnUiThread(Runnable runnable){
        HANDLER_OF_UI_THREAD.post(runnable);
    }

    @Override
    public void addChannelsGroups(Collection<String> chsKeys) {
        // do nothing
    }

    @Override
    public void removeChannelsGroups(Collection<String> chsKeys) {
        // do nothing
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> times) {
        // do nothing
    }
}
