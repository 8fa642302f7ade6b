/*
 * Shows and drives one relay controller that has a pulse counter: an output channel with on/off
 * buttons, a button input channel, a counter channel with its current consumption, and an optional
 * energy monitor block. The constructor loads resources and the energy monitor helper, inflates
 * the layout, then applies the controller's active state and, if it is active, its current
 * channels through the same callbacks that later updates use. onControllerStateChanged enables or
 * greys out the controls, and onChannelStateChanged writes channel values into the views. User
 * actions from the output buttons and the counter and total-power dialogs go out through
 * outListener as channel value changes. curStateEnable is shared by both callbacks, so a repeated
 * state notification is skipped.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Analog;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is used for displaying, managing and changing channels of controllers, which is adapted for
 * displaying and controlling values of channels of such controllers as Sonoff Relay Counter.
 */
public class RelayCounterControllingView extends ControllingView {

    /**
     * Upper bound accepted by isInitValueOfCounterCorrect. getValueFromEditText scales the typed
     * text by ten, so the largest value, 99999999.9, becomes 999999999, which still fits in an
     * int.
     */
    private static final double COUNTER_MAX_VALUE = 99999999.9;

    //general strings
    private static final String TAG = "1m_cRelayCounterControllingView";
    /**
     * This prefix identifies this class in MivoLinLogWriter entries.
     */
    private static final String TAG_LOG = "c" + RelayCounterControllingView.class.getSimpleName() + " ";

    //views
    private View mainView;
    /**
     * Input of the total-power dialog. It is set each time the dialog is built and cleared after
     * Apply, so it is null whenever no such dialog is active.
     */
    private EditText etInitTotalPowerValue;
    /**
     * Opens the counter dialog. It is disabled while the controller is inactive and enabled again
     * once a current-consumption value arrives.
     */
    private View butCounterSettings;
    private TextView tvCounterValue;
    /**
     * Opens the total-power dialog. It is disabled while the controller is inactive and enabled
     * again on every energy monitor update, even when the total is undefined.
     */
    private View butTotalPowerSettings;
    private TextView tvCurConsumptionValue;

    //display items - channels values
    private View vEnergyMonitorContainer;
    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;

    /**
     * Shows the button input state, using inPressedAlias or inUnpressedAlias for the text, or the
     * disabled placeholder while the controller is inactive.
     */
    private TextView tvInButtonText;

    /**
     * Texts for the button input channel. They start as resource strings and are replaced by the
     * aliases of the InActive and InInactive commands of channel 1 when those commands exist.
     */
    private String inPressedAlias, inUnpressedAlias;
    private EditText etInitCounterValue;
    /**
     * Dialogs for the counter value and for the total power. They are created anew on each click
     * and dismissed by their own Apply button.
     */
    private AlertDialog adSettings, adCounterSettings;
    private View butChOutOn;
    private View butChOutOff;
    /**
     * Resources of the view's context, loaded in initObjects. initChannelsNames needs them, which
     * is why initObjects runs before initViews.
     */
    private Resources r;

    //text colors
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    //view backgrounds
    private int inChannelBgDisable;
    private int inChannelBgActive;
    private int inChannelBgInactive;

    //main states
    private long chOutOnTimeTouchStart = 0;
    /**
     * Last state applied by onControllerStateChanged. Null means nothing has been applied yet, so
     * the first call always runs in full.
     */
    private Boolean curStateEnable = null;

    /**
     * First energy monitor helper of the controller, or null when it has none. Every energy
     * monitor update is skipped while this is null.
     */
    private EnergyMonitorHelper energyMonitorHelper;

    /**
     * Placeholder text for values that are unknown or belong to an inactive controller.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "--.-";
    /**
     * Minimum hold time in milliseconds before releasing the on-button sends 0 in the touch
     * handler.
     */
    private static final long UNTOUCH_TIMEOUT = 500;

    private LinearLayout llInButton;
    private RelativeLayout rlCounterContainer;

