/*
 * Drives the direct-control screen for a relay with a motion input. A round button toggles output
 * channel 0, and its image follows input channel 2. Two mode buttons rewrite bit 15 of the mode
 * parameter. An optional energy-monitor panel shows power, voltage, current and a total, and a
 * dialog lets the user send a new starting value for that total. The constructor builds widgets
 * first, then pushes the controller's current state through the same callbacks later updates use.
 * User actions only go out through outListener; what is shown changes when the new channel or
 * parameter state comes back through those callbacks. The shared field curStateEnable lets
 * onControllerStateChanged skip repeated calls with an unchanged state.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.viewitems.RoundImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 1mSmartPhone
 * <p>
 * ControllingView for Relay with Motion.
 */

public class RelayMotionControllingView
        extends ControllingView implements RoundImageButton.RoundImageButtonOnClickListener {

    private static final String TAG = "1m_c" + "RelayMotionControllingView";
    /**
     * Prefix for the messages getValueFromEditTextOfInitValueOfTotalPower writes to the log when
     * parsing fails.
     */
    private static final String TAG_LOG = "cRelayMotionControllingView ";

    /**
     * Placeholder text for an energy-monitor field whose value the helper reports as undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";

    /**
     * Root of the inflated layout; every findViewById here searches under it, so initViews must
     * assign it before any widget is looked up.
     */
    private View mainView;

    /**
     * Round button images: primary when input channel 2 reads 0, accent for other non-negative
     * values, disable for negative values, 65535 or an inactive controller.
     */
    private Drawable drawablePrimary;
    private Drawable drawableAccent;
    private Drawable drawableDisable;

    /**
     * First energy-monitor helper found for the controller, or null; null hides the panel in
     * initEnergyMonitorContainer and makes setChannelsStateEnergyMonitor return at once.
     */
    private EnergyMonitorHelper energyMonitorHelper;

    private View vEnergyMonitorContainer;
    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;
    private View butTotalPowerSettings;
    /**
     * Colours used only by the power field: active for a defined value, disable for the
     * placeholder.
     */
    private int textColorActive;
    private int textColorDisable;
    /**
     * The dialog and its input field are rebuilt on each showTotalPowerSettings call; the field
     * reference is set to null after a value is applied.
     */
    private AlertDialog adCounterSettings;
    private EditText etInitTotalPowerValue;

    /**
     * Layout resource ids, not drawables, passed to setBackgroundResource of the energy-monitor
     * container.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    private View butModeAuto;
    private View butModeManual;

    private RoundImageButton roundImageButton;

    /**
     * Last applied active state. It is null until the first onControllerStateChanged, so that
     * first call always runs in full. onChannelStateChanged sets it to true directly, so a later
     * onControllerStateChanged(true) is skipped.
     */
    private Boolean curStateEnable = null;

    public RelayMotionControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater,
                                      ViewGroup parentViewGroup, Controller controller,
                                      IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run first, because initEnergyMonitorContainer reads energyMonitorHelper
        // to decide the panel's visibility.
        initObjects();
        initViews();

        // Fonts are replaced only after every widget is inflated, so the whole tree under mainView
        // is covered.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

        boolean cActive =
                ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        // Because curStateEnable is still null, this call always applies either the enabled or the
        // disabled look.
        onControllerStateChanged(cActive);

        // Only an active controller gets its current channels and parameters replayed, each
        // wrapped in a one-entry map keyed by this controller's identifier, as the callbacks
        // expect.
        if (cActive) {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsMap);
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap = new HashMap<>();
            paramsMap.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(paramsMap);
        }
    }

    /**
     * When the controller is inactive, this disables the mode buttons and clears their activated
     * look, shows the disabled image, and gives the panel its disable background. When it is
     * active, the mode buttons follow the mode parameter and the image follows input channel 2.
     * The output channel is not read here; it comes in through onChannelStateChanged.
     */
    @Override
    public void onControllerStateChanged(boolean cActive) {

        if (curStateEnable != null && curStateEnable == cActive) {
            return;
        }

        curStateEnable = cActive;

        butTotalPowerSettings.setEnabled(cActive);
        roundImageButton.setEnabled(cActive);

        // The controller is fetched fresh from the manager and may be null; both the mode step and
        // the input-channel step are skipped then.
        Controller controller =
                ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if(controller != null) {
            ControllersParameter modeParam
                    = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

            if(modeParam != null) {
                setModeButtonsState(cActive, ControllersParametersHelper.getFlagsByte(modeParam.getValue()));
            }
        }

        if(!cActive){
            roundImageButton.setImage(drawableDisable);
        } else {
            // Input channel number 2 drives the image, the same number setChannelState routes to
            // setStateInChannel.
            Channel inChannel = controller == null ? null :
                    ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

            if(inChannel != null) {
                setStateInChannel(ChannelsHelper.getChannelValueAsInteger(inChannel));
            }
        }

        vEnergyMonitorContainer.setBackgroundResource(cActive ? inChannelBgInactive : inChannelBgDisable);
    }

    /**
     * Colours and images are loaded once from the application context and reused on every update.
     */
    private void initObjects() {

        drawablePrimary = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.walk_primary_dark);
        drawableAccent = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.walk_accent_dark);
        drawableDisable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.walk_disable_light);

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive =  R.drawable.in_channel_bg_inactive;

        //----------------------------------------------------------------------------

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers
                = ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        // Only the first helper is used; an empty list leaves the field null.
        this.energyMonitorHelper =
                energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
    }

    private void initViews(){

        // Inflated with attachToRoot false and then added with addView, so this view becomes the
        // layout's parent exactly once.
        mainView = inflater.inflate(R.layout.controlling_view_relay_motion, parentViewGroup, false);

        addView(mainView);

        initViewsOfEnergyMonitor();

        // Mode buttons must exist before initRoundImageButton, which calls setModeButtonsState,
        // and that method touches both mode buttons.
        initModeButtons();

        initRoundImageButton();
    }

    private void initViewsOfEnergyMonitor(){
        initEnergyMonitorContainer();
        initEnergyMonitorPower();
        initEnergyMonitorVoltage();
        initEnergyMonitorAmperage();
        initEnergyMonitorTotal();
        initEnergyMonitorTotalSettings();
    }

    /**
     * The panel shows only when the controller exists, a helper exists and the helper reports the
     * monitor as used by the current parameters. Its visibility is set only here, at construction.
     */
    private void initEnergyMonitorContainer(){
        vEnergyMonitorContainer = mainView.findViewById(R.id.rl_energy_monitor_container);

        Controller controller = getControllerWithActualData();

        vEnergyMonitorContainer.setVisibility(
                controller != null && energyMonitorHelper != null
                    && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())
                ? View.VISIBLE : View.GONE
        );
    }

    private void initEnergyMonitorPower(){
        tvPower = mainView.findViewById(R.id.direct_control_energy_monitor_power_current_value);
    }

    private void initEnergyMonitorVoltage(){
        tvVoltage = mainView.findViewById(R.id.direct_control_energy_monitor_voltage_value);
    }

    private void initEnergyMonitorAmperage(){
        tvAmperage = mainView.findViewById(R.id.direct_control_energy_monitor_amperage_value);
    }

    private void initEnergyMonitorTotal(){
        tvTotal = mainView.findViewById(R.id.direct_control_energy_monitor_power_total_value);
    }

    /**
     * Opens the dialog for the starting total. The button's enabled state is set by
     * onControllerStateChanged and turned on again each time channel data reaches
     * setChannelsStateEnergyMonitor_Total.
     */
    private void initEnergyMonitorTotalSettings(){
        butTotalPowerSettings = mainView.findViewById(R.id.iv_energy_monitor_total_settings);
        butTotalPowerSettings.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();
                        showTotalPowerSettings();
                    }
                }
        );
    }

    /**
     * On gaining focus it vibrates and asks for the soft keyboard; losing focus does nothing.
     */
    private EditText.OnFocusChangeListener etFocusChangeListener
            = new EditText.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if(b){

                VibrateHelper.vibrateIfNecessary();

                showSoftKeyboard(view);
            }
        }
    };

    /**
     * getSystemService can return null, in which case no keyboard is requested. SHOW_IMPLICIT asks
     * for the keyboard without forcing it.
     */
    private void showSoftKeyboard(View view){
        InputMethodManager inputMethodManager =
                (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if(inputMethodManager == null){
            return;
        }

        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The field starts as "0" with the cursor at the end and select-all on focus, so the first
     * digit typed replaces the zero. Focus is requested in onShow, after the dialog window exists,
     * so the focus listener can raise the keyboard.
     */
    private void showTotalPowerSettings(){

        AlertDialog.Builder dialogBuilder
                = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        // Inflated with no parent because the dialog builder hosts it through setView.
        View dialogView = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue
                = dialogView.findViewById(R.id.et_relay_sonoff_counter_init_value);

        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        // The watcher is added after setText("0"), so that initial text never passes through it
        // and its remembered text starts empty.
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        View.OnClickListener applyNewInitValue = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                // Reads and scales the typed value; a blank, invalid or unparsable entry becomes
                // 0, so a value is always sent.
                int newValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(newValue);
                // Cleared before dismiss, so the next dialog works with the new field it inflates.
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        };

        dialogView.findViewById(R.id.but_relay_sonoff_counter_apply_init_value)
                .setOnClickListener(applyNewInitValue);

        dialogBuilder.setView(dialogView);

        adCounterSettings = dialogBuilder.create();

        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                etInitTotalPowerValue.requestFocus();
            }
        });

        adCounterSettings.show();
    }

    /**
     * Widens the value to long, splits it with ChannelsHelper into a small and a big word, and
     * sends both to the helper's two total channels in one call. The LinkedHashMap keeps the small
     * word first in iteration order.
     */
    private void applyNewInitValue(int newInitValue){

        long newValueAsLong= newInitValue;

        int smallWord = ChannelsHelper.getSmallWordOfValue(newValueAsLong);
        int bigWord = ChannelsHelper.getBigWordOfValue(newValueAsLong);

        Map<Integer, Integer> channelWithValuesMap = new LinkedHashMap<>();

        channelWithValuesMap.put(
                energyMonitorHelper.getChannelNumberTotalSmallWord(),
                smallWord
        );

        channelWithValuesMap.put(
                energyMonitorHelper.getChannelNumberTotalBigWord(),
                bigWord
        );

        outListener.onChannelsValuesChanged(mControllerIdentifier, channelWithValuesMap);
    }

    /**
     * Keeps the last accepted text. Each edit is kept if both checks pass; otherwise it is
     * replaced by that remembered text. Emptying the field is always allowed and resets the
     * remembered text to "".
     */
    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {

            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // An exact "0" forgets the remembered text first. If "0" then fails the checks,
                // the field reverts to empty instead of to an older value.
                if(editable.toString().equals("0")){
                    previousText = "";
                }

                if (EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(editable.toString())
                        && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    // replace fires afterTextChanged again with the remembered text. That text
                    // either passes again, leaving it unchanged, or is empty and returns at the
                    // length check. So typing "12a" after "12" ends as "12".
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * A null field gives 0. "", "0" and "." give 0 without parsing. Any other text is scaled by
     * StringHelper.multiplyStringValue1000 and parsed with Integer.valueOf. That call throws for
     * text that is not a whole number or is outside int range, and the exception is logged and
     * turned into 0.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText){

        if(editText == null){
            return 0;
        }

        String newValInW = editText.getText().toString();

        if(newValInW.equals("") || newValInW.equals("0") || newValInW.equals(".")){
            return 0;
        } else {
            String newChannelValAsString = StringHelper.multiplyStringValue1000(newValInW);

            try{
                return Integer.valueOf(newChannelValAsString);
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "getValueFromEditTextOfInitValueOfTotalPower"
                        + "() Exception = "
                        + e
                );
                return 0;
            }
        }
    }

    /**
     * This view registers itself as the round button's click listener. The mode buttons are first
     * set as enabled here whatever the controller's state; the constructor's
     * onControllerStateChanged call then corrects that. The circle is disabled in auto mode and
     * enabled otherwise.
     */
    private void initRoundImageButton(){
        roundImageButton = (RoundImageButton) mainView.findViewById(R.id.but_relay_motion);
        roundImageButton.setRoundImageButtonOnClickListener(this);

        Controller controller = getControllerWithActualData();

        ControllersParameter param
                = controller == null
                ? null
                : ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

        if(param != null) {
            byte paramValue = ControllersParametersHelper.getFlagsByte(param.getValue());
            setModeButtonsState(true, paramValue);

            if(RelaySonoff100Helper.isAutoHandlingFlag(paramValue)){
                roundImageButton.setCircleEnable(false);
            } else {
                roundImageButton.setCircleEnable(true);
            }
        }
    }

    /**
     * Each handler reads the mode parameter from the manager at click time and changes only bit
     * 15: 0 for auto, 1 for manual. It then sends the whole value through onParamValueChanged. For
     * example, manual on a value of 5 sends 32773. The buttons' activated look waits for
     * onParamsChanged.
     */
    private void initModeButtons(){
        butModeAuto = mainView.findViewById(R.id.but_relay_motion_auto);
        butModeAuto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Controller controller =
                                ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                        // No controller or no mode parameter means nothing is sent.
                        if(controller == null){
                            return;
                        }

                        ControllersParameter param
                                = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

                        if (param == null) {
                            return;
                        }

                        // bit 15 of param 0 selects the mode
                        int newValue = HexHelper.setBitValue(param.getValue(), 15, 0);

                        Map<Integer, Integer> val = new HashMap<>();
                        val.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newValue);

                        outListener.onParamValueChanged(mControllerIdentifier, val);
                    }
                }
        );

        butModeManual = mainView.findViewById(R.id.but_relay_motion_manual);
        butModeManual.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Controller controller =
                                ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                        if(controller == null){
                            return;
                        }

                        ControllersParameter param
                                = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

                        if (param == null) {
                            return;
                        }

                        int newValue = HexHelper.setBitValue(param.getValue(), 15, 1);

                        Map<Integer, Integer> val = new HashMap<>();
                        val.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newValue);

                        outListener.onParamValueChanged(mControllerIdentifier, val);
                    }
                }
        );
    }

    /**
     * Channel groups are not shown by this view, so nothing is added.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupsNamesList) {}

    /**
     * Updates are ignored while the controller is inactive or when the map holds no channels for
     * it. The button is then refreshed from channels 0 and 2, and the mode buttons from the
     * manager's current parameters, not from this map. The energy panel is updated last.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap) {

        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        ArrayList<Channel> cnlList = channelsMap.get(mControllerIdentifier);

        if(cnlList == null || cnlList.size() == 0){
            return;
        }

        // Marks the view enabled without the rest of onControllerStateChanged's work;
        // setStateOutChannel_WithoutDailyAverage enables the round button itself.
        curStateEnable = true;

        setChannelsState(cnlList);

        Controller controllerWithActualData = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if(controllerWithActualData != null) {

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap
                    = new HashMap<>();

            paramsMap.put(
                    controllerWithActualData.getIdentifier(),
                    controllerWithActualData.getParameters()
            );

            onParamsChanged(paramsMap);
        }

        setChannelsStateEnergyMonitor(cnlList);
    }

    /**
     * Each update resets the panel to the inactive background and rewrites all four fields from
     * the same channel list.
     */
    private void setChannelsStateEnergyMonitor(ArrayList<Channel> cnlList){

        if(energyMonitorHelper == null){
            return;
        }

        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);

        setChannelsStateEnergyMonitor_Power(cnlList);
        setChannelsStateEnergyMonitor_Voltage(cnlList);
        setChannelsStateEnergyMonitor_Amperage(cnlList);
        setChannelsStateEnergyMonitor_Total(cnlList);
    }

    /**
     * Only the power field switches text colour between defined and undefined values.
     */
    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> cnlList){
        String val = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(cnlList);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(val)){
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            tvPower.setTextColor(textColorDisable);
        } else {
            tvPower.setText(val);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> cnlList){
        String val = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(cnlList);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(val)){
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvVoltage.setText(val);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> cnlList){
        String val = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(cnlList);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(val)){
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvAmperage.setText(val);
        }
    }

    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> cnlList){
        // Turned on whenever channel data arrives, even when the total itself is undefined.
        butTotalPowerSettings.setEnabled(true);

        String val = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(cnlList);
        if(EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(val)){
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvTotal.setText(val);
        }
    }

    private void setChannelsState(ArrayList<Channel> cnlList){
        for(Channel channel : cnlList){
            setChannelState(channel);
        }
    }

    /**
     * Only channel 0, the output, and channel 2, the input, affect this view; other numbers fall
     * through the switch.
     */
    private void setChannelState(Channel channel){
        int cnlNum = channel.getNumber();
        int cnlValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch(cnlNum){
            case 0:
                setStateOutChannel(cnlValue);
                break;

            case 2:
                setStateInChannel(cnlValue);
                break;
        }
    }

    private void setStateOutChannel(int cnlValue){
        // The daily-average part is stripped by the helper before on/off is judged.
        cnlValue = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(cnlValue);
        setStateOutChannel_WithoutDailyAverage(cnlValue);
    }

    private void setStateOutChannel_WithoutDailyAverage(int outCnlValueWithoutDailyAverageAsInt){
        roundImageButton.setEnabled(true);
        // Any positive remaining value shows the circle as active; 0 or a negative value shows it
        // inactive.
        roundImageButton.setCircleActive(outCnlValueWithoutDailyAverageAsInt > 0);
    }

    private void setStateInChannel(int cnlValue){
        roundImageButton.setImage(getDrawableByValue(cnlValue));
    }

    /**
     * For example, 0 gives primary, 1 or 65534 gives accent, and -1 or 65535 gives disable.
     */
    private Drawable getDrawableByValue(int cnlValue) {
        // negative values and 65535 are shown as disabled

        Drawable ret;

        if (cnlValue < 0 || cnlValue == 65535) {
            ret = drawableDisable;
        } else if (cnlValue == 0) {
            ret = drawablePrimary;
        } else {
            ret = drawableAccent;
        }
        return ret;
    }

    /**
     * Only the mode parameter is read. If it is present, the mode buttons are enabled whatever
     * curStateEnable holds.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {

        ArrayList<ControllersParameter> paramsList = paramsMap.get(mControllerIdentifier);

        if(paramsList == null || paramsList.size() == 0){
            return;
        }

        ControllersParameter param
                = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramsList);

        if (param != null) {
            setModeButtonsState(true, ControllersParametersHelper.getFlagsByte(param.getValue()));
        }
    }

    /**
     * Disabling clears both activated looks and leaves the circle as it was. When enabled, exactly
     * one mode button is activated: auto disables the circle, manual enables it.
     */
    private void setModeButtonsState(boolean butEnabled, byte flags) {
        butModeAuto.setEnabled(butEnabled);
        butModeManual.setEnabled(butEnabled);

        if(!butEnabled){
            butModeAuto.setActivated(false);
            butModeManual.setActivated(false);
        } else if(RelaySonoff100Helper.isAutoHandlingFlag(flags)){
            butModeAuto.setActivated(true);
            butModeManual.setActivated(false);
            roundImageButton.setCircleEnable(false);
        } else {
            butModeAuto.setActivated(false);
            butModeManual.setActivated(true);
            roundImageButton.setCircleEnable(true);
        }
    }

    /**
     * Reads output channel 0 from the manager at click time. If there is no controller or no
     * channel 0, nothing is sent.
     */
    @Override
    public void onClickAtRoundImageButton(RoundImageButton iButton){

        Controller controller =
                ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if(controller == null){
            return;
        }

        Channel outCnl = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

        if(outCnl == null){
            return;
        }

        int curOutValue = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(
                ChannelsHelper.getChannelValueAsInteger(outCnl));

        // This is a toggle: a current value of 0 (daily-average part stripped) becomes 1, and any
        // other value becomes 0. The view is not changed here; it updates when the new channel
        // state comes back.
        int newOutValue = curOutValue == 0 ? 1 : 0;

        outListener.onChannelValueChanged(mControllerIdentifier, 0, newOutValue);
    }

    /**
     * Controller time is not shown by this view, so the callback does nothing.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> iDevsWithTimeVals) {
    }

    /**
     * There are no channel groups here, so nothing needs removing.
     */
    @Override
    public void removeChannelsGroups(Collection<String> groupsNamesList) {

    }
}
