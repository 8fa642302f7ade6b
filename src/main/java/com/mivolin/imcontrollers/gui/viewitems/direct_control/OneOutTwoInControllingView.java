/*
 * Builds and drives a direct-control panel for a controller with one output channel (number 0),
 * two input indicators (channels 2 and 3) and an optional energy-monitor block. The constructor
 * loads resources and the energy-monitor helper, then inflates the layout and sets each section's
 * visibility from the controller's parameters. It also wires the output buttons and fills in
 * channel and command titles. It then applies the controller's enabled state and, if the
 * controller is active with channels, sends its current channels through onChannelStateChanged.
 * Later updates arrive through onControllerStateChanged and onChannelStateChanged. User actions
 * leave through outListener as channel values. initObjects must run before initViews because
 * visibility checks and alias defaults read res and energyMonitorHelper.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffMiniHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffR3Helper;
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
 * Concrete ControllingView for the one-output, two-input layout; the base class supplies inflater,
 * parentViewGroup, mainActivity, outListener, mControllerIdentifier and
 * getControllerWithActualData, which every section here relies on.
 */
public class OneOutTwoInControllingView extends ControllingView {
    private static final  String            TAG                                     = "1m_" + "cOneOutTwoInControllingView";
    /**
     * Prefix added to every message this class writes through MivoLinLogWriter.
     */
    private static final  String            TAG_LOG                                 = "OneOutTwoInControllingView ";

    // Local constants
    private static final long   UNTOUCH_TIMEOUT                                 = 500; // В миллисекундах. При удержании дольше этого времени - при отпускании выключаем канал

