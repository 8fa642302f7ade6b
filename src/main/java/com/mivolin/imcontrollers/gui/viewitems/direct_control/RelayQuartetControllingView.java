/*
 * Builds and refreshes a four-output relay control panel, with an optional energy-monitor block
 * and up to three sensor readouts, for one controller. The constructor reads resources and the
 * energy-monitor helper, inflates the layout, wires the listeners, then applies the current online
 * state and, if the controller is active, its channels at once. After that the callbacks drive
 * updates: onControllerStateChanged enables or greys out the whole panel, and
 * onChannelStateChanged sends each channel to its output button, sensor label or energy-monitor
 * field. User actions do not change the views directly. Taps, long presses and the total-counter
 * dialog send new channel values to outListener, and the views change only when the resulting
 * channel update comes back.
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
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

/**
 * A direct-control view for a controller with four relay outputs (channels 0 to 3) and optional
 * sensor channels (4 to 6). The views start disabled or enabled from the controller's state and
 * are switched on again channel by channel as values arrive.
 */
public class RelayQuartetControllingView extends ControllingView {

    private static final String TAG = "1m_cRelayQuartetControllingView";
    /**
     * Prefix for entries written to MivoLinLogWriter, so each logged exception names this class
     * and the method that caught it.
     */
    private static final String TAG_LOG = "RelayQuartetControllingView ";
    /**
     * Placeholder shown in an energy-monitor field when its value is undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";
    /**
     * Placeholder written to the sensor labels when offline. setVisibilitySensorContainer compares
     * each label against it to decide whether any sensor has a real reading.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    /**
     * Last online state applied by onControllerStateChanged. Null means nothing has been applied
     * yet, so the first call always updates the views, whatever its argument.
     */
    private Boolean curStateEnable = null;

    /**
     * Energy-monitor readouts and the button that opens the dialog for the total-energy counter's
     * start value.
     */
    private TextView tvTotal;
    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private View butTotalPowerSettings;
    private View vEnergyMonitorContainer;

    /**
     * Sensor readouts. tvSensor2 and tvSensor3 are hidden when the configured sensor type has
     * fewer channels.
     */
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;
    private View llSensors;

    /**
     * The counter dialog currently shown, and its input field. The field is set to null after
     * saving, and the dialog is built anew on each open.
     */
    private AlertDialog adCounterSettings;
    private EditText etInitTotalPowerValue;

    private Resources r;
    /**
     * The first energy-monitor helper for this controller, or null when there is none. When it is
     * null, all energy-monitor updates are skipped and the container is hidden.
     */
    private EnergyMonitorHelper energyMonitorHelper;
    private View mainView;

    /**
     * Output buttons 1 to 4 for channels 0 to 3. The activated state shows the relay is on, and
     * the enabled state shows the controller is reachable.
     */
    private View butOut1;
    private View butOut2;
    private View butOut3;
    private View butOut4;
    /**
     * Countdown labels shown next to each output while bit 15 of its channel value is set.
     */
    private TextView countdownOut1;
    private TextView countdownOut2;
    private TextView countdownOut3;
    private TextView countdownOut4;

