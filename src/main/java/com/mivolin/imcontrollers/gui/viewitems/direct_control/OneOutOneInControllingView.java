/*
 * Builds and updates the direct-control panel for a controller with an output relay on channel 0,
 * an input on channel 2 and an optional energy monitor. The constructor loads resources and the
 * monitor helper, then inflates the layout and hides parts based on the controller's parameters.
 * It attaches button listeners and sets titles, then sends the current enable state and channel
 * values through the same callbacks the host calls later. Button presses leave through outListener
 * as channel value changes. Incoming channel lists come back through onChannelStateChanged, which
 * repaints the output buttons, countdown, input indicator and monitor readings. curStateEnable is
 * shared between the enable path and the channel-state path.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffSlampherHelper;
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
 * Uses members inherited from ControllingView (inflater, parentViewGroup, mainActivity,
 * mControllerIdentifier, outListener, getControllerWithActualData, vibrateIfNecessary) throughout;
 * none of them are declared here.
 */
public class OneOutOneInControllingView extends ControllingView {
    private static final String TAG = "1m_cOneOutOneInControllingView";
    /**
     * Prefix for messages written through MivoLinLogWriter, so log lines can be traced to this
     * view.
     */
    private static final String TAG_LOG = "OneOutOneInControllingView ";


    /**
     * Placeholder text shown in the input indicator and in the energy monitor readings when the
     * controller is disabled or a reading is undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";
    private static final long UNTOUCH_TIMEOUT = 500;


    private View mainView;

    private Resources resources;


    private LinearLayout llInButton;
    private TextView tvInChannelText;

    /**
     * These hold drawable resource ids, not colors; they are only passed to setBackgroundResource.
     */
    private int inChannelBgActive;
    private int inChannelBgInactive;
    private int inChannelBgDisable;

    /**
     * Color ints resolved once in initObjects from the app context.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;

    /**
     * Texts for the input indicator; they start as string resources and can be replaced by command
     * aliases in setCommandsNameForInChannel, taking effect at the next setStateInChannel.
     */
    private String inActiveAlias;
    private String inInactiveAlias;


    private View vEnergyMonitorContainer;

    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;

    private View butTotalPowerSettings;
    /**
     * Recreated on every showTotalPowerSettings call; the apply button and the show listener reach
     * the dialog and its EditText through these fields.
     */
    private AlertDialog adCounterSettings;

    private EditText etInitTotalPowerValue;

    /**
     * First energy monitor helper found for the controller, or null; null keeps the monitor
     * container hidden and makes setChannelsStateEnergyMonitor return at once.
     */
    private EnergyMonitorHelper energyMonitorHelper;



    private View chOutOn;
    private View chOutOff;
    private TextView countdownOut;

    private long chOutOnTimeTouchStart = 0;

    /**
     * Three states: null until the first onControllerStateChanged, so that first call always
     * applies; onChannelStateChanged sets it to true, so a later onControllerStateChanged(true) is
     * skipped.
     */
    private Boolean curStateEnable = null;

    public OneOutOneInControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initObjects must run before initViews, because the views read energyMonitorHelper, the
        // colors and the aliases set there.
        initObjects();

        initViews();

        // The enabled look is always applied, but initial channel values are pushed only when the
        // controller is active and has channels, wrapped in a single-entry map keyed by this
        // view's identifier as onChannelStateChanged expects.
        boolean enable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(enable);

