/*
 * Builds and drives a direct-control card for one controller that regulates an output. The card
 * has a round slider that shows the output channel, up to three sensor readings, parameter 7 and
 * two deviations, plus two auto/manual mode buttons and an optional energy-monitor block whose
 * total can be reset. The constructor inflates the layout and sets up the slider from the
 * controller's stored parameters by controller type. It then replays the current active state,
 * channels and parameters through the same callbacks that later live updates use. Every user
 * action leaves only through outListener, as a parameter write or a channel write. The nullable
 * curStateEnable flag is shared across these paths: it skips repeated state changes and decides
 * whether the mode buttons start enabled.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.DialogInterface;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffTouchHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayTempHumHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayThermo111Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffMiniHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffR3Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.viewitems.RoundSliderWithButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// этот класс - для контроллеров, которые выполняют функцию регулирования
public class RegulatorControllingView extends ControllingView implements RoundSliderWithButton.OnRoundSliderWithButtonChangeListener {

    /**
     * Prefix put in front of every log line this view writes through MivoLinLogWriter, followed by
     * the method name, so an entry can be traced to the step that caught the exception.
     */
    private final static String TAG_LOG = "cRegulatorControllingView ";
    private static final String TAG = "1m_cRegulatorControllingView";

    // текст, показываемый при неопределённом значении канала
    private static final String IN_CHANNEL_DISABLE_STATE = "---";

    /**
     * Root of the inflated layout. Every findViewById in this class searches it, so initViews must
     * inflate and add it before any other view lookup runs.
     */
    private View mainView;

    /**
     * Besides the output channel, it receives the three sensor readings, the value of parameter 7,
     * both deviation values, the range and the mode-dependent enable states. This view is its
     * change listener.
     */
    private RoundSliderWithButton chOut; // канал OUT

    /**
     * Both mode buttons are always enabled or disabled together by setModeButtonsState. When
     * enabled, exactly one of them is activated; when disabled, neither is.
     */
    private View butModeAuto;
    private View butModeManual;

    /**
     * Text views of the energy-monitor block. They are filled only when energyMonitorHelper is not
     * null, and they show "---" whenever the helper reports a value as undefined.
     */
    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;
    /**
     * Opens the dialog that sets a new starting total. It is disabled while the controller is
     * inactive and enabled again on every channel update that reaches the energy monitor.
     */
    private View butTotalPowerSettings;

    /**
     * The first helper found for this controller, or null when there is none. A null helper keeps
     * the energy-monitor block hidden and skips all of its updates.
     */
    private EnergyMonitorHelper energyMonitorHelper;

    /**
     * Has three states. It is null before the first onControllerStateChanged call, so that call
     * always runs; afterwards it holds the last known active state. The per-type initializers
     * treat null the same as inactive.
     */
    private Boolean curStateEnable = null;

    /**
     * Kept in fields so the apply button's listener and the dialog's show listener can still reach
     * them after showTotalPowerSettings returns. The input field reference is cleared once a value
     * has been applied.
     */
    private AlertDialog adCounterSettings;
    private EditText etInitTotalPowerValue;

    /**
     * Resolved color ints, loaded once in initObjects. Only the power text switches between them.
     */
    private int textColorActive;
    private int textColorDisable;
    /**
     * These hold drawable resource ids, not colors. They are passed to setBackgroundResource of
     * the energy-monitor container to mark it active or disabled.
     */
    private int inChannelBgInactive;
    private int inChannelBgDisable;

    /**
     * Wraps the whole energy-monitor block. Its visibility is decided once in
     * initEnergyMonitorContainer, and its background follows the controller's active state.
     */
    private View vEnergyMonitorContainer;

    public RegulatorControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater,
                                 ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // The order of these steps matters. initObjects must choose energyMonitorHelper before
        // initEnergyMonitorContainer reads it to set visibility, and initViews must create chOut
        // and the settings button before onControllerStateChanged touches them.
        initObjects();

        initViews();

        // Fonts are replaced over the whole inflated tree only after every child view exists, so
        // views created by the init steps are included.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        // A null controller counts as inactive. Otherwise the manager must report the controller
        // as both active and holding channels, so the slider is never filled from an empty channel
        // list.
        boolean isControllerActive = controller != null ? ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier) : false;
        // Called even for an inactive controller. Because curStateEnable is still null here, this
        // first call always applies either the enabled or the disabled look.
        onControllerStateChanged(isControllerActive);
        if (isControllerActive) {
            // The current channels and parameters are wrapped in single-entry maps keyed by this
            // controller. They are then fed through the same handlers live updates use, so the
            // first render goes through the same code as later ones.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsListUpdated = new HashMap<>();
            channelsListUpdated.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsListUpdated);

            Map<ControllerIdentifier,ArrayList<ControllersParameter>> controllersParametersMap = new HashMap<>();
            controllersParametersMap.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(controllersParametersMap);
        }
    }

    /**
     * Loads the colors, the background resource ids and the energy-monitor helper. Runs inside the
     * constructor right after super, before any view exists, so it must not touch views.
     */
    private void initObjects() {
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(
                getControllerWithActualData());
        // Only the first helper is used. An empty list leaves the field null, which later hides
        // the block and makes every energy-monitor refresh return early.
        energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(0);
    }

    @Override
    public void onControllerStateChanged(boolean isControllerActive) {

        // Repeated calls with the same state return here. For example, the sequence true, true
        // applies once, but null then false still applies, because the first check fails while the
        // flag is null.
        if ((curStateEnable != null) && (curStateEnable == isControllerActive)) {
            return;
        }
        curStateEnable = isControllerActive;

        butTotalPowerSettings.setEnabled(isControllerActive);
        chOut.setEnabled(isControllerActive);

        // The mode buttons follow the flags byte of the mode parameter. If the controller or that
        // parameter is missing, the buttons keep whatever state they had before.
        Controller controller = getControllerWithActualData();
        if (controller != null) {
            ControllersParameter mainParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
            if (mainParam != null) {
                setModeButtonsState(isControllerActive, ControllersParametersHelper.getFlagsByte(mainParam.getValue()));
            }
        }

        // Only the container background changes here: the inactive drawable for an active
        // controller, the disable drawable otherwise. The text values are not cleared.
        vEnergyMonitorContainer.setBackgroundResource(isControllerActive ? inChannelBgInactive : inChannelBgDisable);
    }

    private void initViews() {
        // Inflated with attachToRoot false, then added with addView, so this view becomes the
        // parent of the layout root.
        mainView = inflater.inflate(R.layout.controlling_view_relay_temperature_humidity, parentViewGroup, false);
        addView(mainView);

        // The mode buttons must be found before the slider is set up, because each per-type slider
        // initializer calls setModeButtonsState, which uses both buttons.
        initViewsOfEnergyMonitor();
        initModeButtons();
        initRoundSliderWithButton();
    }

    /**
     * Most steps only look up a text view. The first step also decides the block's visibility, and
     * the last step attaches the settings button's click handler.
     */
    private void initViewsOfEnergyMonitor() {
        initEnergyMonitorContainer();
        initEnergyMonitorPower();
        initEnergyMonitorVoltage();
        initEnergyMonitorAmperage();
        initEnergyMonitorTotal();
        initEnergyMonitorTotalSettings();
    }

    private void initEnergyMonitorContainer() {
        Controller mController = getControllerWithActualData();

        vEnergyMonitorContainer = mainView.findViewById(R.id.rl_energy_monitor_container);
        // The block is visible only when a controller exists, a helper was found and the helper
        // reports the monitor as used for the current parameters. Otherwise it is GONE and takes
        // no space. Visibility is not recomputed on later parameter updates.
        vEnergyMonitorContainer.setVisibility(
                (mController != null) && (energyMonitorHelper != null) && energyMonitorHelper.isEnergyMonitorUsed(mController.getParameters()) ?
                        View.VISIBLE : View.GONE);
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
        // A click gives the inherited feedback and then opens a new total dialog. The button is
        // disabled while the controller is inactive, so clicks only arrive while it is active.
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                showTotalPowerSettings();
            }
        });
    }

    /**
     * SHOW_IMPLICIT asks the input method to show without forcing it. If the system service lookup
     * returns null, nothing happens.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shared focus listener for the dialog's input field. Gaining focus vibrates through
     * VibrateHelper and requests the soft keyboard; losing focus does nothing.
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
     * Builds a new dialog on every call. Each call overwrites the stored dialog and field
     * references, so only the latest dialog's field is read on apply.
     */
    private void showTotalPowerSettings() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());
        View layout = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);
        etInitTotalPowerValue = layout.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The field starts at "0" with the cursor at its end. The watcher is attached only
        // afterwards, so this initial text never passes through it and the watcher's remembered
        // text starts empty.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());

        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());

        // With select-all on focus, the first key typed replaces the "0" instead of being appended
        // to it.
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);


        layout.findViewById(R.id.but_relay_sonoff_counter_apply_init_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Reads and sends the value, then clears the field reference before dismissing.
                // Closing the dialog any other way sends nothing and leaves the reference set
                // until the next dialog replaces it.
                int newTotalPowerValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(newTotalPowerValue);
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });

        builder.setView(layout);
        adCounterSettings = builder.create();
        // Focus is requested only once the dialog is shown. That triggers etFocusChangeListener,
        // which opens the keyboard for the field.
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    /**
     * Splits the value into a small word and a big word with ChannelsHelper and sends both in one
     * onChannelsValuesChanged call, mapping channel numbers to values. LinkedHashMap keeps the
     * small word's channel ahead of the big word's in iteration order. Nothing is sent when no
     * controller data is available.
     */
    private void applyNewInitValue(int newValue) {

        // The value is widened to long for the ChannelsHelper split. It comes from an int, so it
        // is never above Integer.MAX_VALUE.
        long aLong = newValue;
        int smallWord = ChannelsHelper.getSmallWordOfValue(aLong);
        int bigWord = ChannelsHelper.getBigWordOfValue(aLong);

        Map<Integer,Integer> channelNumbersToChannelValuesMap = new LinkedHashMap<>();
        channelNumbersToChannelValuesMap.put(
                energyMonitorHelper.getChannelNumberTotalSmallWord(), smallWord);
        channelNumbersToChannelValuesMap.put(
                energyMonitorHelper.getChannelNumberTotalBigWord(), bigWord);

        // The controller is fetched only to decide whether to send. The channel numbers themselves
        // come from energyMonitorHelper.
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        outListener.onChannelsValuesChanged(mControllerIdentifier, channelNumbersToChannelValuesMap);
    }

    /**
     * Remembers the last accepted text and restores it whenever an edit produces text that
     * EnergyMonitorHelper or StringHelper rejects. As a result, the field only ever holds accepted
     * text or nothing.
     */
    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {

            // State belongs to each watcher instance. A new watcher is made for every dialog, so
            // each dialog starts with nothing remembered.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An emptied field is always allowed and clears the remembered text. A later
                // rejected edit then empties the field instead of bringing back older text.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone "0" also clears the remembered text before the checks run. If the checks
                // accept "0", it is stored again just below; if they reject it, the field is
                // emptied.
                if (s.toString().equals("0")) {
                    previousText = "";
                }

                // Both checks must pass. For example, with "12.5" remembered, any edit that either
                // check rejects is replaced by "12.5" again.
                if (EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString())
                        && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {

                    // substring(0, length) yields the whole text, so the full accepted string is
                    // remembered.
                    previousText = s.toString().substring(0, s.length());
                } else {
                    // replace modifies the Editable, so Android calls afterTextChanged again with
                    // the restored text. That second pass either stores the already-accepted text
                    // again or takes the empty branch, so the re-entry ends after one extra call.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     *
     * введённое значение энергии умножается на 1000 и преобразуется в int
     *
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {

        // A null field, as happens after a previous apply cleared the reference, gives 0.
        if (et == null) {
            return 0;
        }

        String value = et.getText().toString();
        // Empty text, "0" and a lone "." map to 0 without calling the multiplier.
        if (value.equals("") || value.equals("0") || value.equals(".")) {
            return 0;
        }

        String multipliedValue = StringHelper.multiplyStringValue1000(value);
        // Integer.valueOf throws NumberFormatException when the multiplied text is not a plain
        // integer or exceeds 2147483647. That exception, like any other here, is logged and the
        // value is sent as 0.
        try {
            return Integer.valueOf(multipliedValue);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getValueFromEditTextOfInitValueOfTotalPower() Exception = "+e);
            return 0;
        }
    }


    private void initRoundSliderWithButton() {
        // The listener is registered before the controller check, so the slider still reports
        // touches even when no controller data is found and the rest of the setup is skipped.
        chOut = (RoundSliderWithButton) mainView.findViewById(R.id.slider_with_but_relay_temperature_humidity);
        chOut.setOnRoundSliderWithButtonChangeListener(this);

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Chooses one initializer by controller type, tested in this order. A type that matches
        // none gets no range, level, deviations or mode setup, but the sensor visibility below
        // still runs for it.
        if (ControllersHelper.isRelayTempHum(controller)) {
            initRoundSliderWithButtonForRelayTempHum();

        } else if (ControllersHelper.isThermo111(controller)) {
            initRoundSliderWithButtonForThermo111();

        } else if (ControllersHelper.isRelaySonoff100(controller)) {
            initRoundSliderWithButtonForRelaySonoff100();

        } else if (ControllersHelper.isRelaySonoffMini(controller)) {
            initRoundSliderWithButtonForRelaySonoffMini();

        } else if (ControllersHelper.isSonoffR3(controller)) {
            initRoundSliderWithButtonForSonoffR3();

        } else if (ControllersHelper.isEsp01(controller)) {
            initRoundSliderWithButtonForEsp01();

        } else if (ControllersHelper.isSonoffCisl(controller)) {
            initRoundSliderWithButtonForSonoffCisl();

        } else if (ControllersHelper.isRelaySonoffTouch(controller)) {
            initRoundSliderWithButtonForSonoffTouch();

        } else if (ControllersHelper.isYewelinkRelay(controller)) {
            initRoundSliderWithButtonForYewelinkRelay();
        }

        // Whether the second and third readings are visible depends only on the sensor type stored
        // in the parameters, not on which type branch ran. It is set here once and not on later
        // parameter updates.
        boolean isSecondParamVisible = ModeSensorHelper.isSecondChannelBySensorType(controller.getParameters());
        chOut.setSecondaryParamVisible(isSecondParamVisible);
        boolean isThirdParamVisible = ModeSensorHelper.isThirdChannelBySensorType(controller.getParameters());
        chOut.setThirdParamVisible(isThirdParamVisible);
    }

    private void initRoundSliderWithButtonForRelayTempHum() {

        // Re-reads the controller itself, so this initializer can also be called outside
        // initRoundSliderWithButton and still returns safely without data.
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // The slider range comes from parameters -31 and -32, which default to 0 and 1000 when
        // missing.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        // An inverted pair is swapped before use. For example, -31 = 300 and -32 = 100 give a
        // range of 100 to 300 instead of an empty one.
        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Parameter 7 feeds setPoints, and onStopTrackingTouch writes the slider's progress back
        // to the same parameter number. A missing parameter, or an exception from the lookup,
        // gives 0 and is logged.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelayTempHum() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        // Parameters 5 and 6 are read the same way, each falling back to 0 on its own. They become
        // the positive and the negative deviation.
        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelayTempHum() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelayTempHum() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        // Without the mode parameter, the buttons, the circle and progress enable states, the arc
        // colors and the reading types all keep their previous values.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // When called from the constructor, curStateEnable is still null, so the buttons start
            // disabled. onControllerStateChanged enables them right afterwards if the controller
            // is active.
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            // The flags choose which part of the slider accepts input. In automatic mode the
            // circle is disabled and the progress enabled; in manual mode it is the other way
            // round.
            if (RelayTempHumHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            // The mode code is decoded from the mode byte of the same parameter value. Codes 11,
            // 13 and 15 swap the left and right arc colors; every other code keeps the normal
            // order.
            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            int modeCode = RelayTempHumHelper.getModeCodeFromModeByte(modeByte);
            boolean inverseLeftRightArcColors =( (modeCode == 13)
                    || (modeCode == 15)
                    || (modeCode == 11) );
            chOut.setInverseLeftRightArcColors(inverseLeftRightArcColors);

            // All three reading types come from the whole parameter value, through the mode code
            // and the sensor code decoded inside each helper below.
            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    // типы параметров: 0 - температура, 1 - влажность, 2 - давление, 3 - освещённость, 4 - CO2, 5 - пыль, -1 - нет
    private int getTypeOfMainParam(int paramValue) {
        // The mode code is always decoded with RelayTempHumHelper here, whichever controller type
        // calls this. The sensor code from the same parameter value then chooses among sensor
        // kinds.
        int mode = RelayTempHumHelper.getModeCodeFromModeByte(
                ControllersParametersHelper.getModeByte(paramValue));
        byte sensorCode = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValue);

        // Within each case, the checks run in order and the first match wins. Traces: mode 10 or
        // 11 gives 1 for any sensor. Modes 12 and 13 differ only for a CO2 code, which gives 0
        // under 12 and 4 under 13. Modes 14 and 15 test second-index kinds and fall back to 1. Any
        // other mode gives 0.
        switch (mode) {
            case 10:
            case 11: {
                return 1;
            }
            case 12: {
                if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorCode))
                    return 0;
                if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorCode))
                    return 3;
                if (ModeSensorHelper.isSensorTypeOfCO2(sensorCode))
                    return 0;
                if (ModeSensorHelper.isSensorTypeOfDust(sensorCode))
                    return 5;
                else
                    return 0;
            }
            case 13: {
                if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorCode))
                    return 0;
                if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorCode))
                    return 3;
                if (ModeSensorHelper.isSensorTypeOfCO2(sensorCode))
                    return 4;
                if (ModeSensorHelper.isSensorTypeOfDust(sensorCode))
                    return 5;
                else
                    return 0;
            }
            case 14:
            case 15: {
                if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorCode))
                    return 0;
                if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorCode))
                    return 1;
                if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorCode))
                    return 2;
                else
                    return 1;
            }
            default:
                return 0;
        }
    }

    /**
     * Uses the same decoding as getTypeOfMainParam. Modes 10 and 11 give 0. Modes 12 and 13 run
     * the same four checks in the same order and fall back to 1. Modes 14 and 15 give 4 for a CO2
     * code and 0 otherwise. Any other mode gives -1.
     */
    private int getTypeOfSecondaryParam(int paramValue) {
        int mode = RelayTempHumHelper.getModeCodeFromModeByte(
                ControllersParametersHelper.getModeByte(paramValue));
        byte sensorCode = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValue);

        switch (mode) {
            case 10:
            case 11: {
                return 0;
            }
            case 12: {
                if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorCode))
                    return 0;
                if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorCode))
                    return 1;
                if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorCode))
                    return 2;
                if (ModeSensorHelper.isSensorTypeOfDust(sensorCode))
                    return 5;
                else
                    return 1;
            }
            case 13: {
                if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorCode))
                    return 0;
                if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorCode))
                    return 1;
                if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorCode))
                    return 2;
                if (ModeSensorHelper.isSensorTypeOfDust(sensorCode))
                    return 5;
                else
                    return 1;
            }
            case 14:
            case 15: {
                if (ModeSensorHelper.isSensorTypeOfCO2(sensorCode))
                    return 4;
                else
                    return 0;
            }
            default:
                return -1;
        }
    }

    /**
     * Modes 10 and 11 always give 2. Every other mode, known or not, is decided only by the
     * third-index humidity and pressure checks and by dust, in that order, and ends at -1 when
     * none matches. There is no per-mode switch after the first test.
     */
    private int getTypeOfThirdParam(int paramValue) {
        int mode = RelayTempHumHelper.getModeCodeFromModeByte(
                ControllersParametersHelper.getModeByte(paramValue));
        byte sensorCode = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramValue);

        if ((mode == 10) || (mode == 11)) {
            return 2;
        }

        if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorCode))
            return 1;
        if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorCode))
            return 2;
        if (ModeSensorHelper.isSensorTypeOfDust(sensorCode))
            return 5;
        else
            return -1;
    }

    /**
     * Repeats initRoundSliderWithButtonForRelayTempHum step by step, except that flags and mode
     * come from this branch's own helper. onParamsChanged calls this initializer again for this
     * type, so every parameter update here also reapplies the range from -31 and -32 out of the
     * controller's stored list.
     */
    private void initRoundSliderWithButtonForThermo111() {

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Same range rule as the first initializer: 0 and 1000 as defaults, and the pair swapped
        // when min is above max.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Parameters 7, 5 and 6 are read from the stored list with the same fallbacks to 0 and the
        // same logging on exceptions.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForThermo111() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForThermo111() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForThermo111() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // setModeButtonsState tests these flags with RelayTempHumHelper. The button highlight
            // and the circle/progress choice below can therefore come from different helpers for
            // this type.
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            if (RelayThermo111Helper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            int modeCode = RelayThermo111Helper.getModeCodeFromModeByte(modeByte);
            // For this helper the swap codes are 1, 3 and 11, unlike the 11, 13 and 15 used by
            // every other branch.
            boolean inverseLeftRightArcColors = ( (modeCode == 1)
                    || (modeCode == 3)
                    || (modeCode == 11) );
            chOut.setInverseLeftRightArcColors(inverseLeftRightArcColors);

            // The reading types are still derived through RelayTempHumHelper's mode decoding
            // inside getTypeOfMainParam and its siblings, not through this branch's helper.
            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same sequence as the first initializer: range, parameter 7, deviations 5 and 6, then the
     * mode-dependent states. Flags and mode code come from this type's helper.
     */
    private void initRoundSliderWithButtonForRelaySonoff100() {

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Range from -31 and -32 with the 0 and 1000 defaults, swapped if inverted, for example
        // 900 and 50 become 50 to 900.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Parameter 7 and the two deviations fall back to 0 when missing or when the lookup
        // throws, each independently of the others.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelaySonoff100() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelaySonoff100() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelaySonoff100() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // The buttons read the flags through RelayTempHumHelper, while the circle and progress
            // below use this type's helper.
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            if (RelaySonoff100Helper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            // The mode code comes from an instance method reached through getInstance, whereas the
            // first type uses a static decoder. Codes 11, 13 and 15 invert the arcs.
            int modeCode = RelaySonoff100Helper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same sequence as the other initializers, using this type's helper for the auto flag and the
     * mode code.
     */
    private void initRoundSliderWithButtonForRelaySonoffMini() {

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Range from -31 and -32, defaulting to 0 and 1000 and swapped when inverted.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Parameter 7, then deviations 5 and 6, each falling back to 0.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelaySonoffMini() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelaySonoffMini() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForRelaySonoffMini() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // curStateEnable null or false disables both buttons here; onControllerStateChanged
            // and the parameter handlers enable them later.
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            if (SonoffMiniHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            // Decoded through getInstance; codes 11, 13 and 15 swap the arc colors.
            int modeCode = SonoffMiniHelper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same sequence again, differing only in the helper that decodes the flags and the mode code.
     */
    private void initRoundSliderWithButtonForSonoffR3() {

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Range from -31 and -32 with defaults 0 and 1000; an inverted pair is swapped.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Reads parameter 7 and deviations 5 and 6 from the controller's stored list, each
        // defaulting to 0.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffR3() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffR3() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffR3() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            // Automatic flag set: circle off and progress on. Otherwise circle on and progress
            // off.
            if (SonoffR3Helper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            // Codes 11, 13 and 15 from this helper invert the arcs.
            int modeCode = SonoffR3Helper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same sequence as the other initializers, with flags and mode decoded by this type's helper.
     */
    private void initRoundSliderWithButtonForEsp01() {

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Range from -31 and -32, defaulting to 0 and 1000; min and max are swapped when inverted.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Parameter 7 and deviations 5 and 6, each 0 when missing or on an exception.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForEsp01() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForEsp01() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForEsp01() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // Button state uses RelayTempHumHelper's flag test, while the circle and progress use
            // this type's helper.
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            if (Esp01Helper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            // Codes 11, 13 and 15 swap the arc colors.
            int modeCode = Esp01Helper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same sequence as the other initializers, decoding with this type's helper.
     */
    private void initRoundSliderWithButtonForYewelinkRelay() {

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Range from -31 and -32 with defaults 0 and 1000, swapped if inverted.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Parameter 7 and deviations 5 and 6, each defaulting to 0.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForYewelinkRelay() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForYewelinkRelay() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForYewelinkRelay() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // The buttons stay disabled while curStateEnable is null or false.
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            if (YewelinkRelayHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            // Codes 11, 13 and 15 invert the arcs.
            int modeCode = YewelinkRelayHelper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same sequence as the other initializers, with this type's helper deciding the flags and the
     * mode code.
     */
    private void initRoundSliderWithButtonForSonoffCisl() {

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Range from -31 and -32, defaulting to 0 and 1000, with an inverted pair swapped.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Parameter 7 and deviations 5 and 6, each falling back to 0 and logged on an exception.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffCisl() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffCisl() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffCisl() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // The buttons use RelayTempHumHelper's flag test whatever the type.
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            if (SonoffCislHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            // Codes 11, 13 and 15 from this helper swap the arcs.
            int modeCode = SonoffCislHelper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same sequence as the other initializers. onParamsChanged also calls it for this type, so
     * parameter updates here reapply everything, including the range, from the controller's stored
     * list rather than the incoming map.
     */
    private void initRoundSliderWithButtonForSonoffTouch() {

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // Range from -31 and -32, defaulting to 0 and 1000, with an inverted pair swapped.
        ControllersParameter minParam = ControllersParametersHelper.getParamByNumber(
                -31, controller.getParameters());
        int minValue = (minParam == null) ? 0 : minParam.getValue();
        ControllersParameter maxParam = ControllersParametersHelper.getParamByNumber(
                -32, controller.getParameters());
        int maxValue = (maxParam == null) ? 1000 : maxParam.getValue();

        if (minValue > maxValue) {
            int value = minValue;
            minValue = maxValue;
            maxValue = value;
        }

        chOut.setMin(minValue);
        chOut.setMax(maxValue);

        // Parameter 7 and deviations 5 and 6, each defaulting to 0.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, controller.getParameters());
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffTouch() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, controller.getParameters());
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffTouch() Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, controller.getParameters());
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForSonoffTouch() Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // Unlike the onParamsChangedFor methods, this reads curStateEnable, so when called
            // from onParamsChanged the buttons are enabled only if the view is already marked
            // active.
            setModeButtonsState((curStateEnable != null) && (curStateEnable), flags);

            if (RelaySonoffTouchHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            // Codes 11, 13 and 15 invert the arcs.
            int modeCode = RelaySonoffTouchHelper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    // режим задаётся битом 15 параметра 0: 0 - автоматический, 1 - ручной
    private void initModeButtons() {
        butModeAuto = mainView.findViewById(R.id.but_relay_th_mode_auto);
        butModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The controller is looked up from the manager at click time, so the mode value
                // being modified is the one currently stored.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }

                ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
                if (param == null) {
                    return;
                }

                // Only bit 15 is passed to HexHelper.setBitValue, and the whole resulting value is
                // sent as the mode parameter. The buttons' look is not changed here; it changes
                // only when a later parameter update reaches setModeButtonsState.
                int paramValue = HexHelper.setBitValue(param.getValue(), 15, 0);
                Map<Integer,Integer> paramNumbersToParamValuesMap = new HashMap<>();
                paramNumbersToParamValuesMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramValue);
                outListener.onParamValueChanged(mControllerIdentifier, paramNumbersToParamValuesMap);
            }
        });

        butModeManual = mainView.findViewById(R.id.but_relay_th_mode_manual);
        butModeManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }

                ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
                if (param == null) {
                    return;
                }

                // Same as the automatic button, but bit 15 is set to 1.
                int paramValue = HexHelper.setBitValue(param.getValue(), 15, 1);
                Map<Integer,Integer> paramNumbersToParamValuesMap = new HashMap<>();
                paramNumbersToParamValuesMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramValue);
                outListener.onParamValueChanged(mControllerIdentifier, paramNumbersToParamValuesMap);
            }
        });
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllerIdentifiersToChannelsListsMap) {

        // Updates are dropped for an inactive controller, and also when the map has no entry or an
        // empty list for this controller. Entries for other controllers are ignored.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        ArrayList<Channel> channelsList = controllerIdentifiersToChannelsListsMap.get(mControllerIdentifier);
        if ((channelsList == null) || (channelsList.size() == 0)) {
            return;
        }

        // Marks the view active directly, without the enabling steps in onControllerStateChanged.
        // A later onControllerStateChanged(true) therefore returns early.
        curStateEnable = true;
        // Runs on every channel update in this order: channel values first, then the parameters
        // reapplied from the controller's stored list, then the energy monitor.
        setChannelsState(channelsList);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null) {
            Map<ControllerIdentifier,ArrayList<ControllersParameter>> controllersParametersMap = new HashMap<>();
            controllersParametersMap.put(controller.getIdentifier(), controller.getParameters());
            onParamsChanged(controllersParametersMap);
        }

        setChannelsStateEnergyMonitor(channelsList);
    }

    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channelsList) {
        // Runs only when a helper exists. The background switches to the inactive drawable, the
        // same one onControllerStateChanged uses for an active controller.
        if (energyMonitorHelper == null) {
            return;
        }
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);

        setChannelsStateEnergyMonitor_Power(channelsList);
        setChannelsStateEnergyMonitor_Voltage(channelsList);
        setChannelsStateEnergyMonitor_Amperage(channelsList);
        setChannelsStateEnergyMonitor_Total(channelsList);
    }

    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channelsList) {
        // Only power also switches its text color, between the accent and the disable color;
        // voltage, current and total change only their text.
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channelsList);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            tvPower.setTextColor(textColorDisable);
        } else {
            tvPower.setText(value);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channelsList) {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channelsList);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {

            tvVoltage.setText(value);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channelsList) {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channelsList);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {

            tvAmperage.setText(value);
        }
    }

    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channelsList) {
        // The settings button is enabled on every update that reaches here, even when the total
        // itself is undefined.
        butTotalPowerSettings.setEnabled(true);

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channelsList);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        } else {

            tvTotal.setText(value);
        }
    }

    private void setChannelsState(ArrayList<Channel> channelsList) {
        // Channels are applied in list order. A repeated channel number is applied again, so its
        // last entry wins.
        for (Channel channel : channelsList) {
            setChannelState(channel);
        }
    }

    // канал 0 - выход, каналы 2, 3, 4 - входы датчиков
    private void setChannelState(Channel channel) {
        // Channel numbers other than 0, 2, 3 and 4, such as 1, fall through the switch and are
        // ignored.
        int channelNumber = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber) {

            case 0: {
                setStateOut(value);
                break;
            }

            case 2:
            case 3:
            case 4: {
                setValueToPrimaryOrToSecondaryInParam(channelNumber, value);
                break;
            }
        }
    }

    private void setStateOut(int newState) {
        // Only the variant without a daily average exists here, so this simply forwards.
        setStateOutChannel_WithoutDailyAverage(newState);
    }

    private void setStateOutChannel_WithoutDailyAverage(int newState) {
        boolean state = false;

        // The slider is re-enabled on every output update. Traces: 0 is inactive with no timer, 5
        // is active, 0x8005 shows the timer and is active because 0x4000 is clear, and 0xC005
        // shows the timer and is inactive.
        chOut.setEnabled(true);
        // бит 0x8000 - значение с таймером обратного отсчёта
        if ((newState & 0x8000) != 0) {
            state = (newState & 0x4000) == 0;
            chOut.showCountdownTimer();
            String convertedValue = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(newState);
            chOut.setCountdownTimerValue(convertedValue);
        } else {
            chOut.hideCountdownTimer();
            state = newState != 0;
        }

        chOut.setCircleActive(state);
    }

    private void setValueToPrimaryOrToSecondaryInParam(int inNumber, int value) {
        // The controller is read at call time to learn which sensor is being regulated. Without a
        // controller, the reading is dropped.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        switch (inNumber) {
            case 2: {
                setValueSensor1(controller, value);
                break;
            }

            case 3: {
                setValueSensor2(controller, value);
                break;
            }

            case 4: {
                setValueSensor3(controller, value);
                break;
            }
        }
    }

    /**
     * Channel 2 becomes the main reading when regulating by the first sensor, and the secondary
     * one otherwise.
     */
    private void setValueSensor1(Controller controller, int value) {
        if (ControllersParametersHelper.isControllerInModeRegulatorFirstSensor(controller)) {
            setStateInPrimaryParam(value);

        } else {
            setStateInSecondaryParam(value);
        }
    }

    /**
     * Channel 3 is the main reading in second-sensor mode, goes to the third slot in third-sensor
     * mode, and is secondary otherwise. Trace for third-sensor mode: channel 4 is main, channel 3
     * third and channel 2 secondary.
     */
    private void setValueSensor2(Controller controller, int value) {
        if (ControllersParametersHelper.isControllerInModeRegulatorSecondSensor(controller)) {
            setStateInPrimaryParam(value);

        } else if (ControllersParametersHelper.isControllerInModeRegulatorThirdSensor(controller)) {
            setStateInThirdParam(value);

        } else {
            setStateInSecondaryParam(value);
        }
    }

    /**
     * Channel 4 is the main reading in third-sensor mode, and the third reading otherwise.
     */
    private void setValueSensor3(Controller controller, int value) {
        if (ControllersParametersHelper.isControllerInModeRegulatorThirdSensor(controller)) {
            setStateInPrimaryParam(value);

        } else {
            setStateInThirdParam(value);
        }
    }

    // 65535 - значение не определено, в слайдер передаётся -1
    private void setStateInPrimaryParam(int value) {
        // The same mapping is used by all three setters; any other value, including a negative
        // one, passes through unchanged.
        int newValue = value == 65535 ? -1 : value;
        chOut.setMainValue(newValue);
    }

    private void setStateInSecondaryParam(int value) {
        int newValue = value == 65535 ? -1 : value;
        chOut.setSecondaryValue(newValue);
    }

    private void setStateInThirdParam(int value) {
        int newValue = value == 65535 ? -1 : value;
        chOut.setThirdValue(newValue);
    }

    /**
     * No-op: this view shows no channel groups.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {
    }

    /**
     * No-op: this view does not display the controller's time.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTimes) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllerIdentifiersToParameters) {
        // Entries for other controllers are ignored, and a missing or empty list for this
        // controller changes nothing.
        ArrayList<ControllersParameter> paramsList = controllerIdentifiersToParameters.get(mControllerIdentifier);
        if ((paramsList == null) || (paramsList.size() == 0)) {
            return;
        }

        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        // The parameters come from the map passed in, not from the controller's stored list. For
        // most types the controller is used only to pick the type branch. Thermo111 and Sonoff
        // Touch reapply their setup from the controller's stored parameters.
        if (ControllersHelper.isRelayTempHum(controller)) {
            onParamsChangedForRelayTempHum(paramsList);

        } else if (ControllersHelper.isThermo111(controller)) {
            initRoundSliderWithButtonForThermo111();

        } else if (ControllersHelper.isRelaySonoff100(controller)) {
            onParamsChangedForRelaySonoff100(paramsList);

        } else if (ControllersHelper.isRelaySonoffMini(controller)) {
            onParamsChangedForRelaySonoffMini(paramsList);

        } else if (ControllersHelper.isSonoffR3(controller)) {
            onParamsChangedForSonoffR3(paramsList);

        } else if (ControllersHelper.isEsp01(controller)) {
            onParamsChangedForEsp01(paramsList);

        } else if (ControllersHelper.isYewelinkRelay(controller)) {
            onParamsChangedForYewelinkRelay(paramsList);

        } else if (ControllersHelper.isSonoffCisl(controller)) {
            onParamsChangedForSonoffCisl(paramsList);

        } else if (ControllersHelper.isRelaySonoffTouch(controller)) {
            initRoundSliderWithButtonForSonoffTouch();
        }
    }

    /**
     * Reapplies parameter 7, the deviations and the mode-dependent states from the incoming list.
     * It does not touch the range from -31 and -32, which only the initializer sets.
     */
    public void onParamsChangedForRelayTempHum(ArrayList<ControllersParameter> paramsList) {

        // Each lookup falls back to 0 on its own, so one missing parameter does not block the
        // others.
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, paramsList);
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForThermoLimiter2Sensors1M() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, paramsList);
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForThermoLimiter2Sensors1M() positiveDeviation, Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, paramsList);
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForThermoLimiter2Sensors1M() negativeDeviation, Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsList);
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // Enables the buttons unconditionally, whatever curStateEnable holds, whereas the
            // initializers enable them only when the view is marked active.
            setModeButtonsState(true, flags);

            if (RelayTempHumHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            // Codes 11, 13 and 15 invert the arcs, the same as in the initializer.
            int modeCode = RelayTempHumHelper.getModeCodeFromModeByte(modeByte);
            boolean inverseLeftRightArcColors =( (modeCode == 13)
                    || (modeCode == 15)
                    || (modeCode == 11) );
            chOut.setInverseLeftRightArcColors(inverseLeftRightArcColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same steps as onParamsChangedForRelayTempHum, reading from the incoming list and decoding
     * with this type's helper; the range is left unchanged.
     */
    private void onParamsChangedForRelaySonoff100(ArrayList<ControllersParameter> paramsList) {
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, paramsList);
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForRelaySonoff100() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, paramsList);
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForRelaySonoff100() positiveDeviation, Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, paramsList);
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForRelaySonoff100() negativeDeviation, Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsList);
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // The buttons are enabled unconditionally here; their highlight comes from
            // RelayTempHumHelper's flag test.
            setModeButtonsState(true, flags);

            if (RelaySonoff100Helper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            int modeCode = RelaySonoff100Helper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same steps as the other parameter handlers, using this type's helper; the range is not
     * touched.
     */
    private void onParamsChangedForRelaySonoffMini(ArrayList<ControllersParameter> paramsList) {
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, paramsList);
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForRelaySonoffMini() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, paramsList);
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForRelaySonoffMini() positiveDeviation, Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, paramsList);
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForRelaySonoffMini() negativeDeviation, Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsList);
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // Buttons enabled unconditionally, with the highlight decided by RelayTempHumHelper.
            setModeButtonsState(true, flags);

            if (SonoffMiniHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            int modeCode = SonoffMiniHelper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same steps as the other parameter handlers, decoding with this type's helper; the range is
     * unchanged.
     */
    public void onParamsChangedForSonoffR3(ArrayList<ControllersParameter> paramsList) {
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, paramsList);
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForSonoffR3() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, paramsList);
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForSonoffR3() positiveDeviation, Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, paramsList);
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForSonoffR3() negativeDeviation, Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsList);
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // Buttons are always enabled on this path.
            setModeButtonsState(true, flags);

            if (SonoffR3Helper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            int modeCode = SonoffR3Helper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same steps as the other parameter handlers, using this type's helper; the range is
     * unchanged.
     */
    public void onParamsChangedForEsp01(ArrayList<ControllersParameter> paramsList) {
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, paramsList);
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForEsp01() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, paramsList);
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForEsp01() positiveDeviation, Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, paramsList);
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForEsp01() negativeDeviation, Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsList);
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // Buttons are always enabled on this path.
            setModeButtonsState(true, flags);

            if (Esp01Helper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            int modeCode = Esp01Helper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same steps as the other parameter handlers, decoding with this type's helper; the range is
     * left as the initializer set it.
     */
    public void onParamsChangedForYewelinkRelay(ArrayList<ControllersParameter> paramsList) {
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, paramsList);
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForYewelinkRelay() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, paramsList);
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForYewelinkRelay() positiveDeviation, Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, paramsList);
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForYewelinkRelay() negativeDeviation, Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsList);
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // Buttons are always enabled on this path.
            setModeButtonsState(true, flags);

            if (YewelinkRelayHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            int modeCode = YewelinkRelayHelper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    /**
     * Same steps as the other parameter handlers, using this type's helper; the range is
     * unchanged.
     */
    public void onParamsChangedForSonoffCisl(ArrayList<ControllersParameter> paramsList) {
        int comfortLevel = 0;
        try {
            ControllersParameter comfortLevelParam = ControllersParametersHelper.getParamByNumber(
                    7, paramsList);
            comfortLevel = (comfortLevelParam != null) ? comfortLevelParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForSonoffCisl() comfortLevel, Exception = " + e);
            comfortLevel = 0;
        }
        chOut.setPoints(comfortLevel);

        int positiveDeviation = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    5, paramsList);
            positiveDeviation = (positiveDeviationParam != null) ? positiveDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForSonoffCisl() positiveDeviation, Exception = " + e);
            positiveDeviation = 0;
        }
        chOut.setPositiveDeviation(positiveDeviation);

        int negativeDeviation = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    6, paramsList);
            negativeDeviation = (negativeDeviationParam != null) ? negativeDeviationParam.getValue() : 0;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForSonoffCisl() negativeDeviation, Exception = " + e);
            negativeDeviation = 0;
        }
        chOut.setNegativeDeviation(negativeDeviation);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsList);
        if (param != null) {

            byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // Buttons are always enabled on this path.
            setModeButtonsState(true, flags);

            if (SonoffCislHelper.isAutoHandlingFlag(flags)) {
                chOut.setCircleEnable(false);
                chOut.setProgressEnable(true);

            } else {
                chOut.setCircleEnable(true);
                chOut.setProgressEnable(false);
            }

            byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
            int modeCode = SonoffCislHelper.getInstance().getModeCode(modeByte);
            boolean invertColors = ((modeCode == 13) ||
                    (modeCode == 15) ||
                    (modeCode == 11));
            chOut.setInverseLeftRightArcColors(invertColors);

            int chOutMainParamType = getTypeOfMainParam(param.getValue());
            int chOutSecondaryParamType = getTypeOfSecondaryParam(param.getValue());
            int chOutThirdParamType = getTypeOfThirdParam(param.getValue());
            chOut.setTypesOfParams(chOutMainParamType, chOutSecondaryParamType, chOutThirdParamType);
        }
    }

    private void setModeButtonsState(boolean enableState, byte item_locker_switcher_flags) {
        // For every controller type, the highlight is chosen by RelayTempHumHelper's
        // automatic-flag test. For example, true with the automatic flag set highlights only the
        // automatic button, while false with any flags leaves neither highlighted.
        butModeAuto.setEnabled(enableState);
        butModeManual.setEnabled(enableState);

        if (!enableState) {
            butModeAuto.setActivated(false);
            butModeManual.setActivated(false);

        } else {

            if (RelayTempHumHelper.isAutoHandlingFlag(item_locker_switcher_flags)) {
                butModeAuto.setActivated(true);
                butModeManual.setActivated(false);

            } else {
                butModeAuto.setActivated(false);
                butModeManual.setActivated(true);
            }
        }
    }

    /**
     * A drag starting sends nothing; the value is sent only on release.
     */
    @Override
    public void onStartTrackingTouch(RoundSliderWithButton roundSliderButton) {
    }

    @Override
    public void onStopTrackingTouch(RoundSliderWithButton roundSliderButton) {
        // The progress is written to parameter 7, the same number the initializers pass to
        // setPoints. One release sends exactly one parameter update.
        int value = roundSliderButton.getProgress();

        Map<Integer,Integer> paramNumbersToParamValuesMap = new HashMap<>();
        paramNumbersToParamValuesMap.put(7, value);
        outListener.onParamValueChanged(mControllerIdentifier, paramNumbersToParamValuesMap);
    }

    @Override
    public void onStopCircleTouch() {

        // Reads the current channel 0 value from the manager, has ChannelsHelper reset its
        // countdown part, and sends the result back on channel 0. With no controller or no channel
        // 0, nothing is sent.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) {
            return;
        }

        int chValue = ChannelsHelper.getChannelValueAsInteger(channel);
        int newValue = ChannelsHelper.resetChannelValueCountDown(chValue);
        outListener.onChannelValueChanged(mControllerIdentifier, 0, newValue);
    }

    @Override
    public void onLongTouchInnerCircle() {
        // Passes 0 to the inherited trySendChannelValueCountdownTimer.
        trySendChannelValueCountdownTimer(0);
    }

    /**
     * Point changes from the slider are not handled here; parameter 7 is sent from
     * onStopTrackingTouch instead.
     */
    @Override
    public void onPointsChanged(RoundSliderWithButton roundSliderWithButton, int newPoints, boolean fromUser) {
    }
}
