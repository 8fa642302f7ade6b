/*
 * Builds a direct-control panel for a two-output socket controller that also reports
 * energy-monitor readings, and keeps it in sync with channel updates. The constructor fixes the
 * channel numbers for the model, then builds and wires the views, then replays the current
 * controller state once. After that, onControllerStateChanged enables or disables the whole panel,
 * and onChannelStateChanged redraws the output buttons, countdown labels and the power, voltage,
 * amperage and total figures. On/off taps and the apply button of the total-counter dialog go out
 * through outListener as channel-value changes. Long presses go out through the inherited
 * countdown-timer sender.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SocketTwoOutWithEnergyMonitorControllingView extends ControllingView {
    private static final String TAG = "1m_cTwoOutTwoInControllingView";
    private static final String TAG_LOG = "cTwoOutTwoInControllingView ";

    /**
     * Null until the first onControllerStateChanged, so that first call always applies, whatever
     * its argument. After that it only lets real changes through. onChannelStateChanged also sets
     * it to true without touching the views.
     */
    private Boolean curStateEnable = null;

    private View mainView;

    private Resources resources;

    /**
     * On and off buttons of the two outputs. Each button's activated state shows the current
     * output value, and its enabled state follows controller availability.
     */
    private View chOut1On;
    private View chOut1Off;
    private View chOut2On;
    private View chOut2Off;

    /**
     * Countdown labels, shown only while an output's value carries the countdown flag.
     */
    private TextView countdownOut1;
    private TextView countdownOut2;

    private View vEnergyMonitorContainer;
    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;

    private View butTotalPowerSettings;
    private EditText etInitTotalPowerValue;
    private AlertDialog adCounterSettings;

    /**
     * Channel numbers read by every lookup and listener in this view. They are assigned once in
     * initChannelsNumbers, before any view is built.
     */
    private int mChNumberOut1;
    private int mChNumberOut2;
    private int mChannelNumberPower;
    private int mChannelNumberVoltage;
    private int mChannelNumberAmperage;
    private int mChannelNumberTotlalSmallWord;
    private int mChannelNumberTotalBigWord;

    /**
     * Placeholder text shown when an energy-monitor reading is reported as undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";
    private int textColorActive;
    private int textColorDisable;

    /**
     * Drawable resource ids for the energy-monitor container background, chosen by controller
     * availability.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    public SocketTwoOutWithEnergyMonitorControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater,
                                                        ViewGroup parentViewGroup, Controller controller,
                                                        IDirectControlListener outListener) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, true);

        // Channel numbers must be known before initViews, because view setup reads the impulse
        // flags and names of the output channels by number.
        initObjects();
        initViews();

        // When the controller is already active with channels, its own channel list is wrapped in
        // a single-entry map and fed through onChannelStateChanged, so the panel opens showing
        // current values instead of waiting for the next update.
        boolean controllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        this.onControllerStateChanged(controllerActive);
        if (controllerActive) {
            Map<ControllerIdentifier, ArrayList<Channel>> commandChannels = new HashMap<>();
            commandChannels.put(mControllerIdentifier, controller.getChannels());
            this.onChannelStateChanged(commandChannels);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void onControllerStateChanged(boolean enable) {
        // Skips repeated calls with the same state, so views are not reset needlessly.
        if (curStateEnable != null && curStateEnable == enable)
            return;

        curStateEnable = enable;

        // The total-counter settings button is disabled together with the output buttons, so the
        // dialog cannot send while the controller is unavailable.
        butTotalPowerSettings.setEnabled(enable);

        chOut1On.setEnabled(enable);
        chOut1Off.setEnabled(enable);

        chOut2On.setEnabled(enable);
        chOut2Off.setEnabled(enable);

        // Only the container background reflects availability here. The reading texts stay as last
        // drawn until the next channel update.
        vEnergyMonitorContainer.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
    }

    // =============================================================================================
    private void initObjects() {
        resources = getContext().getResources();

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        // Stored as resource ids, not drawables, because they are later passed to
        // setBackgroundResource.
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        initChannelsNumbers();
    }

    private void initChannelsNumbers() {
        Controller controller = getControllerWithActualData();

        // For the four models checked here, the outputs are channels 0 and 1. Every other model
        // has output 1 on channel 1. In both branches the readings are power 2, voltage 3,
        // amperage 4, and the running total is split across channels 5 (small word) and 6 (big
        // word).
        if (ControllersHelper.isDigooNXSP202(controller) ||
                ControllersHelper.isBW_SHP5(controller) ||
                ControllersHelper.isBW_SHP7(controller) ||
                ControllersHelper.isKOOGEEK_KLSP2(controller)
        ) {
            mChNumberOut1 = 0;
            mChNumberOut2 = 1;

            mChannelNumberPower = 2;
            mChannelNumberVoltage = 3;
            mChannelNumberAmperage = 4;

            mChannelNumberTotlalSmallWord = 5;
            mChannelNumberTotalBigWord = 6;
        } else {
            mChNumberOut1 = 1;

            mChannelNumberPower = 2;
            mChannelNumberVoltage = 3;
            mChannelNumberAmperage = 4;

            mChannelNumberTotlalSmallWord = 5;
            mChannelNumberTotalBigWord = 6;
        }
    }

    // =============================================================================================
    private void initViews() {
        Controller controller = getControllerWithActualData();

        // The layout is inflated without attaching it, then added explicitly with addView, so this
        // view owns it as a child.
        mainView = inflater.inflate(com.mivolin.imcontrollers.R.layout.controlling_view_socket_two_out_with_energy_monitor, parentViewGroup, false);
        addView(mainView);

        ViewGroup containerWithOutChannels = mainView.findViewById(R.id.direct_control_relay122_out_channels_container);
        // The container is emptied before the standard two-relay button layout is inflated into
        // it. All the out-channel ids below come from that inner layout.
        containerWithOutChannels.removeAllViews();

        inflater.inflate(R.layout.controlling_view_relay22_standard, containerWithOutChannels, true);

        chOut1On = mainView.findViewById(R.id.direct_control_relay122_ch_out1_on);
        chOut1Off = mainView.findViewById(R.id.direct_control_relay122_ch_out1_off);
        // With no controller the channel is treated as impulse, so the off button starts hidden.
        // Impulse channels have only an on button.
        boolean ch1Impulse = controller == null || controller.getChannel(mChNumberOut1).getIsImpulse();
        chOut1Off.setVisibility(ch1Impulse ? View.GONE : View.VISIBLE);

        countdownOut1 = mainView.findViewById(R.id.direct_control_relay122_ch_out1_on_channel_value_countdown);

        chOut2On = mainView.findViewById(R.id.direct_control_relay122_ch_out2_on);
        chOut2Off = mainView.findViewById(R.id.direct_control_relay122_ch_out2_off);
        boolean ch2Impulse = controller == null || controller.getChannel(mChNumberOut2).getIsImpulse();
        chOut2Off.setVisibility(ch2Impulse ? View.GONE : View.VISIBLE);

        countdownOut2 = mainView.findViewById(R.id.direct_control_relay122_ch_out2_on_channel_value_countdown);

        // These calls run after the impulse checks above and set the same off buttons' visibility
        // again, so their result is the one that stays. With no controller, both outputs' title,
        // on and off views end up gone.
        initContainerOfControlOut1_Usual();
        initContainerOfControlOut2_Usual();

        initViewsOfEnergyMonitor();

        // Listeners are attached only after every button field above has been looked up. The names
        // and command titles are filled in last, onto the views now present.
        setViewListeners();

        initChannelsNames();

        initChannelsCommandsTitles();
    }

    // ---------------------------------------------------------------------------------------------
    private void initViewsOfEnergyMonitor() {
        // The energy-monitor block is made visible explicitly, because this panel always shows it.
        View v = findViewById(R.id.rl_energy_monitor_container);
        v.setVisibility(View.VISIBLE);

        initEnergyMonitorContainer();

        initEnergyMonitorPower();
        initEnergyMonitorVoltage();
        initEnergyMonitorAmperage();
        initEnergyMonitorTotal();
        initEnergyMonitorTotalSettings();
    }

    private void initEnergyMonitorContainer() {
        vEnergyMonitorContainer = mainView.findViewById(R.id.rl_energy_monitor_container);
    }

    private void initEnergyMonitorPower() {
        tvPower = mainView.findViewById(R.id.direct_control_energy_monitor_power_current_value);
    }

    private void initEnergyMonitorVoltage() {
        tvVoltage = mainView.findViewById(R.id.direct_control_energy_monitor_voltage_value);
    }

    private void initEnergyMonitorAmperage() {
        tvAmperage = mainView.findViewById(R.id.direct_control_energy_monitor_amperage_value);
    }

    private void initEnergyMonitorTotal() {
        tvTotal = mainView.findViewById(R.id.direct_control_energy_monitor_power_total_value);
    }

    private void initEnergyMonitorTotalSettings() {
        butTotalPowerSettings = mainView.findViewById(R.id.iv_energy_monitor_total_settings);
        // A tap opens the dialog for entering a new starting value for the total counter.
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                showTotalPowerSettings();
            }
        });
    }

    /**
     * Shared by the dialog's input field: gaining focus vibrates and raises the soft keyboard.
     * Focus is requested when the dialog shows, so the keyboard opens on its own.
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

    private void showSoftKeyboard(View view) {
        // getSystemService may return null, and in that case no keyboard is requested.
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showTotalPowerSettings() {
        // A new dialog and input field are built on every tap, and the field and the dialog are
        // kept in member fields so the click and show listeners can reach them.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        final View layout = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = layout.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The initial "0" is set before the watcher is attached, so the watcher does not see it
        // and its previousText starts empty. The cursor goes to the end, and select-all-on-focus
        // lets the first keystroke overwrite the zero.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View butApplyInitValue = layout.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyInitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // The parsed value is sent, then the field reference is cleared and the dialog is
                // closed. A later open builds a fresh field.
                int value = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(value);
                etInitTotalPowerValue = null;

                adCounterSettings.dismiss();
            }
        });

        builder.setView(layout);

        adCounterSettings = builder.create();
        // Focus is requested only once the dialog is showing, which fires etFocusChangeListener
        // and so the keyboard request.
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                etInitTotalPowerValue.requestFocus();
            }
        });

        adCounterSettings.show();
    }

    private void applyNewInitValue(int value) {
        // Sends the value to channel number 5, the number that both branches of
        // initChannelsNumbers give the total's small-word channel.
        outListener.onChannelValueChanged(mControllerIdentifier, 5, value);
    }

    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {
            // Holds the last accepted text. Any edit that fails validation is rolled back to it.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is accepted as-is and clears the rollback text.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone "0" clears the rollback text. It is then still run through the checks
                // below like any other input.
                if (s.toString().equals("0"))
                    previousText = "";

                // Accepted only if both the energy-monitor range check and the three-decimals
                // format check pass. Otherwise the field is reset to previousText. Changing the
                // Editable inside afterTextChanged calls this watcher again with the restored
                // text, which passes, or is empty and returns at once.
                if (EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString())
                    && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString()) ) {
                    previousText = s.toString().substring(0, s.length());
                } else {
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    private int getValueFromEditTextOfInitValueOfTotalPower(EditText etInitTotalPowerValue) {
        // Returns 0 when the field is gone, for example after it was cleared on apply.
        if (etInitTotalPowerValue == null)
            return 0;

        final String text = etInitTotalPowerValue.getText().toString();
        // Empty, "0" and a lone "." all count as zero, so they never reach the scaling helper or
        // Integer.valueOf.
        if (text.equals("") || text.equals("0") || text.equals("."))
            return 0;

        // The text is scaled by the string helper and then parsed as an int. If parsing fails, the
        // failure is logged and 0 is returned, so the apply button still sends a value.
        String valueStr = StringHelper.multiplyStringValue1000(text);
        try {
            return Integer.valueOf(valueStr);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + ex);
        }

        return 0;
    }

    // ---------------------------------------------------------------------------------------------
    private void initContainerOfControlOut1_Usual() {
        Controller controller = getControllerWithActualData();
        // Output 1's title and buttons are shown only if a controller is present and Relay22Helper
        // reports the channel as visible in its parameters.
        boolean ch1Enable = controller != null && Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), mChNumberOut1);

        mainView.findViewById(R.id.direct_control_relay122_ch1_title).setVisibility(ch1Enable ? View.VISIBLE : View.GONE);
        mainView.findViewById(R.id.direct_control_relay122_ch_out1_on).setVisibility(ch1Enable ? View.VISIBLE : View.GONE);
        // Unlike the check in initViews, a missing controller counts as not impulse here. That
        // does not matter, because ch1Enable is then false and hides the off button anyway.
        boolean ch1Impulse = controller != null && controller.getChannel(mChNumberOut1).getIsImpulse();
        mainView.findViewById(R.id.direct_control_relay122_ch_out1_off).setVisibility((ch1Enable && !ch1Impulse) ? View.VISIBLE : View.GONE);
    }

    private void initContainerOfControlOut2_Usual() {
        Controller controller = getControllerWithActualData();
        boolean ch2Enable = controller != null && Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), mChNumberOut2);

        mainView.findViewById(R.id.direct_control_relay122_ch2_title).setVisibility(ch2Enable ? View.VISIBLE : View.GONE);
        mainView.findViewById(R.id.direct_control_relay122_ch_out2_on).setVisibility(ch2Enable ? View.VISIBLE : View.GONE);
        boolean ch2Impulse = controller != null && controller.getChannel(mChNumberOut2).getIsImpulse();
        mainView.findViewById(R.id.direct_control_relay122_ch_out2_off).setVisibility((ch2Enable && !ch2Impulse) ? View.VISIBLE : View.GONE);
    }

    private void initChannelsNames() {
        initChannelsNames_Out();
    }

    private void initChannelsNames_Out() {
        try {
            Controller controller = getControllerWithActualData();

            // If there is no controller, no such channel, or an empty name, the label falls back
            // to the default "out 1" string resource.
            Channel chOut1 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), mChNumberOut1);
            String ch1Name = chOut1 == null ? "" : chOut1.getName();
            if (ch1Name.equals(""))
                ch1Name = resources.getString(R.string.controllers_channel_out1);
            TextView tvChName = mainView.findViewById(R.id.direct_control_relay122_ch1_title);
            tvChName.setText(ch1Name);

            Channel chOut2 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), mChNumberOut2);
            String ch2Name = chOut2 == null ? "" : chOut2.getName();
            if (ch2Name.equals(""))
                ch2Name = resources.getString(R.string.controllers_channel_out2);
            tvChName = mainView.findViewById(R.id.direct_control_relay122_ch2_title);
            tvChName.setText(ch2Name);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_Out() Exception e = " + ex);
        }
    }

    // ---------------------------------------------------------------------------------------------
    public void initChannelsCommandsTitles() {
        // With no active system key, the buttons keep the labels from the layout.
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals(""))
            return;

        Controller controller = getControllerWithActualData();
        // With no controller, an empty key list is passed to the commands manager.
        ArrayList<String> channelsKeys = controller == null ?
                new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelsKeys);

        for (String channelKey : commandsOfChannels.keySet()) {
            final Set<ChannelCommand_v2> commands = commandsOfChannels.get(channelKey);
            // Only non-null command sets are passed on. setCommandName returns early on empty
            // ones.
            if (commands != null)
                setCommandName(systemKey, channelKey, commands);
        }
    }

    private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {
        // Default on/off labels come from string resources and are replaced by the command aliases
        // where those exist.
        if (commands.size() == 0)
            return;

        String commandNameTextOn = AppCore.getContext().getString(R.string.controllers_but_on);
        String commandNameTextOff = AppCore.getContext().getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

        // A key that matches no channel of the current controller leaves the labels untouched.
        if (channel == null)
            return;
        int chNumber = channel.getNumber();

        // Only the two output channels get command labels. Reading channels fall through both
        // checks below and change nothing.
        boolean isOutChannel = (chNumber == mChNumberOut1) || (chNumber == mChNumberOut2);

        if (isOutChannel) {
            ChannelCommand_v2 commandOnP = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
            if (commandOnP != null)
                commandNameTextOn = commandOnP.getAlias();
            else {
                // A missing OutOn command is created in the manager, but this call keeps the
                // default label. The set passed in was fetched before the creation.
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOn);
            }

            ChannelCommand_v2 commandOffP = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
            if (commandOffP != null)
                commandNameTextOff = commandOffP.getAlias();
            else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOff);
            }
        }

        // Output 1's on label lives on a separate title view inside the button, while its off
        // button is itself the TextView.
        if (chNumber == mChNumberOut1) {
            TextView tvButOn = mainView.findViewById(R.id.direct_control_relay122_ch_out1_on_channel_title);
            tvButOn.setText(commandNameTextOn);
            TextView tvButOff = mainView.findViewById(R.id.direct_control_relay122_ch_out1_off);
            tvButOff.setText(commandNameTextOff);
        } else if (chNumber == mChNumberOut2) {
            TextView tvButOn = mainView.findViewById(R.id.direct_control_relay122_ch_out2_on_channel_title);
            tvButOn.setText(commandNameTextOn);
            TextView tvButOff = mainView.findViewById(R.id.direct_control_relay122_ch_out2_off);
            tvButOff.setText(commandNameTextOff);
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void setViewListeners() {
        setChOut1ButtonsListeners();
        setChOut2ButtonsListeners();
    }

    // ------------------------------------------
    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }

    private void setChOut1OnOnClickListener() {
        chOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // A tap sends value 1 (on) for output 1 through the listener. Sending the value
                // does not change the button state; that changes only when a channel update
                // arrives.
                outListener.onChannelValueChanged(mControllerIdentifier, mChNumberOut1, 1);
            }
        });
    }
    private void setChOut1OnOnLongClickListener() {
        chOut1On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(mChNumberOut1);

                // Returning true consumes the long press, so no click, and no plain "on" value,
                // follows it.
                return true;
            }
        });
    }
    private void setChOut1OffOnClickListener() {
        chOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // The off button sends value 0 for output 1.
                outListener.onChannelValueChanged(mControllerIdentifier, mChNumberOut1, 0);
            }
        });
    }

    // ------------------------------------------
    private void setChOut2ButtonsListeners() {
        setChOut2OnOnClickListener();
        setChOut2OnOnLongClickListener();
        setChOut2OffOnClickListener();
    }

    private void setChOut2OnOnClickListener() {
        chOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Same as output 1: value 1 for on, sent through the listener.
                outListener.onChannelValueChanged(mControllerIdentifier, mChNumberOut2, 1);
            }
        });
    }

    private void setChOut2OnOnLongClickListener() {
        chOut2On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(mChNumberOut2);

                // The long press is consumed here as well, so only the countdown-timer request is
                // sent.
                return true;
            }
        });
    }

    private void setChOut2OffOnClickListener() {
        chOut2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                // Value 0 turns output 2 off.
                outListener.onChannelValueChanged(mControllerIdentifier, mChNumberOut2, 0);
            }
        });
    }

    // =============================================================================================
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {
    }

    // =============================================================================================
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
        // Updates are ignored while the controller is inactive, and also when the map has no
        // channels, or an empty list, for this controller.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
            return;

        final ArrayList<Channel> commandChannels = channels.get(mControllerIdentifier);
        if (commandChannels == null || commandChannels.size() == 0)
            return;

        // Marks the panel as enabled because data arrived. A following
        // onControllerStateChanged(true) then returns early, and the per-output setters re-enable
        // the buttons themselves.
        this.curStateEnable = true;

        // Output states are drawn before the readings. Both steps read the same channel list.
        setChannelsStateUsualMode(commandChannels);

        setChannelsStateEnergyMonitor(commandChannels);
    }

    private void setChannelsStateEnergyMonitor(ArrayList<Channel> commandChannels) {
        // Fresh data always switches the container to the active background, undoing the disabled
        // one set by onControllerStateChanged(false).
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);

        setChannelsStateEnergyMonitor_Power(commandChannels);
        setChannelsStateEnergyMonitor_Voltage(commandChannels);
        setChannelsStateEnergyMonitor_Amperage(commandChannels);
        setChannelsStateEnergyMonitor_Total(commandChannels);
    }

    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> commandChannels) {
        Channel chPower = ChannelsHelper.getChannelByNumb(commandChannels, mChannelNumberPower);
        if (chPower == null)
            return;

        // The raw integer is turned into display text by the divided-by-10 helper. Voltage and
        // amperage use the divided-by-100 helper instead.
        int valueAsInt = ChannelsHelper.getChannelValueAsInteger(chPower);
        String valueAsString = StringHelper.getValueAsStringOfIntDivided10(valueAsInt);

        // The undefined check runs on the formatted string, not on the raw integer.
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(valueAsString)) {
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            // Only the power reading also switches text colour between disabled and accent.
            // Voltage, amperage and total change only their text.
            tvPower.setTextColor(textColorDisable);
        } else {
            tvPower.setText(valueAsString);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> commandChannels) {
        Channel chVoltage = ChannelsHelper.getChannelByNumb(commandChannels, mChannelNumberVoltage);
        if (chVoltage == null)
            return;

        int valueAsInt = ChannelsHelper.getChannelValueAsInteger(chVoltage);
        // A missing voltage channel leaves the previous text in place.
        String valueAsString = StringHelper.getValueAsStringOfIntDivided100(valueAsInt);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(valueAsString)) {
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvVoltage.setText(valueAsString);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> commandChannels) {
        Channel chAmperage = ChannelsHelper.getChannelByNumb(commandChannels, mChannelNumberAmperage);
        if (chAmperage == null)
            return;

        int valueAsInt = ChannelsHelper.getChannelValueAsInteger(chAmperage);
        String valueAsString = StringHelper.getValueAsStringOfIntDivided100(valueAsInt);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(valueAsString)) {
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvAmperage.setText(valueAsString);
        }
    }

    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> commandChannels) {
        // The settings button is re-enabled on every update, whatever the total reading turns out
        // to be.
        butTotalPowerSettings.setEnabled(true);

        // The total is built by EnergyMonitorHelper from the two word channels together. Unlike
        // the other readings, there is no early return here when a channel is absent.
        String valueAsString = EnergyMonitorHelper.getValueOfEnergyMonitorChannel_Total(commandChannels,
                mChannelNumberTotlalSmallWord, mChannelNumberTotalBigWord);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(valueAsString)) {
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvTotal.setText(valueAsString);
        }
    }

    private void setChannelsStateUsualMode(ArrayList<Channel> commandChannels) {
        // Every channel in the update is checked, and only the output channels change anything.
        for (Channel channel : commandChannels) {
            setChannelStateUsualMode(channel);
        }
    }

    private void setChannelStateUsualMode(Channel channel) {
        int chNumber = channel.getNumber();
        // The same value is read for every channel, even those that turn out not to be outputs.
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Checked in order, so if both output numbers were equal, only output 1 would be updated.
        if (chNumber == mChNumberOut1) {
            setStateOut1(channelValue);
        }
        else
        if (chNumber == mChNumberOut2) {
            setStateOut2(channelValue);
        }
    }

    // ----------------------------------------------
    private void setStateOut1(int channelValue) {
        // Any update for this output re-enables both of its buttons, even if
        // onControllerStateChanged(false) disabled them before.
        this.chOut1On.setEnabled(true);
        this.chOut1Off.setEnabled(true);

        // bit 0x8000 marks a countdown timer value, bit 0x4000 is set while the out is off
        boolean isCountdownTimer = (channelValue & 0x8000) != 0;
        // Example: 0xC005 has both flags set, so the countdown label is shown and the output is
        // off. 0x8005 shows the countdown with the output on.
        boolean outActive;
        if (isCountdownTimer) {
            outActive = (channelValue & 0x4000) == 0;
            this.countdownOut1.setVisibility(View.VISIBLE);

            String textTime = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            this.countdownOut1.setText(textTime);
        } else {
            // Without the countdown flag, any nonzero value means on. For example, 1 lights the on
            // button and 0 lights the off button.
            outActive = channelValue != 0;
            this.countdownOut1.setVisibility(View.GONE);
        }

        this.chOut1On.setActivated(outActive);
        this.chOut1Off.setActivated(!outActive);
    }

    private void setStateOut1_WithoutDailyAverage(int channelValueAsInt) {
        // Here zero means off and any other value means on, with no flag bits tested for the
        // on/off state.
        if (channelValueAsInt == 0) { // off
            this.chOut1On.setActivated(false);
            chOut1Off.setActivated(true);
        } else {
            this.chOut1On.setActivated(true);
            chOut1Off.setActivated(false);
        }

        Controller controller = getControllerWithActualData();
        // The countdown label is shown only if the controller's firmware supports countdown timers
        // and the value is reported as a countdown value.
        if (controller != null &&
                FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion()) &&
                ChannelsHelper.isChannelValueCountdownTimer(channelValueAsInt)) {
            this.countdownOut1.setVisibility(View.VISIBLE);

            String textTime = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValueAsInt);
            this.countdownOut1.setText(textTime);
        } else {
            this.countdownOut1.setVisibility(View.GONE);
        }
    }

    private void setStateOut1_WithDailyAverage(int channelValue) {
        // The channel value is split by ControllersHelper into an output byte, converted back to
        // an int for the on/off display, and a separate daily-average byte.
        final byte ch0_value = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(channelValue);
        final int ch0_intValue = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ch0_value);
        setStateOut1_WithoutDailyAverage(ch0_intValue);

        // The daily-average byte is passed to setDailyAverageOut1Usual.
        final byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(channelValue);
        setDailyAverageOut1Usual(dailyAverage);
    }

    private void setDailyAverageOut1Usual(byte dailyAverage) {
    }

    // ----------------
    private void setStateOut2(int channelValue) {
        // As for output 1, any update for this output re-enables both of its buttons.
        this.chOut2On.setEnabled(true);
        this.chOut2Off.setEnabled(true);

        // bit 0x8000 marks a countdown timer value, bit 0x4000 is set while the out is off
        boolean isCountdownTimer = (channelValue & 0x8000) != 0;
        boolean outActive;
        if (isCountdownTimer) {
            // If 0x4000 is set within a countdown value, the output is off. For example, 0xC000 is
            // off and 0x8000 is on.
            outActive = (channelValue & 0x4000) == 0;
            this.countdownOut2.setVisibility(View.VISIBLE);

            String textTime = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            this.countdownOut2.setText(textTime);
        } else {
            // A plain value of 0 is off, and anything else is on, with the countdown hidden.
            outActive = channelValue != 0;
            this.countdownOut2.setVisibility(View.GONE);
        }

        this.chOut2On.setActivated(outActive);
        this.chOut2Off.setActivated(!outActive);
    }

    private void setStateOut2_WithoutDailyAverage(int channelValueAsInt) {
        // Zero lights the off button, and any other value lights the on button.
        if (channelValueAsInt == 0) { // off
            this.chOut2On.setActivated(false);
            chOut2Off.setActivated(true);
        } else {
            this.chOut2On.setActivated(true);
            chOut2Off.setActivated(false);
        }

        // Needs all three conditions, as for output 1: a controller, firmware with countdown
        // support, and a value flagged as a countdown.
        Controller controller = getControllerWithActualData();
        if (controller != null &&
                FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion()) &&
                ChannelsHelper.isChannelValueCountdownTimer(channelValueAsInt)) {
            this.countdownOut2.setVisibility(View.VISIBLE);

            String textTime = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValueAsInt);
            this.countdownOut2.setText(textTime);
        } else {
            this.countdownOut2.setVisibility(View.GONE);
        }
    }

    private void setStateOut2_WithDailyAverage(int channelValue) {
        // Splits the value as for output 1, sends the output part to the on/off display and the
        // daily-average byte to setDailyAverageOut2Usual.
        final byte ch1_value = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(channelValue);
        final int ch1_intValue = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(ch1_value);
        setStateOut2_WithoutDailyAverage(ch1_intValue);

        final byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(channelValue);
        setDailyAverageOut2Usual(dailyAverage);
    }

    private void setDailyAverageOut2Usual(byte dailyAverage) {
    }

    // =============================================================================================
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> times) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }
}
