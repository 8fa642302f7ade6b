/*
 * Shows and drives a four-output controller with a channel-19 counter tile and a row of
 * energy-monitor panels. The constructor inflates the layout, wires the listeners and builds one
 * panel per entry of energyMonitorHelpers. It then applies the controller's current enabled state
 * and, if the controller is active, its current channels. Live data then arrives through
 * onChannelStateChanged, which sends outputs 0–3 and channel 19 through setChannelState and the
 * panel readings through the per-helper setters. onControllerStateChanged greys everything out or
 * re-enables it, and onParamsChanged shows or hides panels. Taps send toggled values or typed
 * initial totals back through outListener. energyMonitorViews and energyMonitorHelpers are indexed
 * in parallel, and curStateEnable remembers the last enabled state applied.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3Ch4_1mHelper;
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

public class Pzem3Ch4_1mControllingView extends ControllingView
{
    private static final String TAG = "1m_c" + Pzem3Ch4_1mControllingView.class.getSimpleName();
    /**
     * Prefix for MivoLinLogWriter entries written from the catch blocks below, so a log line names
     * this view.
     */
    private static final String TAG_LOG = Pzem3Ch4_1mControllingView.class.getSimpleName() + " ";

    private ViewGroup mainView;
    private Resources r;

    private ViewGroup llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;
    private TextView tvSensor4;

    /**
     * The four output tiles: setEnabled follows controller availability, while setActivated shows
     * whether the output is on, as derived in the setStateOutN_WithoutDailyAverage methods.
     */
    private ViewGroup butOut1;
    private ViewGroup butOut2;
    private ViewGroup butOut3;
    private ViewGroup butOut4;
    /**
     * Shown only while the channel value has the countdown bit set; otherwise hidden with GONE so
     * it takes no space.
     */
    private TextView countdownOut1;
    private TextView countdownOut2;
    private TextView countdownOut3;
    private TextView countdownOut4;

    // Вью для счетчика.
    private View mButInitValueSum;
    /**
     * Holds the same TextView as mButInitValueSum, so the tile that displays the counter is also
     * the one tapped to open the counter dialog.
     */
    private TextView mSumValue;
    /**
     * Resolved once when the class is first loaded, so AppCore's context must already exist by
     * then, and the text is not re-read afterwards.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    /**
     * Upper bound, inclusive, used by this class's isInitValueOfTotalPowerCorrect.
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;

    /**
     * Set only while the counter dialog built by showDialogInputInitValueSum is open; the apply
     * handler sets it back to null after reading it.
     */
    private EditText mEtInitTotalPowerValue;


    private int textColorActive;
    private int textColorDisable;
    private int textColorMain;

    private int inChannelBgDisable;
    private int inChannelBgInactive;

    /**
     * Counter dialog (channel 19); each call to showDialogInputInitValueSum replaces it with a new
     * dialog.
     */
    private AlertDialog mAdCounterSettings;
    /**
     * Energy-monitor total dialog; each call to showTotalPowerSettings replaces it, and its apply
     * button dismisses whichever dialog the field holds at that moment.
     */
    private AlertDialog adCounterSettings;

    /**
     * Entries may be null; position i always corresponds to energyMonitorViews position i, because
     * initEnergyMonitorViews creates a panel for every entry, null or not.
     */
    private ArrayList<EnergyMonitorHelper> energyMonitorHelpers;
    private ArrayList<ViewGroup> energyMonitorViews = new ArrayList<>();
    /**
     * A single instance shared by every panel, so changing it later changes the layout of all of
     * them.
     */
    private LinearLayout.LayoutParams lpEnergyMonitorContainer;

    /**
     * Null until the constructor's first onControllerStateChanged call, which is therefore never
     * skipped as a duplicate.
     */
    private Boolean curStateEnable = null; // хранит последнее присвоенное значение активности контроллера

    // -------------------------------------------------------------------------

    public Pzem3Ch4_1mControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater,
                                       ViewGroup parentViewGroup, Controller controller, IDirectControlListener dcListener,
                                       boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, dcListener, needRecreateAfterParamChanging);

        // Order matters: initViews reads energyMonitorHelpers and lpEnergyMonitorContainer set up
        // by initObjects, and onControllerStateChanged needs the buttons and panels that initViews
        // creates.
        initObjects();
        initViews();
        boolean controllerState = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);   // Определяет активность контроллера.
        onControllerStateChanged(controllerState);

        if (controllerState){
            // The controller's own channels are wrapped in a map keyed by this controller, so the
            // initial paint goes through the same path as live updates.
            HashMap<ControllerIdentifier, ArrayList<Channel>> channelsNew = new HashMap<>();
            channelsNew.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsNew); // Установка состояния каналам при активации контроллера и дальнейшем изменении состояния.

        }
    }

    // Инициализация объектов.
    private void initObjects (){
        r = getContext().getResources();

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        // Drawable resource ids, not drawables; setEnableEnergyMonitorView passes them to
        // setBackgroundResource.
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // One panel is built later for each element of this list, so its size fixes how many
        // panels exist.
        energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        // Width matches the parent; height 0 with weight 1 lets a vertical LinearLayout parent
        // give each panel an equal share of the leftover height. The top margin is in pixels.
        lpEnergyMonitorContainer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F);
        lpEnergyMonitorContainer.setMargins(0, 10, 0, 0);
    }

    @Override
    public void onControllerStateChanged(boolean state) {
        // Repeated calls with the same state do nothing, which keeps displayed values from being
        // blanked again when nothing changed.
        if (curStateEnable != null && (curStateEnable == state)){
            return;
        }
        curStateEnable = state;

        butOut1.setEnabled(state);
        butOut2.setEnabled(state);
        butOut3.setEnabled(state);
        butOut4.setEnabled(state);
        // Because this view is the counter text itself, disabling it also blocks opening the
        // counter dialog.
        mButInitValueSum.setEnabled(state);
        // Only disabling rewrites text; enabling leaves the placeholder until the next channel
        // update fills the value in.
        if (!state) {
            mSumValue.setText(IN_CHANNEL_DISABLE_STATE);
        }

        setEnableEnergyMonitorViews(state);
    }

    // Установка состояния мониторов потребляемой энергии.
    private void setEnableEnergyMonitorViews(boolean state) {
        for(ViewGroup v : energyMonitorViews){
            setEnableEnergyMonitorView(v, state);
        }
    }

    // Установка состояния монитора потребляемой энергии.
    private void setEnableEnergyMonitorView(ViewGroup groupEnergyMonitor, boolean state) {
        // Background and text colours give the visual cue; the current-power value uses the accent
        // colour while active, and the other readings use the theme's main text colour.
        groupEnergyMonitor.setBackgroundResource(state ? inChannelBgInactive :  inChannelBgDisable);

        ((TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_voltage_value))
                .setTextColor(state ? textColorMain : textColorDisable);
        ((TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_amperage_value))
                .setTextColor(state ? textColorMain : textColorDisable);
        ((TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_power_total_value))
                .setTextColor(state ? textColorMain : textColorDisable);
        ((TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_power_current_value))
                .setTextColor(state ? textColorActive : textColorDisable);

        // Disabling the settings icon prevents opening the total-power dialog while the controller
        // is unavailable.
        groupEnergyMonitor.findViewById(R.id.iv_energy_monitor_total_settings).setEnabled(state);

        // On disable, all four readings become the absent-value placeholder so stale numbers are
        // not left on screen.
        if (!state){
            ((TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_voltage_value))
                    .setText(IN_CHANNEL_DISABLE_STATE);
            ((TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_amperage_value))
                    .setText(IN_CHANNEL_DISABLE_STATE);
            ((TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_power_total_value))
                    .setText(IN_CHANNEL_DISABLE_STATE);
            ((TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_power_current_value))
                    .setText(IN_CHANNEL_DISABLE_STATE);
        }
    }