    /**
     * Builds the view for controller c. The parent constructor is expected to set the shared
     * fields used here (inflater, parentViewGroup, mControllerIdentifier, outListener,
     * mainActivity).
     */
    public RelayCounterControllingView (Context ctx, MainActivity activity, LayoutInflater inflater, ViewGroup parentViewGroup,
                                        Controller c, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        // initObjects must run before initViews, because the views read energyMonitorHelper and
        // the resources that it loads.
        super(ctx, activity, inflater, parentViewGroup, c, outListener, needRecreateAfterParamChanging);

        //creating of pointers on objects and creating of view
        initObjects();
        initViews();

        // The initial state check needs the controller to be active and to have channels. The
        // later onChannelStateChanged only checks isControllerActive.
        ControllersManager controllersManager = ControllersManager.getInstance();
        boolean mIsControllerActive = controllersManager.isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(mIsControllerActive);

        //update states of views
        if (mIsControllerActive == true) {
            // Wraps c's own channels in the same map shape that live updates use, so the initial
            // values go through the normal update path.
            Map<ControllerIdentifier, ArrayList<Channel>> maChannels = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
            maChannels.put(mControllerIdentifier, c.getChannels());
            onChannelStateChanged(maChannels);
        }

    }

    @Override
    public void onControllerStateChanged(boolean isControllerActive) {
        // Skips a repeated notification. onChannelStateChanged also sets this to true, so a later
        // "active" call after a channel update does nothing, and the per-channel setters re-enable
        // the controls instead.
        if (curStateEnable != null && curStateEnable == isControllerActive) {
            return;
        }

        curStateEnable = isControllerActive;

        butTotalPowerSettings.setEnabled(isControllerActive);
        butChOutOn.setEnabled(isControllerActive);
        butChOutOff.setEnabled(isControllerActive);
        butCounterSettings.setEnabled(isControllerActive);
        // Both containers use the inactive background when the controller is enabled. The active
        // background is only used for the pressed button input in setStateInButton.
        rlCounterContainer.setBackgroundResource(isControllerActive ? inChannelBgInactive : inChannelBgDisable);
        tvCurConsumptionValue.setTextColor(isControllerActive ? textColorActive : textColorDisable);
        // Values are cleared only when the controller goes inactive. Going active keeps the text
        // until the next channel update fills it in.
        if (isControllerActive == false) {
            tvCounterValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvCurConsumptionValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
        tvInButtonText.setTextColor(isControllerActive ? textColorInactive : textColorDisable);
        if (isControllerActive == false) {
            tvInButtonText.setText(IN_CHANNEL_DISABLE_STATE);
        }
        llInButton.setBackgroundResource(isControllerActive ? inChannelBgInactive : inChannelBgDisable);
        // Visibility of this container is not changed here; it was fixed in
        // initEnergyMonitorContainer.
        vEnergyMonitorContainer.setBackgroundResource(isControllerActive ? inChannelBgInactive : inChannelBgDisable);
    }

    private void initObjects() {
        // Loads strings, colors and the energy monitor helper. The colors come from the
        // application context, while the strings come from this view's context.
        r = getContext().getResources();
        inPressedAlias = r.getString(R.string.controllers_state_button_pressed);
        inUnpressedAlias = r.getString(R.string.controllers_state_button_unpressed);

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // Only the first helper is used. An empty list leaves energyMonitorHelper null, which
        // hides and disables all energy monitor handling.
        ArrayList<EnergyMonitorHelper> emHelpers = ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        energyMonitorHelper = (emHelpers.size() == 0 ? null : emHelpers.get(0));
    }

    private void initViews() {
        // Inflated with attachToRoot false and added to this view, so the layout is a child of the
        // controlling view and not of the parent group.
        mainView = inflater.inflate(R.layout.controlling_view_relay_counter, parentViewGroup, false);
        addView(mainView);

        butChOutOn = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on_mode_counter);
        butChOutOff = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_off_mode_counter);
        // The off-button is hidden when there is no controller data or channel 0 is an impulse
        // channel. The on-button click then acts as a toggle, see setChOutOnOnClickListener.
        Controller cWAD = getControllerWithActualData();
        // Assumes channel 0 exists whenever the controller data does; getChannel(0) is called
        // directly on it.
        boolean isButOffInvisible = (cWAD == null ? true :
                (cWAD.getChannel(0).getIsImpulse() == false ? false : true));
        butChOutOff.setVisibility (isButOffInvisible == true ? View.GONE : View.VISIBLE);