    private int textColorActive;
    private int textColorDisable;
    private int textColorMain;
    /**
     * Drawable resource ids, not colours, used as the energy-monitor container background for the
     * offline and online states.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    /**
     * When the counter input gains focus, vibrate if configured and open the soft keyboard. The
     * dialog's onShow requests focus, so this fires as soon as the dialog appears.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(view);
            }
        }
    };


    /**
     * needRecreateAfterParamChanging is only passed to the superclass. The order below matters.
     * initObjects must come first because initViews reads energyMonitorHelper and the colours, and
     * the state calls need the views to exist.
     */
    public RelayQuartetControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup,
                                  Controller controller, IDirectControlListener mainListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, mainListener, needRecreateAfterParamChanging);

        // Resources, colours and energyMonitorHelper are loaded here, before any view reads them.
        this.initObjects();
        this.initViews();

        // если контроллер текущий выбранный активен и для него получены каналы, значит можно получить новое состояние
        // и обновить в соответствии с ним View
        // иначе всё offline - всё неактивно на форме

        boolean isActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // Applies the initial state. Because curStateEnable is still null, this call always sets
        // every button's enabled state and the sensor colours.
        this.onControllerStateChanged(isActive);
        // Wraps the passed controller's channels in a single-entry map keyed by this view's
        // identifier. This lets the normal update path draw the current values without waiting for
        // the next channel event.
        if( isActive) {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            this.onChannelStateChanged(channelsMap);
        }
    }

    /**
     * Enables or disables everything the user can interact with and greys the sensors. When going
     * offline it also clears the sensor texts, so a later visibility check hides the sensor
     * container until fresh readings arrive.
     */
    @Override
    public void onControllerStateChanged(boolean isOnline) {

        // Skips repeated notifications of the same state. For example, two calls with false in a
        // row touch the views only once.
        if(this.curStateEnable != null && this.curStateEnable.booleanValue() == isOnline)
            return;

        this.curStateEnable = isOnline;

        this.butTotalPowerSettings.setEnabled(isOnline);

        this.butOut1.setEnabled(isOnline);
        this.butOut2.setEnabled(isOnline);
        this.butOut3.setEnabled(isOnline);
        this.butOut4.setEnabled(isOnline);

        this.llSensors.setEnabled(isOnline);
        this.tvSensor1.setTextColor(isOnline ? this.textColorMain : this.textColorDisable);
        this.tvSensor2.setTextColor(isOnline ? this.textColorMain : this.textColorDisable);
        this.tvSensor3.setTextColor(isOnline ? this.textColorMain : this.textColorDisable);

        // Only the offline transition clears the sensor texts. Going online leaves them blank
        // until onChannelStateChanged fills them.
        if(!isOnline) {
            this.tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            this.tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            this.tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }

        // The container gets the inactive background when online and the disabled one when
        // offline. setChannelsStateEnergyMonitor also sets the inactive background whenever values
        // arrive.
        this.vEnergyMonitorContainer.setBackgroundResource(isOnline ? this.inChannelBgInactive : this.inChannelBgDisable);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {

    }

    /**
     * Takes only this controller's entry from a map that may hold several controllers. It renders
     * outputs, sensors and energy values, then rechecks whether the sensor container should show.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap) {
        // Updates for a controller the manager no longer considers active are dropped, so stale
        // data cannot re-enable the buttons.
        if(!ControllersManager.getInstance().isControllerActive(this.mControllerIdentifier))
            return;

        // A missing or empty channel list leaves the views as they are. For example, a map that
        // holds only other controllers returns here.
        ArrayList<Channel> channels = channelsMap.get(this.mControllerIdentifier);
        if(channels == null || channels.size() == 0)
            return;

        // Marks the state as online without going through onControllerStateChanged. The
        // per-channel setters below enable the buttons themselves, and a following
        // onControllerStateChanged(true) is then a no-op.
        this.curStateEnable = true;

        // The controller is fetched from the manager, not from the constructor argument, so sensor
        // formatting and firmware checks use the manager's current object.
        Controller myController = ControllersManager.getInstance().getControllerByIdentifier(this.mControllerIdentifier);

        this.setChannelsState(channels, myController);
        this.setChannelsStateEnergyMonitor(channels);

        // Runs after the sensor texts are updated, because visibility depends on at least one
        // sensor label holding a non-placeholder value.
        this.setVisibilitySensorContainer(myController);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesMap) {

    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroupsNames) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroupsNames) {

    }

    /**
     * Loads the colours, backgrounds and energy-monitor helper once. Later code reads these fields
     * instead of asking the resources again.
     */
    private void initObjects() {
        this.r = this.getContext().getResources();

        // Accent colour for live power values, disabled colour for placeholders and offline
        // sensors, and the theme's main text colour for live sensor readings.
        this.textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        this.textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        this.textColorMain = ThemeHelper.getMainTextColor();

        this.inChannelBgDisable = R.drawable.in_channel_bg_disable;
        this.inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // Only the first helper is used. An empty list leaves energyMonitorHelper null, which
        // hides the energy-monitor block and turns off its updates.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(this.getControllerWithActualData());
        this.energyMonitorHelper = energyMonitorHelpers.size() != 0 ? energyMonitorHelpers.get(0) : null;
    }

    private void initViews() {
        // Inflated without attaching to the parent, then added to this view, so the parent's
        // layout params are used for measuring but the tree is owned here.
        this.mainView = this.inflater.inflate(R.layout.controlling_view_relay_quartet, this.parentViewGroup, false);
        this.addView(this.mainView);

        // инициализация основных элементов

        this.butOut1 = this.mainView.findViewById(R.id.tv_direct_control_relay_out1);
        this.butOut2 = this.mainView.findViewById(R.id.tv_direct_control_relay_out2);
        this.butOut3 = this.mainView.findViewById(R.id.tv_direct_control_relay_out3);
        this.butOut4 = this.mainView.findViewById(R.id.tv_direct_control_relay_out4);

        this.countdownOut1 = this.mainView.findViewById(R.id.tv_direct_control_relay_out1_value_countdown);
        this.countdownOut2 = this.mainView.findViewById(R.id.tv_direct_control_relay_out2_value_countdown);
        this.countdownOut3 = this.mainView.findViewById(R.id.tv_direct_control_relay_out3_value_countdown);
        this.countdownOut4 = this.mainView.findViewById(R.id.tv_direct_control_relay_out4_value_countdown);

        // Listeners are set after the buttons are looked up, because each setter dereferences
        // butOut1 to butOut4.
        this.initViewsOfEnergyMonitor();

        this.setViewListeners();

        this.initChannelsNames();

        this.initViewsOfSensors();
    }

    /**
     * Looks up the energy-monitor views, sets the container's visibility and wires the settings
     * button. The container must be resolved first, because every later call reads fields from the
     * same layout.
     */
    private void initViewsOfEnergyMonitor() {
        this.initEnergyMonitorContainer();
        this.initEnergyMonitorPower();
        this.initEnergyMonitorVoltage();
        this.initEnergyMonitorAmperage();
        this.initEnergyMonitorTotal();
        this.initEnergyMonitorTotalSettings();
    }

    private void initEnergyMonitorContainer() {
        this.vEnergyMonitorContainer = this.mainView.findViewById(R.id.rl_energy_monitor_container);

        Controller myController = this.getControllerWithActualData();

        // The container is shown only when there is a controller, a helper exists and the helper
        // reports the monitor as used in the controller's parameters. Otherwise it is GONE and
        // takes no space.
        int visibility = myController != null &&
                this.energyMonitorHelper != null &&
                this.energyMonitorHelper.isEnergyMonitorUsed(myController.getParameters())
                ? View.VISIBLE
                : View.GONE;

        this.vEnergyMonitorContainer.setVisibility(visibility);
    }

    private void initEnergyMonitorPower() {
        this.tvPower = (TextView) this.mainView.findViewById(R.id.direct_control_energy_monitor_power_current_value);
    }

    private void initEnergyMonitorVoltage() {
        this.tvVoltage = (TextView) this.mainView.findViewById(R.id.direct_control_energy_monitor_voltage_value);
    }

    private void initEnergyMonitorAmperage() {
        this.tvAmperage = (TextView) this.mainView.findViewById(R.id.direct_control_energy_monitor_amperage_value);
    }

    private void initEnergyMonitorTotal() {
        this.tvTotal = (TextView) this.mainView.findViewById(R.id.direct_control_energy_monitor_power_total_value);
    }

    /**
     * A tap vibrates if configured and opens a fresh counter-settings dialog.
     */
    private void initEnergyMonitorTotalSettings() {
        this.butTotalPowerSettings = this.mainView.findViewById(R.id.iv_energy_monitor_total_settings);
        this.butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelayQuartetControllingView.this.vibrateIfNecessary();
                RelayQuartetControllingView.this.showTotalPowerSettings();
            }
        });
    }

    /**
     * Opens the keyboard for the focused field. InputMethodManager can be null, in which case
     * nothing happens.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null)
            return;

        // 1 is InputMethodManager.SHOW_IMPLICIT, an implicit request that the system may ignore.
        imm.showSoftInput(view, 1);
    }

    /**
     * Builds and shows a dialog to enter a new start value for the total-energy counter. Save
     * parses the text, sends it as two channel values and dismisses the dialog. The EditText is
     * kept in a field so the save and onShow callbacks can reach it.
     */
    private void showTotalPowerSettings() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        // Inflated with a null parent because the dialog supplies its own container.
        View dialogView = this.inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        this.etInitTotalPowerValue = (EditText) dialogView.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The text "0" is set before the watcher is attached, so this first value bypasses the
        // input filter. The cursor is placed after it, and select-all-on-focus lets the first
        // keystroke replace it.
        this.etInitTotalPowerValue.setText("0");
        this.etInitTotalPowerValue.setSelection(this.etInitTotalPowerValue.length());
        this.etInitTotalPowerValue.addTextChangedListener(this.createAllowZeroTextWatcher());
        this.etInitTotalPowerValue.setSelectAllOnFocus(true);
        this.etInitTotalPowerValue.setOnFocusChangeListener(this.etFocusChangeListener);

        // Order on save: read and scale the text, send both channel values, drop the field
        // reference, then dismiss.
        View.OnClickListener buttonSaveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelayQuartetControllingView.this.vibrateIfNecessary();
                int value = RelayQuartetControllingView.this.getValueFromEditTextOfInitValueOfTotalPower(RelayQuartetControllingView.this.etInitTotalPowerValue);
                RelayQuartetControllingView.this.applyNewInitValue(value);
                // Cleared so the finished dialog's field is not kept. Each new dialog assigns a
                // new one.
                RelayQuartetControllingView.this.etInitTotalPowerValue = null;

                RelayQuartetControllingView.this.adCounterSettings.dismiss();
            }
        };

        View applyButton = dialogView.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        applyButton.setOnClickListener(buttonSaveListener);


        alertDialogBuilder.setView(dialogView);

        this.adCounterSettings = alertDialogBuilder.create();
        // Focus is requested only once the dialog is showing, which triggers etFocusChangeListener
        // and so the keyboard.
        this.adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                etInitTotalPowerValue.requestFocus();
            }
        });

        this.adCounterSettings.show();
    }

    /**
     * Splits the integer start value with ChannelsHelper into a small word and a big word, and
     * sends each to the channel the energy-monitor helper names for it. This relies on
     * energyMonitorHelper being set.
     */
    private void applyNewInitValue(int value) {
        int newInitSmallWord = ChannelsHelper.getSmallWordOfValue(value);
        int newInitBigWord = ChannelsHelper.getBigWordOfValue(value);

        // LinkedHashMap keeps the small-word entry ahead of the big-word entry when the listener
        // iterates. If both channel numbers were equal, the second put would overwrite the first.
        Map<Integer, Integer> channelsValues = new LinkedHashMap<>();
        channelsValues.put(this.energyMonitorHelper.getChannelNumberTotalSmallWord(), newInitSmallWord);
        channelsValues.put(this.energyMonitorHelper.getChannelNumberTotalBigWord(), newInitBigWord);

        // Both values go out in one call. The counter display changes only when the controller
        // reports the new channel values back.
        this.outListener.onChannelsValuesChanged(this.mControllerIdentifier, channelsValues);
    }

    /**
     * Returns a filter that keeps the field's text valid. Any edit that fails the total-power
     * check or the three-decimals check is rolled back to the last string that passed. An empty
     * field is allowed.
     */
    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {

            // The last accepted text. Each watcher instance keeps its own copy, and each dialog
            // gets a new watcher.
            private String lastEnteredString = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is always accepted, and the fallback is reset so the next bad
                // keystroke rolls back to empty.
                if (s.length() == 0) {
                    this.lastEnteredString = "";
                    return;
                }

                // A lone "0" resets the fallback first. If "0" then fails the checks, the field
                // rolls back to empty rather than to an older value.
                if( s.toString().equals("0")) {
                    this.lastEnteredString = "";
                }

                // некорректный ввод заменяется последней допустимой строкой
                if(EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString()) && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {
                    // Accepted text becomes the new fallback. The substring covers the whole
                    // string, so this is a full copy of the current text.
                    this.lastEnteredString = s.toString().substring(0, s.length());
                } else {
                    // Replacing the text from afterTextChanged calls this watcher again with the
                    // fallback string. That string either passed the checks before or is empty, so
                    // the second call keeps it and no further loop occurs.
                    s.replace(0, s.length(), this.lastEnteredString);
                }
            }
        };
    }

    /**
     * Turns the dialog text into the integer start value. A null field, empty text, "0" or a lone
     * "." gives 0. Other text is scaled by StringHelper.multiplyStringValue1000 and parsed.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText) {
        if(editText == null)
            return 0;

        String textString = editText.getText().toString();

        if(textString.equals("") || textString.equals("0") || textString.equals("."))
            return 0;

        // The scaled string must be a plain integer. Text whose scaled form falls outside the int
        // range makes Integer.valueOf throw, and that is logged and turned into 0 below.
        String multiplesedStringValue = StringHelper.multiplyStringValue1000(textString);

        try {
            return Integer.valueOf(multiplesedStringValue);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
            return 0;
        }
    }

    /**
     * Titles the four outputs from channels 0 to 3. A missing channel or empty name falls back to
     * the out1 to out4 string resources. All four titles are inside one try block, so an exception
     * such as a null name is logged and skips the remaining titles.
     */
    private void initChannelsNames() {
        try {
            Controller myController = this.getControllerWithActualData();
            String name = null;

            // When there is no controller, ch is null and the default title is used.
            Channel ch = myController == null ? null : ChannelsHelper.getChannelByNumb(myController.getChannels(), 0);
            name = ch == null || ch.getName().equals("") ? this.r.getString(R.string.controllers_channel_out1) : ch.getName();
            TextView textView = (TextView)this.mainView.findViewById(R.id.tv_direct_control_relay_out1_channel_title);
            textView.setText(name);

            ch = myController == null ? null : ChannelsHelper.getChannelByNumb(myController.getChannels(),1);
            name = ch == null || ch.getName().equals("") ? this.r.getString(R.string.controllers_channel_out2) : ch.getName();
            textView = (TextView)this.mainView.findViewById(R.id.tv_direct_control_relay_out2_channel_title);
            textView.setText(name);

            ch = myController == null ? null : ChannelsHelper.getChannelByNumb(myController.getChannels(),2);
            name = ch == null || ch.getName().equals("") ? this.r.getString(R.string.controllers_channel_out3) : ch.getName();
            textView = (TextView)this.mainView.findViewById(R.id.tv_direct_control_relay_out3_channel_title);
            textView.setText(name);

            ch = myController == null ? null : ChannelsHelper.getChannelByNumb(myController.getChannels(),3);
            name = ch == null || ch.getName().equals("") ? this.r.getString(R.string.controllers_channel_out4) : ch.getName();
            textView = (TextView)this.mainView.findViewById(R.id.tv_direct_control_relay_out4_channel_title);
            textView.setText(name);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * Each output gets a tap listener that sends a new on/off value and a long-press listener that
     * starts the countdown-timer flow.
     */
    private void setViewListeners() {

        this.setChOut1ButtonsListeners();
        this.setChOut2ButtonsListeners();
        this.setChOut3ButtonsListeners();
        this.setChOut4ButtonsListeners();
    }

    private void setChOut1ButtonsListeners() {
        this.setChOut1OnClickListener();
        this.setChOut1OnOnLongClickListener();
    }

    private void setChOut2ButtonsListeners() {
        this.setChOut2OnClickListener();
        this.setChOut2OnOnLongClickListener();
    }

    private void setChOut3ButtonsListeners() {
        this.setChOut3OnClickListener();
        this.setChOut3OnOnLongClickListener();
    }

    private void setChOut4ButtonsListeners() {
        this.setChOut4OnClickListener();
        this.setChOut4OnOnLongClickListener();
    }

    /**
     * The other three output tap listeners below follow the same steps with channels 1, 2 and 3.
     * On tap, the current value is read from the manager's controller at that moment, passed
     * through resetChannelValueCountDown and sent for channel 0. A missing controller or channel
     * makes the tap do nothing except vibrate.
     */
    private void setChOut1OnClickListener() {
        this.butOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelayQuartetControllingView.this.vibrateIfNecessary();

                // Looked up on every tap rather than cached, so the value reflects the latest
                // channel update.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null)
                    return;

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(),0);
                if(channel == null)
                    return;

                int oldValue = ChannelsHelper.getChannelValueAsInteger(channel);
                int newValue = ChannelsHelper.resetChannelValueCountDown(oldValue);

                // Only the request is sent. The button's activated state changes when the
                // controller's new channel value arrives through onChannelStateChanged.
                RelayQuartetControllingView.this.outListener.onChannelValueChanged(mControllerIdentifier, 0, newValue);
            }
        });
    }

    private void setChOut2OnClickListener() {
        this.butOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelayQuartetControllingView.this.vibrateIfNecessary();

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null)
                    return;

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(),1);
                if(channel == null)
                    return;

                int oldValue = ChannelsHelper.getChannelValueAsInteger(channel);
                int newValue = ChannelsHelper.resetChannelValueCountDown(oldValue);

                RelayQuartetControllingView.this.outListener.onChannelValueChanged(mControllerIdentifier, 1, newValue);
            }
        });
    }

    private void setChOut3OnClickListener() {
        this.butOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelayQuartetControllingView.this.vibrateIfNecessary();

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null)
                    return;

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(),2);
                if(channel == null)
                    return;

                int oldValue = ChannelsHelper.getChannelValueAsInteger(channel);
                int newValue = ChannelsHelper.resetChannelValueCountDown(oldValue);

                RelayQuartetControllingView.this.outListener.onChannelValueChanged(mControllerIdentifier, 2, newValue);
            }
        });
    }

    private void setChOut4OnClickListener() {
        this.butOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelayQuartetControllingView.this.vibrateIfNecessary();

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null)
                    return;

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(),3);
                if(channel == null)
                    return;

                int oldValue = ChannelsHelper.getChannelValueAsInteger(channel);
                int newValue = ChannelsHelper.resetChannelValueCountDown(oldValue);

                RelayQuartetControllingView.this.outListener.onChannelValueChanged(mControllerIdentifier, 3, newValue);
            }
        });
    }

    /**
     * A long press on each output hands its channel number, 0 to 3, to the superclass's
     * trySendChannelValueCountdownTimer.
     */
    private void setChOut1OnOnLongClickListener() {
        this.butOut1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RelayQuartetControllingView.this.trySendChannelValueCountdownTimer(0);
                // Returning true consumes the long press, so Android does not also deliver a click
                // and toggle the relay.
                return true;
            }
        });
    }

    private void setChOut2OnOnLongClickListener() {
        this.butOut2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RelayQuartetControllingView.this.trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    private void setChOut3OnOnLongClickListener() {
        this.butOut3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RelayQuartetControllingView.this.trySendChannelValueCountdownTimer(2);
                return true;
            }
        });
    }

    private void setChOut4OnOnLongClickListener() {
        this.butOut4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RelayQuartetControllingView.this.trySendChannelValueCountdownTimer(3);
                return true;
            }
        });
    }

    /**
     * Looks up the sensor labels and hides the second and third when the configured sensor type
     * has fewer channels. It then decides whether the whole sensor row shows. With no controller,
     * the label visibility keeps the layout's default.
     */
    private void initViewsOfSensors() {
        this.llSensors = this.mainView.findViewById(R.id.ll_relay_sonoff_4ch_sensors_container);
        this.tvSensor1 = (TextView) this.mainView.findViewById(R.id.direct_control_relay_sonoff_4ch_sensor1);
        this.tvSensor2 = (TextView) this.mainView.findViewById(R.id.direct_control_relay_sonoff_4ch_sensor2);
        this.tvSensor3 = (TextView) this.mainView.findViewById(R.id.direct_control_relay_sonoff_4ch_sensor3);

        Controller myController = ControllersManager.getInstance().getControllerByIdentifier(this.mControllerIdentifier);

        if(myController != null) {

            // Default type used when the controller has no mode parameter.
            byte modeSensorType = 15;

            ControllersParameter modeParameter = ControllersParametersHelper.getModeParam(myController.getParameters());
            if( modeParameter != null) {
                modeSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParameter.getValue());
            }

            // INVISIBLE rather than GONE keeps the unused labels' space, so the first label's
            // position does not shift between sensor types.
            this.tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(modeSensorType) ? View.VISIBLE : View.INVISIBLE);
            this.tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(modeSensorType) ? View.VISIBLE : View.INVISIBLE);
        }

        // Called even when myController is null, in which case the row is hidden.
        this.setVisibilitySensorContainer(myController);
    }

    /**
     * The sensor row shows only when the controller exists, its firmware supports sensors, a
     * sensor is present in its parameters, and at least one label holds a real reading. For
     * example, after going offline all three labels hold the placeholder, so the row becomes GONE.
     */
    private void setVisibilitySensorContainer(Controller myController) {
        boolean isVisible = myController != null &&
                FirmwareHelper.isFirmwareWithSensor_Sonoff4Ch(myController.getFirmwareVersion()) &&
                ModeSensorHelper.isSensorPresent(myController.getParameters()) &&
                (!this.tvSensor1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                !this.tvSensor2.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                !this.tvSensor3.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE));

        this.llSensors.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes every channel in the update to its handler. Channels that are not outputs or sensors
     * are ignored here and are read by the energy-monitor helper instead.
     */
    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for(Channel channel : channels) {
            this.setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller) {
        int channelNumber = channel.getNumber();

        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Channels 0 to 3 drive the four outputs. Channels 4 to 6 are sensor channels, handled
        // only when a sensor is present in the controller's parameters.
        switch (channelNumber) {
            case 0: {
                this.setStateOut1Channel(channelValue);
                break;
            }
            case 1: {
                this.setStateOut2Channel(channelValue);
                break;
            }
            case 2: {
                this.setStateOut3Channel(channelValue);
                break;
            }
            case 3: {
                this.setStateOut4Channel(channelValue);
                break;
            }
            case 4:
            case 5:
            case 6: {
                if(controller == null)
                    break;

                if(ModeSensorHelper.isSensorPresent(controller.getParameters())) {
                    this.setStateSensor(channelNumber, channelValue, controller);
                }
                break;
            }
            default: break;
        }
    }

    /**
     * Formats a sensor channel with the mode byte from the controller's mode parameter. It writes
     * the result to the label chosen by the sensor index the controller's helper maps the channel
     * to. Without a mode parameter, nothing is written.
     */
    private void setStateSensor(int channelNumber, int channelValue, Controller controller) {

        if(controller == null)
            return;

        ControllersParameter modeParameter = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParameter == null)
            return;
        byte mode = ControllersParametersHelper.getModeByte(modeParameter.getValue());

        // The index is expected in 1 to 3. Any other value falls to the default case and leaves
        // all labels unchanged.
        byte sensorNumber = controller.getHelper().getChannelIndexOfSensorByChannelNumber(channelNumber);

        String valueStr = ModeSensorHelper.getValueWithMea(sensorNumber, channelValue, mode);

        // Writing a label also restores the main text colour, undoing the disabled colour set
        // while offline.
        switch(sensorNumber) {
            case 3: {
                this.tvSensor3.setText(valueStr);
                this.tvSensor3.setTextColor(this.textColorMain);
                break;
            }
            case 2: {
                this.tvSensor2.setText(valueStr);
                this.tvSensor2.setTextColor(this.textColorMain);
                break;
            }
            case 1: {
                this.tvSensor1.setText(valueStr);
                this.tvSensor1.setTextColor(this.textColorMain);
                break;
            }
            default: break;
        }
    }

    /**
     * The on/off update for output 1. The other three outputs below use the same bit logic for
     * their own button and countdown label.
     */
    private void setStateOut1Channel(int value) {
        this.setStateOut1Channel_WithoutDailyAverage(value);
    }

    /**
     * Re-enables the button, because any channel value means the controller is reachable. It then
     * decides the activated state and the countdown label from the raw value.
     */
    private void setStateOut1Channel_WithoutDailyAverage(int value) {
        this.butOut1.setEnabled(true);

        // старший бит - включён таймер обратного отсчёта
        boolean isEnableParameter = (value & 0x8000) != 0;
        // With bit 15 set, the countdown is shown and the on/off state comes from bit 14, not from
        // the whole value. For example, 0x8005 gives bit 14 clear, so the output shows on, while
        // 0xC005 shows off.
        if(isEnableParameter) {
            boolean isEnable = (value & 0x4000) == 0;

            this.countdownOut1.setVisibility(View.VISIBLE);
            this.countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));

            // The value is reduced to 1 or 0 so the activated check below reads only the on/off
            // state, not the timer bits.
            value = isEnable ? 1 : 0;
        } else {
            this.countdownOut1.setVisibility(View.GONE);
        }

        // Without a countdown, any non-zero value means on. For example, 1 is on and 0 is off.
        this.butOut1.setActivated(value != 0);
    }


    private void setStateOut1Channel_DailyAverage(int value) {

    }

    private void setStateOut2Channel(int value) {
        this.setStateOut2Channel_WithoutDailyAverage(value);
    }

    /**
     * Same as output 1: bit 15 shows the countdown label, bit 14 set means off, and without bit 15
     * any non-zero value means on.
     */
    private void setStateOut2Channel_WithoutDailyAverage(int value) {
        this.butOut2.setEnabled(true);

        boolean isEnableParameter = (value & 0x8000) != 0;
        if(isEnableParameter) {
            boolean isEnable = (value & 0x4000) == 0;

            this.countdownOut2.setVisibility(View.VISIBLE);
            this.countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));

            value = isEnable ? 1 : 0;
        } else {
            this.countdownOut2.setVisibility(View.GONE);
        }

        this.butOut2.setActivated(value != 0);
    }


    private void setStateOut2Channel_DailyAverage(int value) {

    }

    private void setStateOut3Channel(int value) {
        this.setStateOut3Channel_WithoutDailyAverage(value);
    }

    /**
     * Same as output 1, applied to butOut3 and countdownOut3.
     */
    private void setStateOut3Channel_WithoutDailyAverage(int value) {
        this.butOut3.setEnabled(true);

        boolean isEnableParameter = (value & 0x8000) != 0;
        if(isEnableParameter) {
            boolean isEnable = (value & 0x4000) == 0;

            this.countdownOut3.setVisibility(View.VISIBLE);
            this.countdownOut3.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));

            value = isEnable ? 1 : 0;
        } else {
            this.countdownOut3.setVisibility(View.GONE);
        }

        this.butOut3.setActivated(value != 0);
    }


    private void setStateOut3Channel_DailyAverage(int value) {

    }

    private void setStateOut4Channel(int value) {
        this.setStateOut4Channel_WithoutDailyAverage(value);
    }

    /**
     * Same as output 1, applied to butOut4 and countdownOut4.
     */
    private void setStateOut4Channel_WithoutDailyAverage(int value) {
        this.butOut4.setEnabled(true);

        boolean isEnableParameter = (value & 0x8000) != 0;
        if(isEnableParameter) {
            boolean isEnable = (value & 0x4000) == 0;

            this.countdownOut4.setVisibility(View.VISIBLE);
            this.countdownOut4.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));

            value = isEnable ? 1 : 0;
        } else {
            this.countdownOut4.setVisibility(View.GONE);
        }

        this.butOut4.setActivated(value != 0);
    }


    private void setStateOut4Channel_DailyAverage(int value) {

    }

    /**
     * Updates the four energy-monitor fields from the channel list. With no helper, the block is
     * left untouched. Receiving values also switches the container to its online background.
     */
    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels) {
        if(this.energyMonitorHelper == null)
            return;

        this.vEnergyMonitorContainer.setBackgroundResource(this.inChannelBgInactive);

        this.setChannelsStateEnergyMonitor_Power(channels);
        this.setChannelsStateEnergyMonitor_Voltage(channels);
        this.setChannelsStateEnergyMonitor_Amperage(channels);
        this.setChannelsStateEnergyMonitor_Total(channels);
    }

    /**
     * Undefined power shows the placeholder in the disabled colour. A defined value is shown in
     * the accent colour. This is the only energy field whose colour changes.
     */
    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels) {
        String newValue = this.energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(newValue)) {
            this.tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            this.tvPower.setTextColor(this.textColorDisable);
        } else {
            this.tvPower.setText(newValue);
            this.tvPower.setTextColor(this.textColorActive);
        }
    }

    /**
     * Voltage and amperage change only their text: the placeholder when undefined, otherwise the
     * value from the helper.
     */
    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels) {
        String newValue = this.energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(newValue)) {
            this.tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            this.tvVoltage.setText(newValue);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels) {
        String newValue = this.energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(newValue)) {
            this.tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            this.tvAmperage.setText(newValue);
        }
    }

    /**
     * The settings button is enabled here as well, so it becomes usable again once energy data
     * arrives. This matters when onChannelStateChanged sets curStateEnable directly.
     */
    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels) {
        this.butTotalPowerSettings.setEnabled(true);
        String newValue = this.energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(newValue)) {
            this.tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            this.tvTotal.setText(newValue);
        }
    }
}
