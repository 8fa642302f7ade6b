package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.imcontrollers.R;

/**
 * This is the parameters screen for a relay-with-sensor controller. It holds the collapsible
 * motion, door and watering sections with their delay fields, the command alias fields for the
 * output and input channels, the speech tag fields, and the RTC help block.
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {

    private Resources r;
    private View mainView;

    //dropdown list open/close views
    private TextView tvMotionParams;
    private TextView tvDoorParams;
    private TextView tvWateringParams;

    //motion
    private EditText etMotionDelay;

    //door
    private EditText etDoorDelay;

    //watering
    private EditText etWateringDelayOn;
    private EditText etWateringDelayOff;

    //сommands of out channel
    private EditText etOutChannelCommandOnModeRelay;
    private EditText etOutChannelCommandOffModeRelay;

    //сommands of in button
    private EditText etInButtonCommandActiveModeRelay;
    private EditText etInButtonCommandInactiveModeRelay;

    //сommands of in channel
    private EditText etInChannelCommandActiveModeRelay;
    private EditText etInChannelCommandInactiveModeRelay;
    private EditText etIn2ChannelCommandActiveModeRelay;
    private EditText etIn2ChannelCommandInactiveModeRelay;

    //speech tag settings
    private EditText etSpeechTagOutOnRelay;
    private EditText etSpeechTagOutOffRelay;
    private EditText etSpeechTagInButtonOnRelay;
    private EditText etSpeechTagInButtonOffRelay;
    private EditText etSpeechTagOutOnRegulator;

    //down drop arrow drawables
    private Drawable arrowDown;
    private Drawable arrowUp;

    //controller settings
    private boolean canUseDecimalTimeoutAndZeroTimeout;//decimal timeout, when controller can

    //speech tags
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagPressed;
    private String speechTagUnpressed;

    /**
     * This wires the expand and collapse header of the motion section. Of the three sections, only
     * this one forces its outer container visible here. The arrow starts pointing down, matching a
     * collapsed list.
     */
    private void initLlMotionParams() {
        findViewById(R.id.params_relay_motion_params_container).setVisibility(View.VISIBLE);
        tvMotionParams = findViewById(R.id.tv_params_relay_motion_params_container);
        tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);

        tvMotionParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility of the inner list is the only toggle state. The arrow is switched
                // to match it, down when collapsed and up when expanded.
                if(findViewById(R.id.ll_params_relay_motion_params_container).getVisibility() ==  View.VISIBLE) {
                    tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(R.id.ll_params_relay_motion_params_container).setVisibility(View.GONE);
                }
                else {
                    tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(R.id.ll_params_relay_motion_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * This binds the motion delay field to parameter index 2 through the not-zero initializer. It
     * then sets the input type and watcher allowed by the controller settings.
     */
    private void initEditTextMotionDelay() {

        etMotionDelay = this.mainView.findViewById(R.id.et_params_relay_motion_delay);
        initEditTextOfParamWithNotZeroValue(etMotionDelay, 2);
        // The input type and the watcher are chosen from the same flag, so the keyboard and the
        // validation stay in step. Decimal input goes with the allow-zero watcher, and
        // integer-only input goes with the other watcher.
        etMotionDelay.setInputType(canUseDecimalTimeoutAndZeroTimeout?InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL:InputType.TYPE_CLASS_NUMBER);
        etMotionDelay.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout?createAllowZeroTextWatcherForDelayOnOff():createNewDelayOnOffTextWatcher());
    }

    private void initLlDoorParams() {
        tvDoorParams = findViewById(R.id.tv_params_relay_door_params_container);
        tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);

        tvDoorParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_params_relay_door_params_container).getVisibility() ==  View.VISIBLE) {
                    tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(R.id.ll_params_relay_door_params_container).setVisibility(View.GONE);
                }
                else {
                    tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(R.id.ll_params_relay_door_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initEditTextDoorDelay() {

        etDoorDelay = this.mainView.findViewById(R.id.et_params_relay_door_delay);
        initEditTextOfParamWithNotZeroValue(etDoorDelay, 2);
        etDoorDelay.setInputType(canUseDecimalTimeoutAndZeroTimeout?InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL:InputType.TYPE_CLASS_NUMBER);
        etDoorDelay.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout?createAllowZeroTextWatcherForDelayOnOff():createNewDelayOnOffTextWatcher());
    }

    private void initLlWateringParams() {
        tvWateringParams = findViewById(R.id.tv_params_relay_watering_params_container);
        tvWateringParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);

        tvWateringParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_params_relay_watering_params_container).getVisibility() ==  View.VISIBLE) {
                    tvWateringParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(R.id.ll_params_relay_watering_params_container).setVisibility(View.GONE);
                }
                else {
                    tvWateringParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(R.id.ll_params_relay_watering_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initEditTextWateringDelayOn() {

        etWateringDelayOn = this.mainView.findViewById(R.id.et_params_relay_watering_delay_on);
        // Watering delays use the DividedAt600 initializer, unlike the motion and door delays. The
        // on delay passes 2 and the off delay passes 3. Motion and door also both pass 2.
        initEditTextOfParamWithDividedAt600Value(etWateringDelayOn, 2);
        etWateringDelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout?InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL:InputType.TYPE_CLASS_NUMBER);
        etWateringDelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout?createAllowZeroTextWatcherForDelayOnOff():createNewDelayOnOffTextWatcher());
    }

    private void initEditTextWateringDelayOff() {

        etWateringDelayOff = this.mainView.findViewById(R.id.et_params_relay_watering_delay_off);
        initEditTextOfParamWithDividedAt600Value(etWateringDelayOff, 3);
        etWateringDelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout?InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL:InputType.TYPE_CLASS_NUMBER);
        etWateringDelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout?createAllowZeroTextWatcherForDelayOnOff():createNewDelayOnOffTextWatcher());
    }

    /**
     * The RTC block is hidden when no helper exists for the controller type. It is also hidden
     * when the helper offers no RTC help info or that info is empty.
     */
    private void initRtcViews() {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        if(helper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        final HelpInfo rtcHelpInfo = helper.getHelpInfoOfRtc();
        if(rtcHelpInfo == null || rtcHelpInfo.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

        mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help info is captured once at init time, so later changes to the helper are
                // not reflected in what the button shows.
                showHelpInfo(rtcHelpInfo);
            }
        });
    }

    /**
     * With no active system key, none of the command fields are looked up or filled. Those
     * EditText fields then stay null and the layout shows its own defaults.
     */
    private void initCommandsViews() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if(activeSystemKey.equals("")) {
            return;
        }
        initCommandsViewsOfChOut(activeSystemKey);
        initCommandsViewsOfChInButton(activeSystemKey);
        initCommandsViewsOfInChannel(activeSystemKey);
    }

    /**
     * Channel number 0 is the output channel. If the controller has no such channel, both out
     * command fields stay unassigned.
     */
    private void initCommandsViewsOfChOut(String activeSystemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel == null) {
            return;
        }

        initEditTextChOutCommandOn(activeSystemKey, channel);
        initEditTextChOutCommandOff(activeSystemKey, channel);
    }

    private void initEditTextChOutCommandOn(String activeSystemKey, Channel channel) {
        etOutChannelCommandOnModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_on);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.OutOn);

        String res = "";
        // The stored alias is used only when a command of this type exists and its alias is
        // non-empty. Otherwise the localized default label is shown.
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
             res = r.getString(R.string.controllers_but_on);
        }
        etOutChannelCommandOnModeRelay.setText(res);
    }

    private void initEditTextChOutCommandOff(String activeSystemKey, Channel channel) {
        etOutChannelCommandOffModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_off);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.OutOff);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_but_off);
        }
        etOutChannelCommandOffModeRelay.setText(res);
    }

    private void initCommandsViewsOfChInButton(String activeSystemKey) {

        // Channel number 1 is the input button. It is handled separately from the input channels
        // because its default labels are pressed and unpressed rather than active and inactive.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel == null) {
            return;
        }

        initEditTextChInButtonCommandOnActiveUsualMode(activeSystemKey, channel);
        initEditTextChInButtonCommandOnInactiveUsualMode(activeSystemKey, channel);
    }

    private void initEditTextChInButtonCommandOnActiveUsualMode(String activeSystemKey, Channel channel) {

        etInButtonCommandActiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in1_command_active_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InActive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_button_pressed);
        }
        etInButtonCommandActiveModeRelay.setText(res);
    }

    private void initEditTextChInButtonCommandOnInactiveUsualMode(String activeSystemKey, Channel channel) {
        etInButtonCommandInactiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in1_command_inactive_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InInactive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_button_unpressed);
        }
        etInButtonCommandInactiveModeRelay.setText(res);
    }

    private void initCommandsViewsOfInChannel(String activeSystemKey) {
        // Channel number 2 and the second input channel are looked up independently. Either one
        // can be missing without affecting the other.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(channel != null) {
            initEditTextInChannelCommandOnActiveModeRelay(activeSystemKey, channel);
            initEditTextInChannelCommandOnInactiveModeRelay(activeSystemKey, channel);
        }

        Channel channel2;
        // The number of the second input channel comes from getNumberOfChannelIn2 rather than a
        // fixed value.
        channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), getNumberOfChannelIn2());
        if(channel2 != null) {
            initEditTextIn2ChannelCommandOnActiveModeRelay(activeSystemKey, channel2);
            initEditTextIn2ChannelCommandOnInactiveModeRelay(activeSystemKey, channel2);
        }

    }

    /**
     * This uses the same InActive type as the input button. The command is still distinct because
     * the universal key is built from a different channel.
     */
    private void initEditTextInChannelCommandOnActiveModeRelay(String activeSystemKey, Channel channel) {

        etInChannelCommandActiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in2_command_active_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InActive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_active);
        }
        etInChannelCommandActiveModeRelay.setText(res);
    }

    private void initEditTextInChannelCommandOnInactiveModeRelay(String activeSystemKey, Channel channel) {
        etInChannelCommandInactiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in2_command_inactive_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InInactive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_inactive);
        }
        etInChannelCommandInactiveModeRelay.setText(res);
    }

    private void initEditTextIn2ChannelCommandOnActiveModeRelay(String activeSystemKey, Channel channel) {

        etIn2ChannelCommandActiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in3_command_active_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InActive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_active);
        }
        etIn2ChannelCommandActiveModeRelay.setText(res);
    }

    private void initEditTextIn2ChannelCommandOnInactiveModeRelay(String activeSystemKey, Channel channel) {
        etIn2ChannelCommandInactiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in3_command_inactive_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InInactive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_inactive);
        }
        etIn2ChannelCommandInactiveModeRelay.setText(res);
    }

    private void initEditTextSpeechTagOutOnUsual() {
        etSpeechTagOutOnRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_usual);//for out1

        // The speech tags are stored as controller parameters with negative numbers, -101 to -104.
        // They are looked up by number, not by position.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String res = "";

        // A stored title of exactly five spaces counts as unset, the same as a missing parameter,
        // and the generated default is shown instead. Any other title, including an empty one, is
        // shown as it is.
        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            // For example, alias "Hall", out channel name "Relay" and speechTagOn "on" give "Hall
            // Relay on".
            res = controller.getAlias() + " " + getOutChannelName() + " " + speechTagOn;
        }


        // The generated fallback always contains separating spaces, so this check only fires when
        // the stored title is itself empty. It guarantees the field is never given empty text.
        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagOutOnRelay.setText(res);
        etSpeechTagOutOnRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOffUsual() {
        etSpeechTagOutOffRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_usual);//для out1

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String res = "";

        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            res =  controller.getAlias() + " " + getOutChannelName() + " " + speechTagOff;
        }

        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagOutOffRelay.setText(res);
        etSpeechTagOutOffRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagInButtonOnUsual() {
        etSpeechTagInButtonOnRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_on_usual);//для in button

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String res = "";

        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            res = controller.getAlias() + " " + getInButtonName() + " " + speechTagPressed;
        }

        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagInButtonOnRelay.setText(res);
        etSpeechTagInButtonOnRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagInButtonOffUsual() {
        etSpeechTagInButtonOffRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_off_usual);//для in button

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String res = "";

        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            res =  controller.getAlias() + " " + getInButtonName() + " " + speechTagUnpressed;
        }

        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagInButtonOffRelay.setText(res);
        etSpeechTagInButtonOffRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOnRegulator() {
        etSpeechTagOutOnRegulator = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);//for out1

        // This reads the same parameter -101 as the out-on tag of the usual relay mode. Both
        // fields therefore start from one shared stored title.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String res = "";

        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            // Unlike the usual-mode tag, the fallback omits the channel name. For example, alias
            // "Hall" and speechTagOn "on" give "Hall on".
            res = controller.getAlias() + " " + speechTagOn;
        }


        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagOutOnRegulator.setText(res);
        etSpeechTagOutOnRegulator.setOnFocusChangeListener(etFocusChangeListener);
    }

}