        if (enable) {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsMap);
        }

    }

    @Override
    public void addChannelsGroups(Collection<String> chKeys) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> chKeys) {

    }

    @Override
    public void onControllerStateChanged(boolean enable) {
        // A repeated call with the same state returns without touching the views.
        if (curStateEnable != null) {
            if (curStateEnable == enable) {
                return;
            }
        }

        curStateEnable = enable;

        butTotalPowerSettings.setEnabled(enable);

        chOutOn.setEnabled(enable);
        chOutOff.setEnabled(enable);

        // Enabling restores only the inactive look; the input text is left as it was until
        // onChannelStateChanged repaints it, while disabling replaces it with the placeholder.
        tvInChannelText.setTextColor(enable ? textColorInactive : textColorDisable);
        if (!enable) tvInChannelText.setText(IN_CHANNEL_DISABLE_STATE);
        llInButton.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);

        vEnergyMonitorContainer.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMap) {

    }


    //--------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------

    private void initObjects() {
        resources = getContext().getResources();

        inActiveAlias = resources.getString(R.string.controllers_state_active);
        inInactiveAlias = resources.getString(R.string.controllers_state_inactive);

        // Colors are resolved from the application context rather than from this view's context.
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        // An empty helper list yields null; when there are several, only the first is used.
        energyMonitorHelper = energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added to this view itself, so layout params
        // come from parentViewGroup while this view owns the child.
        mainView = inflater.inflate(R.layout.controlling_view_relay_one_in_one_out, parentViewGroup, false);
        addView(mainView);

        // The sensors block of the shared layout is always hidden in this view.
        mainView.findViewById(R.id.ll_relay_sonoff300_sensors_container).setVisibility(View.GONE);

        chOutOn = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on);
        chOutOff = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_off);

        Controller controller = getControllerWithActualData();
        // A null controller counts as impulse, which hides the off button; in that mode the on
        // button's click listener sends the inverse of the current value instead of 1.
        boolean isImpulse = (controller == null) || controller.getChannel(0).getIsImpulse();
        chOutOff.setVisibility(isImpulse ? View.GONE : View.VISIBLE);

        countdownOut = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on_channel_value_countdown);

        tvInChannelText = mainView.findViewById(R.id.direct_control_relay_sonoff_in_button_state);

        // initContainerIn assigns llInButton, which the constructor's later call to
        // onControllerStateChanged dereferences, so this must run first.
        initContainerOut();
        initContainerIn();


        initViewsOfEnergyMonitor();


        setViewListeners();

        initChannelsNames();

        initChannelsCommandsTitles();
    }

    private void initContainerOut() {
        // An invisible output block still keeps its space (INVISIBLE), while a hidden input block
        // collapses (GONE).
        int numberOfChanOut = getNumberOfChannelOut();
        boolean isVisible = getVisibilityOfChannel(numberOfChanOut);

        View llContainerUsualModeOthersChannels = mainView.findViewById(R.id.direct_control_relay_sonoff_usual_mode);
        llContainerUsualModeOthersChannels.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void initContainerIn() {
        llInButton = mainView.findViewById(R.id.ll_relay_sonoff_in_button);

        int numberOfChanIn = getNumberOfChannelIn();
        boolean isVisible = getVisibilityOfChannel(numberOfChanIn);

        llInButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Every branch yields 0, the channel number that the output buttons write.
     */
    private int getNumberOfChannelOut() {
        Controller controller = getControllerWithActualData();

        if (ControllersHelper.isSonoffSlampher(controller)) {
            return 0;
        } else if (ControllersHelper.isSonoffCisl(controller)) {
            return 0;
        }

        return 0;
    }

    /**
     * Every branch yields 2, the channel number that setChannelStateUsualMode maps to the input
     * indicator.
     */
    private int getNumberOfChannelIn() {
        Controller controller = getControllerWithActualData();

        if (ControllersHelper.isSonoffSlampher(controller)) {
            return 2;
        } else if (ControllersHelper.isSonoffCisl(controller)) {
            return 2;
        }

        return 2;
    }

    private boolean getVisibilityOfChannel(int channelNumb) {
        // Reads the controller from the manager, not from getControllerWithActualData; an unknown
        // controller, or a kind with no matching helper, defaults to visible, and otherwise the
        // helper decides from the controller's parameters.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) return true;

        if (ControllersHelper.isSonoffSlampher(controller)) {
            SonoffSlampherHelper sonoffSlampherHelper = SonoffSlampherHelper.getInstance();
            return sonoffSlampherHelper.isChannelVisible(controller.getParameters(), channelNumb);
        } else if (ControllersHelper.isEsp01(controller)) {
            Esp01Helper esp01Helper = Esp01Helper.getInstance();
            return esp01Helper.isChannelVisible(controller.getParameters(), channelNumb);
        } else if (ControllersHelper.isSonoffCisl(controller)) {
            SonoffCislHelper sonoffCislHelper = SonoffCislHelper.getInstance();
            return sonoffCislHelper.isChannelVisible(controller.getParameters(), channelNumb);
        }

        return true;
    }


    private void initViewsOfEnergyMonitor(){
        // The container must be looked up first, because onControllerStateChanged and the state
        // setters change its background.
        initEnergyMonitorContainer();
        initEnergyMonitorPower();
        initEnergyMonitorVoltage();
        initEnergyMonitorAmperage();
        initEnergyMonitorTotal();
        initEnergyMonitorTotalSettings();
    }

    private void initEnergyMonitorContainer() {
        vEnergyMonitorContainer = mainView.findViewById(R.id.rl_energy_monitor_container);
        Controller controller = getControllerWithActualData();
        // Shown only when a controller exists, a helper was found and the helper reports the
        // monitor as used in the controller's parameters.
        int visibility = (controller != null) && (energyMonitorHelper != null) && (energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) ? View.VISIBLE : View.GONE;
        vEnergyMonitorContainer.setVisibility(visibility);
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
        butTotalPowerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                showTotalPowerSettings();
            }
        });
    }

    //--------------------------------------------------------------------------
    // Settings of total power
    //--------------------------------------------------------------------------

    private void showSoftKeyboard(View view) {
        // Uses SHOW_IMPLICIT and does nothing when the input method service is unavailable.
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showTotalPowerSettings() {
        // Each call builds a new dialog and EditText and overwrites the fields, so only the latest
        // dialog is reachable through them.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        LayoutInflater inflater = this.inflater;
        View dialogLayout = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = dialogLayout.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // Starts at "0" with the cursor at the end; select-all-on-focus lets the first keystroke
        // replace it.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());


        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());

        etInitTotalPowerValue.setSelectAllOnFocus(true);

        // Gaining focus vibrates and opens the soft keyboard.
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);


        View butApplyInitValue = dialogLayout.findViewById(R.id.but_relay_sonoff_counter_apply_init_value);
        butApplyInitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // The text is converted to an integer scaled by a thousand before being sent; the
                // field is cleared before the dialog is dismissed.
                int initValueOfTotalPower = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);
                applyNewInitValue(initValueOfTotalPower);
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });

        dialogBuilder.setView(dialogLayout);
        adCounterSettings = dialogBuilder.create();

        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus is requested only after the dialog is shown, which triggers
                // etFocusChangeListener and so opens the keyboard.
                etInitTotalPowerValue.requestFocus();
            }
        });

        adCounterSettings.show();
    }

    /**
     * Splits the value into small and big words with ChannelsHelper and sends both in one map to
     * the two total-energy channels named by the helper; LinkedHashMap keeps the small word first.
     * It needs energyMonitorHelper to be non-null, and the settings button sits in the container
     * that stays hidden when the helper is null.
     */
    private void applyNewInitValue(int value) {
        int channelWordSmall = ChannelsHelper.getSmallWordOfValue((long) value);
        int channelWordBig = ChannelsHelper.getBigWordOfValue((long) value);
        Map<Integer, Integer> channelsValues = new LinkedHashMap<>();
        channelsValues.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), channelWordSmall);
        channelsValues.put(energyMonitorHelper.getChannelNumberTotalBigWord(), channelWordBig);
        outListener.onChannelsValuesChanged(mControllerIdentifier, channelsValues);
    }

    /**
     * Each call returns a new watcher with its own previousText, so a rejected edit falls back to
     * the last text accepted in that dialog.
     */
    private TextWatcher createAllowZeroTextWatcher(){
        TextWatcher textWatcher = new TextWatcher() {

            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is allowed and resets the fallback to empty.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }


                // A lone "0" clears the fallback first, so if "0" is rejected below the field is
                // emptied, not restored.
                if (s.toString().equals("0")) {
                    previousText = "";
                }


                // Text must pass both helper checks to be kept; otherwise s.replace restores
                // previousText, which calls afterTextChanged again with text that was accepted
                // before or is empty.
                if (EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString()) && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else {
                    s.replace(0, s.length(), previousText);
                }
            }
        };

        return textWatcher;
    }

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
     * A null field, "", "0" or "." yield 0; any other text is scaled with multiplyStringValue1000
     * and parsed, and a parse failure, including an int overflow from Integer.valueOf, is logged
     * and yields 0.
     */
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText etInitTotalPowerValue){
        if (etInitTotalPowerValue == null) return 0;

        String stringValue = etInitTotalPowerValue.getText().toString();
        if (stringValue.equals("") || stringValue.equals("0") || stringValue.equals(".")) return 0;

        String stringValue12 = StringHelper.multiplyStringValue1000(stringValue);

        int result = 0;
        try {
            result = Integer.valueOf(stringValue12);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
        }
        return result;
    }

    //--------------------------------------------------------------------------
    // Channels names
    //--------------------------------------------------------------------------

    private void initChannelsNames() {
        // Failures while naming the channels are logged and leave the layout's default titles in
        // place.
        try {
            Controller controller = getControllerWithActualData();

            // Channel 0 titles the output block and channel 2 the input button; a missing channel
            // or an empty name falls back to the generic string resources.
            Channel chOut = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String name = (chOut == null) ? "" : chOut.getName();
            String alias = name.equals("") ? resources.getString(R.string.controllers_channel_out) : name;
            TextView tvOtherChannel = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_title);
            tvOtherChannel.setText(alias);

            Channel chIn = (controller == null) ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            name = (chIn == null) ? "" : chIn.getName();
            alias = name.equals("") ? resources.getString(R.string.controllers_channel_in) : name;
            TextView tvInButton = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_in_button_title);
            tvInButton.setText(alias);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }


    /**
     * Fetches the commands for every channel key of the controller under the active system and
     * passes each non-null set to setCommandName; with no controller the key list is empty and
     * nothing changes.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        Controller controller = getControllerWithActualData();

        ArrayList<String> chKeys = (controller == null) ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, chKeys);

        for (String chKey : commandsOfChannels.keySet()) {
            Set<ChannelCommand_v2> commands = commandsOfChannels.get(chKey);
            if (commands == null) continue;
            setCommandName(chKey, commands);
        }
    }

    /**
     * Empty command sets and keys with no matching channel return early; channel 0 takes its
     * button texts from the OutOn/OutOff aliases, falling back to the generic on/off strings,
     * channel 2 updates the input aliases, and other numbers are ignored.
     */
    private void setCommandName(String chKey, Set<ChannelCommand_v2> commands) {
        if (commands.size() == 0) return;

        String onName = resources.getString(R.string.controllers_but_on);
        String offName = resources.getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();
        Channel channel = (controller == null)? null : ChannelsHelper.getChannelByKey(controller.getChannels(), chKey);
        if(channel == null) return;

        int chNumb = channel.getNumber();
        if (chNumb == 0) {
            ChannelCommand_v2 outOnCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
            if (outOnCommand != null) onName = outOnCommand.getAlias();
            ChannelCommand_v2 outOffCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
            if (outOffCommand != null) offName = outOffCommand.getAlias();
        }


        switch (chNumb) {
            case 0:
                TextView tvOutOnChannelTitle = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on_channel_title);
                tvOutOnChannelTitle.setText(onName);

                // The off button view is itself the TextView whose text is set.
                TextView tvOutOffChannelTitle = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_off);
                tvOutOffChannelTitle.setText(offName);
                break;
            case 2:
                setCommandsNameForInChannel(chNumb, commands);
                break;
            case 3:
            case 4:
            case 5:
                break;
        }
    }

    /**
     * Only the stored aliases change here; the indicator shows them the next time
     * setStateInChannel runs.
     */
    private void setCommandsNameForInChannel(int chNumb, Set<ChannelCommand_v2> commands) {
        for (ChannelCommand_v2 command : commands) {
            if (command.getType() == ChannelCommandType.InActive) {
                if (chNumb == 2) inActiveAlias = command.getAlias();
            } else if (command.getType() == ChannelCommandType.InInactive) {
                if (chNumb == 2) inInactiveAlias = command.getAlias();
            }
        }
    }


    //--------------------------------------------------------------------------
    // Listeners
    //--------------------------------------------------------------------------

    private void setViewListeners() {
        setChOut1ButtonsListeners();
    }

    private void setChOut1ButtonsListeners() {
        Controller controller = getControllerWithActualData();
        // With no controller no listeners are attached, so the output buttons do nothing when
        // pressed.
        if (controller == null) {
            return;
        }

        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }

    private void setChOut1OnOnTouchListener() {
        chOutOn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    vibrateIfNecessary();
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
                    chOutOnTimeTouchStart = System.currentTimeMillis();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (chOutOnTimeTouchStart + UNTOUCH_TIMEOUT < System.currentTimeMillis()) {
                        vibrateIfNecessary();
                        outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
                        chOutOnTimeTouchStart = 0;
                    }
                }

                return false;
            }
        });
    }

    private void setChOut1OnOnClickListener() {
        chOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                int newValue = 0;

                // With a visible off button, the on button always sends 1.
                if (chOutOff.getVisibility() == View.VISIBLE) {
                    newValue = 1;
                } else {
                    // Without a separate "off" button the "on" button toggles the channel
                    ControllerIdentifier controllerIdentifier = mControllerIdentifier;

                    Controller controllerActual = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

                    // A missing controller or a missing channel 0 sends nothing.
                    if (controllerActual == null) return;

                    int chNumb = 0;
                    Channel ch = ChannelsHelper.getChannelByNumb(controllerActual.getChannels(), chNumb);

                    if (ch == null) return;

                    // Example: a stored value of 0 sends 1, and any non-zero value sends 0.
                    newValue = (ChannelsHelper.getChannelValueAsInteger(ch) == 0) ? 1 : 0;
                }

                outListener.onChannelValueChanged(mControllerIdentifier, 0, newValue);
            }
        });
    }

    /**
     * Hands channel 0 to trySendChannelValueCountdownTimer; returning true consumes the long
     * press, so the click listener does not also fire.
     */
    private void setChOut1OnOnLongClickListener() {
        chOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int chNumb = 0;

                trySendChannelValueCountdownTimer(chNumb);

                return true;
            }
        });
    }

    private void setChOut1OffOnClickListener() {
        chOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Always sends 0 to channel 0, whatever its current value.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    //--------------------------------------------------------------------------
    // Set channel state
    //--------------------------------------------------------------------------

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsListMap) {
        ControllerIdentifier controllerIdentifier = mControllerIdentifier;
        ControllersManager controllersManager = ControllersManager.getInstance();
        // Updates are ignored while the controller is inactive, and when the map has no list, or
        // an empty list, for this identifier.
        boolean controllerActive = controllersManager.isControllerActive(controllerIdentifier);
        if (!controllerActive) return;


        ArrayList<Channel> listOfChannel = channelsListMap.get(controllerIdentifier);
        if (listOfChannel == null) return;
        if (listOfChannel.size() == 0) return;

        // Marks the view as enabled without repainting the enabled look, so a following
        // onControllerStateChanged(true) returns early.
        curStateEnable = true;

        setChannelsState(listOfChannel);

        setChannelsStateEnergyMonitor(listOfChannel);
    }

    private void setChannelsStateEnergyMonitor(ArrayList<Channel> listOfChannel) {
        if (energyMonitorHelper == null) return;

        // Restores the active background, since a disable may have greyed the container.
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);

        setChannelsStateEnergyMonitor_Power(listOfChannel);
        setChannelsStateEnergyMonitor_Voltage(listOfChannel);
        setChannelsStateEnergyMonitor_Amperage(listOfChannel);
        setChannelsStateEnergyMonitor_Total(listOfChannel);
    }

    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> listOfChannel) {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(listOfChannel);

        // Only the power reading changes color; voltage, amperage and total change only their
        // text.
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            tvPower.setTextColor(textColorDisable);
        } else {
            tvPower.setText(value);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> listOfChannel) {
        // The settings button is re-enabled on every update, after a disable may have turned it
        // off.
        butTotalPowerSettings.setEnabled(true);

        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(listOfChannel);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvTotal.setText(value);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> listOfChannel) {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(listOfChannel);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvAmperage.setText(value);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> listOfChannel) {
        String value = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(listOfChannel);

        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(value)) {
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);
        } else {
            tvVoltage.setText(value);
        }
    }

    private void setChannelsState(ArrayList<Channel> listOfChannel) {
        for (Channel channel : listOfChannel) {
            setChannelStateUsualMode(channel);
        }
    }

    private void setChannelStateUsualMode(Channel channel) {
        // Channel values are read as integers; only channels 0 and 2 change the views, and 3 to 5
        // and any other number are ignored.
        int chNumb = channel.getNumber();
        int chValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (chNumb) {
            case 0:
                setStateOutChannel(chValue);
                break;
            case 2:
                setStateInChannel(chValue);
                break;
            case 3:
            case 4:
            case 5:
                break;

        }
    }

    private void setStateOutChannel(int chValue) {
        setStateOutChannel_WithoutDailyAverage(chValue);
    }

    private void setStateOutChannel_WithoutDailyAverage(int chValue) {
        // Both output buttons are re-enabled on every update, undoing a previous disable.
        chOutOn.setEnabled(true);
        chOutOff.setEnabled(true);

        // 0x8000 marks a running countdown timer, 0x4000 holds the inverted output state
        if ((chValue & 0x8000) != 0) {
            // Example: 0xC000 has bit 0x4000 set, so outValue is 0 and the off button shows
            // active; 0x8000 gives outValue 1.
            int outValue = ((chValue & 0x4000) == 0) ? 1 : 0;
            countdownOut.setVisibility(View.VISIBLE);
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue));
            chValue = outValue;
        } else {
            countdownOut.setVisibility(View.GONE);
        }

        // Exactly one of the two output buttons is activated for any value.
        chOutOn.setActivated(chValue != 0);
        chOutOff.setActivated(chValue == 0);
    }

    private void setStateInChannel(int chValue) {
        // Any non-zero value counts as active.
        if (chValue == 0) {
            llInButton.setBackgroundResource(inChannelBgInactive);
            tvInChannelText.setText(inInactiveAlias);
            tvInChannelText.setTextColor(textColorInactive);
        } else {
            llInButton.setBackgroundResource(inChannelBgActive);
            tvInChannelText.setText(inActiveAlias);
            tvInChannelText.setTextColor(textColorActive);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> parametersMap) {

    }

}