    /**
     * Placeholder shown on the input indicators when the controller is disabled, and on
     * energy-monitor readings whose value the helper reports as undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE                        = "---";

    // Local vars
    private long                            chOutOnTimeTouchStart   = 0;
    /**
     * Tri-state flag: null until the first onControllerStateChanged call, so that first call is
     * never skipped; afterwards equal repeated states return early. onChannelStateChanged also
     * forces it to true.
     */
    private Boolean                         curStateEnable                          = null;
    /**
     * Shared by the counter-settings dialog's edit field: when the field gains focus it triggers
     * the vibration helper and asks the input method to show the soft keyboard.
     */
    private View.OnFocusChangeListener      etFocusChangeListener                   = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };


    // Local objects
    private Resources       res;
    /**
     * Root of the inflated layout; every findViewById in this class searches under it, so it must
     * be set before any other view lookup.
     */
    private View            mainView;           // Основной View данного контроллера

    // Цвета
    private int             textColorActive;
    /**
     * Resolved color ints, unlike the inChannelBg fields below, which hold drawable resource IDs
     * for setBackgroundResource.
     */
    private int             textColorInactive;
    private int             textColorDisable;
    private int             inChannelBgDisable;
    private int             inChannelBgActive;
    private int             inChannelBgInactive;

    // Локальные объекты Views
    private View            vEnergyMonitorContainer;
    private TextView        tvPower;
    private TextView        tvVoltage;
    private TextView        tvAmperage;
    private TextView        tvTotal;
    private View            butTotalPowerSettings;
    private LinearLayout    llIn1;
    private LinearLayout    llIn2;
    private TextView        tvIn1ChannelText;
    private TextView        tvIn2ChannelText;
    /**
     * Texts shown for the input states. They start as the localized active and inactive strings
     * and may be replaced by command aliases from setCommandsNameForIn1 or In2; the new text
     * appears only on the next channel-state update.
     */
    private String          in1ActiveAlias;
    private String          in1InactiveAlias;
    private String          in2ActiveAlias;
    private String          in2InactiveAlias;
    /**
     * Shows the remaining timer text for the output channel; visible only while the output value
     * carries the timer flag.
     */
    private TextView        countdownOut;
    private View            chOutOn;
    private View            chOutOff;

    /**
     * A new dialog is built on each press of the settings button; the field keeps the latest one
     * so the Apply handler can dismiss it.
     */
    private AlertDialog     adCounterSettings;
    /**
     * Set when the dialog is built and cleared after Apply; the on-show listener and the text
     * watcher read this field.
     */
    private EditText        etInitTotalPowerValue;

    /**
     * First energy-monitor helper found for the controller, or null when there is none; each
     * energy-monitor path checks for null before using it.
     */
    private EnergyMonitorHelper energyMonitorHelper;


    /**
     * Build order matters: objects, then views, then the enabled state, then channel values,
     * because each later step writes into views found by initViews.
     */
    public OneOutTwoInControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        initObjects();
        initViews();

        // True only when the manager reports the controller as active and holding channels; this
        // decides both the enabled look and whether initial values are drawn.
        final boolean controllerMustBeControlled = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // The first call always applies because curStateEnable is still null. It sets each control
        // to enabled or disabled before any channel value is painted.
        onControllerStateChanged(controllerMustBeControlled);
        if (controllerMustBeControlled) {
            // Wraps the controller's own channel list in a one-entry map, so the initial paint
            // uses the same path as live updates.
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
            map.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(map);
        }
    }

    @Override
    public void onControllerStateChanged(boolean mustBeControlled) {

        // Skips the repaint when the state is unchanged. Example: two calls with false in a row
        // touch the views only once.
        if ((curStateEnable != null) && (curStateEnable == mustBeControlled)) return;

        curStateEnable = mustBeControlled;

        // Disabling here blocks the total-power dialog and both output buttons until a later state
        // or channel update enables them again.
        butTotalPowerSettings.setEnabled(mustBeControlled);

        chOutOn.setEnabled(mustBeControlled);
        chOutOff.setEnabled(mustBeControlled);

        tvIn1ChannelText.setTextColor(mustBeControlled ? textColorInactive : textColorDisable);
        tvIn2ChannelText.setTextColor(mustBeControlled ? textColorInactive : textColorDisable);
        // Only disabling overwrites the input texts; on enabling, the old texts stay until the
        // next channel update calls setStateIn1Channel or setStateIn2Channel.
        if (!mustBeControlled) {
            tvIn1ChannelText.setText(IN_CHANNEL_DISABLE_STATE);
            tvIn2ChannelText.setText(IN_CHANNEL_DISABLE_STATE);
        }

        // Enabling resets the input and monitor backgrounds to the inactive look, not the active
        // one; the real state is drawn per channel later.
        llIn1.setBackgroundResource(mustBeControlled ? inChannelBgInactive : inChannelBgDisable);
        llIn2.setBackgroundResource(mustBeControlled ? inChannelBgInactive : inChannelBgDisable);
        vEnergyMonitorContainer.setBackgroundResource(mustBeControlled ? inChannelBgInactive : inChannelBgDisable);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapControllerIdentifiers) {

    }

    /**
     * Loads strings, colors and drawable IDs, and picks the energy-monitor helper; it touches no
     * views, so it can run before inflation.
     */
    private void initObjects() {

        res = getContext().getResources();

        in1ActiveAlias = res.getString(R.string.controllers_state_active);
        in1InactiveAlias = res.getString(R.string.controllers_state_inactive);
        in2ActiveAlias = res.getString(R.string.controllers_state_active);
        in2InactiveAlias = res.getString(R.string.controllers_state_inactive);

        // Colors are resolved from the application context, not from this view's context.
        textColorActive             = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive           = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable            = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable          = R.drawable.in_channel_bg_disable;
        inChannelBgActive           = R.drawable.in_channel_bg_active;
        inChannelBgInactive         = R.drawable.in_channel_bg_inactive;

        final ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        // An empty helper list leaves energyMonitorHelper null, which hides the monitor container
        // and turns off monitor updates.
        energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(0);
    }

    /**
     * Inflates the layout and wires it up. Containers are sized and shown before their text views
     * are looked up, and the channel names and command aliases are set last, after every target
     * view has been found.
     */
    private void initViews() {

        // Inflated without attaching to the parent and then added to this view, so the layout
        // becomes a child of the control view itself.
        mainView = inflater.inflate(R.layout.controlling_view_relay_two_in_one_out, parentViewGroup, false);
        addView(mainView);

        // Инициализируем контейнер для контролов тумблеров OUT
        initContainerOut();

        // Получаем View основных контролов управления выхода OUT
        chOutOn                                     = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on);
        chOutOff                                    = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_off);

        // В зависимости от конфигурации канала - определяем видимость контрола выключения канала
        final Controller controller                 = getControllerWithActualData();
        // Channel 0 is the output; a missing controller or channel leaves it null.
        final Channel channelOut                    = (controller == null) ? null : controller.getChannel(0);
        // True only when channel 0 exists and is not impulse. Example: an impulse channel gives
        // false, so the Off button is hidden.
        final boolean   channelOutIsOnOffType       = (channelOut == null) || channelOut.getIsImpulse() ? false : true;
        final int       chOutOffViewVisibility      = channelOutIsOnOffType ? View.VISIBLE : View.GONE;
        // This visibility also selects the On button's click mode: with Off visible, On always
        // sends 1; with Off hidden, On toggles.
        chOutOff.setVisibility(chOutOffViewVisibility);

        // Текст таймера OUT
        countdownOut                                = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on_channel_value_countdown);

        // Инициализируем контейнер для контрола IN
        initContainerIn1();
        // Both input containers are shown or hidden before their state text views are looked up
        // below.
        initContainerIn2();
        // Состояние IN1
        tvIn1ChannelText                            = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_in_button_state);
        // Состояние IN2
        tvIn2ChannelText                            = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_in2_button_state);

        // Инициализируем контрол Energy monitor
        initViewsOfEnergyMonitor();

        // Установка обработчиков событий
        setViewListeners();

        // Установка имён каналов
        initChannelsNames();

        // Название команд в зависимости от видимости каналов Out и IN
        initChannelsCommandsTitles();
    }


    // ************************** Section OUT contol ************************** //

    private void initContainerOut() {

        // Hides the usual-mode output block with INVISIBLE rather than GONE, so it still takes its
        // place in the layout.
        final boolean channelOutIsVisible = getVisibilityOfOutChannel();

        View vContUsualMode = mainView.findViewById(R.id.direct_control_relay_sonoff_usual_mode);

        vContUsualMode.setVisibility(channelOutIsVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Asks the model helper that matches the controller's type whether channel 0 is visible. Types
     * not in the list show the output, and a missing controller hides it.
     */
    private boolean getVisibilityOfOutChannel() {

        final Controller controller = getControllerWithActualData();

        if (controller == null) return false;

        // The checks run in order and the first match wins, so a controller that matched two
        // checks would use the earlier helper.
        if      (ControllersHelper.isRelaySonoff100(controller))
            return RelaySonoff100Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        else if (ControllersHelper.isSonoffR3(controller))
            return SonoffR3Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        else if (ControllersHelper.isSonoffCisl(controller))
            return SonoffCislHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        else if (ControllersHelper.isEsp01(controller))
            return Esp01Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        else if (ControllersHelper.isRelaySonoffMini(controller))
            return SonoffMiniHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        else return true;
    }

    // ************************** END OF Section OUT contol END OF ************************** //


    // ************************** Section IN1 contol ************************** //

    private void initContainerIn1() {

        // The input-1 container is shown only if RelaySonoff100Helper reports channel 2 visible;
        // that helper is used whatever the controller type, and a missing controller hides the
        // container.
        llIn1 = (LinearLayout) mainView.findViewById(R.id.ll_relay_sonoff_in_button);

        final Controller mController = getControllerWithActualData();
        final boolean visible = (mController != null) && RelaySonoff100Helper.getInstance().isChannelVisible(mController.getParameters(), 2);
        llIn1.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    // ************************** END OF Section IN1 contol END OF ************************** //


    // ************************** Section IN2 contol ************************** //

    private void initContainerIn2() {

        // The input-2 container follows getVisibilityIn2, which may hide it in favour of the
        // energy monitor.
        llIn2 = (LinearLayout) mainView.findViewById(R.id.ll_relay_sonoff_in2_button);

        boolean visible = getVisibilityIn2();

        llIn2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides whether input 2 is shown. When the energy monitor is in use, input 2 is hidden
     * unless the controller is an Esp01. Otherwise the controller's own helper decides from its
     * parameters whether the channel is visible.
     */
    private boolean getVisibilityIn2() {

        final Controller    mController         = getControllerWithActualData();
        final boolean       energyMonitorIsUsed = (mController != null) &&  (energyMonitorHelper != null) &&  energyMonitorHelper.isEnergyMonitorUsed(mController.getParameters());

        // energyMonitorIsUsed can be true only with a non-null controller, so the Esp01 check
        // never receives null here.
        if (energyMonitorIsUsed && !ControllersHelper.isEsp01(mController)) return false;

        // Unlike input 1, this asks the controller's own helper, not RelaySonoff100Helper.
        return (mController != null) && mController.getHelper().isChannelVisible(mController.getParameters(), getChannelNumberIn2());
    }

    /**
     * Channel number of input 2; each branch returns 3, matching case 3 in setCommandName and
     * setChannelStateUsualMode.
     */
    private int getChannelNumberIn2() {

        final Controller    mController         = getControllerWithActualData();

        if      (ControllersHelper.isEsp01(mController))
            return 3;
        else if (ControllersHelper.isRelaySonoffR2Power(mController))
            return 3;
        else
            return 3;
    }

    // ************************** END OF Section IN2 contol END OF ************************** //



    // ************************** Section EnergyMonitor contol ************************** //

    private void initViewsOfEnergyMonitor() {

        // Finds all monitor views and sets the container's visibility. The views are looked up
        // even when the container is hidden, so later updates never meet null fields.
        initEnergyMonitorContainer();
        initEnergyMonitorPower();
        initEnergyMonitorVoltage();
        initEnergyMonitorAmperage();
        initEnergyMonitorTotal();
        initEnergyMonitorTotalSettings();
    }

    private void initEnergyMonitorContainer() {

        vEnergyMonitorContainer = mainView.findViewById(R.id.rl_energy_monitor_container);
        final Controller mController = getControllerWithActualData();
        // Shown only when a helper exists, the controller exists and the helper reports the
        // monitor as used in the controller's parameters.
        final boolean energyMonitorIsUsed = (mController != null) &&  (energyMonitorHelper != null) &&  energyMonitorHelper.isEnergyMonitorUsed(mController.getParameters());
        vEnergyMonitorContainer.setVisibility(energyMonitorIsUsed ? View.VISIBLE : View.GONE);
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

        // Gear button that opens the dialog for setting the initial total-energy counter.
        butTotalPowerSettings = mainView.findViewById(R.id.iv_energy_monitor_total_settings);
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();
                showTotalPowerSettings();
            }
        });
    }

    /**
     * Requests the soft keyboard for the given view through the system input-method service; a
     * null service is skipped silently.
     */
    private void showSoftKeyboard(View view){

        InputMethodManager imm = (InputMethodManager)AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds the counter dialog. The field starts at "0" with the cursor at its end and is guarded
     * by the text watcher. Focus is requested when the dialog is shown, which fires
     * etFocusChangeListener and opens the keyboard.
     */
    private void showTotalPowerSettings() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        final View v = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = (EditText) v.findViewById(R.id.et_relay_sonoff_counter_init_value);
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        // With select-all on focus, typing replaces the starting "0" instead of adding to it.
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View butApply = v.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();
                // The value is read before the field is cleared; reading after clearing would send
                // 0, because a null field yields 0.
                int initValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(initValue);
                etInitTotalPowerValue = null;
                // Only the Apply button closes the dialog from code; any other close leaves
                // etInitTotalPowerValue set until the next dialog replaces it.
                adCounterSettings.dismiss();
            }
        });

        alertBuilder.setView(v);
        adCounterSettings = alertBuilder.create();
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs after the dialog is shown, so the focus change reaches a field that is on
                // screen and the keyboard request can succeed.
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    /**
     * Splits the counter value into two words with ChannelsHelper and sends both to the
     * energy-monitor counter channels in one listener call. It uses energyMonitorHelper without a
     * null check.
     */
    private void applyNewInitValue(int val) {

        final long finalValue = (long) val;

        int valueSmallWord = ChannelsHelper.getSmallWordOfValue(finalValue);
        int valueBigWord   = ChannelsHelper.getBigWordOfValue(finalValue);

        // LinkedHashMap keeps the small-word entry before the big-word entry when the listener
        // walks the map.
        Map<Integer, Integer> map = new LinkedHashMap<>();
        map.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), valueSmallWord);
        map.put(energyMonitorHelper.getChannelNumberTotalBigWord(), valueBigWord);

        outListener.onChannelsValuesChanged(mControllerIdentifier, map);
    }

    /**
     * Returns a watcher that keeps the field valid by undoing any edit that fails the two checks,
     * restoring the last accepted text. Each dialog gets its own watcher and history.
     */
    private TextWatcher createAllowZeroTextWatcher() {

         return new TextWatcher() {

            private String  previousText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable text) {

                // An empty field is allowed and clears the history, so a later bad edit reverts to
                // empty.
                if (text.length() == 0) {
                    previousText = "";
                    return;
                }

                // After "0", the history is cleared first. If "0" itself fails the checks the
                // field becomes empty; if it passes, it becomes the new accepted text.
                if (text.toString().equals("0")) previousText = "";

                // An edit is kept only if EnergyMonitorHelper accepts it as an initial total value
                // and it has at most three digits after the decimal point. Example: with "1.23"
                // accepted, typing "4" then "5" gives "1.234" (kept if in range), then "1.2345",
                // which is rolled back to "1.234".
                if (
                        EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(text.toString()) &&
                                StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(text.toString())
                ) {
                    // Stores a full copy of the accepted text. The replace in the else branch
                    // calls this watcher again, and that call ends in the empty branch or sees
                    // text that was accepted before.
                    previousText = text.toString().substring(0, text.length());
                }
                else
                    text.replace(0, text.length(), previousText);
            }
         };
     }

    /**
     * Turns the dialog text into the integer that is sent. A null field, an empty field, "0" or a
     * lone "." gives 0. Other text goes through StringHelper.multiplyStringValue1000 and is then
     * parsed. A parse failure, such as a result that does not fit in an int, is logged and gives
     * 0.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {

        if (et == null) return 0;

        String val = et.getText().toString();
        if (val.equals("") || val.equals("0") || val.equals(".")) return 0;

        val = StringHelper.multiplyStringValue1000(val);
        int result = 0;

        try {
            result = Integer.valueOf(val);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
        }

        return result;
    }


    // ************************** END OF Section EnergyMonitor contol END OF ************************** //


    private void initChannelsNames() {

        // Sets the titles for the output and both inputs. A channel that is missing or has an
        // empty name falls back to the localized default label. Any exception is logged, so a
        // failed lookup never breaks building the view.
        try {

            final Controller    mController = getControllerWithActualData();
            final Channel channel_out       = (mController == null) ? null : ChannelsHelper.getChannelByNumb(mController.getChannels(), 0);
            final String nameOfC0           = (channel_out == null)  ? "" : channel_out.getName();
            // Example: channel 0 named "" shows the controllers_channel_out string; channel 0
            // named "Pump" shows "Pump".
            final String titleOfC0          = nameOfC0.equals("")   ? res.getString(R.string.controllers_channel_out) : nameOfC0;
            TextView outTitleTextView       = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_title);
            outTitleTextView.setText(titleOfC0);

            final Channel channel_in1       = (mController == null) ? null : ChannelsHelper.getChannelByNumb(mController.getChannels(), 2);
            final String nameOfC2           = (channel_in1 == null)  ? "" : channel_in1.getName();
            final String titleOfC2          = nameOfC2.equals("") ? res.getString(R.string.controllers_channel_in1) : nameOfC2;
            TextView in1TitleTextView       = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_in_button_title);
            in1TitleTextView.setText(titleOfC2);

            // Input 2 is looked up by getChannelNumberIn2, so its title follows the same channel
            // number as its state updates.
            final Channel channel_in2       = (mController == null) ? null : ChannelsHelper.getChannelByNumb(mController.getChannels(), getChannelNumberIn2());
            final String nameOfC3           = (channel_in2 == null)  ? "" : channel_in2.getName();
            final String titleOfC3          = nameOfC3.equals("") ? res.getString(R.string.controllers_channel_in2) : nameOfC3;
            TextView in2TitleTextView       = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_in2_button_title);
            in2TitleTextView.setText(titleOfC3);
        }
        catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    // !!! ============= Получаем и устанавливаем псевдонимы для команд ============= !!!
    public void initChannelsCommandsTitles() {

        // Looks up command sets for every channel of this controller under the active system key,
        // then hands each non-null set to setCommandName.
        final String                                    systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        final Controller                                mController = getControllerWithActualData();
        // Without a controller an empty key list is passed, so no aliases change and the string
        // defaults stay.
        final ArrayList<String> channelKeys = (mController == null) ? new ArrayList() : ChannelsHelper.getChannelsKeys(mController, mController.getChannels());
        final Map<String, Set<ChannelCommand_v2>> mapOfCommands = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelKeys);

        for (String key: mapOfCommands.keySet()) {
            Set<ChannelCommand_v2> mapOfCommandsOfChennel = mapOfCommands.get(key);
            if (mapOfCommandsOfChennel == null) continue;
            setCommandName(key, mapOfCommandsOfChennel);
        }
    }

    /**
     * Applies command aliases for one channel. For channel 0, OutOn and OutOff aliases relabel the
     * two output buttons, falling back to the localized on and off strings. For channels 2 and 3,
     * InActive and InInactive aliases replace the input texts. An empty set, or a key that matches
     * no channel, changes nothing.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> setOfCommands) {

        if (setOfCommands.size() == 0) return;

        String alias_TypeOutOn    = res.getString(R.string.controllers_but_on);
        String alias_TypeOutOff   = res.getString(R.string.controllers_but_off);

        final Controller    mController         = getControllerWithActualData();
        final Channel       channel             = (mController == null) ? null : ChannelsHelper.getChannelByKey(mController.getChannels(), channelKey);
        if (channel == null) return;
        final int           numbChannel         = channel.getNumber();

        // The output aliases are looked up only for channel 0; for other channels the two local
        // defaults are never used.
        if (numbChannel == 0) {
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(setOfCommands, ChannelCommandType.OutOn);
            if (channelCommand != null) alias_TypeOutOn = channelCommand.getAlias();
            channelCommand = ChannelCommandsHelper.getCommandByType_v2(setOfCommands, ChannelCommandType.OutOff);
            if (channelCommand != null) alias_TypeOutOff = channelCommand.getAlias();
        }

        switch (numbChannel) {
            case 0:
                TextView tv = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on_channel_title);
                tv.setText(alias_TypeOutOn);
                // The Off control is cast to TextView here, so the layout must declare it as a
                // TextView or a subclass.
                tv = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_off);
                tv.setText(alias_TypeOutOff);
                break;

            case 2:
                setCommandsNameForIn1(numbChannel, setOfCommands);
                break;

            case 3:
                setCommandsNameForIn2(numbChannel, setOfCommands);
                break;


            default:
                break;
        }
    }

    /**
     * Takes the InActive and InInactive aliases for input 1. If the set holds several commands of
     * one type, the last one visited in iteration order wins.
     */
    private void setCommandsNameForIn1(int numbChannel, Set<ChannelCommand_v2> commands) {

        for (ChannelCommand_v2 command: commands) {
            if (command.getType() == ChannelCommandType.InActive) {
                if(numbChannel == 2) in1ActiveAlias = command.getAlias();
            }
            else if (command.getType() == ChannelCommandType.InInactive) {
                if (numbChannel == 2) in1InactiveAlias = command.getAlias();
            }
        }
    }

    /**
     * Same as for input 1, but for channel 3 and the in2 alias fields.
     */
    private void setCommandsNameForIn2(int numbChannel, Set<ChannelCommand_v2> commands) {

        for (ChannelCommand_v2 command: commands) {
            if (command.getType() == ChannelCommandType.InActive) {
                if (numbChannel == 3) in2ActiveAlias = command.getAlias();
            }
            else if (command.getType() == ChannelCommandType.InInactive) {
                if (numbChannel == 3) in2InactiveAlias = command.getAlias();
            }
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

    /**
     * Parameter changes are not handled in this class; visibility and titles are fixed when the
     * view is built.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapOfParams) {

    }


    private void setViewListeners() {

        setChOut1ButtonsListeners();
    }

    // ************************* Section OUT1 ************************* //

    private void setChOut1ButtonsListeners() {

        // Without a controller no listeners are attached, so the output buttons stay inert.
        if (getControllerWithActualData() == null) return;

        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }

    /**
     * Hold-to-run handling for the On button: pressing sends 1 on channel 0, and releasing after
     * more than UNTOUCH_TIMEOUT sends 0. Example: press at 1000 ms, release at 1600 ms: 1500 <
     * 1600, so 0 is sent; release at 1300 ms sends nothing and the channel stays on. Returning
     * false lets click and long-click handling still run.
     */
    private void setChOut1OnOnTouchListener() {

        chOutOn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    vibrateIfNecessary();
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
                    chOutOnTimeTouchStart = System.currentTimeMillis();
                }

                if ( (motionEvent.getAction() == MotionEvent.ACTION_UP) && (chOutOnTimeTouchStart + UNTOUCH_TIMEOUT < System.currentTimeMillis()) ) {

                    vibrateIfNecessary();
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
                    chOutOnTimeTouchStart = 0;
                }

                return false;
            }
        });
    }

    /**
     * Click on On: in two-button mode it always sends 1. In single-button mode it reads the
     * channel's current value and sends its opposite.
     */
    private void setChOut1OnOnClickListener() {

        chOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();
                // The mode comes from the Off button's visibility, which initViews set from the
                // channel's impulse flag.
                boolean isControlButtonsMode = (chOutOff.getVisibility() == View.VISIBLE);
                int b = 0;
                if (isControlButtonsMode) {
                    b = 1;
                } else {
                    // Если включен режим для тумблера, то проверяем исходное сотояние канала
                    // и выставляем значение на противоположное ему

                    // Проверяем подключение к контроллеру
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    // Reads the controller from the manager rather than from
                    // getControllerWithActualData; if it or channel 0 is missing, the click sends
                    // nothing.
                    if (controller == null) return;

                    // Получаем канал OUT
                    Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if (channel == null) return;

                    // определяем состояние ON или OFF канала
                    int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
                    // Example: value 0 sends 1; any nonzero raw value, including one with timer
                    // bits set, sends 0.
                    b = (channelValue == 0) ? 1 : 0;
                }
                outListener.onChannelValueChanged(mControllerIdentifier, 0, b);
            }
        });
    }

    /**
     * A long press on On starts the base class's countdown-timer flow for channel 0; returning
     * true consumes the press, so no click follows.
     */
    private void setChOut1OnOnLongClickListener() {

        chOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    /**
     * Off always sends 0 for channel 0, whatever the current state.
     */
    private void setChOut1OffOnClickListener() {

        chOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    // ************************ END OF Section OUT1 END OF ************************ //

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {

        // Updates for an inactive controller are dropped, and only this controller's entry in the
        // map is used; other controllers in the map are ignored.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> channels = map.get(mControllerIdentifier);

        if ((channels == null) || (channels.size() == 0)) return;

        // Marks the view as enabled without calling onControllerStateChanged, so a later
        // onControllerStateChanged(true) returns early. The output buttons and the settings button
        // are re-enabled by the setters below instead.
        curStateEnable = true;

        setChannelsState(channels);
        setChannelsStateEnergyMonitor(channels);
    }

    /**
     * Repaints the monitor block from the channel list; with no helper the block stays as built.
     */
    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels) {

        if (energyMonitorHelper == null) return;

        // Each update restores the monitor background, undoing the disabled look set by
        // onControllerStateChanged(false).
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);

        setChannelsStateEnergyMonitor_Power(channels);
        setChannelsStateEnergyMonitor_Voltage(channels);
        setChannelsStateEnergyMonitor_Amperage(channels);
        setChannelsStateEnergyMonitor_Total(channels);
    }

    /**
     * Only the power reading changes color: disabled color with the placeholder when undefined,
     * accent color otherwise. The other readings change only their text.
     */
    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels) {

        final String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            tvPower.setTextColor(textColorDisable);
        }
        else {
            tvPower.setText(value);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels) {

        final String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else {
            tvVoltage.setText(value);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels) {

        final String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else {
            tvAmperage.setText(value);
        }
    }

    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels) {

        // Every monitor update re-enables the settings button, even if the total value turns out
        // to be undefined.
        butTotalPowerSettings.setEnabled(true);

        final String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else {
            tvTotal.setText(value);
        }
    }

    /**
     * Channels whose numbers have no view here, such as 1, pass through setChannelStateUsualMode
     * and are ignored.
     */
    private void setChannelsState(ArrayList<Channel> channels) {

        for (Channel channelInfo : channels) {

            setChannelStateUsualMode(channelInfo);
        }
    }

    /**
     * Chooses the view by channel number: 0 is the output, 2 is input 1 and 3 is input 2; values
     * are read as integers by ChannelsHelper.
     */
    private void setChannelStateUsualMode(Channel channel) {

        final int channelNumber = channel.getNumber();
        final int channelValue  = ChannelsHelper.getChannelValueAsInteger(channel);

        switch(channelNumber) {

            case 0:
                setStateOutChannel(channelValue);
                break;

            case 2:
                setStateIn1Channel(channelValue);
                break;

            case 3:
                setStateIn2Channel(channelValue);
                break;

            default:
                break;
        }
    }

    private void setStateOutChannel(int channelValue) {

        setStateOutChannel_WithoutDailyAverage(channelValue);
    }

    /**
     * Re-enables both output buttons and paints on or off. If bit 0x8000 is set, the value carries
     * a timer: the countdown text is shown and bit 0x4000 decides the state. With the bit clear
     * the output counts as on; with it set it counts as off. Example: 0x800A paints On, 0xC00A
     * paints Off; with no timer, 1 paints On and 0 paints Off.
     */
    private void setStateOutChannel_WithoutDailyAverage(int channelValue) {

        // Включаем кнопки
        chOutOn.setEnabled(true);
        chOutOff.setEnabled(true);

        // проверяем наличие таймера на канале и в зависимости от него
        // определяем состояние On/Off, а затем обновляем состояние активации/деактивации
        int     channelValueInner = channelValue;

        final boolean   channelHasTimer             = (channelValueInner & 0x8000) != 0;

        if (channelHasTimer) {

            final boolean   channelWithCountdown    = (channelValueInner & 0x4000) == 0;
            int             turnedOffInnerValue     = channelWithCountdown ? 1 : 0;
            channelValueInner = turnedOffInnerValue;

            countdownOut.setVisibility(View.VISIBLE);

            // The countdown text is built from the full raw value, not from the reduced on/off
            // value.
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }
        else {
            countdownOut.setVisibility(View.GONE);
        }

        // Exactly one of On and Off is activated, so the two buttons always show opposite states.
        boolean activatedForOnOff = (channelValueInner != 0);
        chOutOn.setActivated(activatedForOnOff);
        chOutOff.setActivated(!activatedForOnOff);
    }

    /**
     * Any nonzero value counts as active; 0 shows the inactive background, alias and color.
     */
    private void setStateIn1Channel(int channelValue) {

        if (channelValue == 0) {
            llIn1.setBackgroundResource(inChannelBgInactive);
            tvIn1ChannelText.setText(in1InactiveAlias);
            tvIn1ChannelText.setTextColor(textColorInactive);
        }
        else {
            llIn1.setBackgroundResource(inChannelBgActive);
            tvIn1ChannelText.setText(in1ActiveAlias);
            tvIn1ChannelText.setTextColor(textColorActive);
        }
    }

    /**
     * Same rule as input 1, applied to the input-2 views and aliases.
     */
    private void setStateIn2Channel(int channelValue) {

        if (channelValue == 0) {
            llIn2.setBackgroundResource(inChannelBgInactive);
            tvIn2ChannelText.setText(in2InactiveAlias);
            tvIn2ChannelText.setTextColor(textColorInactive);
        }
        else {
            llIn2.setBackgroundResource(inChannelBgActive);
            tvIn2ChannelText.setText(in2ActiveAlias);
            tvIn2ChannelText.setTextColor(textColorActive);
        }
    }
}