        //settings
        initButCounterSettings();

        //channel values
        tvCounterValue = (TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_in_value_mode_counter);
        tvCurConsumptionValue = (TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_in_cur_consumption_value_mode_counter);

        // These views must be found before onControllerStateChanged runs in the constructor, since
        // it changes their colors and backgrounds without null checks.
        llInButton = (LinearLayout)mainView.findViewById(R.id.ll_relay_sonoff_in_button_mode_counter);
        rlCounterContainer = (RelativeLayout)mainView.findViewById(R.id.rl_relay_sonoff_counter_container_mode_counter);
        tvInButtonText = (TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_in_button_state_mode_counter);

        // The energy monitor views are looked up even when the container is hidden, because the
        // state callbacks use them whenever a helper exists.
        initViewsOfEnergyMonitor();

        // Listeners and titles come last, because they write into views that were found above.
        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
    }

    private void initViewsOfEnergyMonitor() {
        // The container visibility depends on energyMonitorHelper, so initObjects must have run
        // first.
        initEnergyMonitorContainer();
        initEnergyMonitorPower();
        initEnergyMonitorVoltage();
        initEnergyMonitorAmperage();
        initEnergyMonitorTotal();
        initEnergyMonitorTotalSettings();
    }

    private void initEnergyMonitorContainer() {
        vEnergyMonitorContainer = mainView.findViewById(R.id.rl_energy_monitor_container);
        Controller cWAD = getControllerWithActualData();
        // Evaluated only once, at build time. A later change of the parameters does not show or
        // hide the block unless the view is rebuilt.
        vEnergyMonitorContainer.setVisibility(
                cWAD != null &&
                energyMonitorHelper != null &&
                energyMonitorHelper.isEnergyMonitorUsed(cWAD.getParameters())
                        ? View.VISIBLE : View.GONE);
    }

    private void initEnergyMonitorPower() {
        tvPower = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_power_current_value);
    }

    private void initEnergyMonitorVoltage() {
        tvVoltage = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_voltage_value);
    }

    private void initEnergyMonitorAmperage() {
        tvAmperage = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_amperage_value);
    }

    private void initEnergyMonitorTotal() {
        tvTotal = (TextView) mainView.findViewById(R.id.direct_control_energy_monitor_power_total_value);
    }

    private void initEnergyMonitorTotalSettings() {
        butTotalPowerSettings = mainView.findViewById(R.id.iv_energy_monitor_total_settings);
        // Each click vibrates if vibration is enabled and opens a new total-power dialog.
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                showTotalPowerSettings();
            }
        });
    }

    /**
     * Shared focus listener that shows the soft keyboard when a field gains focus. Only the
     * total-power field uses it.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == true) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    private void showSoftKeyboard(View v) {
        // SHOW_IMPLICIT asks for the keyboard without forcing it. A null service is skipped
        // quietly.
        InputMethodManager imm = (InputMethodManager)AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showTotalPowerSettings() {
        // Builds a fresh dialog on each call, themed from ThemeHelper, using the same layout as
        // the counter dialog but a different input filter and conversion.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View dialogView = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = (EditText)dialogView.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The text "0" is set before the watcher is added, so this starting value is not checked.
        // The cursor goes to the end, and select-all-on-focus lets the first keystroke replace it.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        // The watcher accepts only text that both EnergyMonitorHelper and StringHelper accept, and
        // otherwise restores the last accepted text.
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        // Together with requestFocus in onShow, this opens the keyboard as soon as the dialog
        // appears.
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        dialogView.findViewById(R.id.but_relay_sonoff_counter_apply_init_value)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateIfNecessary();
                        // Converts the text, sends it as the two total-power channel words, clears
                        // the field and closes the dialog, in that order.
                        int totalValueInT = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                        applyNewInitValue(totalValueInT);
                        etInitTotalPowerValue = null;
                        adCounterSettings.dismiss();
                    }
                });


        dialogBuilder.setView(dialogView);
        adCounterSettings = dialogBuilder.create();
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs after the dialog is shown, so the focus change reaches
                // etFocusChangeListener and brings up the keyboard.
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    /**
     * Splits the value into small and big words with ChannelsHelper and sends both in one call.
     * The LinkedHashMap keeps the small word first, and the channel numbers come from
     * energyMonitorHelper.
     */
    private void applyNewInitValue(int totalValueInT) {
        int smallWord = ChannelsHelper.getSmallWordOfValue(totalValueInT);
        int bigWord = ChannelsHelper.getBigWordOfValue(totalValueInT);

        Map<Integer, Integer> channelsValues = new LinkedHashMap<Integer, Integer>();
        channelsValues.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), smallWord);
        channelsValues.put(energyMonitorHelper.getChannelNumberTotalBigWord(), bigWord);

        outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValues);
    }

    /**
     * Each call returns a watcher with its own previousText, so two dialogs never share the last
     * accepted value.
     */
    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {

            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is allowed and resets the fallback to empty.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // A plain "0" resets the fallback before the checks. If it is accepted it becomes
                // the fallback again, and if it is rejected the field is emptied.
                if (s.toString().equals("0")) {
                    previousText = "";
                }

                if ((EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString()) == true) &&
                        (StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString()) == true)) {
                    // The accepted text becomes the value that a later invalid edit falls back to.
                    previousText = s.toString().substring(0, s.length());
                    return;
                }

                // Restores the last accepted text. replace fires afterTextChanged again, and that
                // nested call sees text that was accepted before, or an empty text, and so returns
                // without replacing again.
                s.replace(0, s.length(), previousText);
            }
        };
    }

    /**
     * Turns the total-power text into an int through StringHelper.multiplyStringValue1000. A null
     * field, "", "0" or "." gives 0, and any text that does not parse as an int is logged and also
     * gives 0.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {
        if (et == null) {
            return 0;
        }

        String valueText = et.getText().toString();
        if (valueText.equals("") || valueText.equals("0") || valueText.equals(".")) {
            return 0;
        }

        String valueDoubleWith3MultiplyText = StringHelper.multiplyStringValue1000(valueText);
        valueText = valueDoubleWith3MultiplyText;

        int value = 0;
        try {
            value = Integer.valueOf(valueText);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + ex);
        }

        return value;
    }

    private void initButCounterSettings() {
        butCounterSettings = mainView.findViewById(R.id.iv_relay_sonoff_counter_settings);
        // Each click vibrates if vibration is enabled and opens a new counter dialog.
        butCounterSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                showCounterSettings();
            }
        });
    }

    /**
     * Same dialog layout as the total-power dialog, but with no starting text and no focus
     * listener, so the keyboard does not open by itself.
     */
    private void showCounterSettings() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View dialogView = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitCounterValue = (EditText)dialogView.findViewById(R.id.et_relay_sonoff_counter_init_value);
        etInitCounterValue.setSelection(etInitCounterValue.length());
        // Accepts values from 0 to COUNTER_MAX_VALUE with at most one decimal digit, as decided by
        // isInitValueOfCounterCorrect and StringHelper.
        etInitCounterValue.addTextChangedListener(createAllowZeroTextWatcher_Counter());
        etInitCounterValue.setSelectAllOnFocus(true);

        dialogView.findViewById(R.id.but_relay_sonoff_counter_apply_init_value)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateIfNecessary();
                        // The typed value scaled by ten is written to channel 2, the same channel
                        // that setStateCounterChannel displays.
                        int value_in_hundredths_of_watts = getValueFromEditText(etInitCounterValue);
                        applyNewInitValue_Counter(value_in_hundredths_of_watts);
                        etInitCounterValue = null;
                        adSettings.dismiss();
                    }
                });


        dialogBuilder.setView(dialogView);
        adSettings = dialogBuilder.create();
        adSettings.show();
    }

    /**
     * Sends one value to channel 2 of this controller through outListener.
     */
    private void applyNewInitValue_Counter(int value_in_hundredths_of_watts) {
        outListener.onChannelValueChanged(mControllerIdentifier, 2, value_in_hundredths_of_watts);
    }

    /**
     * Works the same way as createAllowZeroTextWatcher, but checks the counter range and one
     * decimal digit instead of the total-power rules.
     */
    private TextWatcher createAllowZeroTextWatcher_Counter() {
        return new TextWatcher() {

            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                if (s.toString().equals("0")) {
                    previousText = "";
                }

                if ((isInitValueOfCounterCorrect(s.toString()) == true) &&
                        (StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()) == true)) {
                    previousText = s.toString().substring(0, s.length());
                    return;
                }

                s.replace(0, s.length(), previousText);
            }
        };
    }

    /**
     * Parses the text as a double and accepts 0 through COUNTER_MAX_VALUE inclusive. A parse
     * failure, including null, gives false, and so does NaN, because both comparisons fail.
     */
    public static boolean isInitValueOfCounterCorrect(String value) {
        double valueDouble = 0;
        boolean bool = false;
        try {
            valueDouble = Double.valueOf(value);
            bool =  (valueDouble >= 0) && (valueDouble <= COUNTER_MAX_VALUE);
        }
        catch (Exception ex) {
            bool = false;
        }

        return bool;
    }

    /**
     * Returns the text as an int in tenths. For example, "12.5" keeps its one decimal digit and
     * gives 125, "12" and "12." get a zero appended and give 120, "5" gives 50, and ".5" gives 5.
     */
    private int getValueFromEditText(EditText et) {
        if (et == null) {
            return 0;
        }

        String valueText = et.getText().toString();
        // "" and "." return 0 at once, because removing the dot from "." would leave nothing to
        // parse.
        if (valueText.equals("") || valueText.equals(".")) {
            return 0;
        }

        boolean needAddZeroToEndTheString = false;
        // Appending a zero is skipped only when the dot is the second-to-last character, which
        // means there is exactly one decimal digit. A single character is always padded, because
        // its dot index cannot equal length minus 2 in a way that means one decimal digit.
        if ((valueText.length() != 1) && (valueText.indexOf(".") == (valueText.length() - 2))) {
            needAddZeroToEndTheString = false;
        }
        else {
            needAddZeroToEndTheString = true;
        }

        //remove dot
        String valueWODotText = valueText.replace(".", "");

        if (needAddZeroToEndTheString == true) {
            valueWODotText += "0";
        }

        valueText = valueWODotText;

        // Text that does not parse is logged and gives 0. The watcher limits input to
        // COUNTER_MAX_VALUE, so the scaled value stays within int range.
        int value = 0;
        try {
            value = Integer.valueOf(valueText);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditText() Exception = " + ex);
        }

        return value;
    }

    /**
     * Fills the titles of channels 0, 1 and 3 and the unit labels of channels 2 and 4. Each falls
     * back to a resource string when there is no controller data, the channel is missing or its
     * name is empty.
     */
    private void initChannelsNames() {
        try {

            Controller cWAD = getControllerWithActualData();

            //channel out name
            Channel channelOut = (cWAD == null ? null : ChannelsHelper.getChannelByNumb(cWAD.getChannels(), 0));
            String chOutName = channelOut == null ? r.getString(R.string.controllers_channel_out) : channelOut.getName();
            chOutName = chOutName.equals("") == true ? r.getString(R.string.controllers_channel_out) : chOutName;

            ((TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_title_mode_counter))
                    .setText(chOutName);

            //channel button name
            Channel channelButton = (cWAD == null ? null : ChannelsHelper.getChannelByNumb(cWAD.getChannels(), 1));
            String chButtonName = channelButton == null ? r.getString(R.string.controllers_channel_button) : channelButton.getName();
            chButtonName = chButtonName.equals("") == true ? r.getString(R.string.controllers_channel_button) : chButtonName;

            ((TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_in_button_title_mode_counter))
                    .setText(chButtonName);

            //channel electricity name
            Channel channelElectricity = (cWAD == null ? null : ChannelsHelper.getChannelByNumb(cWAD.getChannels(), 3));
            String chElectricityName = channelElectricity == null ? r.getString(R.string.controllers_channel_electricity) : channelElectricity.getName();
            chElectricityName = chElectricityName.equals("") == true ? r.getString(R.string.controllers_channel_electricity) : chElectricityName;

            ((TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_in_title_mode_counter))
                    .setText(chElectricityName);

            //channel electricity unit name
            Analog channelElectricityAnalog = (cWAD == null ? null : (Analog) ChannelsHelper.getChannelByNumb(cWAD.getChannels(), 2));
            if (channelElectricityAnalog != null) {
                if ((channelElectricityAnalog.getMeasure() == null) || (channelElectricityAnalog.getMeasure().equals(""))) {
                    // Writes the default kWh unit into the channel object itself, so the model
                    // keeps this unit after the view is built.
                    channelElectricityAnalog.setMeasure(r.getString(R.string.unit_label_kw_h));
                }
            }
            String chUnitLabelElectricityName = channelElectricityAnalog == null ? r.getString(R.string.unit_label_kw_h) : channelElectricityAnalog.getMeasure();
            chUnitLabelElectricityName = chUnitLabelElectricityName.equals("") == true ? r.getString(R.string.unit_label_kw_h) : chUnitLabelElectricityName;

            ((TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_unit_label_mode_counter))
                    .setText(chUnitLabelElectricityName);

            //channel cur consump unit name
            Analog channelCurConsumptionAnalog = (cWAD == null ? null : (Analog) ChannelsHelper.getChannelByNumb(cWAD.getChannels(), 4));
            if (channelCurConsumptionAnalog != null) {
                if ((channelCurConsumptionAnalog.getMeasure() == null) || (channelCurConsumptionAnalog.getMeasure().equals(""))) {
                    // Same in-place default for channel 4, using the watt unit.
                    channelCurConsumptionAnalog.setMeasure(r.getString(R.string.unit_label_w));
                }
            }
            String chUnitLabelCurConsumptionName = channelCurConsumptionAnalog == null ? r.getString(R.string.unit_label_w) : channelCurConsumptionAnalog.getMeasure();
            chUnitLabelCurConsumptionName = chUnitLabelCurConsumptionName.equals("") == true ? r.getString(R.string.unit_label_w) : chUnitLabelCurConsumptionName;

            ((TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_unit_cur_consumption_label_mode_counter))
                    .setText(chUnitLabelCurConsumptionName);



        }
        catch (Exception ex) {

            // Any exception stops the remaining labels from being set and is both printed and
            // written to the app log.
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + ex);

        }
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

    /** Add or change commands of channels of current controller in this view.
     * This function is used for displaying actual commands of channels in corresponding view items.
     */
    public void initChannelsCommandsTitles() {
        // Commands are looked up for the active system and for the keys of this controller's
        // channels. With no controller data the key list is empty and nothing is set.
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        Controller controller = getControllerWithActualData();
        ArrayList<String> channelsKeys = controller == null ?
                new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance()
                .getCommandsOfChannels(systemKey, channelsKeys);

        for (String channelKey : commandsOfChannels.keySet()) {
            Set<ChannelCommand_v2> commands = commandsOfChannels.get(channelKey);
            // A channel key whose set of commands is null is skipped.
            if (commands != null) {
                setCommandName(channelKey, commands);
            }
        }
    }

    /** Add or change commands of current channel of interface of controlling of current controller.
     * This function is used for displaying actual commands of channels in corresponding view items.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> commands) {
        // An empty set returns at once and leaves the current titles and aliases unchanged.
        if (commands.size() == 0) {
            return;
        }

        Controller cWAD = getControllerWithActualData();
        // The key is resolved against the controller data. A key that matches none of its channels
        // is ignored.
        Channel channel = cWAD == null ? null : ChannelsHelper.getChannelByKey(cWAD.getChannels(), channelKey);
        if (channel == null) {
            return;
        }

        int channelNumb = channel.getNumber();
        String ifAActive = "";
        String ifAInactive = "";

        // For channel 0 the button texts become the aliases of the OutOn and OutOff commands. A
        // missing command blanks its button.
        if (channelNumb == 0) {
            ChannelCommand_v2 cmdOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
            ifAActive = cmdOn != null ? cmdOn.getAlias() : "";
            ChannelCommand_v2 cmdOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
            ifAInactive = cmdOff != null ? cmdOff.getAlias() : "";
        }

        switch (channelNumb) {
            case 0:
                ((TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on_mode_counter)).setText(ifAActive);
                ((TextView)mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_off_mode_counter)).setText(ifAInactive);
                break;
            // Channel 1 only updates the stored aliases. The shown text changes at the next value
            // update of channel 1 through setStateInButton.
            case 1:
                setCommandsNameForInButton(channelNumb, commands);
                break;
        }
    }

    /**
     * The last InActive or InInactive command in the set's iteration order decides each alias.
     * Other command types are ignored.
     */
    private void setCommandsNameForInButton(int channelNumb, Set<ChannelCommand_v2> commands) {
        for (ChannelCommand_v2 command : commands) {
            if (command.getType() == ChannelCommandType.InActive) {
                if (channelNumb == 1) {
                    inPressedAlias = command.getAlias();
                }
                continue;
            }

            if (command.getType() == ChannelCommandType.InInactive) {
                if (channelNumb == 1)   {
                    inUnpressedAlias = command.getAlias();
                }
                continue;
            }
        }

    }

    /**
     * Only the output buttons get listeners here; the settings buttons get theirs when they are
     * looked up.
     */
    private void setViewListeners() {
        setChOut1ButtonsListeners();

    }

    private void setChOut1ButtonsListeners() {
        // Without controller data neither output button reacts to clicks.
        if (getControllerWithActualData() == null) {
            return;
        }

        setChOutOnOnClickListener();
        setChOutOffOnClickListener();

    }

    /**
     * On press it sends 1 to channel 0 and notes the time. On release after more than
     * UNTOUCH_TIMEOUT it sends 0. Returning false lets normal click handling continue.
     */
    private void setChOutOnOnTouchListener() {
        butChOutOn.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    vibrateIfNecessary();
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
                    chOutOnTimeTouchStart = System.currentTimeMillis();
                }

                if ((action == MotionEvent.ACTION_UP) &&
                        ((chOutOnTimeTouchStart + UNTOUCH_TIMEOUT) < System.currentTimeMillis())) {

                    vibrateIfNecessary();
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
                    chOutOnTimeTouchStart = 0;
                }

                return false;
            }
        });

    }

    private void setChOutOnOnClickListener() {
        butChOutOn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                vibrateIfNecessary();

                // When the off-button is hidden, this button toggles. It reads channel 0 from
                // ControllersManager and sends 1 if the value without the daily average is 0, and
                // 0 otherwise. When the off-button is visible it always sends 1.
                boolean isButOffInvisible = butChOutOff.getVisibility() != View.VISIBLE;
                int newValue = 1;

                if (isButOffInvisible == true) {
                    ControllersManager controllersManager = ControllersManager.getInstance();
                    Controller c = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                    // If the controller or its channel 0 cannot be found, nothing is sent.
                    if (c == null) return;

                    Channel cOut = ChannelsHelper.getChannelByNumb(c.getChannels(), 0);
                    if (cOut == null) return;

                    newValue = (ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(ChannelsHelper.getChannelValueAsInteger(cOut)) == 0 ? 1 : 0);
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, newValue);

            }
        });
    }

    private void setChOutOffOnClickListener() {
        butChOutOff.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                vibrateIfNecessary();
                // Always sends 0 to channel 0, whatever its current value.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);

            }
        });
    }

    @Override
    public void onParamsChanged (Map<ControllerIdentifier, ArrayList<ControllersParameter>> maCParams) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> maTimesOfControllers) {

    }

    /**
     * Updates only while the controller is active and the map holds at least one channel for this
     * controller. Updates for other controllers in the map are ignored.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> maChannels) {
        ControllersManager controllersManager = ControllersManager.getInstance();
        boolean mIsControllerActive = controllersManager.isControllerActive(mControllerIdentifier);
        if (mIsControllerActive == false) {
            return; }

        ArrayList<Channel> channels = maChannels.get(mControllerIdentifier);
        if ((channels == null) || (channels.size() == 0)) {
            return; }

        // Marks the view as enabled without running onControllerStateChanged. The channel setters
        // below enable their own controls as their values arrive.
        curStateEnable = true;

        for (Channel channel : channels) {
            setChannelStateUsualMode(channel);
        }

        // The energy monitor values are computed from the whole channel list after the per-channel
        // pass.
        setChannelsStateEnergyMonitor(channels);
    }

    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels) {
        // Without a helper the energy monitor views are never updated and keep their layout text.
        if (energyMonitorHelper == null) {
            return;
        }

        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);
        setChannelsStateEnergyMonitor_Power(channels);
        setChannelsStateEnergyMonitor_Voltage(channels);
        setChannelsStateEnergyMonitor_Amperage(channels);
        setChannelsStateEnergyMonitor_Total(channels);
    }

    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels) {
        // Only power switches its text color between active and disabled. Voltage, amperage and
        // total keep the color they already have.
        String powerValueStr = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(powerValueStr) == true) {
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            tvPower.setTextColor(textColorDisable);
        }
        else {
            tvPower.setText(powerValueStr);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels) {
        String voltageValueStr = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(voltageValueStr) == true) {
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else {
            tvVoltage.setText(voltageValueStr);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels) {
        String amperageValueStr = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(amperageValueStr) == true) {
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else {
            tvAmperage.setText(amperageValueStr);
        }
    }

    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels) {
        // Total-power settings stay reachable even when the total value is unknown, so a starting
        // value can still be entered.
        butTotalPowerSettings.setEnabled(true); //enabled even when the total value is undefined
        String totalValueStr = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(totalValueStr) == true) {
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else {
            tvTotal.setText(totalValueStr);
        }
    }

    /**
     * Reads each channel value as an int and passes it on by channel number: 0 to the output, 1 to
     * the button input, 2 to the counter and 4 to the current consumption. Channel 3 and any other
     * number are ignored.
     */
    private void setChannelStateUsualMode(Channel channel) {
        int channelNumb = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumb) {
            case 0:
                setStateOutChannel(channelValue);
                break;

            case 1:
                setStateInButton(channelValue);
                break;

            case 2:
                rlCounterContainer.setBackgroundResource(inChannelBgInactive);
                setStateCounterChannel(channelValue);
                break;

            case 4:
                setStateCurConsumptionChannel(channelValue);
                break;

        }
    }

    /**
     * The daily-average part is removed before deciding between the on and off states.
     */
    private void setStateOutChannel(int channelValue) {
        int valueIn_WODailyAverage = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(channelValue);
        setStateOutChannel_WithoutDailyAverage(valueIn_WODailyAverage);
    }

    /**
     * Re-enables both output buttons, then activates off for 0 and on for any other value,
     * including negative ones.
     */
    private void setStateOutChannel_WithoutDailyAverage(int channelValue) {
        butChOutOn.setEnabled(true);
        butChOutOff.setEnabled(true);

        if (channelValue == 0) {
            butChOutOn.setActivated(false);
            butChOutOff.setActivated(true);
        }
        else {
            butChOutOn.setActivated(true);
            butChOutOff.setActivated(false);
        }
    }

    /**
     * 0 shows the unpressed alias on the inactive background. Any other value shows the pressed
     * alias on the active background with the accent color.
     */
    private void setStateInButton(int channelValue) {
        if (channelValue == 0) {
            llInButton.setBackgroundResource(inChannelBgInactive);
            tvInButtonText.setText(inUnpressedAlias);
            tvInButtonText.setTextColor(textColorInactive);
        }
        else {
            llInButton.setBackgroundResource(inChannelBgActive);
            tvInButtonText.setText(inPressedAlias);
            tvInButtonText.setTextColor(textColorActive);
        }
    }

    /**
     * A negative value shows the placeholder. Any other value is formatted by
     * StringHelper.getValueAsStringOfIntDivided10, which pairs with the tenths that the counter
     * dialog writes to this channel.
     */
    private void setStateCounterChannel(int valueInTThousands) {
        String valueAsString = valueInTThousands < 0 ?
                IN_CHANNEL_DISABLE_STATE : StringHelper.getValueAsStringOfIntDivided10(valueInTThousands);

        tvCounterValue.setText(valueAsString);
    }

    /**
     * The counter settings button is re-enabled here, so it becomes usable only after a channel 4
     * value has arrived.
     */
    private void setStateCurConsumptionChannel(int valueInWatts) {
        butCounterSettings.setEnabled(true);

        String valueAsString = valueInWatts < 0 ?
                        IN_CHANNEL_DISABLE_STATE : StringHelper.getValueAsStringOfIntDivided10(valueInWatts);

        tvCurConsumptionValue.setText(valueAsString);
        tvCurConsumptionValue.setTextColor(textColorActive);
    }

}