// UI ----------------------------------------------------------------------------------------------
    // Создание и добавление вью.
    private void initViews() {
        // Inflated against parentViewGroup, so the root's layout attributes resolve, but not
        // attached there; it is added to this view on the next line.
        mainView = (ViewGroup)inflater.inflate(R.layout.controlling_view_pzem3ch4_1m, parentViewGroup, false);

        addView(mainView);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // A missing controller yields an empty parameter list rather than null.
        ArrayList<ControllersParameter> parameters = (controller == null ? new ArrayList<ControllersParameter>() : controller.getParameters());


        butOut1 = (ViewGroup)mainView.findViewById(R.id.control_pzem3ch4_1m_out1);
        butOut2 = (ViewGroup)mainView.findViewById(R.id.control_pzem3ch4_1m_out2);
        butOut3 = (ViewGroup)mainView.findViewById(R.id.control_pzem3ch4_1m_out3);
        butOut4 = (ViewGroup)mainView.findViewById(R.id.control_pzem3ch4_1m_out4);

        countdownOut1 = (TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_out1_value_countdown);
        countdownOut2 = (TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_out2_value_countdown);
        countdownOut3 = (TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_out3_value_countdown);
        countdownOut4 = (TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_out4_value_countdown);

        // One TextView serves as both the counter display and the button that opens its dialog.
        mButInitValueSum = mSumValue = (TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_sumenergy_value);

        // Listeners are attached before the panels are appended, which does not depend on the
        // panels.
        setViewListeners();   // Установка фанкциональности кнопкам.
        initChannelsNames();   // Инициализация имен каналов.

        initEnergyMonitorViews(parameters);
    }

    // Инициализация вью для мониторов потребляемой энергии.
    private void initEnergyMonitorViews( ArrayList<ControllersParameter> parameters) {
        // A panel is created even for null helpers (hidden), which keeps indices aligned with
        // energyMonitorHelpers.
        for(int i = 0; i < energyMonitorHelpers.size(); i++){
            createEnergyMonitorView(energyMonitorHelpers.get(i), parameters, i);
        }

        setVisibilityEnergyMonitorViews();
    }

    // Установка видимости мониторов потребляемой энергии в соответствии с параметрами.
    private void setVisibilityEnergyMonitorViews() {
        // With no controller data the visibility set at panel creation stays as is.
        Controller controller = getControllerWithActualData();
        if (controller == null){
            return;
        }

        // Reads panel indices 0 to 2, so energyMonitorViews must already hold at least three
        // panels. The helper is asked with the 1-based monitor number (id + 1).
        for( int id = 0; id < 3; id++){
            Pzem3Ch4_1mHelper controllerHelper = (Pzem3Ch4_1mHelper)controller.getHelper();
            ArrayList<ControllersParameter> params = controller.getParameters();
            boolean enabled = controllerHelper.isEnergyMonitorVisible(params, id + 1);
            energyMonitorViews.get(id).setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    // Создание вью для монитора потребляемой энергии.
    private void createEnergyMonitorView( EnergyMonitorHelper energyMonitorHelper,
                                          ArrayList<ControllersParameter> params, int id) {
        // Inflated with no parent, so its root layout attributes are not applied;
        // decorEnergyMonitorContainer sets the layout params explicitly instead.
        ViewGroup groupEnergyMonitor = (ViewGroup)inflater.inflate(R.layout.controlling_view_energy_monitor, null, false);

        decorEnergyMonitorContainer(groupEnergyMonitor);

        groupEnergyMonitor.setVisibility(energyMonitorHelper == null ? View.GONE : View.VISIBLE);

        // Appended after the children from the main layout, so panels appear below the output
        // tiles in insertion order.
        mainView.addView(groupEnergyMonitor);
        energyMonitorViews.add(groupEnergyMonitor);

        initSubViewsOfEnergyMonitorView(groupEnergyMonitor, id);
    }

    private void decorEnergyMonitorContainer(View view) {
        view.setLayoutParams(lpEnergyMonitorContainer);
    }

    // Инициализация "внутренностей" вью монитора потребляемой энергии.
    private void initSubViewsOfEnergyMonitorView( View groupEnergyMonitor, int id) {
        initEnergyMonitorTotalSettings(groupEnergyMonitor, id);
    }

    private void initEnergyMonitorTotalSettings(View groupEnergyMonitor, int indexEnergyMonitor) {
        // The index is captured by the click handler, so each panel's icon edits its own monitor's
        // total.
        groupEnergyMonitor.findViewById(R.id.iv_energy_monitor_total_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                showTotalPowerSettings(indexEnergyMonitor);
            }
        });
    }

    private void showSoftKeyboard(View view){
        // SHOW_IMPLICIT asks the keyboard to appear without forcing it. A null service is skipped.
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showTotalPowerSettings(final int indexEnergyMonitor) {
        // Reuses the relay counter dialog layout for the energy-monitor total.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View dialogLayout = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);
        final EditText etInitTotalPowerValue = (EditText)dialogLayout.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The text is set before the TextWatcher is attached, so the initial "0" is not validated
        // and the watcher's remembered text starts empty.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());  // Установка курсора в конце текста.
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        // Focusing the field selects all of it, so typing replaces the "0". Focus also triggers
        // etFocusChangeListener, which vibrates and shows the keyboard.
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View butApplyInitValue = dialogLayout.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyInitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // The value is read and sent before the dialog is dismissed; a blank or
                // unparseable entry sends 0.
                int initValueOfTotalPower = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(initValueOfTotalPower, indexEnergyMonitor);
                adCounterSettings.dismiss();
            }
        });

        builder.setView(dialogLayout);

        // Kept in a field because the apply handler above must dismiss it.
        adCounterSettings = builder.create();
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Requesting focus when the dialog appears brings up the keyboard via
                // etFocusChangeListener.
                etInitTotalPowerValue.requestFocus();
            }
        });

        adCounterSettings.show();
    }

    // Изменение начального значения потребленной мощности.
    private void applyNewInitValue(int initValueOfTotalPower, int indexEnergyMonitor) {
        // Widened to long for the word-splitting helpers; the value is already non-negative,
        // because a leading minus can't pass the watcher's range check.
        long value = initValueOfTotalPower;
        int smallWord = ChannelsHelper.getSmallWordOfValue(value);
        int bigWord = ChannelsHelper.getBigWordOfValue(value);

        // indexEnergyMonitor comes from a panel's own click handler, and panels with a null helper
        // stay hidden, so a visible icon maps to a non-null helper.
        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.get(indexEnergyMonitor);

        // LinkedHashMap keeps insertion order, so the small-word channel is handed to the listener
        // before the big-word channel.
        Map<Integer, Integer> channelsForChanges = new LinkedHashMap<>();
        channelsForChanges.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), smallWord);
        channelsForChanges.put(energyMonitorHelper.getChannelNumberTotalBigWord(), bigWord);

        outListener.onChannelsValuesChanged(mControllerIdentifier, channelsForChanges);
    }

    // Ограничение вводимых значений для ТО начальных показаний значения потребляемой мощности.
    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {
            // Last text that passed validation; invalid edits are rolled back to it.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is allowed and resets the remembered text, so clearing the field
                // then typing starts validation from scratch.
                if (editable.length() == 0){
                    previousText = "";
                    return;
                }

                // A lone "0" clears the remembered text first; if "0" then fails the checks below,
                // the rollback yields an empty field.
                if (editable.toString().equals("0")){
                    previousText = "";
                }

                // Text must pass both the range check and the at-most-three-decimals check. For
                // example, "12.345" can be kept, while a fourth decimal digit is undone.
                if (EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(editable.toString()) &&
                        StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(editable.toString())){
                    previousText = editable.toString().substring(0, editable.length());
                }
                else {
                    // The rollback fires afterTextChanged again with the remembered text, which
                    // either passed earlier or is empty, so the recursion stops after one round.
                    editable.replace(0, editable.length(), previousText, 0, previousText.length());
                }
            }
        };
    }

    /**
     * Returns 0 for a null field and for "", "0" or "."; "." is possible because the watcher can
     * accept a lone point.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText etInitTotalPowerValue) {
        if (etInitTotalPowerValue == null){
            return 0;
        }

        String value = etInitTotalPowerValue.getText().toString();
        if (value.equals("") || value.equals("0") || value.equals(".")){
            return 0;
        }

        // The StringHelper call scales the typed decimal string into an integer string before
        // parsing.
        String valueAfterMul = StringHelper.multiplyStringValue1000(value);

        try {
            // Integer.valueOf throws on a non-integer string or one outside int range; that case
            // is logged and 0 is returned.
            return Integer.valueOf(valueAfterMul);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
            return 0;
        }
    }

    // Инициализация имен каналов.
    private void initChannelsNames(){

        // Uses each channel's own name when it is present and non-empty, otherwise the localised
        // default OUT title. An exception stops at the channel being processed, leaving the
        // remaining titles as the layout defines them.
        try {
            Controller controller = getControllerWithActualData();

            // OUT1 Channel
            Channel channel = (controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0));

            String out1ChannelName = (channel == null || channel.getName().equals("") ?
                    r.getString(R.string.controllers_channel_out1) : channel.getName());
            ((TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_out1_channel_title)).setText(out1ChannelName);

            // OUT2 Channel
            channel = (controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1));

            String out2ChannelName = (channel == null || channel.getName().equals("") ?
                    r.getString(R.string.controllers_channel_out2) : channel.getName());
            ((TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_out2_channel_title)).setText(out2ChannelName);

            // OUT3 Channel
            channel = (controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2));

            String out3ChannelName = (channel == null || channel.getName().equals("") ?
                    r.getString(R.string.controllers_channel_out3) : channel.getName());
            ((TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_out3_channel_title)).setText(out3ChannelName);

            // OUT4 Channel
            channel = (controller == null ? null :ChannelsHelper.getChannelByNumb(controller.getChannels(), 3));

            String out4ChannelName = (channel == null || channel.getName().equals("") ?
                    r.getString(R.string.controllers_channel_out4) : channel.getName());
            ((TextView)mainView.findViewById(R.id.control_pzem3ch4_1m_out4_channel_title)).setText(out4ChannelName);

        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    // ЛИСТЕНЕРЫ---------------------------------------------------------------------------------------------------------

    // Установка функциональности кнопкам.
    private void setViewListeners() {
        // Установка фанкциональности кнопкам.
        setChOut1ButtonsListeners();
        setChOut2ButtonsListeners();
        setChOut3ButtonsListeners();
        setChOut4ButtonsListeners();

        setButInitValueSumListener();
    }

    // Установка функциональности кнопкам.

    // OUT-1 ---------------------------------------------------------------------------------------------------------
    private void setChOut1ButtonsListeners() {
        // Each output gets a tap handler for on/off and a long-press handler for the countdown
        // timer.
        setChOut1OnClickListener();
        setChOut1OnOnLongClickListener();
    }

    private void setChOut2ButtonsListeners() {
        setChOut2OnClickListener();
        setChOut2OnOnLongClickListener();
    }

    private void setChOut3ButtonsListeners() {
        setChOut3OnClickListener();
        setChOut3OnOnLongClickListener();
    }

    private void setChOut4ButtonsListeners() {
        setChOut4OnClickListener();
        setChOut4OnOnLongClickListener();
    }

    // OUT-1 ---------------------------------------------------------------------------------------------------------
    private void setChOut1OnClickListener() {
        // A tap re-reads the channel from ControllersManager instead of trusting the tile's
        // activated state, so the toggle is based on the latest stored value.
        butOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null){
                    return;
                }
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                if (channel == null){
                    return;
                }
                int curValue = ChannelsHelper.getChannelValueAsInteger(channel);
                // Any non-zero value, including one with countdown bits set such as 0x8005, sends
                // 0. Only a value of exactly 0 sends 1.
                int newValue = curValue == 0 ? 1 : 0;
                // The view does not repaint here; the tile changes when the new value comes back
                // through onChannelStateChanged.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, newValue);
            }
        });
    }

    private void setChOut2OnClickListener() {
        butOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null){
                    return;
                }
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
                if (channel == null){
                    return;
                }
                int curValue = ChannelsHelper.getChannelValueAsInteger(channel);
                int newValue = curValue == 0 ? 1 : 0;
                outListener.onChannelValueChanged(mControllerIdentifier, 1, newValue);
            }
        });
    }

    private void setChOut3OnClickListener() {
        butOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null){
                    return;
                }
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
                if (channel == null){
                    return;
                }
                int curValue = ChannelsHelper.getChannelValueAsInteger(channel);
                int newValue = curValue == 0 ? 1 : 0;
                outListener.onChannelValueChanged(mControllerIdentifier, 2, newValue);
            }
        });
    }

    private void setChOut4OnClickListener() {
        butOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null){
                    return;
                }
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
                if (channel == null){
                    return;
                }
                int curValue = ChannelsHelper.getChannelValueAsInteger(channel);
                int newValue = curValue == 0 ? 1 : 0;
                outListener.onChannelValueChanged(mControllerIdentifier, 3, newValue);
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------

    private void setChOut1OnOnLongClickListener() {
        butOut1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(0);
                // Returning true consumes the long press, so the tap handler does not also toggle
                // the output.
                return true;
            }
        });
    }

    private void setChOut2OnOnLongClickListener() {
        butOut2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    private void setChOut3OnOnLongClickListener() {
        butOut3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(2);
                return true;
            }
        });
    }

    private void setChOut4OnOnLongClickListener() {
        butOut4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(3);
                return true;
            }
        });
    }


//    Установка функциональности кнопкам---------------------------------------------------------------------------------

    // Вызывается при изменении состояния каналов.
    public void onChannelStateChanged(Map<ControllerIdentifier,
            ArrayList<Channel>> channelsNew) {

        // An inactive controller ignores channel updates entirely, leaving whatever
        // onControllerStateChanged(false) displayed.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)){
            return;
        }

        ArrayList<Channel> channels = channelsNew.get(mControllerIdentifier);
        // An update for other controllers only, or an empty list, changes nothing.
        if (channels == null || channels.size() == 0){
            return;
        }

        // The enabled flag is set directly here, not through onControllerStateChanged. A later
        // onControllerStateChanged(true) therefore returns early. The output buttons are
        // re-enabled per channel in the setStateOutN methods instead, and the counter button here.
        curStateEnable = true;
        // The output tiles are re-enabled one by one in the setStateOutN methods, but only for
        // channels present in this update.
        mButInitValueSum.setEnabled(true);

        // The controller is re-fetched and passed along.
        setChannelsState(channels, ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));

        setEnableEnergyMonitorViews(curStateEnable);

        // Panel readings come from the same channel list, looked up by the channel numbers each
        // helper supplies rather than through setChannelState's switch.
        setChannelsStateEnergyMonitors(channels);
    }

    // Установка состояния мониторов потребляемой энергии.
    private void setChannelsStateEnergyMonitors(ArrayList<Channel> channels) {
        // Null helpers have hidden panels and are skipped, so their placeholder text is never
        // overwritten.
        for(int i  = 0; i < energyMonitorHelpers.size(); i++){
            if (energyMonitorHelpers.get(i) == null){
                continue;
            }
            setChannelsStateEnergyMonitor(channels, energyMonitorHelpers.get(i), i);
        }
    }

    // Установка состояния монитора потребляемой энергии.
    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels, EnergyMonitorHelper energyMonitorHelper, int id) {
        // The same index into energyMonitorViews finds the panel that belongs to this helper.
        ViewGroup groupEnergyMonitor = energyMonitorViews.get(id);
        setChannelsStateEnergyMonitor_Power(channels, energyMonitorHelper, groupEnergyMonitor);
        setChannelsStateEnergyMonitor_Voltage(channels, energyMonitorHelper, groupEnergyMonitor);
        setChannelsStateEnergyMonitor_Amperage(channels, energyMonitorHelper, groupEnergyMonitor);
        setChannelsStateEnergyMonitor_Total(channels, energyMonitorHelper, groupEnergyMonitor);
    }

    // Установка состояния текущей потребляемой мощности.
    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels, EnergyMonitorHelper energyMonitorHelper, ViewGroup groupEnergyMonitor) {
        // When this update lacks the power channel, the previous text and colour stay on screen.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberPower());
        if (channel == null){
            return;
        }

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);
        TextView tvEnergyMonitorValue = (TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_power_current_value);

        // Only the current-power reading switches colour here (disabled when undefined, accent
        // otherwise); voltage, amperage and total keep the colour set by
        // setEnableEnergyMonitorView.
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)){
            tvEnergyMonitorValue.setText(IN_CHANNEL_DISABLE_STATE);
            tvEnergyMonitorValue.setTextColor(textColorDisable);
        }
        else {
            tvEnergyMonitorValue.setText(value);
            tvEnergyMonitorValue.setTextColor(textColorActive);
        }
    }

    // Установка состояния напряжения.
    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels, EnergyMonitorHelper energyMonitorHelper, ViewGroup groupEnergyMonitor) {
        // Same skip-if-absent rule as power; only the text changes.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberVoltage());
        if (channel == null){
            return;
        }

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);
        TextView tvEnergyMonitorValue = (TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_voltage_value);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)){
            tvEnergyMonitorValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else{
            tvEnergyMonitorValue.setText(value);
        }
    }

    // Установка состояния силы тока.
    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels, EnergyMonitorHelper energyMonitorHelper, ViewGroup groupEnergyMonitor) {
        // Same skip-if-absent rule as power; only the text changes.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberAmperage());
        if (channel == null){
            return;
        }

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);
        TextView tvEnergyMonitorValue = (TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_amperage_value);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)){
            tvEnergyMonitorValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else{
            tvEnergyMonitorValue.setText(value);
        }
    }

    // Установка состояния потребленной мощности.
    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels, EnergyMonitorHelper energyMonitorHelper, ViewGroup groupEnergyMonitor) {
        Channel channel1 = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberTotalSmallWord());
        Channel channel2 = ChannelsHelper.getChannelByNumb(channels, energyMonitorHelper.getChannelNumberTotalBigWord());
        // The total spans two channels, so both words must be in this update; otherwise the old
        // total stays.
        if (channel1 == null || channel2 == null){
            return;
        }

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);
        TextView tvEnergyMonitorValue = (TextView)groupEnergyMonitor.findViewById(R.id.direct_control_energy_monitor_power_total_value);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)){
            tvEnergyMonitorValue.setText(IN_CHANNEL_DISABLE_STATE);
        }
        else {
            tvEnergyMonitorValue.setText(value);
        }
    }

    // Установка функциональности кнопке для ввода начального значения суммы.
    private void setButInitValueSumListener() {
        mButInitValueSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // The counter lives on channel 19, the same number setChannelState routes to
                // setStateSum_Counter.
                final int channelNumber = 19;
                showDialogInputInitValueSum(channelNumber);
            }
        });
    }

    /**
     * Shared by both dialogs' input fields; on gaining focus it vibrates via VibrateHelper and
     * asks for the soft keyboard.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus){
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(view);
            }
        }
    };

    // Диалоговое окно для ввода начального значения счетчика.
    private void showDialogInputInitValueSum(final int channelNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        View dialogLayout = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        // Stored in a field rather than a local because the onShow listener and the apply handler
        // both read it.
        mEtInitTotalPowerValue = (EditText)dialogLayout.findViewById(R.id.et_relay_sonoff_counter_init_value);
        mEtInitTotalPowerValue.setText("0");
        mEtInitTotalPowerValue.setSelection(mEtInitTotalPowerValue.length());
        // Validation is the same as for energy-monitor totals, including the three-decimal limit.
        mEtInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        mEtInitTotalPowerValue.setSelectAllOnFocus(true);
        mEtInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View butApplyInitValue = dialogLayout.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyInitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                // The value is read before the field is nulled, and the dialog is dismissed last.
                int value = getValueFromEditTextOfInitValueOfCounter(mEtInitTotalPowerValue);
                applyNewInitSumValue(channelNumber, value);

                mEtInitTotalPowerValue = null;
                mAdCounterSettings.dismiss();
            }
        });

        builder.setView(dialogLayout);

        // Kept in a field so the apply handler can dismiss it.
        mAdCounterSettings = builder.create();
        mAdCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                mEtInitTotalPowerValue.requestFocus();
            }
        });

        mAdCounterSettings.show();
    }
//    Диалоговое окно для ввода начального значения ---------------------------------------------------------------------

    // Изменение начального значения на счетчике.
    private void applyNewInitSumValue(int channelNumber, int value) {
        // Sends a single channel write; the counter text updates only when channel 19 comes back
        // in a later channel update.
        outListener.onChannelValueChanged(mControllerIdentifier, channelNumber, value);
    }

    /**
     * Parses as double and accepts 0 to TOTAL_POWER_MAX_VALUE inclusive. For example, "999999.999"
     * is accepted, while "1000000", "-1", "NaN" and "abc" give false; a parse exception also
     * yields false.
     */
    public static boolean isInitValueOfTotalPowerCorrect( String initValue) {
        try{
            double value = Double.valueOf(initValue);
            return (value >= 0 && value <= TOTAL_POWER_MAX_VALUE);
        }
        catch (Exception e){
        }

        return false;
    }

    /**
     * Same parsing and fallbacks as getValueFromEditTextOfInitValueOfTotalPower, except that the
     * log line names this method.
     */
    private int getValueFromEditTextOfInitValueOfCounter(EditText etInitTotalPowerValue) {
        if (etInitTotalPowerValue == null){
            return 0;
        }

        String value = etInitTotalPowerValue.getText().toString();
        if (value.equals("") || value.equals("0") || value.equals(".")){
            return 0;
        }

        String valueAfterMul = StringHelper.multiplyStringValue1000(value);

        try {
            return Integer.valueOf(valueAfterMul);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfCounter() Exception = " + e);
            return 0;
        }
    }

    // Установка состояния каналам.
    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        // Processed in list order; the last occurrence wins if a channel number repeats.
        for(Channel channel : channels){
            setChannelState(channel, controller);
        }
    }

    // Установка состояния каналу.
    private void setChannelState(Channel channel, Controller controller) {
        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Only outputs 0–3 and the counter on 19 are handled here; other channel numbers fall
        // through to the default case and are ignored.
        switch (channelNumber){
            case 0:
                setStateOut1Channel(channelValue);
                break;
            case 1:
                setStateOut2Channel(channelValue);
                break;
            case 2:
                setStateOut3Channel(channelValue);
                break;
            case 3:
                setStateOut4Channel(channelValue);
                break;
            case 19:
                setStateSum_Counter(channelValue);
                break;

            default:
                break;
        }
    }

    private void setStateOut1Channel(int channelValue) {
        setStateOut1Channel_WithoutDailyAverage(channelValue);

    }

    private void setStateOut2Channel(int channelValue) {
        setStateOut2Channel_WithoutDailyAverage(channelValue);
    }

    private void setStateOut3Channel(int channelValue) {
        setStateOut3Channel_WithoutDailyAverage(channelValue);
    }

    private void setStateOut4Channel(int channelValue) {
        setStateOut4Channel_WithoutDailyAverage(channelValue);
    }


    // Маски значения канала с активным таймером обратного отсчета.
    private static final int MASK_COUNTDOWN_ACTIVE_VALUE = 0x8000;
    /**
     * Bit 15 (0x8000) marks a running countdown; while it is set, bit 14 (0x4000) decides the
     * shown state, with a clear bit meaning activated. For example, 0x8012 is activated with its
     * countdown shown, 0xC012 is not activated with its countdown shown, and 0x0001 is activated
     * with no countdown.
     */
    private static final int MASK_COUNTDOWN_VALUE_STATE = 0x4000;

    // Устанавливает и настраивает состояние каналов OUT1 (OUT1 канал : без суточного среднего).
    private void setStateOut1Channel_WithoutDailyAverage(int channelValue) {
        // Re-enabled on each value, which is how onChannelStateChanged turns tiles back on without
        // going through onControllerStateChanged.
        butOut1.setEnabled(true);

        // Without the countdown bit, any non-zero value counts as on.
        boolean state = (channelValue != 0);

        if ((channelValue & MASK_COUNTDOWN_ACTIVE_VALUE) != 0) {
            state = (channelValue & MASK_COUNTDOWN_VALUE_STATE) == 0;
            countdownOut1.setVisibility(View.VISIBLE);
            // The ChannelsHelper converter turns the raw channel value into the countdown text.
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }
        else{
            countdownOut1.setVisibility(View.GONE);
        }

        butOut1.setActivated(state);
    }

    // Устанавливает и настраивает состояние каналов OUT2 (OUT2 канал : без суточного среднего).
    private void setStateOut2Channel_WithoutDailyAverage(int channelValue) {
        // Same rules as setStateOut1Channel_WithoutDailyAverage, applied to the second tile.
        butOut2.setEnabled(true);

        boolean state = (channelValue != 0);

        if ((channelValue & MASK_COUNTDOWN_ACTIVE_VALUE) != 0) {
            state = (channelValue & MASK_COUNTDOWN_VALUE_STATE) == 0;
            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }
        else{
            countdownOut2.setVisibility(View.GONE);
        }

        butOut2.setActivated(state);
    }

    // Устанавливает и настраивает состояние каналов OUT3 (OUT3 канал : без суточного среднего).
    private void setStateOut3Channel_WithoutDailyAverage(int channelValue) {
        // Same rules as setStateOut1Channel_WithoutDailyAverage, applied to the third tile.
        butOut3.setEnabled(true);

        boolean state = (channelValue != 0);

        if ((channelValue & MASK_COUNTDOWN_ACTIVE_VALUE) != 0) {
            state = (channelValue & MASK_COUNTDOWN_VALUE_STATE) == 0;
            countdownOut3.setVisibility(View.VISIBLE);
            countdownOut3.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }
        else{
            countdownOut3.setVisibility(View.GONE);
        }

        butOut3.setActivated(state);
    }

    // Устанавливает и настраивает состояние каналов OUT4 (OUT4 канал : без суточного среднего).
    private void setStateOut4Channel_WithoutDailyAverage(int channelValue) {
        // Same rules as setStateOut1Channel_WithoutDailyAverage, applied to the fourth tile.
        butOut4.setEnabled(true);

        boolean state = (channelValue != 0);

        if ((channelValue & MASK_COUNTDOWN_ACTIVE_VALUE) != 0) {
            state = (channelValue & MASK_COUNTDOWN_VALUE_STATE) == 0;
            countdownOut4.setVisibility(View.VISIBLE);
            countdownOut4.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }
        else{
            countdownOut4.setVisibility(View.GONE);
        }

        butOut4.setActivated(state);
    }

    // Установка текущешл состояния каналов суточного среднего OUT1.
    private void setStateOut1Channel_DailyAverage(int channelValue) {
    }

    // Установка текущешл состояния каналов суточного среднего OUT2.
    private void setStateOut2Channel_DailyAverage(int channelValue) {
    }

    // Установка текущешл состояния каналов суточного среднего OUT3.
    private void setStateOut3Channel_DailyAverage(int channelValue) {
    }

    // Установка текущешл состояния каналов суточного среднего OUT4.
    private void setStateOut4Channel_DailyAverage(int channelValue) {
    }

    // Устанавливает и настраивает состояние каналов SENSOR.
    private void setStateSensor(int channel, int value, Controller controller) {
        // Needs both the controller and its mode parameter; without either, nothing is shown.
        if (controller == null){
            return;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (paramMode == null){
            return;
        }

        byte mode = ControllersParametersHelper.getModeByte(paramMode.getValue());
        // The controller helper maps the channel number to a 1-based sensor index; only indices
        // 1–3 have a text view, and any other index is ignored.
        byte numSensor = controller.getHelper().getChannelIndexOfSensorByChannelNumber(channel);
        String mea = ModeSensorHelper.getValueWithMea(numSensor, value, mode);

        switch (numSensor) {
            case 1:
                tvSensor1.setText(mea);
                tvSensor1.setTextColor(textColorMain);
                break;
            case 2:
                tvSensor2.setText(mea);
                tvSensor2.setTextColor(textColorMain);
                break;
            case 3:
                tvSensor3.setText(mea);
                tvSensor3.setTextColor(textColorMain);
                break;
            default:
                break;
        }
    }

    // Устанавливает и настраивает состояние счетчика (19-й канал).
    private void setStateSum_Counter(int channelValue) {
        // The counter text is forced visible, and its value is formatted by the ChannelsHelper
        // converter with the arguments 1000.0F and 3, followed by the kWh unit string.
        mSumValue.setVisibility(View.VISIBLE);

        String value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000.0F, 3) +
                " " + AppCore.getContext().getString(R.string.mea_volume_kWh);

        mSumValue.setText(value);
    }

    public void addChannelsGroups(Collection<String> g){

    }

    // Вызывается при изменении параметров контроллера.
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsNew) {
        // Any exception is logged and leaves the panels as they were.
        try {
            ArrayList<ControllersParameter> params = paramsNew.get(mControllerIdentifier);
            if (params == null) {
                return;
            }

            int id = 0;
            for (ViewGroup vg : energyMonitorViews) {
                EnergyMonitorHelper helper = energyMonitorHelpers.get(id);
                // A null helper always hides its panel; otherwise the helper decides from the new
                // parameters.
                boolean enabled = helper == null ? false : helper.isEnergyMonitorUsed(params);
                vg.setVisibility(enabled ? View.VISIBLE : View.GONE);
                id++;
            }

            // curStateEnable is non-null here after construction, since the constructor always
            // calls onControllerStateChanged; the panels are restyled to the current enabled
            // state.
            setEnableEnergyMonitorViews(curStateEnable);

            // Runs last, so for the first three panels its controller-data check overrides the
            // visibility set by the loop above.
            setVisibilityEnergyMonitorViews();
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChanged() Exception = " + e);
        }
    }

    private void setVisibilitySensorContainer(Controller controller) {

    }

    public void removeChannelsGroups(Collection<String>groupsIds){
    }

    public void onReceiveTimeOfController( Map<ControllerIdentifier,Long> o){

    }

}
