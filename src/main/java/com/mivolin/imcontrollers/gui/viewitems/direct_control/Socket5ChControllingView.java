/*
 * Drives a direct-control panel for a controller with five switchable outputs and one temperature
 * sensor. Clicks on the On and Off buttons go to outListener as (channel number, value) pairs, and
 * long presses on On go to trySendChannelValueCountdownTimer. Incoming channel updates redraw each
 * output's activated button, its countdown label and the sensor reading. Parameter changes show or
 * hide each Off button by channel type. The UI uses channel indexes 1..5, while the model uses
 * channel numbers 0..4 for the outputs and number 5 for the sensor, so several switch tables
 * translate between the two. curStateEnable is shared by the controller-state and channel-state
 * callbacks so that repeated enable states are skipped.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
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

public class Socket5ChControllingView extends ControllingView {

    private final static String TAG = "1m_cRelayQuartetControllingView";
    /**
     * Prefix put in front of every message this view writes through MivoLinLogWriter.
     */
    private final static String TAG_LOG = "RelayQuartetControllingView ";

    private final static String IN_CHANNEL_DISABLE_STATE = "---";
    /**
     * Text the sensor label is set to when the controller becomes inactive.
     */
    private final static String SENSOR_CHANNEL_DISABLE_STATE = "";

    /**
     * The body must run in this order. initObjects loads r and the colors. initViews inflates the
     * layout and fills the fields that onControllerStateChanged and onChannelStateChanged then
     * use. Calling those callbacks before initViews would hit null view fields.
     */
    public Socket5ChControllingView(Context context, MainActivity activity, LayoutInflater inflater,
                                 ViewGroup parentViewGroup, Controller controllerWithActualData,
                                 IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {

        super(context, activity, inflater, parentViewGroup, controllerWithActualData, outListener, needRecreateAfterParamChanging);

        // initObjects must come first because initChannelsNames, called from initViews, reads r
        // for the fallback channel titles.
        initObjects();
        initViews();

        boolean isControllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        // curStateEnable is still null at this point, so this first call always applies the
        // enabled or disabled state rather than being skipped as unchanged.
        onControllerStateChanged(isControllerActive);
        if (isControllerActive) {
            // Wraps this controller's own channel list in a one-entry map keyed by
            // mControllerIdentifier, the shape onChannelStateChanged expects. This draws the
            // current output states right away instead of waiting for the first update.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsAll = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
            channelsAll.put(mControllerIdentifier, controllerWithActualData.getChannels());
            onChannelStateChanged(channelsAll);
        }
    }

    //-- View
    private View mainView;
    /**
     * The On and Off buttons of outputs 1..5. Each pair is enabled and disabled together, and
     * their activated flags are always set opposite to each other in
     * setStateOutChannel_WithoutDailyAverage.
     */
    private View butOut1On;
    private View butOut1Off;
    private View butOut2On;
    private View butOut2Off;
    private View butOut3On;
    private View butOut3Off;
    private View butOut4On;
    private View butOut4Off;
    private View butOut5On;
    private View butOut5Off;
    /**
     * Countdown labels for outputs 1..5. A label is visible only while bit 0x8000 of that output's
     * channel value is set.
     */
    private TextView countdownOut1;
    private TextView countdownOut2;
    private TextView countdownOut3;
    private TextView countdownOut4;
    private TextView countdownOut5;

    //-- Sensors
    private View llSensors;
    /**
     * Shows the reading of model channel number 5, formatted by setStateSensor.
     */
    private TextView tvSensor1;

    //-- All objects
    private Resources r;
    /**
     * Colors are resolved once in initObjects, so theme changes after construction are not picked
     * up.
     */
    private int textColorActive;
    private int textColorDisable;
    private int textColorMain;
    /**
     * These hold drawable resource ids, not resolved Drawable objects.
     */
    private int inChannelBgDisable;
    private int inChannelBgInactive;

    //-- Common
    private Boolean curStateEnable = null; //Display current button state when controller state changed

    //-----------------------------------------------------------------------------
    @Override
    public void onControllerStateChanged(boolean isActive) {

        // The null check comes first because comparing a null Boolean with a boolean unboxes it
        // and would throw a NullPointerException. After the first call, repeated notifications
        // with the same value return here without touching the views.
        if ((curStateEnable != null) && (curStateEnable == isActive)) return; //if there is no change - do nothing
        curStateEnable = isActive;

        // Toggles all ten buttons together. setStateOutChannel_WithoutDailyAverage later
        // re-enables individual buttons whenever channel data arrives.
        butOut1On.setEnabled(isActive);
        butOut1Off.setEnabled(isActive);
        butOut2On.setEnabled(isActive);
        butOut2Off.setEnabled(isActive);
        butOut3On.setEnabled(isActive);
        butOut3Off.setEnabled(isActive);
        butOut4On.setEnabled(isActive);
        butOut4Off.setEnabled(isActive);
        butOut5On.setEnabled(isActive);
        butOut5Off.setEnabled(isActive);

        //-- Sensors
        llSensors.setEnabled(isActive);
        // The sensor label is greyed out while the controller is inactive and returns to the
        // theme's main text color when it becomes active.
        tvSensor1.setTextColor(isActive ? textColorMain : textColorDisable);
        // The label is cleared only on deactivation. On activation the old text stays until
        // setStateSensor writes a new reading.
        if (!isActive) {
            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    //-----------------------------------------------------------------------------
    @Override
    public void addChannelsGroups(Collection<String> groupFullNames) {
    }

    //-----------------------------------------------------------------------------
    @Override
    public void removeChannelsGroups(Collection<String> groupFullNames) {
    }

    //-----------------------------------------------------------------------------
    private void initObjects() {
        // r comes from this view's context, while the colors are resolved through the application
        // context from AppCore.
        r = getContext().getResources();
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        // The main text color comes from ThemeHelper, so it follows the app theme rather than a
        // fixed color resource.
        textColorMain = ThemeHelper.getMainTextColor();

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    //-----------------------------------------------------------------------------
    private void initViews() {

        // The layout is inflated with parentViewGroup as the root but not attached to it; the root
        // only supplies layout params. The result is then added as a child of this view.
        mainView = inflater.inflate(R.layout.controlling_view_socket5ch, parentViewGroup, false);
        addView(mainView);

        //-- Channels OUT buttons
        butOut1On = mainView.findViewById(R.id.direct_control_socket5ch_out1_on);
        // Off buttons are kept as plain Views here. getTvCommandOff later looks up the same ids
        // and casts them to TextView to set their titles.
        butOut1Off = mainView.findViewById(R.id.direct_control_socket5ch_out1_off);
        butOut2On = mainView.findViewById(R.id.direct_control_socket5ch_out2_on);
        butOut2Off = mainView.findViewById(R.id.direct_control_socket5ch_out2_off);
        butOut3On = mainView.findViewById(R.id.direct_control_socket5ch_out3_on);
        butOut3Off = mainView.findViewById(R.id.direct_control_socket5ch_out3_off);
        butOut4On = mainView.findViewById(R.id.direct_control_socket5ch_out4_on);
        butOut4Off = mainView.findViewById(R.id.direct_control_socket5ch_out4_off);
        butOut5On = mainView.findViewById(R.id.direct_control_socket5ch_out5_on);
        butOut5Off = mainView.findViewById(R.id.direct_control_socket5ch_out5_off);

        //-- Channels OUT countdowns
        countdownOut1 = (TextView) mainView.findViewById(R.id.direct_control_socket5ch_out1_on_channel_value_countdown);
        // These ids differ from the On button ids; each countdown is a separate label tied to the
        // On side of its output.
        countdownOut2 = (TextView) mainView.findViewById(R.id.direct_control_socket5ch_out2_on_channel_value_countdown);
        countdownOut3 = (TextView) mainView.findViewById(R.id.direct_control_socket5ch_out3_on_channel_value_countdown);
        countdownOut4 = (TextView) mainView.findViewById(R.id.direct_control_socket5ch_out4_on_channel_value_countdown);
        countdownOut5 = (TextView) mainView.findViewById(R.id.direct_control_socket5ch_out5_on_channel_value_countdown);

        //-- Buttons listeners
        setViewListeners();

        // initViewsOfSensors must run inside initViews because the constructor's
        // onControllerStateChanged call reads llSensors and tvSensor1 right after initViews
        // returns.
        initChannelsNames();
        initCommandsTitles();
        initViewsOfSensors();

        // Applies the current channel-type parameters so that Off buttons of impulse channels are
        // already hidden before any onParamsChanged call arrives.
        Controller controllerWithActualData = getControllerWithActualData();
        if (controllerWithActualData != null) {
            updateButtonsByChannelsTypes(controllerWithActualData.getParameters());
        }
    }

    //-----------------------------------------------------------------------------
    private void showSoftKeyboard(View view) {
        // getSystemService can return null, so the keyboard request is skipped in that case
        // instead of throwing.
        InputMethodManager inputManager = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT); //1 - SHOW_IMPLICIT, 2 - SHOW_FORCED
        }
    }

    //-----------------------------------------------------------------------------
    private TextWatcher createAllowZeroTextWatcher() {
        // The watcher remembers the last accepted text in prevTextStr and rolls any edit that
        // fails both checks back to it. Calling s.replace inside afterTextChanged re-enters this
        // method with the restored text.
        return new TextWatcher() {
            String prevTextStr = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {

                // An empty field is always accepted and clears the remembered text, so the next
                // valid input is kept even if no earlier value existed.
                if (s.length() == 0) {
                    prevTextStr = "";
                    return;
                }

                // Entering "0" clears the remembered text before validation runs. If "0" then
                // fails the checks, the field is reset to empty rather than to the earlier value.
                if (s.toString().equals("0")) {
                    prevTextStr = "";
                }

                if (EnergyMonitorHelper.isInitValueOfTotalPowerCorrect(s.toString()) && StringHelper.isDoubleWithOnlyThreeDecimalAfterPoint(s.toString())) {
                    // substring(0, s.length()) is the whole text, so the full accepted value
                    // becomes the new rollback point.
                    prevTextStr = s.toString().substring(0, s.length());
                } else {
                    s.replace(0, s.length(), prevTextStr);
                }
            }
        };
    }

    //-----------------------------------------------------------------------------
    private int getValueFromEditTextOfInitValueOfTotalPower(EditText et) {

        // A null field, an empty field, "0" and "." all yield 0 without calling the scaling
        // helper. Any other text is scaled by multiplyStringValue1000 and parsed as an int.
        if (et == null) return 0;

        String editTextVal = et.getText().toString();
        if (editTextVal.equals("") || editTextVal.equals("0") || editTextVal.equals(".")) return 0;

        editTextVal = StringHelper.multiplyStringValue1000(editTextVal);

        int valForSend = 0;
        try {
            // Integer.valueOf throws when the scaled text is not a plain integer or falls outside
            // the int range. The failure is logged, and valForSend is still 0 when the catch
            // returns it.
            valForSend = Integer.valueOf(editTextVal);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
            return valForSend;
        }

        return valForSend;
    }

    //-----------------------------------------------------------------------------
    private final View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };

    //-----------------------------------------------------------------------------
    private void initChannelsNames() {

        // One try block covers all five titles. An exception at any channel is logged and leaves
        // that title and every later title with the layout's text.
        try {

            // When there is no controller, each ChannelsHelper lookup is skipped and all five
            // titles fall back to their string resources.
            Controller controllerWithActualData = getControllerWithActualData();

            //-- 1.
            Channel ch1 = (controllerWithActualData == null) ? null : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 0);
            // Output 1 is model channel number 0. A missing channel or an empty name uses the
            // resource title. A null name would throw from equals and be caught below.
            String chName1 = (ch1 != null && !ch1.getName().equals("")) ? ch1.getName() : r.getString(R.string.controllers_channel_out1);
            TextView tvOut1 = (TextView) mainView.findViewById(R.id.tv_direct_control_socket5ch_out1_channel_title);
            tvOut1.setText(chName1);

            //-- 2.
            Channel ch2 = (controllerWithActualData == null) ? null : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 1);
            // Output 2 reads model channel number 1, following the same fallback rule as output 1.
            String chName2 = (ch2 != null && !ch2.getName().equals("")) ? ch2.getName() : r.getString(R.string.controllers_channel_out2);
            TextView tvOut2 = (TextView) mainView.findViewById(R.id.tv_direct_control_socket5ch_out2_channel_title);
            tvOut2.setText(chName2);

            //-- 3.
            Channel ch3 = (controllerWithActualData == null) ? null : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 2);
            // Output 3 reads model channel number 2.
            String chName3 = (ch3 != null && !ch3.getName().equals("")) ? ch3.getName() : r.getString(R.string.controllers_channel_out3);
            TextView tvOut3 = (TextView) mainView.findViewById(R.id.tv_direct_control_socket5ch_out3_channel_title);
            tvOut3.setText(chName3);

            //-- 4.
            Channel ch4 = (controllerWithActualData == null) ? null : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 3);
            // Output 4 reads model channel number 3.
            String chName4 = (ch4 != null && !ch4.getName().equals("")) ? ch4.getName() : r.getString(R.string.controllers_channel_out4);
            TextView tvOut4 = (TextView) mainView.findViewById(R.id.tv_direct_control_socket5ch_out4_channel_title);
            tvOut4.setText(chName4);

            //-- 5.
            Channel ch5 = (controllerWithActualData == null) ? null : ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), 4);
            // Output 5 reads model channel number 4. Channel number 5 is the sensor and gets no
            // title here.
            String chName5 = (ch5 != null && !ch5.getName().equals("")) ? ch5.getName() : r.getString(R.string.controllers_channel_out5);
            TextView tvOut5 = (TextView) mainView.findViewById(R.id.tv_direct_control_socket5ch_out5_channel_title);
            tvOut5.setText(chName5);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
            return;
        }
    }

    //-----------------------------------------------------------------------------
    private void initCommandsTitles() {

        // Without a controller, the layout's own On and Off titles are left untouched.
        Controller controller = getControllerWithActualData();
        if (controller == null) return;

        ArrayList<String> channelKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        // All channels' commands are fetched in one call as a map from channel key to command set.
        // Each output then looks up its own entry instead of querying the manager again.
        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(controller.getSystemKey(), channelKeys);

        // Runs for UI indexes 1 through 5; the sensor channel is not included.
        for (int nChannel = 1; nChannel < 6; nChannel++) {
            initCommandsTitles(controller, nChannel, commandsOfChannels);
        }
    }

    //-----------------------------------------------------------------------------
    private void initCommandsTitles(Controller controller, int nChannel, Map<String, Set<ChannelCommand_v2>> commandsOfChannels) {

        // Converts the 1-based UI index to the model channel number. If the controller lacks that
        // channel, both its titles are skipped.
        Channel channel = controller.getChannel(getChannelNumberByChannelIndex(nChannel));
        if (channel == null) return;

        // This key is what initTitleOfCommandOn uses to look up the channel's entry in
        // commandsOfChannels.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        initTitleOfCommandOn(nChannel, channelKey, commandsOfChannels);
        initTitleOfCommandOff(nChannel, channelKey, commandsOfChannels);
    }

    //-----------------------------------------------------------------------------
    private void initTitleOfCommandOn(int nChannel, String channelKey, Map<String, Set<ChannelCommand_v2>> commandsOfChannels) {
        // A null label is returned only for indexes outside 1..5.
        TextView tvCommandOn = getTvCommandOn(nChannel);
        if (tvCommandOn == null) return;

        initTitleOfCommandOn(channelKey, commandsOfChannels, ChannelCommandType.OutOn, tvCommandOn);
    }

    //-----------------------------------------------------------------------------
    private void initTitleOfCommandOff(int nChannel, String channelKey, Map<String, Set<ChannelCommand_v2>> commandsOfChannels) {
        // The Off title is written straight onto the Off button, since getTvCommandOff resolves
        // the same ids as butOut1Off..butOut5Off.
        TextView tvCommandOff = getTvCommandOff(nChannel);
        if (tvCommandOff == null) return;

        // The four-argument initTitleOfCommandOn handles both command types; here it is given
        // OutOff.
        initTitleOfCommandOn(channelKey, commandsOfChannels, ChannelCommandType.OutOff, tvCommandOff);
    }

    //-----------------------------------------------------------------------------
    private void initTitleOfCommandOn(String channelKey,
                                      Map<String, Set<ChannelCommand_v2>> commandsOfChannels,
                                      ChannelCommandType type,
                                      TextView out) {

        // A channel with no stored commands keeps its default title and triggers no command
        // creation.
        Set<ChannelCommand_v2> commands = commandsOfChannels.get(channelKey);
        if (commands == null || commands.size() == 0) return;

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, type);

        // The channel has commands, but none of this type. The manager is asked to create one
        // under this controller's system key, and the label keeps its current text during this
        // pass.
        if (command == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(mControllerIdentifier.systemKey, channelKey, type);
        } else {
            out.setText(command.getAlias());
        }
    }

    //-----------------------------------------------------------------------------
    private int getChannelNumberByChannelIndex(int channelIndex) {
        // Maps UI index n to model number n - 1 for 1..5, so index 3 gives 2. Any other index
        // gives CHANNEL_NUMBER_UNDEFINED.
        switch (channelIndex) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
        }
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    //-----------------------------------------------------------------------------
    private TextView getTvCommandOn(int channelIndex) {
        // Unlike the Off case, the On titles are separate labels with their own ids, not the On
        // buttons themselves.
        switch (channelIndex) {
            case 1: return (TextView) findViewById(R.id.direct_control_socket5ch_out1_on_channel_title);
            case 2: return (TextView) findViewById(R.id.direct_control_socket5ch_out2_on_channel_title);
            case 3: return (TextView) findViewById(R.id.direct_control_socket5ch_out3_on_channel_title);
            case 4: return (TextView) findViewById(R.id.direct_control_socket5ch_out4_on_channel_title);
            case 5: return (TextView) findViewById(R.id.direct_control_socket5ch_out5_on_channel_title);
        }
        return null;
    }

    //-----------------------------------------------------------------------------
    private TextView getTvCommandOff(int channelIndex) {
        switch (channelIndex) {
            case 1: return (TextView) findViewById(R.id.direct_control_socket5ch_out1_off);
            case 2: return (TextView) findViewById(R.id.direct_control_socket5ch_out2_off);
            case 3: return (TextView) findViewById(R.id.direct_control_socket5ch_out3_off);
            case 4: return (TextView) findViewById(R.id.direct_control_socket5ch_out4_off);
            case 5: return (TextView) findViewById(R.id.direct_control_socket5ch_out5_off);
        }
        return null;
    }

    //-----------------------------------------------------------------------------
    private void setViewListeners() {
        // Each output gets an Off click, an On click and an On long click. Off buttons have no
        // long-click handler.
        setChOut1ButtonsListeners();
        setChOut2ButtonsListeners();
        setChOut3ButtonsListeners();
        setChOut4ButtonsListeners();
        setChOut5ButtonsListeners();
    }

    //-----------------------------------------------------------------------------
    private void setChOut1ButtonsListeners() {
        setChOut1OffClickListener();
        setChOut1OnClickListener();
        setChOut1OnOnLongClickListener();
    }

    //-----------------------------------------------------------------------------
    private void setChOut2ButtonsListeners() {
        setChOut2OffClickListener();
        setChOut2OnClickListener();
        setChOut2OnOnLongClickListener();
    }

    //-----------------------------------------------------------------------------
    private void setChOut3ButtonsListeners() {
        setChOut3OffClickListener();
        setChOut3OnClickListener();
        setChOut3OnOnLongClickListener();
    }

    //-----------------------------------------------------------------------------
    private void setChOut4ButtonsListeners() {
        setChOut4OffClickListener();
        setChOut4OnClickListener();
        setChOut4OnOnLongClickListener();
    }

    //-----------------------------------------------------------------------------
    private void setChOut5ButtonsListeners() {
        setChOut5OffClickListener();
        setChOut5OnClickListener();
        setChOut5OnOnLongClickListener();
    }

    //-----------------------------------------------------------------------------
    private void setChOut1OffClickListener() {
        // Output 1's Off button sends value 0 to model channel number 0. The matching On button
        // sends value 1, so channel numbers here are zero-based like the model.
        butOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback comes before the command is forwarded, so it occurs even if the
                // listener does nothing.
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut1OnClickListener() {
        butOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut2OffClickListener() {
        // Output 2 maps to model channel number 1. Off sends value 0.
        butOut2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 0);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut2OnClickListener() {
        // On for output 2 sends value 1 to channel number 1.
        butOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 1);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut3OffClickListener() {
        // Output 3 maps to model channel number 2.
        butOut3Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 2, 0);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut3OnClickListener() {
        butOut3On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 2, 1);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut4OffClickListener() {
        // Output 4 maps to model channel number 3.
        butOut4Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 3, 0);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut4OnClickListener() {
        butOut4On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 3, 1);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut5OffClickListener() {
        // Output 5 maps to model channel number 4.
        butOut5Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 4, 0);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut5OnClickListener() {
        butOut5On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // По модели множество командных значений начинается с 0!
                outListener.onChannelValueChanged(mControllerIdentifier, 4, 1);
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut1OnOnLongClickListener() {
        // A long press on output 1's On button passes model channel number 0 to
        // trySendChannelValueCountdownTimer. No vibration is triggered here.
        butOut1On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // По модели множество командных значений начинается с 0!
                trySendChannelValueCountdownTimer(0);
                // Returning true consumes the long press, so Android does not also deliver the
                // ordinary click that would send value 1.
                return true;
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut2OnOnLongClickListener() {
        // Output 2's countdown request goes to channel number 1.
        butOut2On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // По модели множество командных значений начинается с 0!
                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut3OnOnLongClickListener() {
        // Output 3's countdown request goes to channel number 2.
        butOut3On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // По модели множество командных значений начинается с 0!
                trySendChannelValueCountdownTimer(2);
                return true;
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut4OnOnLongClickListener() {
        // Output 4's countdown request goes to channel number 3.
        butOut4On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // По модели множество командных значений начинается с 0!
                trySendChannelValueCountdownTimer(3);
                return true;
            }
        });
    }

    //-----------------------------------------------------------------------------
    private void setChOut5OnOnLongClickListener() {
        // Output 5's countdown request goes to channel number 4.
        butOut5On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // По модели множество командных значений начинается с 0!
                trySendChannelValueCountdownTimer(4);
                return true;
            }
        });
    }

    //-----------------------------------------------------------------------------
    //-- SENSORS --------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    private void initViewsOfSensors() {

        //-- 1.
        llSensors = mainView.findViewById(R.id.ll_socket5ch_sensors_container);

        //-- 2.
        tvSensor1 =  (TextView) mainView.findViewById(R.id.direct_control_socket5ch_sensor1);

        //-- 3.
        setVisibilitySensorContainer(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));
    }

    //-----------------------------------------------------------------------------
    private void setVisibilitySensorContainer(Controller controller) {

        // The sensor container is shown only when the controller is known and the sensor label
        // holds some text. At construction, no reading has been written yet, so the result depends
        // on the layout's initial label text.
        boolean anySensorIsOn = (controller == null || tvSensor1.getText().toString().equals("")) ? false : true;
        int vis = (anySensorIsOn) ? View.VISIBLE : View.GONE;
        llSensors.setVisibility(vis);
    }

    //-----------------------------------------------------------------------------
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {

        // Updates are ignored while the controller is reported inactive. This check uses
        // isControllerActive, not the got-channels variant used by the constructor.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        // The map may carry several controllers; only this view's list is used. A missing or empty
        // list leaves the display as it is.
        ArrayList<Channel> channelsThisController = channels.get(this.mControllerIdentifier);
        if (channelsThisController == null || channelsThisController.size() == 0) return;

        // Marks the view as enabled without running onControllerStateChanged, so a later
        // onControllerStateChanged(true) returns early. The buttons are instead enabled per
        // channel below.
        curStateEnable = true;

        // The controller may be null here. setStateSensor and setVisibilitySensorContainer both
        // handle that by showing no reading.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        setChannelsState(channelsThisController, controller);
        setVisibilitySensorContainer(controller);
    }

    //-----------------------------------------------------------------------------
    private void setChannelsState(ArrayList<Channel> channelsThisController, Controller controller) {
        for (Channel channel : channelsThisController) {
            setChannelState(channel, controller);
        }
    }

    //-----------------------------------------------------------------------------
    private void setChannelState(Channel channel, Controller controller) {
        // The channel's value is read as an integer and is interpreted differently for outputs and
        // for the sensor.
        int channelNumber = channel.getNumber();
        int state = ChannelsHelper.getChannelValueAsInteger(channel);

        // Model numbers 0..4 map to UI outputs 1..5, and number 5 is the temperature sensor. Any
        // other channel number is ignored.
        switch (channelNumber) {
            case 0: setStateOutChannel_WithoutDailyAverage(1, state); break;
            case 1: setStateOutChannel_WithoutDailyAverage(2, state); break;
            case 2: setStateOutChannel_WithoutDailyAverage(3, state); break;
            case 3: setStateOutChannel_WithoutDailyAverage(4, state); break;
            case 4: setStateOutChannel_WithoutDailyAverage(5, state); break;
            case 5: setStateSensor(channelNumber, state, controller); break;
        }
    }

    //-----------------------------------------------------------------------------
    private void setStateOutChannel_WithoutDailyAverage(int channelNumber, int stateValue) {

        // Only indexes 1..5 reach this method, so the countdown label is never null here.
        TextView countDown = getCountdownByChannelIndex(channelNumber);

        // Only output 5's raw state values are written to the log.
        if (channelNumber == 5) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "State5=" + stateValue);
        }

        boolean isActive;

        // Example: 0xC00A has 0x8000 set, so the countdown shows; 0x4000 is also set, so the
        // output is shown as off. 0x800A shows the countdown with the output on. Without 0x8000,
        // any nonzero value such as 1 means on.
        if ((stateValue & 0x8000) != 0) {
            // Countdown timer is running: show it, the state is taken from bit 0x4000
            countDown.setVisibility(View.VISIBLE);
            countDown.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(stateValue));
            isActive = (stateValue & 0x4000) == 0;
        } else {
            countDown.setVisibility(View.GONE);
            isActive = (stateValue != 0);
        }

        // The On button is activated when the output is on and the Off button when it is off. Both
        // are re-enabled even if onControllerStateChanged had disabled them.
        View butOutOn = getButtonOnByChannelIndex(channelNumber);
        if (butOutOn != null) {
            butOutOn.setEnabled(true);
            butOutOn.setActivated(isActive);
        }

        View butOutOff = getButtonOffByChannelIndex(channelNumber);
        if (butOutOff != null) {
            butOutOff.setEnabled(true);
            butOutOff.setActivated(!isActive);
        }
    }

    //-----------------------------------------------------------------------------
    private void setStateSensor(int channelNumber, int temperature, Controller controller) {
        // With no controller, the previous sensor text is kept.
        if (controller == null) return;

        // Only model channel number 5 carries a sensor reading. Other numbers fall through with no
        // change.
        switch (channelNumber) {
            case 5:
                // The raw value is converted for display and followed by the temperature unit
                // string from ModeSensorHelper. The label also switches back to the active text
                // color.
                String temperatureStr = ModeSensorHelper.convertTemperatureForUi(temperature) + ModeSensorHelper.MEA_TEMPERATURE;
                tvSensor1.setText(temperatureStr);
                tvSensor1.setTextColor(textColorMain);
                break;
        }
    }

    //-----------------------------------------------------------------------------
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsChanged) {
        // The map's entry for this controller may be missing. The resulting null is handled by
        // updateButtonsByChannelsTypes.
        updateButtonsByChannelsTypes(paramsChanged.get(mControllerIdentifier));
    }

    //-----------------------------------------------------------------------------
    private void updateButtonsByChannelsTypes(ArrayList<ControllersParameter> params) {

        // Null or empty parameters leave every Off button's visibility as it was.
        if (params == null || params.size() == 0) return;

        // Runs over UI indexes 1..5; each index finds its own channel-type parameter.
        for (int nCh = 1; nCh < 6; nCh++) {
            updateButtonsByChannelType(nCh, params);
        }
    }

    //-----------------------------------------------------------------------------
    private void updateButtonsByChannelType(int channelIndex, ArrayList<ControllersParameter> params) {

        // ----- 1. Find appropriate channel type parameter
        int paramNumbOfChannelTypeByChannelIndex = getParamNumberOfChannelTypeByChannelIndex(channelIndex);
        // If this output has no channel-type parameter, its Off button keeps its current
        // visibility.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumbOfChannelTypeByChannelIndex, params);
        if (param == null) return;

        // ----- 2. Setup button
        boolean isImpulse = ChannelsHelper.isImpulseByType(param.getValue());
        // A non-impulse type sets the Off button back to VISIBLE, so changing a channel away from
        // impulse brings the button back. The On button is never hidden.
        int visOff = (isImpulse) ? View.GONE : View.VISIBLE;

        View butOutOff = getButtonOffByChannelIndex(channelIndex);
        if (butOutOff != null) {
            butOutOff.setVisibility(visOff); // - Спрятать кнопку выключения, если канал - импульсный
        }
    }

    //-----------------------------------------------------------------------------
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMap) {}

    //-----------------------------------------------------------------------------
    private View getButtonOffByChannelIndex(int channelIndex) {
        // Returns null for indexes outside 1..5, and callers check for that.
        switch (channelIndex) {
            case 1: return butOut1Off;
            case 2: return butOut2Off;
            case 3: return butOut3Off;
            case 4: return butOut4Off;
            case 5: return butOut5Off;
        }
        return null;
    }

    //-----------------------------------------------------------------------------
    private View getButtonOnByChannelIndex(int channelIndex) {
        // Same index table as the Off buttons; null outside 1..5.
        switch (channelIndex) {
            case 1: return butOut1On;
            case 2: return butOut2On;
            case 3: return butOut3On;
            case 4: return butOut4On;
            case 5: return butOut5On;
        }
        return null;
    }

    //-----------------------------------------------------------------------------
    private TextView getCountdownByChannelIndex(int channelIndex) {
        // Returns null outside 1..5. setStateOutChannel_WithoutDailyAverage relies on receiving
        // only 1..5.
        switch (channelIndex) {
            case 1: return countdownOut1;
            case 2: return countdownOut2;
            case 3: return countdownOut3;
            case 4: return countdownOut4;
            case 5: return countdownOut5;
        }
        return null;
    }

    //-----------------------------------------------------------------------------
    private int getParamNumberOfChannelTypeByChannelIndex(int channelIndex) {
        // Parameter number is 4 * index - 3, so index 1 gives 1 and index 3 gives 9. Other indexes
        // return Integer.MIN_VALUE, which is passed to getParamByNumber as a lookup number.
        switch (channelIndex) {
            case 1: return 1;
            case 2: return 5;
            case 3: return 9;
            case 4: return 13;
            case 5: return 17;
        }
        return Integer.MIN_VALUE;
    }
}
