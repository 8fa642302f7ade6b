/*
 * Builds and refreshes the direct-control panel for one Pzem3_1m controller. The panel has three
 * switchable outputs with countdown labels, up to four sensor readouts, a total-energy value, a
 * sum of three energy channels, and one inflated energy-monitor block per EnergyMonitorHelper. The
 * constructor loads colours and helpers in initObjects, inflates and wires the views in initViews,
 * and then pushes the current connection state and channel list through the same callbacks the
 * framework calls later. onControllerStateChanged greys out or restores the widgets,
 * onChannelStateChanged routes each channel by number to its widget, and onParamsChanged
 * recomputes which energy-monitor blocks show. Taps and dialogs never change widgets directly:
 * they send new channel values through outListener, and the widgets change only when those values
 * come back as channel updates.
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
import android.widget.LinearLayout;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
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
 * Relies on fields of ControllingView throughout: inflater, parentViewGroup, mainActivity,
 * outListener and mControllerIdentifier. The lists energyMonitorHelpers and energyMonitorViews are
 * index-aligned, so position i in one always belongs to position i in the other.
 */
public class Pzem3_1mControllingView extends ControllingView {

    /**
     * Prefix for the log lines written in the catch blocks below, so each entry shows which class
     * and method failed.
     */
    private static final String TAG_LOG = Pzem3_1mControllingView.class.getSimpleName() + " ";
    private static final String TAG = "1m_c" + Pzem3_1mControllingView.class.getSimpleName();

    /**
     * Evaluated once, when the class loads, through AppCore.getContext(), so the application
     * context must already exist before this class is first used. The text fills energy-monitor
     * values while disconnected or while a value is undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);
    /**
     * Blanks the sensor labels on disconnect. setVisibilitySensorContainer treats empty text as
     * "no reading", so blanking also lets the sensor container hide.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    /**
     * Upper bound for the static range check isInitValueOfTotalPowerCorrect; the lower bound there
     * is zero.
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;

    /**
     * Resolved in initObjects. Disabled colour is for greyed-out text, main colour is for normal
     * readings, and active colour is used only for the current-power value.
     */
    private int textColorDisable;
    private int textColorMain;
    private int textColorActive;

    /**
     * Points at the same TextView as mTotalValue (see initViews), so the total value itself acts
     * as the button that opens the sum initial-value dialog.
     */
    private View mButInitValueSum;
    private TextView mTotalValue;
    private TextView mSumValue;

    private ViewGroup butOut1;
    private ViewGroup butOut2;
    private ViewGroup butOut3;
    private TextView countdownOut1;
    private TextView countdownOut2;
    private TextView countdownOut3;

    private ViewGroup llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;
    private TextView tvSensor4;

    private Resources resources;

    /**
     * Tri-state. null means no state has been applied yet, which guarantees that the first
     * onControllerStateChanged call always runs its body.
     */
    private Boolean curStateEnable = null;

    private ViewGroup mainView;

    /**
     * One LayoutParams instance shared by every energy-monitor block, so changing it affects all
     * blocks at once.
     */
    private LinearLayout.LayoutParams lpEnergyMonitorContainer;
    /**
     * One block per entry of energyMonitorHelpers, including null entries, so the indices of the
     * two lists match.
     */
    private ArrayList<ViewGroup> energyMonitorViews = new ArrayList<>();

    /**
     * May hold null entries. A null entry produces a hidden block and is skipped when channel
     * values are written.
     */
    private ArrayList<EnergyMonitorHelper> energyMonitorHelpers;

