/*
 * Builds the settings panel for a leakage-type controller with two taps (outputs) and two inputs.
 * The inputs act as two leakage sensors, a leakage sensor and a counter, or two counters, as set
 * by the mode spinners. The constructor reads the controller's parameters, channels and channel
 * commands into widgets. Later the getAll methods read those widgets back as numbered hardware
 * parameters, negative-keyed UI strings and per-channel command titles. Speech-tag fields follow
 * the controller alias and each channel name as they change. Tap calibration is asynchronous: a
 * click sends a channel command from a background thread, shared flags mark the wait, and
 * onParamsChanged drives the progress and result dialogs from the controller's reported
 * parameters.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.LeakageHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields used here but not declared here (controller, inflater, parentViewGroup, activity,
 * hardwareParamsDisable, etFocusChangeListener) are inherited. hardwareParamsDisable decides at
 * build time whether the mode, control and calibration widgets are wired at all.
 */
public class LeakageParametersView extends ControllerParametersViewBase {

    /**
     * TAG labels console output from printDebugLogToConsole. TAG_LOG prefixes the entries written
     * through addLog.
     */
    private final static String TAG = "1m_" + "cLeakageParametersView";
    private static final String TAG_LOG = "cLeakageParametersView ";

    /**
     * Only sendCommandCalibrate uses it. When it is null, a calibrate click still shows the wait
     * dialog and sets the flags but sends nothing.
     */
    private ControllerActionListener controllerActionListener;

    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    /**
     * Root inflated from the leakage layout. It is added as this view's child, so this view's own
     * findViewById, used by the collapsible headers and the speech rows, reaches the same widgets.
     */
    private View mainView;

    private Spinner spModeInChannels;
    /**
     * The spinner's item position, not its text, feeds LeakageHelper.getModeByModesIndexes. The
     * order of LeakageHelper.MODES_IN_CHANNELS therefore fixes which mode each entry selects.
     */
    private ArrayAdapter<String> aaSpModeInChannels;

    private Spinner spModeTaps;
    private ArrayAdapter<String> aaSpModeTaps;

    /**
     * Bound only when hardware parameters are enabled. getFlagsByte reads them, and
     * getAllControllerParameters returns before calling it in the disabled case.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;

    private CheckBox chbSpeechStatus;

    private CheckBox chbScenarios;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private EditText etNameChOut1;
    private EditText etChOut1CommandOpen;
    private EditText etChOut1CommandClose;

    private EditText etNameChOut2;
    private EditText etChOut2CommandOpen;
    private EditText etChOut2CommandClose;

    private EditText etNameChIn1;
    private EditText etChIn1CommandActive;
    private EditText etChIn1CommandInactive;

    private EditText etNameChIn2;
    private EditText etChIn2CommandActive;
    private EditText etChIn2CommandInactive;

    private TextView tvChOut1;
    private TextView tvChOut2;

    private TextView tvChIn1;
    private TextView tvChIn2;

    /**
     * Bound by showParamsByMode, which runs only from spinner callbacks.
     * getValuePerPulseCounter1/2 turn any failure to read or parse these fields into 0.
     */
    private EditText etValuePerPulseCounter1;
    private EditText etValuePerPulseCounter2;

    private TextView tvOut1DelayOn;
    private TextView tvOut1Amperage;

    private TextView tvOut2DelayOn;
    private TextView tvOut2Amperage;

    /**
     * Shared by all four collapsible headers. A header shows the down arrow after a toggle hides
     * its section and the up arrow after a toggle shows it.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    private EditText etSpeechTagOut1Open;
    private EditText etSpeechTagOut1Opening;
    private EditText etSpeechTagOut1Close;
    private EditText etSpeechTagOut1Closing;

    private EditText etSpeechTagOut2Open;
    private EditText etSpeechTagOut2Opening;
    private EditText etSpeechTagOut2Close;
    private EditText etSpeechTagOut2Closing;

    private EditText etSpeechTagIn1Active;
    private EditText etSpeechTagIn1Inactive;

    private EditText etSpeechTagIn2Active;
    private EditText etSpeechTagIn2Inactive;

    /**
     * Current controller alias, updated by onControllerAliasChanged. The channel-name watchers use
     * it to find where a newly typed name goes inside a speech tag.
     */
    private String controllerAlias;

    /**
     * Localized endings appended after the alias and channel name when a speech-tag parameter is
     * missing or holds the five-space placeholder.
     */
    private String speechTagOpen;
    private String speechTagClose;

    private String speechTagOpening;
    private String speechTagClosing;

    private String speechTagLeakageOn;
    private String speechTagLeakageOff;

    /**
     * Mode code for the whole panel. It is seeded from the stored mode parameter in initObjects
     * and replaced from both spinners' positions on every selection. The input-name, counter and
     * export branches all read it.
     */
    private int mMode = 0;

    /**
     * Stays true until the in-channels spinner reports its first selection. While it is true, the
     * showMode methods leave the input name fields alone, so loading does not overwrite stored
     * names.
     */
    private boolean firstSpModeInChannelsSelect = true;

    /**
     * Set when the user asks to calibrate that tap and cleared at the end of onStopCalibrate. They
     * decide which taps the result dialog reports.
     */
    private boolean calibratingTap1;
    private boolean calibratingTap2;

    /**
     * sentCommandCalibrate covers the time from the click until the controller reports a
     * calibrating tap, a non-calibrating update arrives, or the deadline passes.
     * waitForCalibrating covers the time from a calibrating report until the next report without
     * one.
     */
    private boolean sentCommandCalibrate;
    private boolean waitForCalibrating;

    /**
     * Deadline in epoch milliseconds at which the clearing thread resets sentCommandCalibrate.
     * Each calibrate click moves it to now + 6000.
     */
    private long timeForSetFalseSentCommandCalibrate = 0;

    /**
     * Set by the progress dialog's show listener. It is cleared on cancel and when the dialog is
     * replaced or stopped. The calibrate thread polls it before sending.
     */
    private boolean circleDialogShown;

    /**
     * The single progress dialog. showCircleDialog dismisses any earlier one before creating the
     * next, and stopDialog clears it.
     */
    private Dialog dialog;

    /**
     * Resources of this view's context. initObjects assigns it first because the speech-tag
     * defaults and many later string lookups go through it.
     */
    private Resources r;

    /**
     * Exported as "visible" or "gone" under UI keys -7 and -8.
     */
    private CheckBox chbVisibilityOut1;
    private CheckBox chbVisibilityOut2;

