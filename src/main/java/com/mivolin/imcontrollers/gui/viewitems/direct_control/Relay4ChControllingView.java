/*
 * Shows and drives a relay controller with four outputs and four inputs. It inflates one layout,
 * wires the four output buttons, and repaints outputs, inputs, up to three sensor readings and an
 * ADC value whenever channel values arrive. The constructor runs in a fixed order: aliases and
 * colours first, then views and listeners, then a state pass that replays the controller's current
 * channels through the same onChannelStateChanged path used for live updates. Channel numbers 0–3
 * are outputs, 4–7 inputs, 8–10 sensors and 11 the ADC. Taps and long presses only send commands
 * through the inherited listener; the output buttons change state only when new channel values
 * come back.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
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

/**
 * A ControllingView that is itself a view container: the inflated layout is added to it as a
 * child, and every later update writes into the widget references cached from that layout.
 */
public class Relay4ChControllingView extends ControllingView {

    private static final String TAG = "1m_cRelayQuartetControllingView";
    /**
     * Prefix put in front of every message this class writes to MivoLinLogWriter, so its log lines
     * can be told apart from other views.
     */
    private static final String TAG_LOG = "RelayQuartetControllingView ";

    private Resources resources;
    private int textColorMain;
    /**
     * The three input-text colours are resolved once from the application context; setStateIn and
     * onControllerStateChanged only switch between these cached values.
     */
    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;
    /**
     * These hold drawable resource IDs, not drawables, because they are applied with
     * setBackgroundResource each time an input changes state.
     */
    private int inChannelBgInactive;
    private int inChannelBgActive;
    private int inChannelBgDisable;
    /**
     * Tri-state cache of the last enabled state applied by onControllerStateChanged; it stays null
     * until the first call, so that first call is never skipped.
     */
    private Boolean curStateEnable = null;

    //main layout
    private View mainView;
    //buttons out
    private View butOut1;
    private View butOut2;
    private View butOut3;
    private View butOut4;

    /**
     * Countdown labels are shown only while the matching output's value carries bit 0x8000, and
     * are hidden again by the next value without it.
     */
    private TextView countdownOut1;
    private TextView countdownOut2;
    private TextView countdownOut3;
    private TextView countdownOut4;

    private LinearLayout llInCh1;
    private LinearLayout llInCh2;
    private LinearLayout llInCh3;
    private LinearLayout llInCh4;

    private TextView chIn1Text;
    private TextView chIn2Text;
    private TextView chIn3Text;
    private TextView chIn4Text;

    /**
     * Texts shown for inputs 1–4 when active or inactive. They are filled once by initObjects,
     * from command aliases of the active system or from default strings, and are not read again
     * from the command store for the life of this instance.
     */
    private String in1ActiveAlias;
    private String in2ActiveAlias;
    private String in3ActiveAlias;
    private String in4ActiveAlias;
    private String in1InactiveAlias;
    private String in2InactiveAlias;
    private String in3InactiveAlias;
    private String in4InactiveAlias;

    private static final String IN_CHANNEL_DISABLE_STATE = "---";
    /**
     * Sensor texts are cleared to this value when the controller goes inactive;
     * setVisibilitySensorContainer then treats all-empty sensor texts as a reason to hide the
     * sensor block.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    private View llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;
    private TextView tvAdc;

    /**
     * Controller handed to the constructor; it is used for the alias lookup in initObjects, while
     * the click handlers and channel updates fetch the current controller from ControllersManager
     * by identifier.
     */
    private Controller mController;

