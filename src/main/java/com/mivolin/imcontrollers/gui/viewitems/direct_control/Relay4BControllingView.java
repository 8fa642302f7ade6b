/*
 * A direct-control panel for a four-relay controller. It shows four output buttons with countdown
 * labels, five sensor readouts and an energy-monitor block, and it has a dialog that sets the
 * initial value of the energy monitor's total counter. The constructor resolves colours and the
 * energy-monitor helper, inflates and wires the views, then feeds the controller's current state
 * and channels through the same callbacks that live updates use. onChannelStateChanged sends each
 * changed channel to an output or sensor setter by its number, then refreshes the energy monitor
 * and the sensor container's visibility. Taps, long presses and the dialog send new channel values
 * out through outListener.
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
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

public class Relay4BControllingView extends ControllingView {
    private static final String TAG = "1m_c" + Relay4BControllingView.class.getSimpleName();
    /**
     * Prefix for log lines; the trailing space keeps the method name that follows apart from the
     * class name.
     */
    private static final String TAG_LOG = Relay4BControllingView.class.getSimpleName() + " ";

    /**
     * Placeholder for energy-monitor fields whenever the helper reports a value as undefined.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = "---";
    /**
     * Sensor fields are set to this empty text when disabled or idle; setVisibilitySensorContainer
     * hides the whole sensor block when all five texts are empty, so it depends on this value
     * being empty.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";
    /**
     * Boxed so that null means no state has been applied yet; the first onControllerStateChanged
     * call therefore always runs, whether it gets true or false.
     */
    private Boolean curStateEnable = null;
    private int textColorActive;
    private int textColorDisable;
    private int textColorMain;
    /**
     * These two hold drawable resource ids, not resolved colours; they are meant for
     * setBackgroundResource.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    // main view
    private View mainView;

    /**
     * Output buttons for channels 0 to 3; their enabled flag follows the controller state, and
     * their activated flag shows whether the output is on.
     */
    private View butOut1;
    private View butOut2;
    private View butOut3;
    private View butOut4;

    // value (countdown)
    private TextView countdownOut1;
    private TextView countdownOut2;
    private TextView countdownOut3;
    private TextView countdownOut4;

    // layout container of sensors
    private View llSensors;

    // sensors
    private TextView tvT1;
    private TextView tvT2;

    private TextView tvHum;
    private TextView tvPress;
    private TextView tvIllum;

    //>>> energy monitor
    private View vEnergyMonitorContainer;
    /**
     * Null when the controller reports no energy-monitor helper; setChannelsStateEnergyMonitor
     * then returns early and the energy-monitor fields keep their layout text.
     */
    private EnergyMonitorHelper energyMonitorHelper;
    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvAmperage;
    private TextView tvTotal;
    private View butTotalPowerSettings;
    /**
     * Kept in a field so the apply button can dismiss it; a new dialog replaces it every time the
     * settings button is tapped.
     */
    private AlertDialog adCounterSettings;
    private EditText etInitTotalPowerValue;
    //<<< energy monitor

    //>>> other
    private Resources resources;

    // vibrates and shows the soft keyboard when the edit text gets focus
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Acts only when focus is gained; losing focus does nothing and does not hide the
            // keyboard.
            if (hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(view);
            }
        }
    };
    //<<< other

    ///////////////////////////////////////////////////////////////////////////
    // constructor
    ///////////////////////////////////////////////////////////////////////////

    public Relay4BControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parent,
            Controller controller, IDirectControlListener directControlListener, boolean needRecreateAfterParamChanging) {

        // mControllerIdentifier, inflater, parentViewGroup, mainActivity and outListener are not
        // declared here, so they come from the base class this constructor runs first.
        super(context, mainActivity, inflater, parent, controller, directControlListener, needRecreateAfterParamChanging);

        // initObjects must run before initViews, because initEnergyMonitorContainer reads
        // energyMonitorHelper and initChannelsNames reads resources.
        initObjects();
        initViews();

        // Uses the stricter test (active and has channels), while onChannelStateChanged checks
        // only isControllerActive.
        boolean controllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // Because curStateEnable is still null, this call always applies; for example, an inactive
        // controller leaves all four buttons disabled and the sensor texts blank and greyed.
        onControllerStateChanged(controllerActive);

        // Replays the controller's full channel list through the live-update path so the first
        // screen matches current values; the map is keyed by this view's own identifier, because
        // onChannelStateChanged reads only that entry.
        if (controllerActive) {
            Map<ControllerIdentifier, ArrayList<Channel>> changedChannels = new HashMap<>();
            changedChannels.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(changedChannels);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // overridden public methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onControllerStateChanged(boolean enable) {

        // Skips a repeated state, so two consecutive true calls apply only once; since
        // onChannelStateChanged sets the flag to true directly, a later
        // onControllerStateChanged(true) is skipped as well.
        if (curStateEnable != null && curStateEnable == enable) {
            return;
        }

        curStateEnable = enable;
        
        butOut1.setEnabled(enable);
        butOut2.setEnabled(enable);
        butOut3.setEnabled(enable);
        butOut4.setEnabled(enable);

        // Changes only the container's enabled flag; its visibility is decided separately in
        // setVisibilitySensorContainer.
        llSensors.setEnabled(enable);

        tvT1.setTextColor(enable ? textColorMain : textColorDisable);
        tvT2.setTextColor(enable ? textColorMain : textColorDisable);
        tvHum.setTextColor(enable ? textColorMain : textColorDisable);
        tvPress.setTextColor(enable ? textColorMain : textColorDisable);
        tvIllum.setTextColor(enable ? textColorMain : textColorDisable);

        // Sensor texts are blanked only on disable; on enable they stay as they are until sensor
        // channels arrive, and the blank texts let the next visibility check hide the container.
        if (!enable) {
            tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvT2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvHum.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvPress.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvIllum.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannels) {

        // Updates that arrive while the controller is inactive are dropped entirely.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        // The map may carry other controllers' channels; only this controller's entry is used, and
        // a missing or empty list changes nothing.
        ArrayList<Channel> list = changedChannels.get(mControllerIdentifier);
        if (list == null || list.size() == 0) {
            return;
        }

        // Getting channel values means the controller is live, so the flag is set without
        // repeating the enable pass; buttons are re-enabled one by one in the output setters, and
        // sensor colours are reset in setStateSensor.
        curStateEnable = true;

        // May be null; setStateSensor then returns early and setVisibilitySensorContainer hides
        // the sensor block.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        // Sensor texts are written before the visibility check below, so the container's
        // visibility reflects the values just received.
        setChannelsState(list, controller);
        setChannelsStateEnergyMonitor(list);
        setVisibilitySensorContainer(controller);
    }

    /**
     * Parameter changes are ignored here, so the energy-monitor container's visibility, decided
     * once in initEnergyMonitorContainer, is not revisited.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> changedParams) {
    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesOfControllers) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // init and set objects and variables
    ///////////////////////////////////////////////////////////////////////////

    private void initObjects() {

        //>>>
        resources = getContext().getResources();
        // Accent and disabled colours are resolved through the application context, while the main
        // text colour comes from the current theme.
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(getControllerWithActualData());
        // Only the first helper is used; an empty list leaves the field null and turns off all
        // energy-monitor updates.
        energyMonitorHelper = energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // init views
    ///////////////////////////////////////////////////////////////////////////

    private void initViews() {

        //>>>
        int resId = R.layout.controlling_view_relay_4b;
        // Inflating with attachToRoot false and then calling addView means the parent only
        // supplies layout parameters, and the panel becomes a child of this view.
        mainView = inflater.inflate(resId, parentViewGroup, false);
        addView(mainView);

        //>>>
        butOut1 = mainView.findViewById(R.id.tv_direct_control_relay_out1);
        butOut2 = mainView.findViewById(R.id.tv_direct_control_relay_out2);
        butOut3 = mainView.findViewById(R.id.tv_direct_control_relay_out3);
        butOut4 = mainView.findViewById(R.id.tv_direct_control_relay_out4);

        countdownOut1 = mainView.findViewById(R.id.tv_direct_control_relay_out1_value_countdown);
        countdownOut2 = mainView.findViewById(R.id.tv_direct_control_relay_out2_value_countdown);
        countdownOut3 = mainView.findViewById(R.id.tv_direct_control_relay_out3_value_countdown);
        countdownOut4 = mainView.findViewById(R.id.tv_direct_control_relay_out4_value_countdown);

        //>>>
        initViewsOfEnergyMonitor();

        //>>>
        setViewListeners();

        //>>>
        initChannelsNames();
        
        //>>> init sensors views
        initViewsOfSensors();
    }

    ///////////////////////////////////////////////////////////////////////////
    // for energy monitor
    ///////////////////////////////////////////////////////////////////////////

    private void initViewsOfEnergyMonitor() {
        // The container's visibility is decided first; the later steps only bind text views and
        // the settings-button listener.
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
        // Visible only when a controller exists, a helper was found and the helper says the
        // controller's parameters use the monitor; otherwise it is GONE and stays GONE for the
        // life of this view.
        vEnergyMonitorContainer.setVisibility(controller != null && energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters()) ? View.VISIBLE : View.GONE);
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
            public void onClick(View view) {
                // vibrateIfNecessary is inherited and gives haptic feedback before the dialog
                // opens.
                vibrateIfNecessary();
                showTotalPowerSettings();
            }
        });
    }

    private void showSoftKeyboard(View view) {
        // The service is looked up through the application context, and the null check covers a
        // missing input-method service.
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not coming directly from the user, so the system
            // may choose not to show the keyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showTotalPowerSettings() {

        // Built on mainActivity so the dialog gets an activity window and the theme chosen by
        // ThemeHelper.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        // Inflated with a null root because the dialog supplies the parent once setView is called.
        View view = inflater.inflate(R.layout.dialog_relay_sonoff_counter_settings, null);

        etInitTotalPowerValue = view.findViewById(R.id.et_relay_sonoff_counter_init_value);
        // The watcher is added after this setText, so the starting "0" never passes through it,
        // and the watcher's oldValue starts empty.
        etInitTotalPowerValue.setText("0");
        etInitTotalPowerValue.setSelection(etInitTotalPowerValue.length());
        etInitTotalPowerValue.addTextChangedListener(createAllowZeroTextWatcher());
        // Selecting all on focus means the first keystroke replaces the starting "0".
        etInitTotalPowerValue.setSelectAllOnFocus(true);
        etInitTotalPowerValue.setOnFocusChangeListener(etFocusChangeListener);

        view.findViewById(R.id.but_relay_sonoff_counter_apply_init_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                // Reads the field before it is cleared below; the text is converted through
                // StringHelper.multiplyStringValue1000 in
                // getValueFromEditTextOfInitValueOfTotalPower.
                int newInitValue = getValueFromEditTextOfInitValueOfTotalPower(etInitTotalPowerValue);

                applyNewInitValue(newInitValue);

                // The field is cleared before dismissing;
                // getValueFromEditTextOfInitValueOfTotalPower returns 0 for a null field.
                etInitTotalPowerValue = null;
                adCounterSettings.dismiss();
            }
        });

        builder.setView(view);

        adCounterSettings = builder.create();
        adCounterSettings.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Focus is requested once the dialog is shown and its window exists, so the focus
                // listener can vibrate and raise the keyboard.
                etInitTotalPowerValue.requestFocus();
            }
        });
        adCounterSettings.show();
    }

    private void applyNewInitValue(int newInitValue) {

        // Widened to long because the ChannelsHelper word-splitting methods take a long.
        long longNewInitValue = newInitValue;

        int newInitValueSmallWord = ChannelsHelper.getSmallWordOfValue(longNewInitValue);
        int newInitValueBigWord = ChannelsHelper.getBigWordOfValue(longNewInitValue);

        // A LinkedHashMap keeps the small-word entry ahead of the big-word entry, and both reach
        // outListener in a single onChannelsValuesChanged call.
        Map<Integer, Integer> changedValues = new LinkedHashMap<>();
        changedValues.put(energyMonitorHelper.getChannelNumberTotalSmallWord(), newInitValueSmallWord);
        changedValues.put(energyMonitorHelper.getChannelNumberTotalBigWord(), newInitValueBigWord);
        outListener.onChannelsValuesChanged(mControllerIdentifier, changedValues);
    }

    private TextWatcher createAllowZeroTextWatcher() {
        return new TextWatcher() {

            // Last accepted text for this watcher only; rejected edits are rolled back to it.
            private String oldValue = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is allowed and resets the rollback target, so a later invalid
                // edit clears the field.
                if (s.length() == 0) {
                    oldValue = "";
                    return;
                }

                // A lone "0" resets the rollback target but still goes through the check below,
                // which sets oldValue back to "0" if the check accepts it.
                if (s.toString().equals("0")) {
                    oldValue = "";
                }

                // Both checks must pass for the text to be kept; substring(0, length) copies the
                // whole text into a separate String.
                if (EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString()) && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {
                    oldValue = s.toString().substring(0, s.length());
                } else {
                    // incorrect input => roll back
                    s.replace(0, s.length(), oldValue);
                }
            }
        };
    }

    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText) {

        if (editText == null) {
            return 0;
        }

        String strVal = editText.getText().toString();

        // These three texts give 0 directly, so a lone decimal point never reaches the multiply
        // and parse steps.
        if (strVal.equals("") || strVal.equals("0") || strVal.equals(".")) {
            return 0;
        }

        strVal = StringHelper.multiplyStringValue1000(strVal);

        int value = 0;
        try {
            // Integer.valueOf throws for non-numeric text or values outside the int range; the
            // exception is logged and 0 is returned, so a bad value sends 0 instead of crashing.
            value = Integer.valueOf(strVal);
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
        }
        return value;
    }

    ///////////////////////////////////////////////////////////////////////////
    // other
    ///////////////////////////////////////////////////////////////////////////

    private void initChannelsNames() {
        // The whole block is trapped, so an exception partway through leaves the later titles with
        // whatever text the layout sets.
        try {
            Controller controller = getControllerWithActualData();

            // Channel numbers 0 to 3 feed the out1 to out4 titles; a missing controller, a missing
            // channel or an empty name falls back to the default string resource.
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String channelName = channel == null || channel.getName().equals("") ? resources.getString(R.string.controllers_channel_out1) : channel.getName();
            ((TextView) mainView.findViewById(R.id.tv_direct_control_relay_out1_channel_title)).setText(channelName);

            channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            channelName = channel == null || channel.getName().equals("") ? resources.getString(R.string.controllers_channel_out2) : channel.getName();
            ((TextView) mainView.findViewById(R.id.tv_direct_control_relay_out2_channel_title)).setText(channelName);

            channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            channelName = channel == null || channel.getName().equals("") ? resources.getString(R.string.controllers_channel_out3) : channel.getName();
            ((TextView) mainView.findViewById(R.id.tv_direct_control_relay_out3_channel_title)).setText(channelName);

            channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            channelName = channel == null || channel.getName().equals("") ? resources.getString(R.string.controllers_channel_out4) : channel.getName();
            ((TextView) mainView.findViewById(R.id.tv_direct_control_relay_out4_channel_title)).setText(channelName);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
            // do not crash = just trap exception, if any
        }
    }

    /**
     * Each output button gets both a tap handler and a long-press handler.
     */
    private void setViewListeners() {

        //>>>
        setChOut1ButtonsListeners();
        setChOut2ButtonsListeners();
        setChOut3ButtonsListeners();
        setChOut4ButtonsListeners();
    }

    private void setChOut1ButtonsListeners() {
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

    private void setChOut1OnClickListener() {
        butOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }

                // Nothing is sent if the controller or channel 0 is missing; otherwise channel 0's
                // current value, passed through resetChannelValueCountDown, goes to outListener.
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                if (channel == null) {
                    return;
                }

                int chValue = ChannelsHelper.getChannelValueAsInteger(channel);
                chValue = ChannelsHelper.resetChannelValueCountDown(chValue);

                outListener.onChannelValueChanged(mControllerIdentifier, 0, chValue);
            }
        });
    }

    private void setChOut2OnClickListener() {
        butOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }

                // Same flow as the out1 handler, for channel 1.
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
                if (channel == null) {
                    return;
                }

                int chValue = ChannelsHelper.getChannelValueAsInteger(channel);
                chValue = ChannelsHelper.resetChannelValueCountDown(chValue);

                outListener.onChannelValueChanged(mControllerIdentifier, 1, chValue);
            }
        });
    }

    private void setChOut3OnClickListener() {
        butOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }

                // Same flow as the out1 handler, for channel 2.
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
                if (channel == null) {
                    return;
                }

                int chValue = ChannelsHelper.getChannelValueAsInteger(channel);
                chValue = ChannelsHelper.resetChannelValueCountDown(chValue);

                outListener.onChannelValueChanged(mControllerIdentifier, 2, chValue);
            }
        });
    }

    private void setChOut4OnClickListener() {
        butOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }

                // Same flow as the out1 handler, for channel 3.
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
                if (channel == null) {
                    return;
                }

                int chValue = ChannelsHelper.getChannelValueAsInteger(channel);
                chValue = ChannelsHelper.resetChannelValueCountDown(chValue);

                outListener.onChannelValueChanged(mControllerIdentifier, 3, chValue);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {
        butOut1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(0);
                // Returning true consumes the long press, so the tap handler does not also run
                // when the finger is lifted.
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

    private void initViewsOfSensors() {

        llSensors = mainView.findViewById(R.id.ll_relay_relay4b_sensors_container);

        tvT1 = mainView.findViewById(R.id.direct_control_relay_relay4b_t1);
        tvT2 = mainView.findViewById(R.id.direct_control_relay_relay4b_t2);

        tvHum = mainView.findViewById(R.id.direct_control_relay_relay4b_hum);
        tvPress = mainView.findViewById(R.id.direct_control_relay_relay4b_press);
        tvIllum = mainView.findViewById(R.id.direct_control_relay_relay4b_lum);

        // The first visibility check runs while the sensor texts still hold layout text, with the
        // controller looked up fresh from ControllersManager.
        setVisibilitySensorContainer(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));
    }

    private void setVisibilitySensorContainer(Controller controller) {
        // The container is hidden if the controller is null or all five sensor texts are empty;
        // any one non-empty reading is enough to show it.
        boolean visible = controller != null;
        if (visible) {
            if (tvT1.getText().toString().equals("") && tvT2.getText().toString().equals("") && tvHum.getText().toString().equals("") && tvPress.getText().toString().equals("") && tvIllum.getText().toString().equals("")) {
                visible = false;
            }
        }

        llSensors.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setStateOut1Channel(int channelValue) {
        // Always takes the path without a daily average; the _DailyAverage variants have empty
        // bodies.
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

    private void setChannelState(Channel channel, Controller controller) {

        int chNumb = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        // Numbers 0 to 3 are relay outputs and 4 to 8 are sensors; any other channel number is
        // ignored.
        switch (chNumb) {
            case 0: {
                setStateOut1Channel(value);
                break;
            }
            case 1: {
                setStateOut2Channel(value);
                break;
            }
            case 2: {
                setStateOut3Channel(value);
                break;
            }
            case 3: {
                setStateOut4Channel(value);
                break;
            }
            // sensor channels: t1, t2, humidity, pressure, illumination
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                setStateSensor(chNumb, value, controller);
                break;
            }
        }
    }

    private void setChannelsState(ArrayList<Channel> changedChannels, Controller controller) {

        for (Channel channel : changedChannels) {
            setChannelState(channel, controller);
        }
    }

    private void setChannelsStateEnergyMonitor(ArrayList<Channel> channels) {
        if (energyMonitorHelper == null) {
            return;
        }

        // Each update resets the container background to the inactive drawable before the fields
        // are filled.
        vEnergyMonitorContainer.setBackgroundResource(inChannelBgInactive);
        setChannelsStateEnergyMonitor_Power(channels);
        setChannelsStateEnergyMonitor_Voltage(channels);
        setChannelsStateEnergyMonitor_Amperage(channels);
        setChannelsStateEnergyMonitor_Total(channels);
    }

    private void setChannelsStateEnergyMonitor_Power(ArrayList<Channel> channels) {
        String val = energyMonitorHelper.getValueOfEnergyMonitorChannel_Power(channels);
        // An undefined value shows "---" in the disabled colour; power is the only energy-monitor
        // field whose colour changes.
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(val)) {
            tvPower.setText(IN_CHANNEL_DISABLE_STATE);
            tvPower.setTextColor(textColorDisable);

        } else {

            tvPower.setText(val);
            tvPower.setTextColor(textColorActive);
        }
    }

    private void setChannelsStateEnergyMonitor_Voltage(ArrayList<Channel> channels) {
        String val = energyMonitorHelper.getValueOfEnergyMonitorChannel_Voltage(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(val)) {
            tvVoltage.setText(IN_CHANNEL_DISABLE_STATE);

        } else {

            tvVoltage.setText(val);
        }
    }

    private void setChannelsStateEnergyMonitor_Amperage(ArrayList<Channel> channels) {
        String val = energyMonitorHelper.getValueOfEnergyMonitorChannel_Amperage(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(val)) {
            tvAmperage.setText(IN_CHANNEL_DISABLE_STATE);

        } else {

            tvAmperage.setText(val);
        }
    }

    private void setChannelsStateEnergyMonitor_Total(ArrayList<Channel> channels) {
        // The total-settings button is re-enabled on every channel update that reaches this point.
        butTotalPowerSettings.setEnabled(true);

        String val = energyMonitorHelper.getValueOfEnergyMonitorChannel_Total(channels);
        if (EnergyMonitorHelper.isValueOfParamOfEnergyMonitorUndefined(val)) {
            tvTotal.setText(IN_CHANNEL_DISABLE_STATE);

        } else {

            tvTotal.setText(val);
        }
    }

    /**
     * Empty; setStateOutNChannel never calls these.
     */
    private void setStateOut1Channel_DailyAverage(int channelValue) {
    }

    private void setStateOut2Channel_DailyAverage(int channelValue) {
    }

    private void setStateOut3Channel_DailyAverage(int channelValue) {
    }

    private void setStateOut4Channel_DailyAverage(int channelValue) {
    }

    private void setStateOut1Channel_WithoutDailyAverage(int channelValue) {
        //>>> enable channel on got value
        butOut1.setEnabled(true);

        // 0x8000 - countdown flag, 0x4000 - initial state flag
        if ((channelValue & 0x8000) != 0) {
            // Example: 0x8005 has the 0x4000 bit clear, so stateOn is true and the button is
            // activated; 0xC005 has it set, so the button is shown as off while the countdown
            // label stays visible.
            boolean stateOn = (channelValue & 0x4000) == 0;
            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
            channelValue = stateOn ? 1 : 0;
        } else {
            countdownOut1.setVisibility(View.GONE);
        }

        // Without the countdown bit, any non-zero raw value activates the button; for example 1
        // gives on and 0 gives off.
        butOut1.setActivated(channelValue != 0);
    }

    private void setStateOut2Channel_WithoutDailyAverage(int channelValue) {
        //>>> enable channel on got value
        butOut2.setEnabled(true);

        // Same countdown decoding as out1, for channel 1.
        if ((channelValue & 0x8000) != 0) {
            boolean stateOn = (channelValue & 0x4000) == 0;
            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
            channelValue = stateOn ? 1 : 0;
        } else {
            countdownOut2.setVisibility(View.GONE);
        }

        butOut2.setActivated(channelValue != 0);
    }

    private void setStateOut3Channel_WithoutDailyAverage(int channelValue) {
        //>>> enable channel on got value
        butOut3.setEnabled(true);

        // Same countdown decoding as out1, for channel 2.
        if ((channelValue & 0x8000) != 0) {
            boolean stateOn = (channelValue & 0x4000) == 0;
            countdownOut3.setVisibility(View.VISIBLE);
            countdownOut3.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
            channelValue = stateOn ? 1 : 0;
        } else {
            countdownOut3.setVisibility(View.GONE);
        }

        butOut3.setActivated(channelValue != 0);
    }

    private void setStateOut4Channel_WithoutDailyAverage(int channelValue) {
        //>>> enable channel on got value
        butOut4.setEnabled(true);

        // Same countdown decoding as out1, for channel 3.
        if ((channelValue & 0x8000) != 0) {
            boolean stateOn = (channelValue & 0x4000) == 0;
            countdownOut4.setVisibility(View.VISIBLE);
            countdownOut4.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
            channelValue = stateOn ? 1 : 0;
        } else {
            countdownOut4.setVisibility(View.GONE);
        }

        butOut4.setActivated(channelValue != 0);
    }

    private void setStateSensor(int chNumb, int value, Controller controller) {

        // With no controller the sensor texts and colours are left unchanged.
        if (controller == null) {
            return;
        }

        // -10000 means the sensor is not active
        switch (chNumb) {
            case 4: {
                if (value == -10000) {
                    tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);

                } else {

                    tvT1.setText(
                            ModeSensorHelper.convertTemperatureForUi(value) + " " + ModeSensorHelper.MEA_TEMPERATURE);
                }

                // Resets the colour to the main colour on every reading, undoing the disabled
                // colour from onControllerStateChanged.
                tvT1.setTextColor(textColorMain);
                break;
            }
            case 5: {
                if (value == -10000) {
                    tvT2.setText(SENSOR_CHANNEL_DISABLE_STATE);

                } else {

                    tvT2.setText(
                            ModeSensorHelper.convertTemperatureForUi(value) + " " + ModeSensorHelper.MEA_TEMPERATURE);
                }

                tvT2.setTextColor(textColorMain);
                break;
            }
            case 6: {
                // Humidity also treats 0 as no reading, unlike the other four sensors, so a raw
                // value of 0 blanks the field.
                if (value == -10000 || value == 0) {
                    tvHum.setText(SENSOR_CHANNEL_DISABLE_STATE);

                } else {

                    tvHum.setText(
                            ModeSensorHelper.convertHumidityForUi(value) + " " + ModeSensorHelper.MEA_HUMIDITY);
                }

                tvHum.setTextColor(textColorMain);
                break;
            }
            case 7: {
                if (value == -10000) {
                    tvPress.setText(SENSOR_CHANNEL_DISABLE_STATE);

                } else {

                    // Pressure is converted by ModeSensorHelper and shown with its short unit
                    // label.
                    tvPress.setText(
                            ModeSensorHelper.convertPressureForUi(value) + " " + ModeSensorHelper.MEA_PRESSURE_SHORT);
                }

                tvPress.setTextColor(textColorMain);
                break;
            }
            case 8: {
                if (value == -10000) {
                    tvIllum.setText(SENSOR_CHANNEL_DISABLE_STATE);

                } else {

                    // Illumination is converted by ModeSensorHelper and followed by its unit
                    // label.
                    tvIllum.setText(
                            ModeSensorHelper.convertLuminosityForUi(value) + " " + ModeSensorHelper.MEA_LUMINOSITY);
                }

                tvIllum.setTextColor(textColorMain);
                break;
            }
        }
    }
}