    public LeakageParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                 Controller controller, ControllerActionListener controllerActionListener, Activity activity) {

        // Order matters. The base constructor supplies controller and inflater, and initObjects
        // prepares the adapters, strings and mMode that initViews reads.
        super(context, inflater, parentViewGroup, controller, activity);

        this.controllerActionListener = controllerActionListener;

        initObjects();
        initViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Prepares everything that needs no views. mMode comes from the stored mode parameter and is 0
     * when that parameter is absent.
     */
    private void initObjects() {
        r = getContext().getResources();

        initSpinnerAdapterModeInChannels();
        initSpinnerAdapterModeTaps();

        initArrowsDrawables();

        initSpeechTagsDefaultValues();
        controllerAlias = controller.getAlias();

        mMode = getModeCodeByControllerParam();
    }

    private void initSpinnerAdapterModeInChannels() {
        // The adapter gets its own copy of the helper's list.
        List<String> listForSpinnerModeInChannels = new ArrayList<>(LeakageHelper.MODES_IN_CHANNELS);
        aaSpModeInChannels = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, listForSpinnerModeInChannels);
        aaSpModeInChannels.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterModeTaps() {
        List<String> listForSpinnerModeTaps = new ArrayList<>(LeakageHelper.MODES_TAPS);
        aaSpModeTaps = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, listForSpinnerModeTaps);
        aaSpModeTaps.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Loaded once and reused by every header toggle.
        arrowDown = VectorDrawableCompat.create(
                AppCore.getContext().getResources(),
                R.drawable.chevron_down,
                null);

        arrowUp = VectorDrawableCompat.create(
                AppCore.getContext().getResources(),
                R.drawable.chevron_up,
                null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOpen = r.getString(R.string.speech_tag_open);
        speechTagClose = r.getString(R.string.speech_tag_close);

        speechTagOpening = r.getString(R.string.speech_tag_opening);
        speechTagClosing = r.getString(R.string.speech_tag_closing);

        speechTagLeakageOn = r.getString(R.string.speech_tag_leakage_on);
        speechTagLeakageOff = r.getString(R.string.speech_tag_leakage_off);
    }

    /**
     * Inflates with attachToRoot false and then adds the root to this view. After the
     * hardware-dependent part, the steps keep a fixed order. Channel names are filled before the
     * speech-tag fields, because the tag defaults embed those names. The name watchers are
     * attached only after every tag field exists and already holds its initial text.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_leakage, parentViewGroup, false);
        addView(mainView);

        tvOut1DelayOn = (TextView) mainView.findViewById(R.id.tv_params_leakage_out1_delay_on);
        tvOut2DelayOn = (TextView) mainView.findViewById(R.id.tv_params_leakage_out2_delay_on);

        tvOut1Amperage = (TextView) mainView.findViewById(R.id.tv_params_leakage_out1_amperage);
        tvOut2Amperage = (TextView) mainView.findViewById(R.id.tv_params_leakage_out2_amperage);

        // In this branch the spinners, control checkboxes, calibrate buttons and calibration
        // widgets are never bound. No spinner callback then runs, so showParamsByMode and the
        // value-per-pulse fields stay unused.
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_leakage_type_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_leakage_type_taps_container).setVisibility(View.GONE);
        }else {

            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();

            initCheckScenarios();

            initButCalibrateOut1();
            initButCalibrateOut2();

            initTvLastCalibrationDateOut1();
            initTvLastCalibrationDateOut2();

            initChbPeriodicalAutoCalibrateOut1();
            initChbPeriodicalAutoCalibrateOut2();

            initSpinnerModeInChannels();
            initSpinnerModeTaps();
        }

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initLlChOut1();
        initLlChOut2();

        initLlChIn1();
        initLlChIn2();

        initEditTextNameChOut1();
        initEditTextNameChOut2();

        initEditTextNameChIn1();
        initEditTextNameChIn2();

        // Shows the delay and amperage rows only for taps that the stored parameters mark as
        // calibrated.
        initDelayOnAndAmperageOfTaps();

        // Binds command title fields only when an active system exists and the channel is present.
        // Fields left unbound are skipped by getAllCommandsTitles.
        initCommandsViews();

        initEditTextSpeechTagOut1Open();
        initEditTextSpeechTagOut1Opening();

        initEditTextSpeechTagOut1Close();
        initEditTextSpeechTagOut1Closing();

        initEditTextSpeechTagOut2Open();
        initEditTextSpeechTagOut2Opening();

        initEditTextSpeechTagOut2Close();
        initEditTextSpeechTagOut2Closing();

        initEditTextSpeechTagIn1Active();
        initEditTextSpeechTagIn1Inactive();

        initEditTextSpeechTagIn2Active();
        initEditTextSpeechTagIn2Inactive();

        // Must follow every initEditTextSpeechTag call, because the watchers capture the tag
        // EditTexts into sets at this moment. Attaching them after the initial setText calls keeps
        // startup from rewriting any tag.
        setTextChangeListenersForChannelsNames();

        initChbVisibilityOut1();
        initChbVisibilityOut2();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Turns the OUT1 header into a toggle for its detail container. Each click reads the
     * container's current visibility: VISIBLE becomes GONE with the down arrow, and GONE or
     * INVISIBLE becomes VISIBLE with the up arrow.
     */
    private void initLlChOut1() {

        tvChOut1 = (TextView) findViewById(R.id.tv_leakage_param_out1_container);
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                View container = findViewById(R.id.ll_leakage_param_out1_container);

                if (container.getVisibility() == View.VISIBLE) {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_leakage_param_out1_container).setVisibility(View.GONE);
                } else {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_leakage_param_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle as initLlChOut1, for OUT2's container.
     */
    private void initLlChOut2() {

        tvChOut2 = (TextView) findViewById(R.id.tv_leakage_param_out2_container);
        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                View container = findViewById(R.id.ll_leakage_param_out2_container);

                if (container.getVisibility() == View.VISIBLE) {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_leakage_param_out2_container).setVisibility(View.GONE);
                } else {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_leakage_param_out2_container).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Same toggle, for input 1's container.
     */
    private void initLlChIn1() {

        tvChIn1 = (TextView) findViewById(R.id.tv_leakage_param_in1_container);
        tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                View container = findViewById(R.id.ll_leakage_param_in1_container);

                if (container.getVisibility() == View.VISIBLE) {
                    tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_leakage_param_in1_container).setVisibility(View.GONE);
                } else {
                    tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_leakage_param_in1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle, for input 2's container.
     */
    private void initLlChIn2() {

        tvChIn2 = (TextView) findViewById(R.id.tv_leakage_param_in2_container);
        tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                View container = findViewById(R.id.ll_leakage_param_in2_container);

                if (container.getVisibility() == View.VISIBLE) {
                    tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_leakage_param_in2_container).setVisibility(View.GONE);
                } else {
                    tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_leakage_param_in2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills the OUT1 name from channel 0's stored name. It falls back to the localized default
     * when the channel is missing or its name is empty. If the lookup throws, the field is left
     * empty and the error is logged. The first character typed later is then inserted into the
     * OUT1 tags rather than replacing a word.
     */
    private void initEditTextNameChOut1() {

        etNameChOut1 = (EditText) mainView.findViewById(R.id.params_leakage_out1_name);

        try {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

            String alias;

            if (channel != null && !channel.getName().equals("")) {
                alias = channel.getName();
            } else {
                alias = r.getString(R.string.controllers_channel_out1);
            }

            etNameChOut1.setText(alias);

        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChOut1() Exception = " + e);
            etNameChOut1.setText("");
        }

        etNameChOut1.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same as OUT1, using channel 1 and the OUT2 default.
     */
    private void initEditTextNameChOut2() {

        etNameChOut2 = (EditText) mainView.findViewById(R.id.params_leakage_out2_name);

        try {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

            String alias;

            if (channel != null && !channel.getName().equals("")) {
                alias = channel.getName();
            } else {
                alias = r.getString(R.string.controllers_channel_out2);
            }

            etNameChOut2.setText(alias);

        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChOut2() Exception = " + e);
            etNameChOut2.setText("");
        }

        etNameChOut2.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * LeakageHelper.getModeInChannels is applied to mMode cast to a byte. In-channels value 2 (two
     * counters) looks up channel 9; values 0 and 1 look up channel 2.
     */
    private void initEditTextNameChIn1() {

        etNameChIn1 = (EditText) mainView.findViewById(R.id.params_leakage_in1_name);

        try {
            int channelNumb = (LeakageHelper.getModeInChannels((byte) mMode) == 2) ? 9 : 2;

            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);

            String alias;

            if (channel != null && !channel.getName().equals("")) {
                alias = channel.getName();
            } else {
                alias = r.getString(R.string.controllers_channel_in1);
            }

            etNameChIn1.setText(alias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChIn1() Exception = " + e);
            etNameChIn1.setText("");
        }

        etNameChIn1.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * The in-channels value picks input 2's channel: 0 gives channel 3, 1 gives 9, and 2 gives 11.
     * Any other value skips the lookup and uses the default input-2 name.
     */
    private void initEditTextNameChIn2() {

        etNameChIn2 = (EditText) mainView.findViewById(R.id.params_leakage_in2_name);

        try {
            int mode = LeakageHelper.getModeInChannels((byte) mMode);

            int channelNumb;

            switch (mode) {

                case 0: {
                    channelNumb = 3;
                    break;
                }

                case 1: {
                    channelNumb = 9;
                    break;
                }

                case 2: {
                    channelNumb = 11;
                    break;
                }

                default: {
                    channelNumb = -1;
                    break;
                }
            }

            Channel channel;

            if (channelNumb == -1) {
                channel = null;
            } else {
                channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
            }

            String alias;

            if (channel != null && !channel.getName().equals("")) {
                alias = channel.getName();
            } else {
                alias = r.getString(R.string.controllers_channel_in2);
            }

            etNameChIn2.setText(alias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChIn2() Exception = " + e);
            etNameChIn2.setText("");
        }

        etNameChIn2.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Ties each name field to the tag fields that mention that channel. OUT1 and OUT2 each get
     * their four open, opening, close and closing tags; IN1 and IN2 get their active and inactive
     * tags. Each tag is rewritten on its own, so the set's iteration order does not matter.
     */
    private void setTextChangeListenersForChannelsNames() {

        Collection<EditText> editTextsOfCollection1 = new HashSet<>(Arrays.asList(
                etSpeechTagOut1Open,
                etSpeechTagOut1Opening,
                etSpeechTagOut1Close,
                etSpeechTagOut1Closing
        ));
        etNameChOut1.addTextChangedListener(createTextWatcherForNameOfChOut(editTextsOfCollection1));

        Collection<EditText> editTextsOfCollection2 = new HashSet<>(Arrays.asList(
                etSpeechTagOut2Open,
                etSpeechTagOut2Opening,
                etSpeechTagOut2Close,
                etSpeechTagOut2Closing
        ));
        etNameChOut2.addTextChangedListener(createTextWatcherForNameOfChOut(editTextsOfCollection2));

        Collection<EditText> editTextsOfCollection3 = new HashSet<>(Arrays.asList(
                etSpeechTagIn1Active,
                etSpeechTagIn1Inactive
        ));
        etNameChIn1.addTextChangedListener(createTextWatcherForNameOfChOut(editTextsOfCollection3));

        Collection<EditText> editTextsOfCollection4 = new HashSet<>(Arrays.asList(
                etSpeechTagIn2Active,
                etSpeechTagIn2Inactive
        ));
        etNameChIn2.addTextChangedListener(createTextWatcherForNameOfChOut(editTextsOfCollection4));
    }

    private TextWatcher createTextWatcherForNameOfChOut(Collection<EditText> editTextsOfSpeechTags) {
        // The watcher mirrors edits of one channel name into the given tag fields.
        // beforeTextChanged captures the whole old name and afterTextChanged compares it with the
        // new one, so each keystroke causes one rewrite. Programmatic setText on the name field,
        // as in the showMode methods, takes the same path.
        return new TextWatcher() {

            // Name before the current edit, kept per watcher and so per name field. It starts
            // empty and is overwritten on every change.
            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                // An empty old name leaves no word to replace, for example after a failed lookup
                // or after the user cleared the field.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {

                for (EditText editText : editTextsOfSpeechTags) {
                    addNewAliasToSpeechTagsOfOut1(editText, newAlias);
                }
            }

            // Pads the tag with spaces and looks for the controller alias as a whole word. If it
            // is found, the position is just past the space that follows it; otherwise the
            // position is 0. Example: tag "Home open" with alias "Home" gives " Home open ", where
            // indexOf is 0, and 0 + 4 + 2 = 6, the start of "open". The padded name and that
            // position go to StringHelper.insertSubstring, and the result is trimmed.
            private void addNewAliasToSpeechTagsOfOut1(EditText editTextOfSpeechTag, String newAlias) {

                String strEt = " " + editTextOfSpeechTag.getText() + " ";

                int position = 0;

                if (strEt.contains(" " + controllerAlias + " ")) {
                    position = strEt.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }

                editTextOfSpeechTag.setText(StringHelper.insertSubstring(strEt, " " + newAlias + " ", position).trim());
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias,
                                                                      String newAlias) {

                for (EditText editText : editTextsOfSpeechTags) {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(editText, prevAlias, newAlias);
                }
            }

            // Both names are trimmed and the tag is padded, so only whole words match. "Tap1 open"
            // with old "Tap1" and new "Tap2" becomes "Tap2 open", while "Tap10" is untouched. Two
            // adjacent copies share one space, so only the first is swapped. An empty new name
            // leaves a double space where the name sat between two words.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText editTextOfSpeechTag,
                                                                      String prevAlias,
                                                                      String newAlias) {

                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String newText = " " + editTextOfSpeechTag.getText().toString() + " ";

                newText = newText.replace(" " + prevAlias + " ", " " + newAlias + " ");

                editTextOfSpeechTag.setText(newText.trim());
            }
        };
    }

    /**
     * Shows parameter 7 as counter 1's value per pulse, or 0 when the parameter is absent.
     * showParamsByMode calls it, so every mode change reloads the field from the stored
     * parameters.
     */
    private void initEtValuePerImpulseCounter1() {

        etValuePerPulseCounter1 = (EditText) mainView.findViewById(R.id.params_leakage_in1_value_per_pulse);

        ControllersParameter param = controller.getParam(7);

        int valueParam = (param == null) ? 0 : param.getValue();

        String strParam = String.valueOf(valueParam);

        etValuePerPulseCounter1.setText(strParam);
    }

    /**
     * Counter 2's value is read from parameter 7 when the in-channels mode is 1 (leakage sensor
     * plus counter) and from parameter 8 otherwise. This mirrors getParamsModeLeakageCounter,
     * which writes it back to 7.
     */
    private void initEtValuePerImpulseCounter2() {

        etValuePerPulseCounter2 = (EditText) mainView.findViewById(R.id.params_leakage_in2_value_per_pulse);

        int modeInChannels = LeakageHelper.getModeInChannels((byte) mMode);

        int numbParam = (modeInChannels == 1) ? 7 : 8;

        ControllersParameter param = controller.getParam(numbParam);

        int valueParam = (param == null) ? 0 : param.getValue();

        String strParam = String.valueOf(valueParam);

        etValuePerPulseCounter2.setText(strParam);
    }

    private void initDelayOnAndAmperageOfTaps() {
        initDelayOnAndAmperageOfTap1();
        initDelayOnAndAmperageOfTap2();
    }

    /**
     * LeakageHelper.isCalibratedTap1 decides from the stored parameters whether tap 1's rows
     * appear at all.
     */
    private void initDelayOnAndAmperageOfTap1() {
        if (LeakageHelper.isCalibratedTap1(controller.getParameters())) {
            showDelayOnAndAmperageOfTap1();
        } else {
            hideDelayOnAndAmperageOfTap1();
        }
    }

    private void hideDelayOnAndAmperageOfTap1() {
        mainView.findViewById(R.id.params_leakage_out1_delay_on_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_leakage_out1_amperage_container).setVisibility(View.GONE);
    }

    private void showDelayOnAndAmperageOfTap1() {
        showDelayOnOfTap1();
        showAmperageOfTap1();
    }

    /**
     * Parameter 1 is stored in tenths and divided as a float, so 25 displays as "2.5". A missing
     * parameter shows the localized undefined text.
     */
    private void showDelayOnOfTap1() {

        mainView.findViewById(R.id.params_leakage_out1_delay_on_container).setVisibility(View.VISIBLE);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());

        String delayOn = (param == null) ? r.getString(R.string.undefined)
                : String.valueOf((float) param.getValue() / 10);

        tvOut1DelayOn.setText(delayOn);
    }

    /**
     * Parameter 2 is shown as its raw integer value.
     */
    private void showAmperageOfTap1() {

        mainView.findViewById(R.id.params_leakage_out1_amperage_container).setVisibility(View.VISIBLE);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(2, controller.getParameters());

        String amperage = (param == null) ? r.getString(R.string.undefined)
                : String.valueOf(param.getValue());

        tvOut1Amperage.setText(amperage);
    }

    /**
     * Tap 2 uses parameters 4 and 5 the way tap 1 uses 1 and 2.
     */
    private void initDelayOnAndAmperageOfTap2() {
        if (LeakageHelper.isCalibratedTap2(controller.getParameters())) {
            showDelayOnAndAmperageOfTap2();
        } else {
            hideDelayOnAndAmperageOfTap2();
        }
    }

    private void hideDelayOnAndAmperageOfTap2() {
        mainView.findViewById(R.id.params_leakage_out2_delay_on_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_leakage_out2_amperage_container).setVisibility(View.GONE);
    }

    private void showDelayOnAndAmperageOfTap2() {
        showDelayOnOfTap2();
        showAmperageOfTap2();
    }

    /**
     * Parameter 4 is in tenths like parameter 1: 30 shows as "3.0".
     */
    private void showDelayOnOfTap2() {

        mainView.findViewById(R.id.params_leakage_out2_delay_on_container).setVisibility(View.VISIBLE);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());

        String delayOn = (param == null) ? r.getString(R.string.undefined)
                : String.valueOf((float) param.getValue() / 10);

        tvOut2DelayOn.setText(delayOn);
    }

    private void showAmperageOfTap2() {

        mainView.findViewById(R.id.params_leakage_out2_amperage_container).setVisibility(View.VISIBLE);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());

        String amperage = (param == null) ? r.getString(R.string.undefined)
                : String.valueOf(param.getValue());

        tvOut2Amperage.setText(amperage);
    }

    /**
     * An empty active system key returns before any command field is bound, leaving all eight
     * null. getAllCommandsTitles then returns an empty map.
     */
    private void initCommandsViews() {

        String keySystem = ControllersSystemsManager.getInstance().getActiveSystemKey();

        if (keySystem.equals("")) return;

        initCommandsViewsOut1(keySystem);
        initCommandsViewsOut2(keySystem);

        initCommandsViewsIn1(keySystem);
        initCommandsViewsIn2(keySystem);
    }

    /**
     * OUT1 is channel 0. If the controller has no such channel, neither OUT1 command field is
     * bound.
     */
    private void initCommandsViewsOut1(String keySystem) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

        if (channel == null) return;

        initEditTextChOut1CommandOpen(keySystem, channel);
        initEditTextChOut1CommandClose(keySystem, channel);
    }

    /**
     * OUT2 is channel 1, with the same skip when it is missing.
     */
    private void initCommandsViewsOut2(String keySystem) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

        if (channel == null) return;

        initEditTextChOut2CommandOpen(keySystem, channel);
        initEditTextChOut2CommandClose(keySystem, channel);
    }

    /**
     * Command fields use channel 2 for input 1 in every mode, unlike the name lookup in
     * initEditTextNameChIn1.
     */
    private void initCommandsViewsIn1(String keySystem) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

        if (channel == null) return;

        initEditTextChIn1CommandActive(keySystem, channel);
        initEditTextChIn1CommandInactive(keySystem, channel);
    }

    /**
     * Input 2's command fields use channel 3 in every mode.
     */
    private void initCommandsViewsIn2(String keySystem) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);

        if (channel == null) return;

        initEditTextChIn2CommandActive(keySystem, channel);
        initEditTextChIn2CommandInactive(keySystem, channel);
    }

    /**
     * The title is the alias of the channel's OutOpen command in the active system, found through
     * the channel's universal key. The default open label is used when no such command exists or
     * its alias is empty.
     */
    private void initEditTextChOut1CommandOpen(String keySystem, Channel channel) {

        etChOut1CommandOpen = (EditText) mainView.findViewById(R.id.et_params_leakage_out1_command_on);

        String keyChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(this.controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(keySystem, keyChannel), ChannelCommandType.OutOpen);

        String title;

        if (command != null && !command.getAlias().equals("")) {
            title = command.getAlias();
        } else {
            title = r.getString(R.string.controllers_but_open);
        }

        etChOut1CommandOpen.setText(title);
    }

    /**
     * Same lookup for the OutClose command, with the close label as fallback.
     */
    private void initEditTextChOut1CommandClose(String keySystem, Channel channel) {

        etChOut1CommandClose = (EditText) mainView.findViewById(R.id.et_params_leakage_out1_command_off);

        String keyChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(this.controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(keySystem, keyChannel), ChannelCommandType.OutClose);

        String title;

        if (command != null && !command.getAlias().equals("")) {
            title = command.getAlias();
        } else {
            title = r.getString(R.string.controllers_but_close);
        }

        etChOut1CommandClose.setText(title);
    }

    /**
     * Same OutOpen lookup for OUT2's channel.
     */
    private void initEditTextChOut2CommandOpen(String keySystem, Channel channel) {

        etChOut2CommandOpen = (EditText) mainView.findViewById(R.id.et_params_leakage_out2_command_on);

        String keyChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(this.controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(keySystem, keyChannel), ChannelCommandType.OutOpen);

        String title;

        if (command != null && !command.getAlias().equals("")) {
            title = command.getAlias();
        } else {
            title = r.getString(R.string.controllers_but_open);
        }

        etChOut2CommandOpen.setText(title);
    }

    /**
     * Same OutClose lookup for OUT2's channel.
     */
    private void initEditTextChOut2CommandClose(String keySystem, Channel channel) {

        etChOut2CommandClose = (EditText) mainView.findViewById(R.id.et_params_leakage_out2_command_off);

        String keyChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(this.controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(keySystem, keyChannel), ChannelCommandType.OutClose);

        String title;

        if (command != null && !command.getAlias().equals("")) {
            title = command.getAlias();
        } else {
            title = r.getString(R.string.controllers_but_close);
        }

        etChOut2CommandClose.setText(title);
    }

    /**
     * Inputs use the InActive command type, with the active-state label as fallback.
     */
    private void initEditTextChIn1CommandActive(String keySystem, Channel channel) {

        etChIn1CommandActive = (EditText) mainView.findViewById(R.id.et_params_leakage_in1_command_on);

        String keyChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(this.controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(keySystem, keyChannel), ChannelCommandType.InActive);

        String title;

        if (command != null && !command.getAlias().equals("")) {
            title = command.getAlias();
        } else {
            title = r.getString(R.string.controllers_state_active);
        }

        etChIn1CommandActive.setText(title);
    }

    /**
     * InInactive command type, with the inactive-state label as fallback.
     */
    private void initEditTextChIn1CommandInactive(String keySystem, Channel channel) {

        etChIn1CommandInactive = (EditText) mainView.findViewById(R.id.et_params_leakage_in1_command_off);

        String keyChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(this.controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(keySystem, keyChannel), ChannelCommandType.InInactive);

        String title;

        if (command != null && !command.getAlias().equals("")) {
            title = command.getAlias();
        } else {
            title = r.getString(R.string.controllers_state_inactive);
        }

        etChIn1CommandInactive.setText(title);
    }

    private void initEditTextChIn2CommandActive(String keySystem, Channel channel) {

        etChIn2CommandActive = (EditText) mainView.findViewById(R.id.et_params_leakage_in2_command_on);

        String keyChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(this.controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(keySystem, keyChannel), ChannelCommandType.InActive);

        String title;

        if (command != null && !command.getAlias().equals("")) {
            title = command.getAlias();
        } else {
            title = r.getString(R.string.controllers_state_active);
        }

        etChIn2CommandActive.setText(title);
    }

    private void initEditTextChIn2CommandInactive(String keySystem, Channel channel) {

        etChIn2CommandInactive = (EditText) mainView.findViewById(R.id.et_params_leakage_in2_command_off);

        String keyChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(this.controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(keySystem, keyChannel), ChannelCommandType.InInactive);

        String title;

        if (command != null && !command.getAlias().equals("")) {
            title = command.getAlias();
        } else {
            title = r.getString(R.string.controllers_state_inactive);
        }

        etChIn2CommandInactive.setText(title);
    }

    /**
     * Converts the stored mode parameter to a spinner position through LeakageHelper; an
     * out-of-range position becomes 0. A missing mode parameter returns before the adapter and
     * listener are set, so this spinner then never triggers showParamsByMode.
     */
    private void initSpinnerModeInChannels() {
        spModeInChannels = (Spinner) mainView.findViewById(R.id.params_leakage_type);

        ArrayList<ControllersParameter> listParameters = controller.getParameters();

        ControllersParameter paramModeInChannels = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, listParameters);

        if (paramModeInChannels == null) return;

        int valueParam = paramModeInChannels.getValue();

        int indexOfSpinnerMode = LeakageHelper.getLeakageModeInChannelsIndexByValueOfModeParam(valueParam);

        if (indexOfSpinnerMode >= aaSpModeInChannels.getCount()) indexOfSpinnerMode = 0;

        initSpinner(spModeInChannels, aaSpModeInChannels, indexOfSpinnerMode);

        spModeInChannels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                VibrateHelper.vibrateIfNecessary();

                // Every selection recomputes mMode from both spinners, including the one the
                // spinner reports for its initial position after layout.
                mMode = getModeCodeByModeSpinners();

                showParamsByMode();

                // Cleared only after showParamsByMode. The first callback therefore keeps the
                // loaded input names, and later user choices replace them with the mode's default
                // names.
                firstSpModeInChannelsSelect = false;

                spModeInChannels.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initSpinnerModeTaps() {
        spModeTaps = (Spinner) mainView.findViewById(R.id.params_leakage_type_taps);

        ArrayList<ControllersParameter> listParameters = controller.getParameters();

        ControllersParameter paramModeTaps = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, listParameters);

        if (paramModeTaps == null) return;

        int valueParam = paramModeTaps.getValue();

        int indexOfSpinnerMode = LeakageHelper.getLeakageModeTapsIndexByValueOfModeParam(valueParam);

        if (indexOfSpinnerMode >= aaSpModeTaps.getCount()) indexOfSpinnerMode = 0;

        initSpinner(spModeTaps, aaSpModeTaps, indexOfSpinnerMode);

        spModeTaps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                VibrateHelper.vibrateIfNecessary();

                mMode = getModeCodeByModeSpinners();

                // Forces the flag true around showParamsByMode and restores it afterwards, so
                // changing the taps mode never renames the inputs.
                boolean firstSelect = firstSpModeInChannelsSelect;
                firstSpModeInChannelsSelect = true;

                showParamsByMode();

                firstSpModeInChannelsSelect = firstSelect;

                spModeTaps.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Splits mMode into an in-channels part and a taps part through
     * ControllersParametersHelper.getModeBits and LeakageHelper. It then reloads both counter
     * fields from the stored parameters and reruns initCheckBoxSpeech, which resets the speech
     * checkbox to the stored flag.
     */
    private void showParamsByMode() {

        byte bitsOfMode = ControllersParametersHelper.getModeBits(mMode);

        byte modeInChannels = (byte) LeakageHelper.getModeInChannels(bitsOfMode);

        // In-channels values 0, 1 and 2 select two leakage sensors, leakage plus counter, and two
        // counters. Any other value hides both input sections.
        switch (modeInChannels) {

            case 0: {
                showMode2Leakages();
                break;
            }

            case 1: {
                showModeLeakageCounter();
                break;
            }

            case 2: {
                showMode2Counters();
                break;
            }

            default: {
                hideParamsOfAllModes();
            }
        }

        byte modeTaps = (byte) LeakageHelper.getModeTaps(bitsOfMode);

        // Taps value 0 shows OUT2's whole block and 1 hides it. Other values leave its visibility
        // as it was.
        switch (modeTaps) {

            case 0: {
                showTap2();
                break;
            }

            case 1: {
                hideTap2();
                break;
            }

            default: {
                break;
            }
        }

        initEtValuePerImpulseCounter1();
        initEtValuePerImpulseCounter2();

        initCheckBoxSpeech();
    }

    private void showTap2() {
        mainView.findViewById(R.id.ll_leakage_param_out2_main_container).setVisibility(View.VISIBLE);
    }

    private void hideTap2() {
        mainView.findViewById(R.id.ll_leakage_param_out2_main_container).setVisibility(View.GONE);
    }

    /**
     * Two leakage sensors, so there are no value-per-pulse rows. Header titles change at once.
     */
    private void showMode2Leakages() {

        mainView.findViewById(R.id.params_leakage_in1_value_per_pulse_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_leakage_in2_value_per_pulse_container).setVisibility(View.GONE);

        tvChIn1.setText(AppCore.getContext().getString(R.string.controllers_channel_leakage1));
        tvChIn2.setText(AppCore.getContext().getString(R.string.controllers_channel_leakage2));

        // The name fields are rewritten only after the first in-channels selection. That setText
        // goes through the name watchers, so the input speech tags follow the new names.
        if (!firstSpModeInChannelsSelect) {

            etNameChIn1.setText(AppCore.getContext().getString(R.string.controllers_channel_leakage1));
            etNameChIn2.setText(AppCore.getContext().getString(R.string.controllers_channel_leakage2));
        }
    }

    /**
     * Input 1 is a leakage sensor and input 2 a counter, so only input 2 shows a value-per-pulse
     * row.
     */
    private void showModeLeakageCounter() {

        mainView.findViewById(R.id.params_leakage_in1_value_per_pulse_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_leakage_in2_value_per_pulse_container).setVisibility(View.VISIBLE);

        tvChIn1.setText(AppCore.getContext().getString(R.string.controllers_channel_leakage));
        tvChIn2.setText(AppCore.getContext().getString(R.string.controllers_channel_counter));

        if (!firstSpModeInChannelsSelect) {

            etNameChIn1.setText(AppCore.getContext().getString(R.string.controllers_channel_leakage));
            etNameChIn2.setText(AppCore.getContext().getString(R.string.controllers_channel_counter));
        }
    }

    /**
     * Both inputs are counters, so both value-per-pulse rows are shown.
     */
    private void showMode2Counters() {

        mainView.findViewById(R.id.params_leakage_in1_value_per_pulse_container).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.params_leakage_in2_value_per_pulse_container).setVisibility(View.VISIBLE);

        tvChIn1.setText(AppCore.getContext().getString(R.string.controllers_channel_counter1));
        tvChIn2.setText(AppCore.getContext().getString(R.string.controllers_channel_counter2));

        if (!firstSpModeInChannelsSelect) {

            etNameChIn1.setText(AppCore.getContext().getString(R.string.controllers_channel_counter1));
            etNameChIn2.setText(AppCore.getContext().getString(R.string.controllers_channel_counter2));
        }
    }

    /**
     * Used for an in-channels value outside 0 to 2. It hides the whole input sections, not just
     * their rows.
     */
    private void hideParamsOfAllModes() {

        mainView.findViewById(R.id.leakage_param_in1_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.leakage_param_in2_container).setVisibility(View.GONE);
    }

    /**
     * Sets the adapter before the selection. A position at or past the item count becomes 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int valueParam) {
        spinner.setAdapter(adapter);

        if (valueParam >= adapter.getCount()) {
            valueParam = 0;
        }

        spinner.setSelection(valueParam);
    }

    @Override
    public int getControllerModeCode() {
        // Returns 0 for this view whatever mMode holds.
        return 0;
    }

    /**
     * Checked state comes from isEnableInternetControl applied to the stored mode parameter value.
     * getFlagsByte writes the inverse back as a disable flag.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        boolean internetControlEnable = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(internetControlEnable);
    }

    /**
     * Read through isEnableModBusControl. getFlagsByte writes it back without inversion through
     * addDiodeOnOffFlagToFlagsByte.
     */
    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        boolean diodeEnable = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(diodeEnable);
    }

    private void initTextViewIp() {

        // Joins "IP " with the home-network address exactly as ControllersManager returns it for
        // this controller's identifier.
        String textForTvIp = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        ((TextView) mainView.findViewById(R.id.params_ip)).setText(textForTvIp);
    }

    /**
     * Read from the stored mode parameter and written back inverted as the scenarios-disable flag.
     */
    private void initCheckScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean isScenariosEnable = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(isScenariosEnable);
    }

    /**
     * Sets the checkbox and every speech row from the stored flag, then installs a listener that
     * toggles those rows. showParamsByMode calls this again on each mode change. On those later
     * calls the previous listener is still attached when setChecked runs, so it reacts before
     * being replaced.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        ArrayList<ControllersParameter> listParams = controller.getParameters();

        boolean isParamSpeechEnable = ControllersParametersHelper.isSpeechEnable(listParams);

        chbSpeechStatus.setChecked(isParamSpeechEnable);

        int visibility = isParamSpeechEnable ? View.VISIBLE : View.GONE;

        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int visibility = isChecked ? View.VISIBLE : View.GONE;

                setVisibilityForAllSpeechElements(visibility);

                // Turning speech on while voice notifications are off in the app preferences warns
                // the user through the inherited notifyUserVoiceNotificationsAreDisabled.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * A stored title of exactly five spaces counts as unset. Such a title, or a missing parameter,
     * yields the alias, a space and the localized connected text.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }

        etSpeechTagConnected.setText(speechTag);
    }

    /**
     * Same rules as the connected tag, using the disconnected text.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }

        etSpeechTagDisconnected.setText(speechTag);
    }

    /**
     * Parameter -101 holds OUT1's open tag. Without a usable title, the alias, the OUT1 name and
     * the open ending are joined with spaces; getOut1Name needs etNameChOut1 bound. Only a stored
     * empty title can reach the empty check, since the default holds at least two spaces, and it
     * becomes a single space.
     */
    private void initEditTextSpeechTagOut1Open() {
        etSpeechTagOut1Open = (EditText) mainView.findViewById(R.id.et_params_leakage_out1_speech_tag_open);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getOut1Name() + " " + speechTagOpen;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagOut1Open.setText(speechTag);

        etSpeechTagOut1Open.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * OUT1 opening tag, parameter -116, with the same fallback and empty rules as the open tag.
     */
    private void initEditTextSpeechTagOut1Opening() {
        etSpeechTagOut1Opening = (EditText) mainView.findViewById(R.id.et_params_leakage_out1_speech_tag_opening);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getOut1Name() + " " + speechTagOpening;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagOut1Opening.setText(speechTag);

        etSpeechTagOut1Opening.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * OUT1 close tag, parameter -102.
     */
    private void initEditTextSpeechTagOut1Close() {
        etSpeechTagOut1Close = (EditText) mainView.findViewById(R.id.et_params_leakage_out1_speech_tag_close);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getOut1Name() + " " + speechTagClose;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagOut1Close.setText(speechTag);

        etSpeechTagOut1Close.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * OUT1 closing tag, parameter -103.
     */
    private void initEditTextSpeechTagOut1Closing() {
        etSpeechTagOut1Closing = (EditText) mainView.findViewById(R.id.et_params_leakage_out1_speech_tag_closing);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getOut1Name() + " " + speechTagClosing;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagOut1Closing.setText(speechTag);

        etSpeechTagOut1Closing.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * OUT2 tags use the OUT2 name in their defaults. This is the open tag, parameter -104.
     */
    private void initEditTextSpeechTagOut2Open() {
        etSpeechTagOut2Open = (EditText) mainView.findViewById(R.id.et_params_leakage_out2_speech_tag_open);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getOut2Name() + " " + speechTagOpen;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagOut2Open.setText(speechTag);

        etSpeechTagOut2Open.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * OUT2 opening tag, parameter -105.
     */
    private void initEditTextSpeechTagOut2Opening() {
        etSpeechTagOut2Opening = (EditText) mainView.findViewById(R.id.et_params_leakage_out2_speech_tag_opening);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getOut2Name() + " " + speechTagOpening;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagOut2Opening.setText(speechTag);

        etSpeechTagOut2Opening.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * OUT2 close tag, parameter -106.
     */
    private void initEditTextSpeechTagOut2Close() {
        etSpeechTagOut2Close = (EditText) mainView.findViewById(R.id.et_params_leakage_out2_speech_tag_close);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getOut2Name() + " " + speechTagClose;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagOut2Close.setText(speechTag);

        etSpeechTagOut2Close.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * OUT2 closing tag, parameter -117.
     */
    private void initEditTextSpeechTagOut2Closing() {
        etSpeechTagOut2Closing = (EditText) mainView.findViewById(R.id.et_params_leakage_out2_speech_tag_closing);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getOut2Name() + " " + speechTagClosing;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagOut2Closing.setText(speechTag);

        etSpeechTagOut2Closing.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Input tags use the leakage on and off endings even when the input is a counter. This is
     * input 1's active tag, parameter -108.
     */
    private void initEditTextSpeechTagIn1Active() {
        etSpeechTagIn1Active = (EditText) mainView.findViewById(R.id.et_params_leakage_in1_speech_tag_active);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getIn1Name() + " " + speechTagLeakageOn;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagIn1Active.setText(speechTag);

        etSpeechTagIn1Active.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Input 1 inactive tag, parameter -109.
     */
    private void initEditTextSpeechTagIn1Inactive() {
        etSpeechTagIn1Inactive = (EditText) mainView.findViewById(R.id.et_params_leakage_in1_speech_tag_inactive);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getIn1Name() + " " + speechTagLeakageOff;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagIn1Inactive.setText(speechTag);

        etSpeechTagIn1Inactive.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Input 2 active tag, parameter -110, built from the input-2 name.
     */
    private void initEditTextSpeechTagIn2Active() {
        etSpeechTagIn2Active = (EditText) mainView.findViewById(R.id.et_params_leakage_in2_speech_tag_active);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getIn2Name() + " " + speechTagLeakageOn;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagIn2Active.setText(speechTag);

        etSpeechTagIn2Active.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Input 2 inactive tag, parameter -111.
     */
    private void initEditTextSpeechTagIn2Inactive() {
        etSpeechTagIn2Inactive = (EditText) mainView.findViewById(R.id.et_params_leakage_in2_speech_tag_inactive);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());

        String speechTag;

        if (param != null && !param.getTitle().equals("     ")) {
            speechTag = param.getTitle();
        } else {
            speechTag = controller.getAlias() + " " + getIn2Name() + " " + speechTagLeakageOff;
        }

        if (speechTag.equals("")) {
            speechTag = " ";
        }

        etSpeechTagIn2Inactive.setText(speechTag);

        etSpeechTagIn2Inactive.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Called with VISIBLE or GONE. It covers the two connection rows, the explanation text and the
     * twelve channel tag rows, which are the same tags getSpeechTagsOfChannels exports.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {

        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_leakage_out1_speech_tag_open_container).setVisibility(visibility);
        findViewById(R.id.params_leakage_out1_speech_tag_opening_container).setVisibility(visibility);

        findViewById(R.id.params_leakage_out1_speech_tag_close_container).setVisibility(visibility);
        findViewById(R.id.params_leakage_out1_speech_tag_closing_container).setVisibility(visibility);

        findViewById(R.id.params_leakage_out2_speech_tag_open_container).setVisibility(visibility);
        findViewById(R.id.params_leakage_out2_speech_tag_opening_container).setVisibility(visibility);

        findViewById(R.id.params_leakage_out2_speech_tag_close_container).setVisibility(visibility);
        findViewById(R.id.params_leakage_out2_speech_tag_closing_container).setVisibility(visibility);

        findViewById(R.id.params_leakage_in1_speech_tag_active_container).setVisibility(visibility);
        findViewById(R.id.params_leakage_in1_speech_tag_inactive_container).setVisibility(visibility);

        findViewById(R.id.params_leakage_in2_speech_tag_active_container).setVisibility(visibility);
        findViewById(R.id.params_leakage_in2_speech_tag_inactive_container).setVisibility(visibility);
    }

    /**
     * Bound only when hardware parameters are enabled; tap 1 passes 1.
     */
    private void initButCalibrateOut1() {
        mainView.findViewById(R.id.but_params_leakage_out1_calibrate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickCalibrate(1);
            }
        });
    }

    private void initButCalibrateOut2() {
        mainView.findViewById(R.id.but_params_leakage_out2_calibrate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickCalibrate(2);
            }
        });
    }

    /**
     * Shows the wait dialog, then on a daemon thread waits up to about two seconds for it to
     * appear before marking the tap and opening the request window. The flags are set before the
     * command goes out, so isWaitingForReceiveParams is already true when a fast reply arrives.
     */
    private void onClickCalibrate(final int numberOfTap) {

        VibrateHelper.vibrateIfNecessary();

        showCircleDialog(AppCore.getContext().getString(R.string.wait_done_task));

        new DaemonThread(new Runnable() {

            @Override
            public void run() {

                waitingForDialogShown();

                if (numberOfTap == 1) {
                    calibratingTap1 = true;
                } else if (numberOfTap == 2) {
                    calibratingTap2 = true;
                }

                sentCommandCalibrate = true;

                // Example: a click at time T sets the deadline to T + 6000. A second click at T +
                // 3000 moves it to T + 9000, and both clearing threads wait until T + 9000 because
                // they reread the field on every pass.
                timeForSetFalseSentCommandCalibrate = System.currentTimeMillis() + 6000;

                setFalseSentCommandCalibrateWithDelay();

                sendCommandCalibrate(numberOfTap);

            }
        }).start();
    }

    /**
     * Tap 1 is driven through channel 4, and any other tap number through channel 5, each with
     * value 0. The outcome arrives later as parameters through onParamsChanged.
     */
    private void sendCommandCalibrate(int numberOfTap) {

        if (controllerActionListener == null) return;

        int channelNumb = (numberOfTap == 1) ? 4 : 5;

        controllerActionListener.onChangeChannelValueFromUser(controller.getIdentifier(), channelNumb, 0);
    }

    /**
     * LeakageHelper.getLastAutoCalibrationDate extracts tap 1's date from parameter 9. A missing
     * parameter or an empty date shows "-" inside the last_calibration_date format.
     */
    private void initTvLastCalibrationDateOut1() {

        ControllersParameter param = controller.getParam(9);

        String strDate;

        if (param == null) {
            strDate = "";
        } else {
            int calibParamValue = param.getValue();
            strDate = LeakageHelper.getLastAutoCalibrationDate(calibParamValue, 1);
        }

        if (strDate.equals("")) {
            strDate = "-";
        }

        String strFinal = AppCore.getContext().getString(R.string.last_calibration_date, strDate);

        ((TextView) mainView.findViewById(R.id.tv_params_leakage_out1_last_calibration_date))
                .setText(strFinal);
    }

    /**
     * Same as tap 1, asking LeakageHelper for tap 2's date from the same parameter 9.
     */
    private void initTvLastCalibrationDateOut2() {

        ControllersParameter param = controller.getParam(9);

        String strDate;

        if (param == null) {
            strDate = "";
        } else {
            int calibParamValue = param.getValue();
            strDate = LeakageHelper.getLastAutoCalibrationDate(calibParamValue, 2);
        }

        if (strDate.equals("")) {
            strDate = "-";
        }

        String strFinal = AppCore.getContext().getString(R.string.last_calibration_date, strDate);

        ((TextView) mainView.findViewById(R.id.tv_params_leakage_out2_last_calibration_date))
                .setText(strFinal);
    }

    /**
     * Periodic auto-calibration for tap 1 is read from parameter 9, unchecked when it is absent.
     * getCalibrationParam writes it back.
     */
    private void initChbPeriodicalAutoCalibrateOut1() {

        ControllersParameter param = controller.getParam(9);

        boolean isPeriodical = false;

        if (param != null) {
            int calibParamValue = param.getValue();
            isPeriodical = LeakageHelper.isPeriodicalAutoCalibration(calibParamValue, 1);
        }

        ((CheckBox) mainView.findViewById(R.id.chb_params_leakage_periodical_auto_calibrate_out1))
                .setChecked(isPeriodical);
    }

    /**
     * Same as tap 1, for tap 2's bit in parameter 9.
     */
    private void initChbPeriodicalAutoCalibrateOut2() {

        ControllersParameter param = controller.getParam(9);

        boolean isPeriodical = false;

        if (param != null) {
            int calibParamValue = param.getValue();
            isPeriodical = LeakageHelper.isPeriodicalAutoCalibration(calibParamValue, 2);
        }

        ((CheckBox) mainView.findViewById(R.id.chb_params_leakage_periodical_auto_calibrate_out2))
                .setChecked(isPeriodical);
    }

    /**
     * Runs inside the runnable given to postOnUiThread. The earlier dialog is dismissed and
     * circleDialogShown cleared first, so the flag the calibrate thread polls refers to the new
     * dialog. Touching outside does not close it. Cancelling only clears the flag and vibrates; it
     * does not end the calibration wait.
     */
    private void showCircleDialog(final String message) {

        try {

            postOnUiThread(new Runnable() {
                @Override
                public void run() {

                    stopDialog_CurrentThread();

                    dialog = new CircleServiceDialog(activity, message);

                    dialog.setCanceledOnTouchOutside(false);

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogCancel) {

                            VibrateHelper.vibrateIfNecessary();

                            circleDialogShown = false;
                        }
                    });

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialogShow) {
                            circleDialogShown = true;
                        }
                    });

                    try {
                        dialog.show();
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showCircleDialog() dialog.show()"
                                + " Exception = " + e);
                    }
                }
            });

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showCircleDialog()"
                    + " Exception = " + e);
        }
    }

    /**
     * Polls every 50 ms until circleDialogShown is set or 2000 ms have passed. If the dialog
     * appears at 120 ms, the loop leaves at the next check, around 150 ms. An interrupt is printed
     * and polling goes on.
     */
    private void waitingForDialogShown() {

        long timeForBreaking = System.currentTimeMillis() + 2000;

        long timeNow = System.currentTimeMillis();

        while (!circleDialogShown && timeForBreaking > timeNow) {

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            timeNow = System.currentTimeMillis();
        }
    }

    /**
     * Dismisses on the calling thread; it is called only from inside showCircleDialog's runnable.
     * dialog and the shown flag are reset even if dismiss throws, because that exception is caught
     * inside.
     */
    private void stopDialog_CurrentThread() {

        if (dialog == null) {
            return;
        }

        try {

            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread()"
                            + " 1 Exception = " + e);
                }
            }

            dialog = null;

            circleDialogShown = false;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread()"
                    + " 2 Exception = " + e);
        }
    }

    /**
     * Checks dialog before posting and again inside the runnable. Another posted task may have
     * replaced or cleared it in between.
     */
    private void stopDialog() {

        if (dialog == null) {
            return;
        }

        try {

            postOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog()"
                                    + " 1 Exception = " + e);
                        }
                    }

                    dialog = null;

                    circleDialogShown = false;
                }
            });

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog()"
                    + " 2 Exception = " + e);
        }
    }

    /**
     * Polls every 50 ms until the current time reaches the shared deadline, then clears
     * sentCommandCalibrate whether or not a calibrating report already did.
     */
    private void setFalseSentCommandCalibrateWithDelay() {

        new DaemonThread(new Runnable() {

            @Override
            public void run() {

                long timeNow = System.currentTimeMillis();

                while (timeNow < timeForSetFalseSentCommandCalibrate) {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    timeNow = System.currentTimeMillis();
                }

                sentCommandCalibrate = false;
            }
        }).start();
    }

    /**
     * The controller reports a calibrating tap. The request window closes, waitForCalibrating
     * keeps the ban in place, and the wait dialog is replaced by the calibrating dialog. Each
     * repeated report recreates that dialog.
     */
    private void onStartCalibrate() {

        waitForCalibrating = true;

        sentCommandCalibrate = false;

        showCircleDialog(AppCore.getContext().getString(R.string.calibrating));
    }

    /**
     * Runs for every non-empty update that shows no calibrating tap, not only after a calibration.
     * Values missing from the update keep the text already shown, and the ones found are formatted
     * as in showDelayOnOfTap1. The tap flags are cleared last because the dialog text reads them.
     */
    private void onStopCalibrate(ArrayList<ControllersParameter> params) {

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "onStopCalibrate() "
                + ", mac = " + ControllersHelper.formatMac(controller.getMAC()));

        waitForCalibrating = false;

        sentCommandCalibrate = false;

        stopDialog();

        String delayOn1;
        String amperage1;

        String delayOn2;
        String amperage2;

        ControllersParameter delayOn1Param = ControllersParametersHelper.getParamByNumber(1, params);

        if (delayOn1Param == null) {
            delayOn1 = tvOut1DelayOn.getText().toString();
        } else {
            delayOn1 = String.valueOf((float) delayOn1Param.getValue() / 10);
        }

        ControllersParameter amperage1Param = ControllersParametersHelper.getParamByNumber(2, params);

        if (amperage1Param == null) {
            amperage1 = tvOut1Amperage.getText().toString();
        } else {
            amperage1 = String.valueOf(amperage1Param.getValue());
        }

        ControllersParameter delayOn2Param = ControllersParametersHelper.getParamByNumber(4, params);

        if (delayOn2Param == null) {
            delayOn2 = tvOut2DelayOn.getText().toString();
        } else {
            delayOn2 = String.valueOf((float) delayOn2Param.getValue() / 10);
        }

        ControllersParameter amperage2Param = ControllersParametersHelper.getParamByNumber(5, params);

        if (amperage2Param == null) {
            amperage2 = tvOut2Amperage.getText().toString();
        } else {
            amperage2 = String.valueOf(amperage2Param.getValue());
        }

        updateDelayOnAndAmperage(delayOn1, amperage1, delayOn2, amperage2);

        showDialogNewDelayOnAndAmperage(delayOn1, amperage1, delayOn2, amperage2);

        calibratingTap1 = false;
        calibratingTap2 = false;
    }

    private void updateDelayOnAndAmperage(String delayOn1, String amperage1, String delayOn2,
                                          String amperage2) {

        tvOut1DelayOn.setText(delayOn1);
        tvOut1Amperage.setText(amperage1);

        tvOut2DelayOn.setText(delayOn2);
        tvOut2Amperage.setText(amperage2);
    }

    /**
     * Builds the dialog on the calling thread, then creates and shows it inside postOnUiThread.
     * The show listener restyles the buttons once they exist. An empty text returns before any
     * dialog is built.
     */
    private void showDialogNewDelayOnAndAmperage(final String delayOn1, final String amperage1,
                                                 final String delayOn2, final String amperage2) {

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "showDialogNewDelayOnAndAmperage() "
                + ", mac = " + ControllersHelper.formatMac(controller.getMAC()));

        final String text = getTextForDialogNewDelayOnAndAmperage(delayOn1, amperage1, delayOn2, amperage2);

        if (text.length() == 0) {
            return;
        }

        final AlertDialog.Builder ad = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());

        ad.setCustomTitle(createDialogTitle(r.getString(R.string.param_leakage_dialog_after_calibrating_title)));

        ad.setMessage(text);

        ad.setPositiveButton(r.getString(R.string.but_close), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                VibrateHelper.vibrateIfNecessary();

                dialogInterface.dismiss();
            }
        });

        ad.setCancelable(true);

        try {

            postOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final AlertDialog d = ad.create();

                    d.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(
                                    AppCore.getContext(), d);
                        }
                    });

                    MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "showDialogNewDelayOnAndAmperage() "
                            + "call d.show(), mac = " + ControllersHelper.formatMac(controller.getMAC()));

                    d.show();
                }
            });
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogNewDelayOnAndAmperage()"
                    + " Exception = " + e);
        }
    }

    /**
     * Lists only taps whose calibrating flag is set. Both taps give tap 1's text, a blank line,
     * then tap 2's text. Only tap 2 gives just its own text. Neither gives "", and no dialog is
     * shown.
     */
    private String getTextForDialogNewDelayOnAndAmperage(String delayOn1, String amperage1,
                                                         String delayOn2, String amperage2) {

        String text = "";

        if (calibratingTap1) {

            String nameChOut1 = getOut1Name();

            String textTap1 = r.getString(R.string.param_leakage_dialog_after_calibrating_text, nameChOut1,
                    delayOn1, amperage1);

            text = textTap1;
        }

        if (calibratingTap2) {

            if (text.length() > 0) {
                text += "\n\n";
            }

            String nameChOut2 = getOut2Name();

            String textTap2 = r.getString(R.string.param_leakage_dialog_after_calibrating_text, nameChOut2,
                    delayOn2, amperage2);

            text += textTap2;
        }

        return text;
    }

    /**
     * Updates controllerAlias first, so later name insertions anchor on the new alias. An empty
     * old alias leaves nothing to replace, so the new alias is prepended to all fourteen tags.
     * Otherwise whole-word occurrences are swapped.
     */
    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {

        controllerAlias = newAlias;

        if (oldAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
        }
    }

    /**
     * True from the calibrate click until the controller reports completion, or until the
     * six-second window lapses with no calibrating report.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return waitForCalibrating || sentCommandCalibrate;
    }

    /**
     * An empty string means applying is allowed; otherwise the localized calibrating message
     * explains the ban. Uses the same two flags as isWaitingForReceiveParams.
     */
    @Override
    public String whyBanApplyParams() {

        if (!sentCommandCalibrate && !waitForCalibrating) return "";

        return r.getString(R.string.calibrating_ban_set_channels_and_params);
    }

    /**
     * All fourteen fields are handled in one try. An exception on one field stops the rest and is
     * only logged.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String alias) {

        try {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, alias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Open, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Opening, alias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Close, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Closing, alias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Open, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Opening, alias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Close, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Closing, alias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn1Active, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn1Inactive, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn2Active, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn2Inactive, alias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Example: alias "Home" and tag "open" give "Home open". An empty tag gives "Home " with a
     * trailing space, since nothing is trimmed here.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText editText, String alias) {
        editText.setText(alias + " " + editText.getText().toString());
    }

    /**
     * Trims both aliases once, then rewrites each tag so only whole words change.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevControllerAlias,
                                                                                  String newControllerAlias) {
        try {

            prevControllerAlias = prevControllerAlias.trim();
            newControllerAlias = newControllerAlias.trim();

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, prevControllerAlias, newControllerAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, prevControllerAlias, newControllerAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Open, prevControllerAlias, newControllerAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Opening, prevControllerAlias, newControllerAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Close, prevControllerAlias, newControllerAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Closing, prevControllerAlias, newControllerAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Open, prevControllerAlias, newControllerAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Opening, prevControllerAlias, newControllerAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Close, prevControllerAlias, newControllerAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Closing, prevControllerAlias, newControllerAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn1Active, prevControllerAlias, newControllerAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn1Inactive, prevControllerAlias, newControllerAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn2Active, prevControllerAlias, newControllerAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn2Inactive, prevControllerAlias, newControllerAlias);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Example: "Home Tap open" with "Home" changed to "Flat" is padded, swapped and trimmed to
     * "Flat Tap open". A tag containing only "Homes" stays unchanged.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText editText,
                                                                                  String prevControllerAlias,
                                                                                  String newControllerAlias) {

        String newText = " " + editText.getText().toString() + " ";

        newText = newText.replace(" " + prevControllerAlias + " ", " " + newControllerAlias + " ");

        editText.setText(newText.trim());
    }

    /**
     * Takes this controller's list from the map keyed by identifier; a missing entry or an empty
     * list is ignored. Every other update is treated as a calibration report: any calibrating tap
     * means start, and none means stop.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsWrapper) {

        ArrayList<ControllersParameter> params = paramsWrapper.get(controller.getIdentifier());

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "onParamsChanged() params.size = "
                + ((params == null) ? "NULL" : params.size())
                + ", mac = " + ControllersHelper.formatMac(controller.getMAC()));

        if (params == null || params.size() == 0) return;

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "onParamsChanged() isCalibratingAnyTap = "
                + LeakageHelper.isCalibratingAnyTap(params)
                + ", mac = " + ControllersHelper.formatMac(controller.getMAC()));

        if (LeakageHelper.isCalibratingAnyTap(params)) {
            onStartCalibrate();
        } else {
            onStopCalibrate(params);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsWrapper) {
        // ничего не делаем
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerIdentifierTimeMap) {

    }

    /**
     * Returns a new empty map on each call, so this view declares no allowable channel values.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues = new LinkedHashMap<>();

        return allowableValues;
    }

    /**
     * Uses both spinners' item positions. LeakageHelper.getModeByModesIndexes combines them into
     * the mode code.
     */
    private int getModeCodeByModeSpinners() {

        int modeInChannels = getValueOfSpinnerItem(spModeInChannels);
        int modeTaps = getValueOfSpinnerItem(spModeTaps);

        return LeakageHelper.getModeByModesIndexes(modeInChannels, modeTaps);
    }

    /**
     * Returns 0 when the controller has no mode parameter; otherwise LeakageHelper converts the
     * stored value to a mode code.
     */
    private int getModeCodeByControllerParam() {

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

        if (paramMode == null) return 0;

        return LeakageHelper.getInstance().getModeCode(paramMode.getValue());
    }

    private int getValueOfSpinnerItem(Spinner sp) {
        return sp.getSelectedItemPosition();
    }

    /**
     * Holds the mode and flags parameter, parameters 7 and 8 for the three known in-channels
     * modes, and parameter 9 with the periodic calibration bits. Example, two counters with fields
     * 10 and 5: 7 maps to 10 and 8 to 5.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // Returns before touching any control checkbox, since none is bound when hardware
        // parameters are disabled.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> allParamsOfController = new HashMap<>();

        int modeFlagsSensorType = getModeFlagsAndSensorType();

        allParamsOfController.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeFlagsSensorType);

        Map<Integer, Integer> paramsByMode = getParamsByMode();

        allParamsOfController.putAll(paramsByMode);

        int paramCalibrateVoltage = getCalibrationParam();

        allParamsOfController.put(9, paramCalibrateVoltage);

        return allParamsOfController;
    }

    /**
     * Packs the mode byte from mMode and the flags byte into one int through
     * Converter.byteArrayToInt. It then takes bit 15 from the stored mode parameter, or 0 when
     * that is absent.
     */
    private int getModeFlagsAndSensorType() {

        byte modeByte = ControllersParametersHelper.getModeByte(mMode);

        byte flagsByte = getFlagsByte();

        byte[] bytes = new byte[]{modeByte, flagsByte};

        int modeFlagsSensorType = Converter.byteArrayToInt(bytes, false);

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

        int allParamsValue = (modeParam != null) ? modeParam.getValue() : 0;

        // 15 бит изменять тоже нельзя.
        // 15 бит - тип датчика

        int bit15 = HexHelper.getBit(15, allParamsValue);

        modeFlagsSensorType = HexHelper.setBitValue(modeFlagsSensorType, 15, bit15);

        return modeFlagsSensorType;
    }

    /**
     * Starts from 0 and adds three flags. Internet and scenarios are stored as disable flags, so a
     * checked box passes false. The Modbus box maps straight to the diode flag.
     */
    private byte getFlagsByte() {

        byte flagsByte = (byte) 0;

        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(
                flagsByte, !chbInternetControl.isChecked());

        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(
                flagsByte, chbModBusControl.isChecked());

        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(
                flagsByte, !chbScenarios.isChecked());

        return flagsByte;
    }

    /**
     * An unknown in-channels value returns an empty map, so parameters 7 and 8 are then left out
     * of the export.
     */
    private LinkedHashMap<Integer, Integer> getParamsByMode() {

        byte bitsOfMode = ControllersParametersHelper.getModeBits(mMode);

        byte modeInChannels = (byte) LeakageHelper.getModeInChannels(bitsOfMode);

        switch (modeInChannels) {

            case 0: {
                return getParamsMode2Leakages();
            }

            case 1: {
                return getParamsModeLeakageCounter();
            }

            case 2: {
                return getParamsMode2Counters();
            }

            default: {
                return new LinkedHashMap<>();
            }
        }
    }

    /**
     * Neither input counts pulses in this mode, so both value-per-pulse parameters are sent as 0.
     */
    private LinkedHashMap<Integer, Integer> getParamsMode2Leakages() {

        LinkedHashMap<Integer, Integer> params = new LinkedHashMap<>();

        params.put(7, 0);
        params.put(8, 0);

        return params;
    }

    /**
     * The single counter is input 2, yet its value goes to parameter 7 and parameter 8 is zeroed.
     * This matches initEtValuePerImpulseCounter2 reading 7 in this mode.
     */
    private LinkedHashMap<Integer, Integer> getParamsModeLeakageCounter() {

        LinkedHashMap<Integer, Integer> params = new LinkedHashMap<>();

        params.put(7, getValuePerPulseCounter2());
        params.put(8, 0);

        return params;
    }

    private LinkedHashMap<Integer, Integer> getParamsMode2Counters() {

        LinkedHashMap<Integer, Integer> params = new LinkedHashMap<>();

        params.put(7, getValuePerPulseCounter1());
        params.put(8, getValuePerPulseCounter2());

        return params;
    }

    /**
     * Any failure to read or parse the field yields 0 and a log entry. That covers empty,
     * non-numeric or out-of-int-range text and an unbound field.
     */
    private int getValuePerPulseCounter1() {

        int valuePerPulse;

        try {
            valuePerPulse = Integer.parseInt(etValuePerPulseCounter1.getText().toString());
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValuePerPulseCounter1() Exception = " + e);
            valuePerPulse = 0;
        }

        return valuePerPulse;
    }

    /**
     * Same parsing and fallback rules as counter 1.
     */
    private int getValuePerPulseCounter2() {

        int valuePerPulse;

        try {
            valuePerPulse = Integer.parseInt(etValuePerPulseCounter2.getText().toString());
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValuePerPulseCounter2() Exception = " + e);
            valuePerPulse = 0;
        }

        return valuePerPulse;
    }

    /**
     * Uses the manager's copy of this controller when it has one, else the held one, as the base
     * value of parameter 9. LeakageHelper.setPeriodicalAutoCalibrationToParamValue then applies
     * both periodic checkboxes to it.
     */
    private int getCalibrationParam() {

        Controller controllerObj = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        Controller controllerDestObj = (controllerObj == null) ? controller : controllerObj;

        ControllersParameter param = controllerDestObj.getParam(9);

        if (param == null) {
            return 0;
        } // ЕСЛИ не успели получить данные параметры, то отправим 0

        // These checkboxes are looked up by id on each call rather than kept in fields.
        boolean doCalibrateTap1 = ((CheckBox) mainView.findViewById(R.id.chb_params_leakage_periodical_auto_calibrate_out1)).isChecked();
        boolean doCalibrateTap2 = ((CheckBox) mainView.findViewById(R.id.chb_params_leakage_periodical_auto_calibrate_out2)).isChecked();

        return LeakageHelper.setPeriodicalAutoCalibrationToParamValue(param.getValue(), doCalibrateTap1, doCalibrateTap2);
    }

    /**
     * Negative keys hold UI-only values. -1 and -2 are the output names, and input names are keyed
     * by role: -3 and -4 for leakage sensors, -5 and -6 for counters. Mode 1's input 2 therefore
     * goes to -5, the key input 1 uses in mode 2. An unknown mode exports no input names.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> preferences = new HashMap<>();

        preferences.put(-1, getOut1Name());
        preferences.put(-2, getOut2Name());

        int modeInChannels = LeakageHelper.getModeInChannels((byte) mMode);

        switch (modeInChannels) {

            case 0: {
                preferences.put(-3, getIn1Name());
                preferences.put(-4, getIn2Name());
                break;
            }

            case 1: {
                preferences.put(-3, getIn1Name());
                preferences.put(-5, getIn2Name());
                break;
            }

            case 2: {
                preferences.put(-5, getIn1Name());
                preferences.put(-6, getIn2Name());
                break;
            }

            default: {
                break;
            }
        }

        // The rest are the speech status string, the two connection tags, the twelve channel tags,
        // and output visibility under -7 and -8.
        preferences.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        preferences.putAll(getSpeechTagsOfConnection());

        preferences.putAll(getSpeechTagsOfChannels());

        preferences.put(-7, getVisibilityOut1());
        preferences.put(-8, getVisibilityOut2());

        return preferences;
    }

    /**
     * Keys match the parameter numbers each initEditTextSpeechTag method reads, so a saved tag
     * reloads into the same field.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {

        Map<Integer, String> mapForSpeechTagsOfChannels = new HashMap<>();

        mapForSpeechTagsOfChannels.put(-101, getSpeechTagOut1Open());
        mapForSpeechTagsOfChannels.put(-116, getSpeechTagOut1Opening());

        mapForSpeechTagsOfChannels.put(-102, getSpeechTagOut1Close());
        mapForSpeechTagsOfChannels.put(-103, getSpeechTagOut1Closing());

        mapForSpeechTagsOfChannels.put(-104, getSpeechTagOut2Open());
        mapForSpeechTagsOfChannels.put(-105, getSpeechTagOut2Opening());

        mapForSpeechTagsOfChannels.put(-106, getSpeechTagOut2Close());
        mapForSpeechTagsOfChannels.put(-117, getSpeechTagOut2Closing());

        mapForSpeechTagsOfChannels.put(-108, getSpeechTagIn1Active());
        mapForSpeechTagsOfChannels.put(-109, getSpeechTagIn1Inactive());

        mapForSpeechTagsOfChannels.put(-110, getSpeechTagIn2Active());
        mapForSpeechTagsOfChannels.put(-111, getSpeechTagIn2Inactive());

        return mapForSpeechTagsOfChannels;
    }

    private String getSpeechTagOut1Open() {
        return etSpeechTagOut1Open.getText().toString();
    }

    private String getSpeechTagOut1Opening() {
        return etSpeechTagOut1Opening.getText().toString();
    }

    private String getSpeechTagOut1Close() {
        return etSpeechTagOut1Close.getText().toString();
    }

    private String getSpeechTagOut1Closing() {
        return etSpeechTagOut1Closing.getText().toString();
    }

    private String getSpeechTagOut2Open() {
        return etSpeechTagOut2Open.getText().toString();
    }

    private String getSpeechTagOut2Opening() {
        return etSpeechTagOut2Opening.getText().toString();
    }

    private String getSpeechTagOut2Close() {
        return etSpeechTagOut2Close.getText().toString();
    }

    private String getSpeechTagOut2Closing() {
        return etSpeechTagOut2Closing.getText().toString();
    }

    private String getSpeechTagIn1Active() {
        return etSpeechTagIn1Active.getText().toString();
    }

    private String getSpeechTagIn1Inactive() {
        return etSpeechTagIn1Inactive.getText().toString();
    }

    private String getSpeechTagIn2Active() {
        return etSpeechTagIn2Active.getText().toString();
    }

    private String getSpeechTagIn2Inactive() {
        return etSpeechTagIn2Inactive.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        // Exported as the literal strings speech_enable or speech_disable.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {

        Map<Integer, String> mapForSpeechTags = new HashMap<>();

        mapForSpeechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        mapForSpeechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return mapForSpeechTags;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOut1Name() {
        return etNameChOut1.getText().toString();
    }

    private String getOut2Name() {
        return etNameChOut2.getText().toString();
    }

    private String getIn1Name() {
        return etNameChIn1.getText().toString();
    }

    private String getIn2Name() {
        return etNameChIn2.getText().toString();
    }

    /**
     * Keyed by channel numbers 0 to 3. Each list holds the on or open title first and the off or
     * close title second. The values come from the command fields that initCommandsViews() binds,
     * and a channel whose fields were not bound is left out.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

        Map<Integer, ArrayList<String>> allCommandsTitles = new HashMap<>();

        // Each pair of fields is bound together in one initCommandsViews call, so a non-null open
        // or active field means its partner is bound too.
        if (etChOut1CommandOpen != null) allCommandsTitles.put(0, getChOut1CommandsTitles());
        if (etChOut2CommandOpen != null) allCommandsTitles.put(1, getChOut2CommandsTitles());

        if (etChIn1CommandActive != null) allCommandsTitles.put(2, getChIn1CommandsTitles());
        if (etChIn2CommandActive != null) allCommandsTitles.put(3, getChIn2CommandsTitles());

        return allCommandsTitles;
    }

    private ArrayList<String> getChOut1CommandsTitles() {

        ArrayList<String> commandsTitles = new ArrayList<>();

        commandsTitles.add(etChOut1CommandOpen.getText().toString());
        commandsTitles.add(etChOut1CommandClose.getText().toString());

        return commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitles() {

        ArrayList<String> commandsTitles = new ArrayList<>();

        commandsTitles.add(etChOut2CommandOpen.getText().toString());
        commandsTitles.add(etChOut2CommandClose.getText().toString());

        return commandsTitles;
    }

    private ArrayList<String> getChIn1CommandsTitles() {

        ArrayList<String> commandsTitles = new ArrayList<>();

        commandsTitles.add(etChIn1CommandActive.getText().toString());
        commandsTitles.add(etChIn1CommandInactive.getText().toString());

        return commandsTitles;
    }

    private ArrayList<String> getChIn2CommandsTitles() {

        ArrayList<String> commandsTitles = new ArrayList<>();

        commandsTitles.add(etChIn2CommandActive.getText().toString());
        commandsTitles.add(etChIn2CommandInactive.getText().toString());

        return commandsTitles;
    }

    /**
     * Channel groups are not used by this view; both calls do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> arrayList) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> arrayList) {

    }

    /**
     * Initial state comes from the controller helper's isChannelVisible for channel 0 in the
     * stored parameters.
     */
    private void initChbVisibilityOut1() {

        chbVisibilityOut1 = (CheckBox) findViewById(R.id.chb_params_leakage_out1_visibility);

        boolean isVisible = controller.getHelper().isChannelVisible(controller.getParameters(), 0);

        chbVisibilityOut1.setChecked(isVisible);
    }

    /**
     * Same as OUT1, for channel 1.
     */
    private void initChbVisibilityOut2() {

        chbVisibilityOut2 = (CheckBox) findViewById(R.id.chb_params_leakage_out2_visibility);

        boolean isVisible = controller.getHelper().isChannelVisible(controller.getParameters(), 1);

        chbVisibilityOut2.setChecked(isVisible);
    }

    private String getVisibilityOut1() {
        return getVisibilityOfOutChannel(chbVisibilityOut1);
    }

    private String getVisibilityOut2() {
        return getVisibilityOfOutChannel(chbVisibilityOut2);
    }

    /**
     * A null checkbox exports "visible". Otherwise checked gives "visible" and unchecked gives
     * "gone".
     */
    private String getVisibilityOfOutChannel(CheckBox chb) {

        if (chb == null) return "visible";

        return (chb.isChecked()) ? "visible" : "gone";
    }
}