    /**
     * These are drawable resource ids passed to setBackgroundResource, not colour values.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    // =============================================================================================
    public Pzem3_1mControllingView(Context context,
                                   MainActivity mainActivityIn,
                                   LayoutInflater in,
                                   ViewGroup parentViewGroupIn,
                                   Controller controllerIn,
                                   IDirectControlListener outListenerIn,
                                   boolean needRecreateAfterParamChanging){

        // Order matters here: the base constructor sets the shared fields, initObjects loads
        // colours, helpers and layout params, and initViews consumes all of them.
        super(context, mainActivityIn, in, parentViewGroupIn, controllerIn, outListenerIn, needRecreateAfterParamChanging);
        initObjects();
        initViews();

        // The connection state is pushed through onControllerStateChanged. Because curStateEnable
        // is still null at this point, this first call always applies the enabled or disabled
        // styling.
        boolean isControllerEnable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        onControllerStateChanged(isControllerEnable);

        // Channels from controllerIn are loaded only when the controller is active and has
        // channels.
        if (isControllerEnable) {
            // Wraps the controller's channels in the map shape that onChannelStateChanged expects,
            // since that method looks its list up by mControllerIdentifier.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsToLoad = new HashMap<>();
            channelsToLoad.put(mControllerIdentifier, controllerIn.getChannels());
            onChannelStateChanged(channelsToLoad);
        }
    }


    // =============================================================================================
    @Override
    public void onControllerStateChanged(boolean isConnectedNew){

        // Repeating the current state does nothing. For example, a second call with true right
        // after a first call with true returns here without touching any view.
        if (curStateEnable != null && (curStateEnable.booleanValue() == isConnectedNew))
            return;

        curStateEnable = Boolean.valueOf(isConnectedNew);

        if (isConnectedNew) {
            butOut1.setEnabled(true);
            butOut2.setEnabled(true);
            butOut3.setEnabled(true);
            llSensors.setEnabled(true);

            tvSensor1.setTextColor(textColorMain);
            tvSensor2.setTextColor(textColorMain);
            tvSensor3.setTextColor(textColorMain);
            tvSensor4.setTextColor(textColorMain);
        }
        else {
            butOut1.setEnabled(false);
            butOut2.setEnabled(false);
            butOut3.setEnabled(false);
            llSensors.setEnabled(false);

            // Clearing the sensor texts both hides stale readings and makes
            // setVisibilitySensorContainer report no readings until new sensor channels arrive.
            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor4.setText(SENSOR_CHANNEL_DISABLE_STATE);

            tvSensor1.setTextColor(textColorDisable);
            tvSensor2.setTextColor(textColorDisable);
            tvSensor3.setTextColor(textColorDisable);
            tvSensor4.setTextColor(textColorDisable);
        }

        // Disabling the total value disables the sum dialog, because the same view serves as that
        // button.
        mButInitValueSum.setEnabled(isConnectedNew);
        if (!isConnectedNew) {
            // Dash placeholders replace the total and sum while offline. They stay until channel
            // 23 and a full channel batch arrive again through onChannelStateChanged.
            mTotalValue.setText("------.---");
            mSumValue.setText("------.---");
        }

        // The energy-monitor blocks follow the same connection state as the rest of the panel.
        setEnableEnergyMonitorViews(isConnectedNew);
    }


    // =============================================================================================
    private void setEnableEnergyMonitorViews(boolean isControllerConnected) {

        // Walks every block, hidden ones included, so a block that is made visible later is
        // already styled for the current state.
        for (ViewGroup enrgyMonitorView : energyMonitorViews)
            setEnableEnergyMonitorView(enrgyMonitorView, isControllerConnected);
    }


    // =============================================================================================
    private void setEnableEnergyMonitorView(ViewGroup energyMonitorView, boolean isControllerConnected) {

        // The inactive background marks a connected block, and the disable background marks a
        // disconnected one.
        if (isControllerConnected)
            energyMonitorView.setBackgroundResource(inChannelBgInactive);
        else
            energyMonitorView.setBackgroundResource(inChannelBgDisable);

        ((TextView)energyMonitorView.findViewById(R.id.direct_control_energy_monitor_voltage_value)).setTextColor(isControllerConnected ? textColorMain : textColorDisable);
        ((TextView)energyMonitorView.findViewById(R.id.direct_control_energy_monitor_amperage_value)).setTextColor(isControllerConnected ? textColorMain : textColorDisable);
        ((TextView)energyMonitorView.findViewById(R.id.direct_control_energy_monitor_power_total_value)).setTextColor(isControllerConnected ? textColorMain : textColorDisable);
        ((TextView)energyMonitorView.findViewById(R.id.direct_control_energy_monitor_power_current_value)).setTextColor(isControllerConnected ? textColorActive : textColorDisable);

        // Disabling the settings icon keeps the initial-value dialog from opening while the
        // controller is offline.
        energyMonitorView.findViewById(R.id.iv_energy_monitor_total_settings).setEnabled(isControllerConnected);

        // Values are overwritten only on disconnect. On reconnect the placeholder text stays until
        // setChannelsStateEnergyMonitors writes fresh values.
        if (!isControllerConnected) {
            ((TextView) energyMonitorView.findViewById(R.id.direct_control_energy_monitor_voltage_value)).setText(IN_CHANNEL_DISABLE_STATE);
            ((TextView) energyMonitorView.findViewById(R.id.direct_control_energy_monitor_amperage_value)).setText(IN_CHANNEL_DISABLE_STATE);
            ((TextView) energyMonitorView.findViewById(R.id.direct_control_energy_monitor_power_total_value)).setText(IN_CHANNEL_DISABLE_STATE);
            ((TextView) energyMonitorView.findViewById(R.id.direct_control_energy_monitor_power_current_value)).setText(IN_CHANNEL_DISABLE_STATE);
        }
    }


    // =============================================================================================
    private void initObjects() {

        // Used later by initChannelsNames for the fallback output titles.
        resources = getContext().getResources();
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // getControllerWithActualData comes from the base class. The helper list built from it
        // fixes how many energy-monitor blocks initEnergyMonitorViews creates.
        Controller controllerWithActualData = getControllerWithActualData();
        energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controllerWithActualData);

        // Width matches the parent and height is 0 with weight 1. Inside a vertical LinearLayout,
        // the parent therefore splits the leftover height among the blocks by weight.
        lpEnergyMonitorContainer = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        lpEnergyMonitorContainer.weight = 1;
        // setMargins takes pixels, so each block gets a 20-pixel top gap whatever the screen
        // density.
        lpEnergyMonitorContainer.setMargins(
                0,
                20,
                0,
                0);
    }


    // =============================================================================================
    private void initViews(){

        // The view is inflated against parentViewGroup so the root layout params resolve, but it
        // is not attached there. It is added to this view instead.
        mainView = (ViewGroup)inflater.inflate(R.layout.controlling_view_pzem3_1m, parentViewGroup, false);
        addView(mainView);

        // When the controller is unknown, an empty parameter list is used, so the visibility
        // checks below still run rather than failing on null.
        Controller controllerWithActualData = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        ArrayList<ControllersParameter> parameters =
                controllerWithActualData == null ? new ArrayList<ControllersParameter>()
                                                 : controllerWithActualData.getParameters();

        butOut1 = (ViewGroup)mainView.findViewById(R.id.control_pzem3_1m_out1);
        butOut2 = (ViewGroup)mainView.findViewById(R.id.control_pzem3_1m_out2);
        butOut3 = (ViewGroup)mainView.findViewById(R.id.control_pzem3_1m_out3);
        countdownOut1 = (TextView)mainView.findViewById(R.id.control_pzem3_1m_out1_value_countdown);
        countdownOut2 = (TextView)mainView.findViewById(R.id.control_pzem3_1m_out2_value_countdown);
        countdownOut3 = (TextView)mainView.findViewById(R.id.control_pzem3_1m_out3_value_countdown);
        // Outputs are addressed by channel index 0, 1 and 2, and the same indices are used by the
        // click listeners and by setChannelState.
        butOut1.setVisibility(Pzem3_1mHelper.getInstance().isChannelVisible(parameters, 0) ?
                                    View.VISIBLE : View.GONE);
        butOut2.setVisibility(Pzem3_1mHelper.getInstance().isChannelVisible(parameters, 1) ?
                                    View.VISIBLE : View.GONE);
        butOut3.setVisibility(Pzem3_1mHelper.getInstance().isChannelVisible(parameters, 2) ?
                                    View.VISIBLE : View.GONE);

        // The first divider shows when out1 is visible and anything follows it; the second shows
        // only between out2 and out3. For example, with out2 gone, out1 and out3 get one divider.
        // With out1 gone, only the out2–out3 divider can show.
        boolean isDividerOut1Out2Visible =
                        butOut1.getVisibility() == View.VISIBLE &&
                                (    butOut2.getVisibility() == View.VISIBLE
                                  || butOut3.getVisibility() == View.VISIBLE);
        boolean isDividerOut2Out3Visible =
                        butOut2.getVisibility() == View.VISIBLE &&
                                butOut3.getVisibility() == View.VISIBLE;

        mainView.findViewById(R.id.control_pzem3_1m_divider_out1_out2).setVisibility(
                isDividerOut1Out2Visible ? View.VISIBLE : View.GONE);
        mainView.findViewById(R.id.control_pzem3_1m_divider_out2_out3).setVisibility(
                isDividerOut2Out3Visible ? View.VISIBLE : View.GONE);

        // The chained assignment makes the button field and the total-value field the same object.
        mButInitValueSum = mTotalValue = (TextView) mainView.findViewById(R.id.control_pzem3_1m_totalenergy_value);
        mSumValue = (TextView) mainView.findViewById(R.id.control_pzem3_1m_sumenergy_value);

        // Listeners can be attached only after the three output buttons and mButInitValueSum have
        // been looked up above.
        setViewListeners();

        initChannelsNames();

        initViewsOfSensors();

        // The energy-monitor blocks are appended to mainView after its inflated content, so they
        // appear below the layout's own widgets.
        initEnergyMonitorViews(parameters);
    }


    // =============================================================================================
    private void initEnergyMonitorViews(ArrayList<ControllersParameter> parameters) {


        // The running index is captured by each block's settings icon, so the dialog edits the
        // helper at that same position.
        int index = 0;
        for (EnergyMonitorHelper energyMonitorHelper : energyMonitorHelpers) {
            createEnergyMonitorView(energyMonitorHelper, parameters, index++);
        }

        // After creation, the parameter-based visibility from Pzem3_1mHelper overrides the
        // helper-null rule applied in createEnergyMonitorView.
        setVisibilityEnergyMonitorViews();
    }


    // =============================================================================================
    private void setVisibilityEnergyMonitorViews() {

        // With no controller, the blocks keep the visibility set when they were created.
        Controller controllerWithActualData = getControllerWithActualData();
        if (controllerWithActualData == null)
            return;

        // Covers exactly the first three blocks, so energyMonitorViews must hold at least three
        // entries, which means at least three helpers. Monitors are numbered from 1 here: i = 0
        // asks about monitor 1 and sets energyMonitorViews.get(0).
        for (int i = 0; i < 3; i++) {

            // The cast requires that the controller's helper really is a Pzem3_1mHelper.
            Pzem3_1mHelper pzem3_1mHelper = (Pzem3_1mHelper)controllerWithActualData.getHelper();
            ArrayList<ControllersParameter> parameters = controllerWithActualData.getParameters();
            boolean isEnergyMonitorVisible = pzem3_1mHelper.isEnergyMonitorVisible(parameters, i + 1);
            ViewGroup energyMonitorView = energyMonitorViews.get(i);
            energyMonitorView.setVisibility(isEnergyMonitorVisible ? View.VISIBLE : View.GONE);
        }
    }


    // =============================================================================================
    private void createEnergyMonitorView(final EnergyMonitorHelper energyMonitorHelper,
                                         ArrayList<ControllersParameter> parameters,
                                         int indexEnergyMonitor) {
        // Inflated with no parent, so the layout root's own params are dropped.
        // decorEnergyMonitorContainer supplies the shared ones instead.
        ViewGroup energyMonitorView =
                (ViewGroup) inflater.inflate(R.layout.controlling_view_energy_monitor, null, false);
        decorEnergyMonitorContainer(energyMonitorView);

        // A block is still created and added for a null helper, only hidden, so the list indices
        // stay aligned with energyMonitorHelpers.
        energyMonitorView.setVisibility(energyMonitorHelper == null ? View.GONE : View.VISIBLE);

        mainView.addView(energyMonitorView);

        energyMonitorViews.add(energyMonitorView);

        initSubViewsOfEnergyMonitorView(energyMonitorView, indexEnergyMonitor);
    }


    // =============================================================================================
    private void decorEnergyMonitorContainer(View energyMonitorView) {

        energyMonitorView.setLayoutParams(lpEnergyMonitorContainer);
    }


    // =============================================================================================
    private void initSubViewsOfEnergyMonitorView(View energyMonitorView,
                                                 final int indexEnergyMonitor) {

        initEnergyMonitorTotalSettings(energyMonitorView, indexEnergyMonitor);
    }


    // =============================================================================================
    private void initEnergyMonitorTotalSettings(View energyMonitorView, final int indexEnergyMonitor) {

        // indexEnergyMonitor is final so the anonymous listener can capture it, and each icon
        // opens the dialog for its own block.
        energyMonitorView.findViewById(R.id.iv_energy_monitor_total_settings).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();
                        showTotalPowerSettings(indexEnergyMonitor);
                    }
                });
    }


    // =============================================================================================
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(view);
            }
        }
    };


    // =============================================================================================
    private void showSoftKeyboard(View view){

        // getSystemService may return null, in which case the keyboard is simply not requested.
        InputMethodManager imm =
                (InputMethodManager)AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


    // =============================================================================================
    private AlertDialog adCounterSettings;
    /**
     * The dialog is stored in a field so the apply button's listener can dismiss it. Each call
     * replaces the field with a new dialog.
     */
    private void showTotalPowerSettings(final int indexEnergyMonitor) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View viewQueryForgetToken = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        final EditText etInitTotalPowerValue =
                (EditText)viewQueryForgetToken.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The field starts at "0" with the cursor at the end. Because select-all-on-focus is set,
        // the first keystroke after focus replaces the zero.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length()); // Moves the cursor to the right
        // Each call creates a fresh watcher, so each EditText has its own remembered last valid
        // text.
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        viewQueryForgetToken.findViewById(R.id.but_relay_sonoff_counter_apply_init_value)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateIfNecessary();
                        // The text is converted to an int by the parsing rules below, split into
                        // two words, sent as two channel values, and then the dialog closes.
                        int value = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                        applyNewInitValue(value, indexEnergyMonitor);
                        adCounterSettings.dismiss();
                    }
                });

        builder.setView(viewQueryForgetToken);

        adCounterSettings = builder.create();

        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Requesting focus only once the dialog is showing lets etFocusChangeListener open
                // the keyboard over a visible window.
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }


    // =============================================================================================
    private void applyNewInitValue(int value, int indexEnergyMonitor) {

        // ChannelsHelper derives a small word and a big word from the int value so it can be sent
        // as a pair of channels.
        int valueTotalSmallWord = ChannelsHelper.getSmallWordOfValue(value);
        int valueTotalBigWord = ChannelsHelper.getBigWordOfValue(value);

        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.get(indexEnergyMonitor);
        // LinkedHashMap keeps insertion order, so when the listener iterates the map, the
        // small-word channel comes before the big-word channel.
        Map<Integer, Integer> values = new LinkedHashMap<>();
        values.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), valueTotalSmallWord);
        values.put(energyMonitorHelper.getChannelNumberTotalBigWord(), valueTotalBigWord);
        outListener.onChannelsValuesChanged(mControllerIdentifier, values);
    }


    // =============================================================================================
    private TextWatcher createAllowZeroTextWatcher() {

        // previousText holds the last text that passed both checks. Rejected edits are rolled back
        // to it.
        return new TextWatcher() {
            private String previousText = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is allowed and resets the memory, so the next rejected entry
                // reverts to empty rather than to an older value.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // After "0", the remembered text is cleared first, so if the checks below reject
                // it, the field reverts to empty.
                if (s.toString().equals("0"))
                    previousText = "";

                // Both checks must pass for the text to be kept. Otherwise the Editable is
                // rewritten to previousText. For example, with previous "12.5" and a new text that
                // either check rejects, the field shows "12.5" again. The rewrite re-enters
                // afterTextChanged with the restored text.
                if (
                        EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString()) &&
                                StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())
                        )
                    previousText = s.toString().substring(0, s.length());
                else
                    s.replace(0, s.length(), previousText);
            }
        };
    }


    // =============================================================================================
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {

        // A missing field, an empty text, "0" or a lone "." all yield 0 without calling the string
        // helper.
        if (et == null)
            return 0;

        String valueAsString = et.getText().toString();

        if (valueAsString.equals("") || valueAsString.equals("0") || valueAsString.equals("."))
            return 0;

        // The helper's result string is parsed as an int. A non-integer string or a value outside
        // the int range throws, is logged, and makes the method return 0.
        String multiplyResultAsString = StringHelper.multiplyStringValue1000(valueAsString);

        try {
            int result = Integer.valueOf(multiplyResultAsString);
            return result;
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() " +
                    "Exception = " + e);
        }

        return 0;
    }


    // =============================================================================================
    private void initChannelsNames(){

        // A single try covers all three titles, so an exception on one title leaves the following
        // titles at their layout defaults.
        try {
            Controller controllerWithActualData = getControllerWithActualData();

            Channel channel = controllerWithActualData == null
                    ? null
                    : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 0);
            // The fallback is the resource title when the controller or channel is missing, or
            // when the channel name is empty. For example, channel 1 with name "" shows
            // controllers_channel_out2.
            String outName =
                    channel == null || channel.getName().equals("")
                            ? resources.getString(R.string.controllers_channel_out1)
                            : channel.getName();
            TextView nameOfOut = (TextView) mainView.findViewById(R.id.control_pzem3_1m_out1_channel_title);
            nameOfOut.setText(outName);


            channel = controllerWithActualData == null
                    ? null
                    : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 1);
            outName =
                    channel == null || channel.getName().equals("")
                            ? resources.getString(R.string.controllers_channel_out2)
                            : channel.getName();
            nameOfOut = (TextView) mainView.findViewById(R.id.control_pzem3_1m_out2_channel_title);
            nameOfOut.setText(outName);


            channel = controllerWithActualData == null
                    ? null
                    : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 2);
            outName =
                    channel == null || channel.getName().equals("")
                            ? resources.getString(R.string.controllers_channel_out3)
                            : channel.getName();
            nameOfOut = (TextView) mainView.findViewById(R.id.control_pzem3_1m_out3_channel_title);
            nameOfOut.setText(outName);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }


    // =============================================================================================
    @Override
    public void addChannelsGroups(Collection<String> channelsGroupsWhichAdded) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroupsWhichRemoved) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTimeMap) {}


    // =============================================================================================
    private void setViewListeners() {

        // Wires taps and long presses on the three outputs plus the total-value tap. Every handler
        // only sends values and does not change widgets itself.
        setChOut1ButtonsListeners();
        setChOut2ButtonsListeners();
        setChOut3ButtonsListeners();
        setButInitValueSumListener();
    }

    // =============================================================================================
    private void setChOut1ButtonsListeners() {

        setChOut1OnClickListener();
        setChOut1OnOnLongClickListener();
    }

    // =============================================================================================
    private void setChOut2ButtonsListeners() {

        setChOut2OnClickListener();
        setChOut2OnOnLongClickListener();
    }

    // =============================================================================================
    private void setChOut3ButtonsListeners() {

        setChOut3OnClickListener();
        setChOut3OnOnLongClickListener();
    }


    // =============================================================================================
    private void setChOut1OnClickListener() {

        // The current value is read from ControllersManager rather than from the button, its
        // countdown part is cleared by resetChannelValueCountDown, and the result is sent for
        // channel 0. If the controller or channel is missing, nothing is sent, but the vibration
        // has already happened.
        butOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                    return;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                if (channel == null)
                    return;
                int valueActNew = ChannelsHelper.getChannelValueAsInteger(channel);
                valueActNew = ChannelsHelper.resetChannelValueCountDown(valueActNew);
                outListener.onChannelValueChanged(mControllerIdentifier, 0, valueActNew);
            }
        });
    }


    // =============================================================================================
    private void setChOut2OnClickListener() {

        // Same flow as the out1 click, for channel 1.
        butOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                    return;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
                if (channel == null)
                    return;
                int valueActNew = ChannelsHelper.getChannelValueAsInteger(channel);
                valueActNew = ChannelsHelper.resetChannelValueCountDown(valueActNew);
                outListener.onChannelValueChanged(mControllerIdentifier, 1, valueActNew);
            }
        });
    }


    // =============================================================================================
    private void setChOut3OnClickListener() {

        // Same flow as the out1 click, for channel 2.
        butOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                    return;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
                if (channel == null)
                    return;

                int valueActNew = ChannelsHelper.getChannelValueAsInteger(channel);
                valueActNew = ChannelsHelper.resetChannelValueCountDown(valueActNew);
                outListener.onChannelValueChanged(mControllerIdentifier, 2, valueActNew);
            }
        });
    }


    // =============================================================================================
    private void setChOut1OnOnLongClickListener() {

        // Returning true consumes the long press, so the click listener does not also fire and
        // flip the output. trySendChannelValueCountdownTimer comes from the base class.
        butOut1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }


    // =============================================================================================
    private void setChOut2OnOnLongClickListener() {

        butOut2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }


    // =============================================================================================
    private void setChOut3OnOnLongClickListener() {

        butOut3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                trySendChannelValueCountdownTimer(2);
                return true;
            }
        });
    }



    // =============================================================================================
    private void initViewsOfSensors() {

        // The sensor container and its four labels are looked up here. tvSensor4 is always made
        // visible, independent of the mode parameter, and only channel 22 writes to it.
        llSensors = (ViewGroup)mainView.findViewById(R.id.control_pzem3_1m_sensors_container);
        tvSensor1 = (TextView)mainView.findViewById(R.id.control_pzem3_1m_sensor1);
        tvSensor2 = (TextView)mainView.findViewById(R.id.control_pzem3_1m_sensor2);
        tvSensor3 = (TextView)mainView.findViewById(R.id.control_pzem3_1m_sensor3);
        tvSensor4 = (TextView)mainView.findViewById(R.id.control_pzem3_1m_dstemp);
        tvSensor4.setVisibility(View.VISIBLE);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null) {
            // Without a mode parameter, mode byte 15 is used. INVISIBLE rather than GONE keeps the
            // space of sensor 2 and sensor 3, so the remaining labels do not shift position.
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
            byte modeValue = modeParam == null
                                    ? (byte) 15
                                    : ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParam.getValue());
            tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(modeValue)
                                            ? View.VISIBLE : View.INVISIBLE);
            tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(modeValue)
                                            ? View.VISIBLE : View.INVISIBLE);
        }

        // Called even when the controller is null, which hides the container.
        setVisibilitySensorContainer(controller);
    }


    // =============================================================================================
    private void setVisibilitySensorContainer(Controller controller) {

        boolean isSensorContainerVisible;
        if (controller == null)
            isSensorContainerVisible = false;
        else {
            // The container shows only when a sensor is configured and at least one of the first
            // three labels has text. For example, sensor1 "" with sensor2 showing a reading leaves
            // it visible. tvSensor4 does not count.
            isSensorContainerVisible = ModeSensorHelper.isSensorPresent(controller.getParameters()) &&
                                       (   !tvSensor1.getText().toString().equals("") ||
                                           !tvSensor2.getText().toString().equals("") ||
                                           !tvSensor3.getText().toString().equals("")    );
        }

        llSensors.setVisibility(isSensorContainerVisible ? View.VISIBLE : View.GONE);
    }


    // =============================================================================================
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsToLoad){

        // Updates are ignored for an inactive controller or when the batch holds no channels for
        // this controller.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
            return;

        ArrayList<Channel> channels = channelsToLoad.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0)
            return;

        // Marks the panel enabled directly, without calling onControllerStateChanged. A later
        // onControllerStateChanged(true) therefore returns early, and the output buttons are
        // re-enabled instead by each output's own state update.
        curStateEnable = Boolean.valueOf(true);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // Order matters: the widgets are updated, then enabling the blocks resets colours and
        // backgrounds, then the monitor values override the power colour, and last the sensor
        // container is recomputed from the new sensor texts.
        setChannelsState(channels, controller);
        setEnableEnergyMonitorViews(true);
        setChannelsStateEnergyMonitors(channels);

        setVisibilitySensorContainer(controller);
    }


    // =============================================================================================
    private void setChannelsStateEnergyMonitors(ArrayList<Channel> channels) {

        // The index advances for null helpers too, keeping it aligned with energyMonitorViews.
        int index = 0;
        for (EnergyMonitorHelper energyMonitorHelper : energyMonitorHelpers) {
            if (energyMonitorHelper != null)
                setChannelsStateEnergyMonitor(channels, energyMonitorHelper, index);
            index++;
        }
    }


    // =============================================================================================
    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels,
                                               EnergyMonitorHelper energyMonitorHelper,
                                               int indexEnergyMonitorView) {

        // The four sub-steps are independent. Each returns early when its own channels are absent
        // from the batch.
        ViewGroup energyMonitorView = energyMonitorViews.get(indexEnergyMonitorView);
        setChannelsStateEnergyMonitor_Power(channels, energyMonitorHelper, energyMonitorView);
        setChannelsStateEnergyMonitor_Voltage(channels, energyMonitorHelper, energyMonitorView);
        setChannelsStateEnergyMonitor_Amperage(channels, energyMonitorHelper, energyMonitorView);
        setChannelsStateEnergyMonitor_Total(channels, energyMonitorHelper, energyMonitorView);
    }


    // =============================================================================================
    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels,
                                                     EnergyMonitorHelper energyMonitorHelper,
                                                     ViewGroup energyMonitorView) {

        // If the power channel is not in this batch, the label keeps its previous text. The value
        // itself is computed by the helper from the whole batch.
        Channel channelPower = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberPower());
        if (channelPower == null)
            return;

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);
        TextView tvValue = (TextView)energyMonitorView.findViewById(R.id.direct_control_energy_monitor_power_current_value);
        // An undefined value shows the absent text in the disabled colour. A defined value shows
        // in the active colour, which is the only reading styled that way.
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvValue.setTextColor(textColorDisable);
        }
        else {
            tvValue.setText(value);
            tvValue.setTextColor(textColorActive);
        }
    }


    // =============================================================================================
    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels,
                                                       EnergyMonitorHelper energyMonitorHelper,
                                                       ViewGroup energyMonitorView) {

        Channel channelVoltage = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberVoltage());
        if (channelVoltage == null)
            return;

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);
        TextView tvValue = (TextView)energyMonitorView.findViewById(R.id.direct_control_energy_monitor_voltage_value);
        // Voltage keeps whatever colour setEnableEnergyMonitorView set; only the text changes.
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value))
            tvValue.setText(IN_CHANNEL_DISABLE_STATE);
        else
            tvValue.setText(value);
    }


    // =============================================================================================
    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels,
                                                        EnergyMonitorHelper energyMonitorHelper,
                                                        ViewGroup energyMonitorView) {

        Channel channelAmperage = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberAmperage());
        if (channelAmperage == null)
            return;

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);
        TextView tvValue = (TextView)energyMonitorView.findViewById(R.id.direct_control_energy_monitor_amperage_value);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value))
            tvValue.setText(IN_CHANNEL_DISABLE_STATE);
        else
            tvValue.setText(value);
    }


    // =============================================================================================
    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels,
                                                     EnergyMonitorHelper energyMonitorHelper,
                                                     ViewGroup energyMonitorView) {

        // The total is built from two channels, so both words must arrive in the same batch.
        // Otherwise the label is left untouched.
        Channel channelTotalSmallWord = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberTotalSmallWord());
        Channel channelTotalBigWord = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberTotalBigWord());
        if (channelTotalSmallWord == null || channelTotalBigWord == null)
            return;

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);
        TextView tvValue = (TextView)energyMonitorView.findViewById(R.id.direct_control_energy_monitor_power_total_value);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value))
            tvValue.setText(IN_CHANNEL_DISABLE_STATE);
        else
            tvValue.setText(value);
    }


    // =============================================================================================
    private void setButInitValueSumListener(){

        mButInitValueSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vibrateIfNecessary();

                // Channel 23 is also the channel that setChannelState routes to
                // setStateTotal_Counter, so the entered value replaces the displayed total once it
                // comes back.
                int channelNumber = 23;

                showDialogInputInitValueSum(channelNumber);
            }
        });
    }


    /**
     * Kept as fields so the listeners can reach them. The EditText field is cleared after apply,
     * and a new dialog call sets it again before its onShow runs.
     */
    private EditText mEtInitTotalPowerValue;
    private AlertDialog mAdCounterSettings;
    private void showDialogInputInitValueSum(final int channelNumber) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View viewQueryForgetToken = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        mEtInitTotalPowerValue =
                (EditText)viewQueryForgetToken.findViewById(R.id.et_relay_sonoff_counter_init_value);
        mEtInitTotalPowerValue.setText("0");
        mEtInitTotalPowerValue.setSelection(mEtInitTotalPowerValue.length()); // Moves the cursor to the right
        mEtInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        mEtInitTotalPowerValue.setSelectAllOnFocus(true);
        mEtInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        viewQueryForgetToken.findViewById(R.id.but_relay_sonoff_counter_apply_init_value)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateIfNecessary();
                        // Uses the same parsing rules as the energy-monitor dialog, but sends the
                        // result as one channel value instead of splitting it into two words.
                        int value = getValueFromEditTextOfInitValueOfCounter(mEtInitTotalPowerValue);
                        applyNewInitSumValue(channelNumber, value);
                        mEtInitTotalPowerValue = null;
                        mAdCounterSettings.dismiss();
                    }
                });

        builder.setView(viewQueryForgetToken);

        mAdCounterSettings = builder.create();

        mAdCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                mEtInitTotalPowerValue.requestFocus();
            }
        });
        mAdCounterSettings.show();
    }


    // =============================================================================================
    private void applyNewInitSumValue(int channelNumber, int value) {
        // Sends a single channel number and value through outListener; the view changes only when
        // the value returns via onChannelStateChanged.
        outListener.onChannelValueChanged(mControllerIdentifier, channelNumber, value);
    }


    // =============================================================================================
    public static boolean isInitValueOfTotalPowerCorrect(String value) {

        // Double.valueOf throws for null or non-numeric text, which yields false. For example,
        // "999999.999" passes, while "1000000" and "-1" fail.
        try {
            double valueDouble = Double.valueOf(value);
            return valueDouble >= 0 && valueDouble <= TOTAL_POWER_MAX_VALUE;
        } catch (Exception e) {
            return false;
        }
    }




    // =============================================================================================
    private int getValueFromEditTextOfInitValueOfCounter(EditText et) {

        // Returns 0 for a missing field, empty text, "0" or ".", and for any result that does not
        // parse as an int.
        if (et == null)
            return 0;

        String valueAsString = et.getText().toString();

        if (valueAsString.equals("") || valueAsString.equals("0") || valueAsString.equals("."))
            return 0;

        String multiplyResultAsString = StringHelper.multiplyStringValue1000(valueAsString);

        try {
            int result = Integer.valueOf(multiplyResultAsString);
            return result;
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfCounter() " +
                    "Exception = " + e);
        }

        return 0;
    }



    // =============================================================================================
    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {

        // Every channel in the batch is routed by number. The sum is then recomputed from the
        // controller's full channel set, not from the batch.
        for (Channel channel : channels) {
            setChannelState(channel, controller);
        }

        setStateSum_Counter(controller);
    }


    // =============================================================================================
    private void setChannelState(Channel channel, Controller controller){

        // Channel numbers not listed in the switch are ignored. For example, channel 22 writes a
        // converted temperature followed by MEA_TEMPERATURE into tvSensor4.
        int channelNumber = channel.getNumber();
        int valueInt = ChannelsHelper.getChannelValueAsInteger(channel);
        switch (channelNumber) {
            case 0:
                setStateOut1Channel(valueInt);
                break;
            case 1:
                setStateOut2Channel(valueInt);
                break;
            case 2:
                setStateOut3Channel(valueInt);
                break;
            case 22:
                tvSensor4.setText(ModeSensorHelper.convertTemperatureForUi(valueInt) + " " + ModeSensorHelper.MEA_TEMPERATURE);
                tvSensor4.setTextColor(textColorMain);
                break;
            // Sensor channels 3 to 5 update labels only when the parameters report a sensor
            // present.
            case 3: case 4: case 5:
                if (controller == null)
                    break;
                if (ModeSensorHelper.isSensorPresent(controller.getParameters()))
                    setStateSensor(channelNumber, valueInt, controller);
                break;
            case 23: setStateTotal_Counter(valueInt);
                break;
        }
    }


    // =============================================================================================
    private void setStateOut1Channel(int valueActNew) {

        // Delegates straight to the variant that ignores daily averages.
        setStateOut1Channel_WithoutDailyAverage(valueActNew);
    }


    // =============================================================================================
    private void setStateOut1Channel_DailyAverage(int newState) {
    }


    // =============================================================================================
    private void setStateOut1Channel_WithoutDailyAverage(int newState) {

        // The button is re-enabled on every value for channel 0, even after a disconnect disabled
        // it.
        butOut1.setEnabled(true);
        // Bit 15 marks a countdown. Without it, any non-zero value means on. With it, bit 14 clear
        // means on. For example, 1 is on, 0 is off, 0x8005 is on with a countdown, and 0xC005 is
        // off with a countdown.
        boolean isOut1On = ((0b1000000000000000 & newState) == 0)
                ? newState != 0
                : (0b0100000000000000 & newState) == 0;

        // The countdown label is shown only while bit 15 is set; ChannelsHelper formats its text
        // from the whole value.
        if ((0b1000000000000000 & newState) != 0) {
            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(newState));
        }
        else
            countdownOut1.setVisibility(View.GONE);

        butOut1.setActivated(isOut1On);
    }


    // =============================================================================================
    private void setStateOut2Channel(int valueActNew) {

        setStateOut2Channel_WithoutDailyAverage(valueActNew);
    }


    // =============================================================================================
    private void setStateOut2Channel_DailyAverage(int newState) {
    }


    // =============================================================================================
    private void setStateOut2Channel_WithoutDailyAverage(int newState) {

        // Same decoding as out1, applied to channel 1.
        butOut2.setEnabled(true);
        boolean isOut2On = ((0b1000000000000000 & newState) == 0)
                ? newState != 0
                : (0b0100000000000000 & newState) == 0;

        if ((0b1000000000000000 & newState) != 0) {
            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(newState));
        }
        else
            countdownOut2.setVisibility(View.GONE);

        butOut2.setActivated(isOut2On);
    }


    // =============================================================================================
    private void setStateOut3Channel(int valueActNew) {

        setStateOut3Channel_WithoutDailyAverage(valueActNew);
    }


    // =============================================================================================
    private void setStateOut3Channel_DailyAverage(int newState) {
    }


    // =============================================================================================
    private void setStateOut3Channel_WithoutDailyAverage(int newState) {

        // Same decoding as out1, applied to channel 2.
        butOut3.setEnabled(true);
        boolean isOutOn = ((0b1000000000000000 & newState) == 0)
                ? newState != 0
                : (0b0100000000000000 & newState) == 0;

        if ((0b1000000000000000 & newState) != 0) {
            countdownOut3.setVisibility(View.VISIBLE);
            countdownOut3.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(newState));
        }
        else
            countdownOut3.setVisibility(View.GONE);

        butOut3.setActivated(isOutOn);
    }


    // =============================================================================================
    private void setStateSensor(int channelNumber, int newValueOfChannelNumberOfSensor, Controller controller) {

        if (controller == null)
            return;

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam == null)
            return;
        // The mode byte is taken with getModeByte here, whereas initViewsOfSensors uses the
        // sensor-type conversion from ModeSensorHelper.
        byte modeValue = ControllersParametersHelper.getModeByte(modeParam.getValue());

        // The helper maps the channel number to a sensor index. Indices 1 to 3 update labels; any
        // other index leaves them unchanged.
        byte channelIndexOfSensor =
                controller.getHelper().getChannelIndexOfSensorByChannelNumber(channelNumber);

        String value = ModeSensorHelper.getValueWithMea(channelIndexOfSensor, newValueOfChannelNumberOfSensor, modeValue);

        switch (channelIndexOfSensor) {
            case 1: tvSensor1.setText(value);
                    tvSensor1.setTextColor(textColorMain);
                break;
            case 2: tvSensor2.setText(value);
                    tvSensor2.setTextColor(textColorMain);
                break;
            case 3: tvSensor3.setText(value);
                    tvSensor3.setTextColor(textColorMain);
                break;
        }
    }


    // =============================================================================================
    private void setStateTotal_Counter(int newStateTotal) {

        // The raw total is formatted as an analog value with divisor 1000 and 3 digits. The
        // visibility call undoes any earlier hiding of the label.
        mTotalValue.setVisibility(View.VISIBLE);
        String value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(
                newStateTotal,
                1000.0F,
                3);
        mTotalValue.setText(value);
    }


    // =============================================================================================
    private void setStateSum_Counter(Controller controller) {

        mSumValue.setVisibility(View.VISIBLE);

        // Reads channels 9, 14 and 19 from the controller itself, and each value must be an
        // Integer for the casts. For example, 1000 + 2000 + 500 gives 3500, formatted with divisor
        // 1000 and 3 digits.
        Channel channelByNumb9 = controller.getChannel(9);
        Channel channelByNumb14 = controller.getChannel(14);
        Channel channelByNumb19 = controller.getChannel(19);

        int sumEnergy = ((Integer) channelByNumb9.getValue()).intValue()
                + ((Integer) channelByNumb14.getValue()).intValue()
                + ((Integer) channelByNumb19.getValue()).intValue();

        String value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(
                sumEnergy,
                1000.0F,
                3);
        mSumValue.setText(value);
    }


    // =============================================================================================
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsToLoad) {

        try {
            // Only this controller's parameters are used; batches for other controllers leave the
            // view unchanged.
            ArrayList<ControllersParameter> parameters = paramsToLoad.get(mControllerIdentifier);

            if (parameters == null)
                return;

            int index = 0;
            for (ViewGroup energyMonitorView : energyMonitorViews) {

                EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.get(index);
                // A null helper always hides its block. Otherwise the helper decides from the new
                // parameters whether its monitor is used.
                boolean isEnergyMonitorViewVisible = energyMonitorHelper == null
                        ? false
                        : energyMonitorHelper.isEnergyMonitorUsed(parameters);
                energyMonitorView.setVisibility(isEnergyMonitorViewVisible ? View.VISIBLE : View.GONE);

                index++;
            }

            // Reapplies the enabled or disabled styling from the last known state, because
            // visibility changes do not restyle the blocks.
            setEnableEnergyMonitorViews(curStateEnable);
            // Runs after the loop, so for the first three blocks Pzem3_1mHelper's visibility wins
            // over isEnergyMonitorUsed. It also reads the controller's stored parameters, not
            // paramsToLoad.
            setVisibilityEnergyMonitorViews();
        }
        catch (Exception e) {
            // Any exception is logged, and the remaining steps of this update are skipped.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChanged() Exception = " + e);
        }
    }
}