    public Relay4ChControllingView(Context context, MainActivity mainActivity,
                                   LayoutInflater inflater, ViewGroup parent,
                                   Controller controller,
                                   IDirectControlListener outListener,
                                   boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parent, controller, outListener, needRecreateAfterParamChanging);
        // Must be set before initObjects, which reads this controller's channels to build the
        // per-input command keys.
        mController = controller;
        // Aliases and colours have to exist before the views are built, because initViews and the
        // state calls below write them into the widgets.
        initObjects();
        // Builds every widget, including the sensor views; onControllerStateChanged below
        // dereferences all of them, so it cannot run earlier.
        initViews();
        // The first state call always applies because curStateEnable is still null, so the widgets
        // start either enabled or in the disabled look.
        boolean isGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isGotChannels);
        if (isGotChannels) {
            // Wraps the controller's current channels in a one-entry map keyed by this view's
            // identifier, so the initial paint reuses exactly the handler used for live channel
            // events.
            Map<ControllerIdentifier, ArrayList<Channel>> event = new HashMap<>();
            event.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(event);
        }
    }

    private void initObjects() {
        // Resources come from the view's own context, while the colours below are resolved through
        // AppCore's context.
        resources = getContext().getResources();
        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        textColorMain = ThemeHelper.getMainTextColor();
        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;

        // With an empty system key, all eight aliases fall back to the generic active and inactive
        // strings; otherwise each input's aliases are looked up among the commands stored for that
        // system.
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            in1ActiveAlias = resources.getString(R.string.controllers_state_active);
            in2ActiveAlias = resources.getString(R.string.controllers_state_active);
            in3ActiveAlias = resources.getString(R.string.controllers_state_active);
            in4ActiveAlias = resources.getString(R.string.controllers_state_active);
            in1InactiveAlias = resources.getString(R.string.controllers_state_inactive);
            in2InactiveAlias = resources.getString(R.string.controllers_state_inactive);
            in3InactiveAlias = resources.getString(R.string.controllers_state_inactive);
            in4InactiveAlias = resources.getString(R.string.controllers_state_inactive);
        } else {
            // Input 1 is channel number 4, and inputs 2–4 are channels 5–7; the same mapping is
            // used by initViews, initChannelsNames and setChannelState.
            Channel ch_4 = ChannelsHelper.getChannelByNumb(mController.getChannels(), 4);
            // The key for the channel is built by UniversalKeyHelper_ControllerIdentifier from the
            // controller and the channel; together with the system key it selects the stored
            // command set for that channel.
            String securedKey_chIn1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(mController, ch_4);
            Collection<ChannelCommand_v2> commandsOfChannel = ChannelCommandsManager.getInstance()
                    .getCommandsOfChannel(activeSystemKey, securedKey_chIn1);
            // The InActive command gives the text for a non-zero input value, and the InInactive
            // command, looked up next, gives the text for zero.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel,
                    ChannelCommandType.InActive);
            // A missing command and a command with an empty alias are treated alike: both fall
            // back to the default string, so the input label never shows blank text from this
            // step.
            if (command == null || command.getAlias().equals("")) {
                in1ActiveAlias = resources.getString(R.string.controllers_state_active);
            } else {
                in1ActiveAlias = command.getAlias();
            }
            commandsOfChannel = ChannelCommandsManager.getInstance()
                    .getCommandsOfChannel(activeSystemKey, securedKey_chIn1);
            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel,
                    ChannelCommandType.InInactive);
            if (command == null || command.getAlias().equals("")) {
                in1InactiveAlias = resources.getString(R.string.controllers_state_inactive);
            } else {
                in1InactiveAlias = command.getAlias();
            }

            // Same lookup as above for input 2, keyed by channel 5.
            Channel ch_5 = ChannelsHelper.getChannelByNumb(mController.getChannels(), 5);
            String securedKey_chIn2 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(mController, ch_5);
            commandsOfChannel = ChannelCommandsManager.getInstance()
                    .getCommandsOfChannel(activeSystemKey, securedKey_chIn2);
            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel,
                    ChannelCommandType.InActive);
            if (command == null || command.getAlias().equals("")) {
                in2ActiveAlias = resources.getString(R.string.controllers_state_active);
            } else {
                in2ActiveAlias = command.getAlias();
            }
            commandsOfChannel = ChannelCommandsManager.getInstance()
                    .getCommandsOfChannel(activeSystemKey, securedKey_chIn2);
            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel,
                    ChannelCommandType.InInactive);
            if (command == null || command.getAlias().equals("")) {
                in2InactiveAlias = resources.getString(R.string.controllers_state_inactive);
            } else {
                in2InactiveAlias = command.getAlias();
            }

            // Same lookup for input 3, keyed by channel 6.
            Channel ch_6 = ChannelsHelper.getChannelByNumb(mController.getChannels(), 6);
            String securedKey_chIn3 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(mController, ch_6);
            commandsOfChannel = ChannelCommandsManager.getInstance()
                    .getCommandsOfChannel(activeSystemKey, securedKey_chIn3);
            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel,
                    ChannelCommandType.InActive);
            if (command == null || command.getAlias().equals("")) {
                in3ActiveAlias = resources.getString(R.string.controllers_state_active);
            } else {
                in3ActiveAlias = command.getAlias();
            }
            commandsOfChannel = ChannelCommandsManager.getInstance()
                    .getCommandsOfChannel(activeSystemKey, securedKey_chIn3);
            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel,
                    ChannelCommandType.InInactive);
            if (command == null || command.getAlias().equals("")) {
                in3InactiveAlias = resources.getString(R.string.controllers_state_inactive);
            } else {
                in3InactiveAlias = command.getAlias();
            }

            // Same lookup for input 4, keyed by channel 7.
            Channel ch_7 = ChannelsHelper.getChannelByNumb(mController.getChannels(), 7);
            String securedKey_chIn4 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(mController, ch_7);
            commandsOfChannel = ChannelCommandsManager.getInstance()
                    .getCommandsOfChannel(activeSystemKey, securedKey_chIn4);
            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel,
                    ChannelCommandType.InActive);
            if (command == null || command.getAlias().equals("")) {
                in4ActiveAlias = resources.getString(R.string.controllers_state_active);
            } else {
                in4ActiveAlias = command.getAlias();
            }
            commandsOfChannel = ChannelCommandsManager.getInstance()
                    .getCommandsOfChannel(activeSystemKey, securedKey_chIn4);
            command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel,
                    ChannelCommandType.InInactive);
            if (command == null || command.getAlias().equals("")) {
                in4InactiveAlias = resources.getString(R.string.controllers_state_inactive);
            } else {
                in4InactiveAlias = command.getAlias();
            }
        }
    }

    private void initViews() {
        // May be null; each check below then yields false, so all four input rows start hidden.
        Controller controller = getControllerWithActualData();
        // Inflating with the parent but attachToRoot false gives the layout its parameters from
        // parentViewGroup, while the view is actually attached to this container by addView.
        mainView = inflater.inflate(R.layout.controlling_view_relay_four_in_four_out, parentViewGroup, false);
        addView(mainView);

        butOut1 = mainView.findViewById(R.id.tv_direct_control_relay_out1);
        butOut2 = mainView.findViewById(R.id.tv_direct_control_relay_out2);
        butOut3 = mainView.findViewById(R.id.tv_direct_control_relay_out3);
        butOut4 = mainView.findViewById(R.id.tv_direct_control_relay_out4);

        countdownOut1 = (TextView) mainView.findViewById(R.id.tv_direct_control_relay_out1_value_countdown);
        countdownOut2 = (TextView) mainView.findViewById(R.id.tv_direct_control_relay_out2_value_countdown);
        countdownOut3 = (TextView) mainView.findViewById(R.id.tv_direct_control_relay_out3_value_countdown);
        countdownOut4 = (TextView) mainView.findViewById(R.id.tv_direct_control_relay_out4_value_countdown);

        llInCh1 = (LinearLayout) mainView.findViewById(R.id.ll_relay4ch_in1);
        chIn1Text = (TextView) mainView.findViewById(R.id.direct_control_relay4ch_in1_state);
        // Each input row is shown only if Relay4ChHelper reports that channel as visible in the
        // controller's parameters; rows left GONE take no space in the layout.
        boolean inChannel1Visible = controller != null && Relay4ChHelper.getInstance()
                .isChannelVisible(controller.getParameters(), 4);
        llInCh1.setVisibility(inChannel1Visible ? View.VISIBLE : View.GONE);

        llInCh2 = (LinearLayout) mainView.findViewById(R.id.ll_relay4ch_in2);
        chIn2Text = (TextView) mainView.findViewById(R.id.direct_control_relay4ch_in2_state);
        boolean inChannel2Visible = controller != null && Relay4ChHelper.getInstance()
                .isChannelVisible(controller.getParameters(), 5);
        llInCh2.setVisibility(inChannel2Visible ? View.VISIBLE : View.GONE);

        llInCh3 = (LinearLayout) mainView.findViewById(R.id.ll_relay4ch_in3);
        chIn3Text = (TextView) mainView.findViewById(R.id.direct_control_relay4ch_in3_state);
        boolean inChannel3Visible = controller != null && Relay4ChHelper.getInstance()
                .isChannelVisible(controller.getParameters(), 6);
        llInCh3.setVisibility(inChannel3Visible ? View.VISIBLE : View.GONE);

        llInCh4 = (LinearLayout) mainView.findViewById(R.id.ll_relay4ch_in4);
        chIn4Text = (TextView) mainView.findViewById(R.id.direct_control_relay4ch_in4_state);
        boolean inChannel4Visible = controller != null && Relay4ChHelper.getInstance()
                .isChannelVisible(controller.getParameters(), 7);
        llInCh4.setVisibility(inChannel4Visible ? View.VISIBLE : View.GONE);

        // Listeners are attached only after all four output views have been looked up above.
        setViewListeners();

        initChannelsNames();
        // Sensor views are bound last; llSensors and the sensor texts must exist before the
        // constructor calls onControllerStateChanged.
        initViewsOfSensors();
    }

    //устанавливаем обработчики нажатий на "Кнопки"
    private void setViewListeners() {
        setChOut1ButtonsListeners();
        setChOut2ButtonsListeners();
        setChOut3ButtonsListeners();
        setChOut4ButtonsListeners();
    }

    //устанавливаем обработчики нажатий на "Кнопку" канала out1
    private void setChOut1ButtonsListeners() {
        setChOut1OnClickListener();
        setChOut1OnOnLongClickListener();
    }

    //устанавливаем обработчики нажатий на "Кнопку" канала out2
    private void setChOut2ButtonsListeners() {
        setChOut2OnClickListener();
        setChOut2OnOnLongClickListener();
    }

    //устанавливаем обработчики нажатий на "Кнопку" канала out3
    private void setChOut3ButtonsListeners() {
        setChOut3OnClickListener();
        setChOut3OnOnLongClickListener();
    }

    //устанавливаем обработчики нажатий на "Кнопку" канала out4
    private void setChOut4ButtonsListeners() {
        setChOut4OnClickListener();
        setChOut4OnOnLongClickListener();
    }

    private void setChOut1OnClickListener() {
        butOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does not change the button's look; the button is redrawn only when the
                // controller reports the new channel value through onChannelStateChanged.
                vibrateIfNecessary();
                // The controller is fetched again on every tap so the value sent is built from the
                // latest stored channel value; if the controller or channel 0 is gone, the tap
                // only vibrates.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                if (channel == null) return;
                // The current value is passed through ChannelsHelper.resetChannelValueCountDown
                // and sent to the inherited listener as the new value of channel 0.
                int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
                outListener.onChannelValueChanged(mControllerIdentifier, 0,
                        ChannelsHelper.resetChannelValueCountDown(channelValue));
            }
        });
    }

    private void setChOut2OnClickListener() {
        butOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Same flow as output 1, for channel 1.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
                if (channel == null) return;
                int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
                outListener.onChannelValueChanged(mControllerIdentifier, 1,
                        ChannelsHelper.resetChannelValueCountDown(channelValue));
            }
        });
    }

    private void setChOut3OnClickListener() {
        butOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Same flow as output 1, for channel 2.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
                if (channel == null) return;
                int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
                outListener.onChannelValueChanged(mControllerIdentifier, 2,
                        ChannelsHelper.resetChannelValueCountDown(channelValue));
            }
        });
    }

    private void setChOut4OnClickListener() {
        butOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Same flow as output 1, for channel 3.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
                if (channel == null) return;
                int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
                outListener.onChannelValueChanged(mControllerIdentifier, 3,
                        ChannelsHelper.resetChannelValueCountDown(channelValue));
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {
        butOut1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The countdown-timer request is handled by the inherited
                // trySendChannelValueCountdownTimer with the output's channel number.
                trySendChannelValueCountdownTimer(0);
                // Returning true consumes the long press, so Android does not also deliver the tap
                // listener's onClick for the same touch.
                return true;
            }
        });
    }

    private void setChOut2OnOnLongClickListener() {
        butOut2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press on output 2 targets channel 1.
                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    private void setChOut3OnOnLongClickListener() {
        butOut3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press on output 3 targets channel 2.
                trySendChannelValueCountdownTimer(2);
                return true;
            }
        });
    }

    private void setChOut4OnOnLongClickListener() {
        butOut4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press on output 4 targets channel 3.
                trySendChannelValueCountdownTimer(3);
                return true;
            }
        });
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

    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)
                AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private int getValueFromEditTextOfInitValueOfTotalPower(EditText editText) {
        if (editText == null) return 0;
        String powerEtValue = editText.getText().toString();
        if (powerEtValue.equals("") || powerEtValue.equals("0")
                || powerEtValue.equals(".")) {
            return 0;
        }
        powerEtValue = StringHelper.multiplyStringValue1000(powerEtValue);
        try {
            int valueOfInitPower = Integer.valueOf(powerEtValue);
            return valueOfInitPower;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromEditTextOfInitValueOfTotalPower() Exception = " + e);
            return 0;
        }
    }

    private void initChannelsNames() {
        try {
            // Titles come from the controller with actual data; a null controller leaves every
            // channel null, so every title falls back to its default string.
            Controller controller = getControllerWithActualData();
            Channel channel = (controller == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            // For outputs, a missing channel or an empty name both select the default title, for
            // example controllers_channel_out1 when channel 0 has no name.
            String channelName = (channel == null || channel.getName().equals(""))
                    ? resources.getString(R.string.controllers_channel_out1)
                    : channel.getName();
            TextView titleTV = (TextView) mainView.findViewById(R.id.tv_direct_control_relay_out1_channel_title);
            titleTV.setText(channelName);

            channel = (controller == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            channelName = (channel == null || channel.getName().equals(""))
                    ? resources.getString(R.string.controllers_channel_out2)
                    : channel.getName();
            titleTV = mainView.findViewById(R.id.tv_direct_control_relay_out2_channel_title);
            titleTV.setText(channelName);

            channel = (controller == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            channelName = (channel == null || channel.getName().equals(""))
                    ? resources.getString(R.string.controllers_channel_out3)
                    : channel.getName();
            titleTV = (TextView) mainView.findViewById(R.id.tv_direct_control_relay_out3_channel_title);
            titleTV.setText(channelName);

            channel = (controller == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            channelName = (channel == null || channel.getName().equals(""))
                    ? resources.getString(R.string.controllers_channel_out4)
                    : channel.getName();
            titleTV = mainView.findViewById(R.id.tv_direct_control_relay_out4_channel_title);
            titleTV.setText(channelName);

            channel = (controller == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            // For inputs, the name is first reduced to an empty string when the channel is
            // missing, then the empty string selects the default title.
            channelName = (channel == null) ? "" : channel.getName();
            channelName = (channelName.equals(""))
                    ? resources.getString(R.string.controllers_channel_in1)
                    : channelName;
            titleTV = mainView.findViewById(R.id.direct_control_relay4ch_in1_title);
            titleTV.setText(channelName);

            channel = (controller == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            channelName = (channel == null) ? "" : channel.getName();
            channelName = (channelName.equals(""))
                    ? resources.getString(R.string.controllers_channel_in2)
                    : channelName;
            titleTV = mainView.findViewById(R.id.direct_control_relay4ch_in2_title);
            titleTV.setText(channelName);

            channel = (controller == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            channelName = (channel == null) ? "" : channel.getName();
            channelName = (channelName.equals(""))
                    ? resources.getString(R.string.controllers_channel_in3)
                    : channelName;
            titleTV = mainView.findViewById(R.id.direct_control_relay4ch_in3_title);
            titleTV.setText(channelName);

            channel = (controller == null)
                    ? null
                    : ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
            channelName = (channel == null) ? "" : channel.getName();
            channelName = (channelName.equals(""))
                    ? resources.getString(R.string.controllers_channel_in4)
                    : channelName;
            titleTV = mainView.findViewById(R.id.direct_control_relay4ch_in4_title);
            titleTV.setText(channelName);

        } catch (Exception e) {
            // Any exception stops the remaining titles from being set; those keep whatever text
            // the layout defines, and the failure is only logged.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * - контроллер открыт для управления
     * - контроллер присоединён, т.е. можно слать команды на него
     */
    @Override
    public void onControllerStateChanged(boolean isControllerActiveAndGotChannels) {
        // Repeated events carrying the same state are ignored, so the widgets are not repainted
        // and texts already showing values are not reset.
        if (curStateEnable != null && curStateEnable == isControllerActiveAndGotChannels) return;
        curStateEnable = isControllerActiveAndGotChannels;

        butOut1.setEnabled(isControllerActiveAndGotChannels);
        butOut2.setEnabled(isControllerActiveAndGotChannels);
        butOut3.setEnabled(isControllerActiveAndGotChannels);
        butOut4.setEnabled(isControllerActiveAndGotChannels);

        // On enable, the input texts only change colour; their words stay as they are until the
        // input channels report values through setStateIn.
        chIn1Text.setTextColor(isControllerActiveAndGotChannels ? textColorInactive : textColorDisable);
        chIn2Text.setTextColor(isControllerActiveAndGotChannels ? textColorInactive : textColorDisable);
        chIn3Text.setTextColor(isControllerActiveAndGotChannels ? textColorInactive : textColorDisable);
        chIn4Text.setTextColor(isControllerActiveAndGotChannels ? textColorInactive : textColorDisable);

        // On disable, every input shows the dashed placeholder so stale states are not displayed.
        if (!isControllerActiveAndGotChannels) {
            chIn1Text.setText("---");
            chIn2Text.setText("---");
            chIn3Text.setText("---");
            chIn4Text.setText("---");
        }

        // Enabled inputs start on the inactive background; the active background appears only when
        // a non-zero input value arrives.
        llInCh1.setBackgroundResource(isControllerActiveAndGotChannels ? inChannelBgInactive : inChannelBgDisable);
        llInCh2.setBackgroundResource(isControllerActiveAndGotChannels ? inChannelBgInactive : inChannelBgDisable);
        llInCh3.setBackgroundResource(isControllerActiveAndGotChannels ? inChannelBgInactive : inChannelBgDisable);
        llInCh4.setBackgroundResource(isControllerActiveAndGotChannels ? inChannelBgInactive : inChannelBgDisable);

        //датчики
        llSensors.setEnabled(isControllerActiveAndGotChannels);
        // Sensor and ADC texts use the theme's main text colour when enabled and the disabled
        // colour otherwise.
        tvSensor1.setTextColor(isControllerActiveAndGotChannels ? textColorMain : textColorDisable);
        tvSensor2.setTextColor(isControllerActiveAndGotChannels ? textColorMain : textColorDisable);
        tvSensor3.setTextColor(isControllerActiveAndGotChannels ? textColorMain : textColorDisable);
        tvAdc.setTextColor(isControllerActiveAndGotChannels ? textColorMain : textColorDisable);

        // Only the three sensor texts are cleared; the ADC text keeps its last value, shown in the
        // disabled colour.
        if (!isControllerActiveAndGotChannels) {
            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    /**
     * - прислал параметры контроллера
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> event) {

    }

    /**
     * - изменились значения каналов контроллера
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> event) {
        // Channel events for a controller that is not active are dropped, and the view keeps its
        // current look.
        boolean isConnected = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
        if (!isConnected) return; //если контроллер не присоединён, то не обрабатываем состояние каналов контроллера

        ArrayList<Channel> channels = event.get(mControllerIdentifier);
        // An event without channels for this controller, or with an empty list, changes nothing,
        // including curStateEnable.
        if (channels == null || channels.size() == 0) return;

        //устанавливаем статус "true", т.к. если контроллер прислал состояние каналов, значит - контроллер активен
        curStateEnable = true;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // Channels are painted one by one in the order they appear in the list; each number
        // updates only its own widget.
        setChannelsState(channels, controller);

        // Sensor visibility is re-evaluated after the sensor texts of this event have been
        // written, so a reading received in this same event can make the block appear.
        setVisibilitySensorContainer(controller);
    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        // A channel whose number has no case in setChannelState is skipped without effect.
        for (Channel channel : channels) {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller) {
        // The channel number selects the widget: 0–3 outputs, 4–7 inputs, 8–10 sensors, 11 ADC.
        int channelNumber = channel.getNumber();
        // The value is read as an integer once and passed on; outputs decode their countdown bits
        // from it, and inputs only compare it with zero.
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        switch (channelNumber) {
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

            case 4:
                setStateIn1(channelValue);
                break;
            case 5:
                setStateIn2(channelValue);
                break;
            case 6:
                setStateIn3(channelValue);
                break;
            case 7:
                setStateIn4(channelValue);
                break;
            case 8:
            case 9:
            case 10:
                // This return ends handling of this one channel only; setChannelsState still goes
                // on with the remaining channels.
                if (controller == null) return;
                // Sensor channels are painted only when ModeSensorHelper finds a sensor in the
                // controller's parameters; otherwise their texts keep their earlier content.
                if (ModeSensorHelper.isSensorPresent(controller.getParameters())) {
                    setStateSensor(channelNumber, channelValue, controller);
                }
                break;
            case 11:
                // The ADC value is always painted, without the sensor-presence check used for
                // channels 8–10.
                setStateAdc(channelValue);
                break;
        }
    }

    private void setStateIn1(int value) {
        // Only zero counts as inactive; any other value, including negative ones, shows the active
        // alias, background and colour.
        if (value == 0) {
            llInCh1.setBackgroundResource(inChannelBgInactive);
            chIn1Text.setText(in1InactiveAlias);
            chIn1Text.setTextColor(textColorInactive);
        } else {
            llInCh1.setBackgroundResource(inChannelBgActive);
            chIn1Text.setText(in1ActiveAlias);
            chIn1Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn2(int value) {
        if (value == 0) {
            llInCh2.setBackgroundResource(inChannelBgInactive);
            chIn2Text.setText(in2InactiveAlias);
            chIn2Text.setTextColor(textColorInactive);
        } else {
            llInCh2.setBackgroundResource(inChannelBgActive);
            chIn2Text.setText(in2ActiveAlias);
            chIn2Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn3(int value) {
        if (value == 0) {
            llInCh3.setBackgroundResource(inChannelBgInactive);
            chIn3Text.setText(in3InactiveAlias);
            chIn3Text.setTextColor(textColorInactive);
        } else {
            llInCh3.setBackgroundResource(inChannelBgActive);
            chIn3Text.setText(in3ActiveAlias);
            chIn3Text.setTextColor(textColorActive);
        }
    }

    private void setStateIn4(int value) {
        if (value == 0) {
            llInCh4.setBackgroundResource(inChannelBgInactive);
            chIn4Text.setText(in4InactiveAlias);
            chIn4Text.setTextColor(textColorInactive);
        } else {
            llInCh4.setBackgroundResource(inChannelBgActive);
            chIn4Text.setText(in4ActiveAlias);
            chIn4Text.setTextColor(textColorActive);
        }
    }

    /**
     *  - ADC
     *  for sensors of Sonoff4Ch controllers
     */

    private void setStateAdc(int value) {
        // The value is converted by ChannelsHelper with a factor of 1.0 and a last argument of 0,
        // then ModeSensorHelper.MEA_ADC is appended.
        tvAdc.setText(ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0F, 0) + ModeSensorHelper.MEA_ADC);
        tvAdc.setTextColor(textColorMain);
    }

    private void setStateOut1Channel(int channelValue) {
        // Output painting goes straight to the variant without daily average for every output.
        setStateOut1Channel_WithoutDailyAverage(channelValue);
    }

    private void setStateOut1Channel_WithoutDailyAverage(int channelValue) {
        // Receiving a value re-enables the button even when onControllerStateChanged skipped
        // because the cached state had not changed.
        butOut1.setEnabled(true);
        //бит 0x8000 - включён countdown таймер; при сброшенном бите 0x4000 кнопка активна
        if ((channelValue & 0x8000) != 0) {
            // Example: 0x8005 has bit 0x8000 set and bit 0x4000 clear, so the countdown label is
            // shown and the button is drawn as on; 0xC005 also shows the label but draws the
            // button as off.
            int countdownActivated = (channelValue & 0x4000) == 0 ? 1 : 0;
            countdownOut1.setVisibility(View.VISIBLE);
            // The label text is produced from the whole raw value by ChannelsHelper, which
            // includes the two flag bits.
            String countDownText = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            countdownOut1.setText(countDownText);
            // The raw value is replaced by 1 or 0 so the line below decides on/off from the flag
            // bit, not from the countdown figures.
            channelValue = countdownActivated;
        } else {
            countdownOut1.setVisibility(View.GONE);
        }
        // Without the countdown bit, any non-zero value means on; for example 0x0001 activates the
        // button and hides the countdown label.
        butOut1.setActivated(channelValue == 0 ? false : true);
    }

    private void setStateOut1Channel_DailyAverage(int channelValue) {

    }

    private void setStateOut2Channel(int channelValue) {
        setStateOut2Channel_WithoutDailyAverage(channelValue);
    }

    private void setStateOut2Channel_WithoutDailyAverage(int channelValue) {
        butOut2.setEnabled(true);
        // Same decoding as output 1: bit 0x8000 shows the countdown, and a clear 0x4000 bit means
        // on.
        if ((channelValue & 0x8000) != 0) {
            int countdownActivated = (channelValue & 0x4000) == 0 ? 1 : 0;
            countdownOut2.setVisibility(View.VISIBLE);
            String countDownText = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            countdownOut2.setText(countDownText);
            channelValue = countdownActivated;
        } else {
            countdownOut2.setVisibility(View.GONE);
        }
        butOut2.setActivated(channelValue == 0 ? false : true);
    }

    private void setStateOut2Channel_DailyAverage(int channelValue) {

    }

    private void setStateOut3Channel(int channelValue) {
        setStateOut3Channel_WithoutDailyAverage(channelValue);
    }

    private void setStateOut3Channel_WithoutDailyAverage(int channelValue) {
        butOut3.setEnabled(true);
        // Same decoding as output 1, for output 3.
        if ((channelValue & 0x8000) != 0) {
            int countdownActivated = (channelValue & 0x4000) == 0 ? 1 : 0;
            countdownOut3.setVisibility(View.VISIBLE);
            String countDownText = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            countdownOut3.setText(countDownText);
            channelValue = countdownActivated;
        } else {
            countdownOut3.setVisibility(View.GONE);
        }
        butOut3.setActivated(channelValue == 0 ? false : true);
    }

    private void setStateOut3Channel_DailyAverage(int channelValue) {

    }

    private void setStateOut4Channel(int channelValue) {
        setStateOut4Channel_WithoutDailyAverage(channelValue);
    }

    private void setStateOut4Channel_WithoutDailyAverage(int channelValue) {
        butOut4.setEnabled(true);
        // Same decoding as output 1, for output 4.
        if ((channelValue & 0x8000) != 0) {
            int countdownActivated = (channelValue & 0x4000) == 0 ? 1 : 0;
            countdownOut4.setVisibility(View.VISIBLE);
            String countDownText = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            countdownOut4.setText(countDownText);
            channelValue = countdownActivated;
        } else {
            countdownOut4.setVisibility(View.GONE);
        }
        butOut4.setActivated(channelValue == 0 ? false : true);
    }

    private void setStateOut4Channel_DailyAverage(int channelValue) {

    }

    private void setStateSensor(int channelNumber, int channelValue, Controller controller) {
        // A missing controller or mode parameter leaves the sensor text as it is.
        if (controller == null) return;
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam == null) return;
        // The mode parameter's integer value is reduced by ControllersParametersHelper to a single
        // mode byte, which is passed to the formatter along with the sensor index.
        int sensorModeStr = modeParam.getValue();
        byte tempFromatDigr = ControllersParametersHelper.getModeByte(sensorModeStr);
        // The controller's helper maps the channel number (8–10) to a sensor index; only indices
        // 1, 2 and 3 have a text field, and any other index is ignored.
        byte channelIndexOfSensor = controller.getHelper().getChannelIndexOfSensorByChannelNumber(channelNumber);
        // The formatted text with its measurement suffix is built by ModeSensorHelper from the
        // sensor index, the raw value and the mode byte.
        String valueOfChannelWithMea = ModeSensorHelper.getValueWithMea(channelIndexOfSensor, channelValue, tempFromatDigr);
        switch (channelIndexOfSensor) {
            case 1:
                tvSensor1.setText(valueOfChannelWithMea);
                tvSensor1.setTextColor(textColorMain);
                break;
            case 2:
                tvSensor2.setText(valueOfChannelWithMea);
                tvSensor2.setTextColor(textColorMain);
                break;
            case 3:
                tvSensor3.setText(valueOfChannelWithMea);
                tvSensor3.setTextColor(textColorMain);
                break;
        }
    }

    private void initViewsOfSensors() {
        // The sensor container and its three texts are looked up here rather than in initViews,
        // and this method is called last there.
        llSensors = mainView.findViewById(R.id.ll_relay_sonoff_4ch_sensors_container);
        tvSensor1 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_4ch_sensor1);
        tvSensor2 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_4ch_sensor2);
        tvSensor3 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_4ch_sensor3);

        //получаем контроллер, чтобы определить тип датчика
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // With no controller, the second and third sensor texts keep the visibility set in the
        // layout.
        if (controller != null) {
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
            byte sensorType;
            if (modeParam == null) {
                // Without a mode parameter, the fixed type value 15 is used for the checks below.
                sensorType = 15;
            } else {
                sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParam.getValue());
            }
            // INVISIBLE, unlike GONE, keeps the space of the unused sensor texts, so the remaining
            // readings stay in their positions.
            tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensorType) ? View.VISIBLE : View.INVISIBLE);
            tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensorType) ? View.VISIBLE : View.INVISIBLE);
        }

        // Called here with the layout's initial texts; it runs again after every channel event,
        // once sensor values may have been filled in.
        setVisibilitySensorContainer(controller);

        // The ADC text is bound after the container check, which does not read it.
        tvAdc = (TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_4ch_adc);
    }

    private void setVisibilitySensorContainer(Controller controller) {
        // The sensor block is shown only if all of these hold: the controller exists,
        // FirmwareHelper accepts its firmware version for Sonoff4Ch sensors, a sensor is present
        // in its parameters, and at least one of the three sensor texts is non-empty.
        boolean isVisibleSensors = controller != null
                && FirmwareHelper.isFirmwareWithSensor_Sonoff4Ch(controller.getFirmwareVersion())
                && ModeSensorHelper.isSensorPresent(controller.getParameters()) //для данной прошивки
                && (!tvSensor1.getText().toString().equals("")
                || !tvSensor2.getText().toString().equals("")
                || !tvSensor3.getText().toString().equals(""));
        // GONE removes the whole sensor block from the layout, so the output and input rows close
        // up when no sensor reading is shown.
        llSensors.setVisibility(isVisibleSensors ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addChannelsGroups(Collection<String> lGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> lGroups) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> events) {

    }
}
