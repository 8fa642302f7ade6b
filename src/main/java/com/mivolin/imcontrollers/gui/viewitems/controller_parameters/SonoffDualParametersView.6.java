package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.imcontrollers.R;

/**
 * Parameter screen for a two-output controller. Each init method finds one EditText in mainView
 * and fills it with a stored alias, or with a localized default when nothing is stored. The view
 * must be inflated into mainView, and r must be set, before any of them run.
 */
public class SonoffDualParametersView extends ControllerParametersViewBase {

    /**
     * Only the first of the ten usual-mode speech tag fields is declared here. The other init
     * methods called from initEditTextOfSpeechTagsUsual keep their own state.
     */
    private EditText etSpeechTagOut1OnUsual;
    private EditText chOut2CommandOn, chOut2CommandOff, chOut2CommandClose;
    private EditText chIn1CommandActiveUsualMode, chIn1CommandInactiveUsualMode;
    private EditText chIn1CommandActiveRolletMode, chIn1CommandInactiveRolletMode;
    private EditText chIn1CommandActiveJalousieMode, chIn1CommandInactiveJalousieMode;
    private EditText chIn2CommandActiveUsualMode, chIn2CommandInactiveUsualMode;
    private EditText chIn2CommandActiveRolletMode, chIn2CommandInactiveRolletMode;
    private EditText chIn2CommandActiveJalousieMode, chIn2CommandInactiveJalousieMode;
    private EditText chInButtonCommandActiveUsualMode, chInButtonCommandInactiveUsualMode;
    private EditText chInButtonCommandActiveRolletMode, chInButtonCommandInactiveRolletMode;
    private EditText chInButtonCommandActiveJalousieMode, chInButtonCommandInactiveJalousieMode;


    /**
     * Used as the last word of the default speech tag for output 1, after the controller alias and
     * the output name.
     */
    private String speechTagOn;
    private Resources r;
    private View mainView;

    /**
     * Fills the On field for output 2 from the channel's OutOn command. The channel comes from the
     * caller; it is not looked up by number here.
     */
    private void initEditTextChOut2CommandOn(String controllerKey, Channel channel) {
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_command_on);
        // Commands are fetched by two keys: the controllerKey argument as given, and a channel key
        // built from the controller field and this channel.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.OutOn);
        // A missing command or an empty alias shows the localized default label instead.
        // getAlias() must not return null for an existing command, or equals() throws.
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_but_on) : command.getAlias();
        chOut2CommandOn.setText(commandText);
    }

    /**
     * Same as the On field, but for the OutOff command with the "off" default label.
     */
    private void initEditTextChOut2CommandOff(String controllerKey, Channel channel) {
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_command_off);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.OutOff);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_but_off) : command.getAlias();
        chOut2CommandOff.setText(commandText);
    }

    /**
     * Same pattern for the OutClose command with the "close" default label.
     */
    private void initEditTextChOut2CommandClose(String controllerKey, Channel channel) {
        chOut2CommandClose = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_command_close);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.OutClose);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_but_close) : command.getAlias();
        chOut2CommandClose.setText(commandText);
    }

    /**
     * Input 1 is channel number 3, matching the ch3 view ids below. If the controller has no such
     * channel, all six input 1 fields are skipped and stay null. Anything that reads them
     * afterwards has to allow for that.
     */
    private void initCommandsViewsOfChIn1(String controllerKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel == null)
            return;
        initEditTextChIn1CommandOnActiveUsualMode(controllerKey, channel);
        initEditTextChIn1CommandOnInactiveUsualMode(controllerKey, channel);
        initEditTextChIn1CommandOnActiveRolletMode(controllerKey, channel);
        initEditTextChIn1CommandOnInactiveRolletMode(controllerKey, channel);
        initEditTextChIn1CommandOnActiveJalousieMode(controllerKey, channel);
        initEditTextChIn1CommandOnInactiveJalousieMode(controllerKey, channel);
    }

    /**
     * The usual, rollet and jalousie fields of one input all read the same InActive command of the
     * same channel. They start with identical text and differ only in which EditText receives it.
     */
    private void initEditTextChIn1CommandOnActiveUsualMode(String controllerKey, Channel channel) {
        chIn1CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_active_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn1CommandActiveUsualMode.setText(commandText);
    }

    /**
     * Inactive counterpart: reads InInactive and falls back to the localized "inactive" label.
     */
    private void initEditTextChIn1CommandOnInactiveUsualMode(String controllerKey, Channel channel) {
        chIn1CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_inactive_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn1CommandInactiveUsualMode.setText(commandText);
    }

    /**
     * Rollet-mode copy of the active field. It uses the same command type and default as the usual
     * mode.
     */
    private void initEditTextChIn1CommandOnActiveRolletMode(String controllerKey, Channel channel) {
        chIn1CommandActiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_active_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn1CommandActiveRolletMode.setText(commandText);
    }

    /**
     * Rollet-mode copy of the inactive field.
     */
    private void initEditTextChIn1CommandOnInactiveRolletMode(String controllerKey, Channel channel) {
        chIn1CommandInactiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_inactive_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn1CommandInactiveRolletMode.setText(commandText);
    }

    /**
     * Jalousie-mode copy of the active field.
     */
    private void initEditTextChIn1CommandOnActiveJalousieMode(String controllerKey, Channel channel) {
        chIn1CommandActiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_active_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn1CommandActiveJalousieMode.setText(commandText);
    }

    /**
     * Jalousie-mode copy of the inactive field.
     */
    private void initEditTextChIn1CommandOnInactiveJalousieMode(String controllerKey, Channel channel) {
        chIn1CommandInactiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_inactive_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn1CommandInactiveJalousieMode.setText(commandText);
    }

    /**
     * Input 2 is channel number 4, matching the ch4 view ids. If that channel is missing, the six
     * input 2 fields are left null.
     */
    private void initCommandsViewsOfChIn2(String controllerKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel == null)
            return;
        initEditTextChIn2CommandOnActiveUsualMode(controllerKey, channel);
        initEditTextChIn2CommandOnInactiveUsualMode(controllerKey, channel);
        initEditTextChIn2CommandOnActiveRolletMode(controllerKey, channel);
        initEditTextChIn2CommandOnInactiveRolletMode(controllerKey, channel);
        initEditTextChIn2CommandOnActiveJalousieMode(controllerKey, channel);
        initEditTextChIn2CommandOnInactiveJalousieMode(controllerKey, channel);
    }

    /**
     * Same lookup and fallback as input 1, applied to channel 4.
     */
    private void initEditTextChIn2CommandOnActiveUsualMode(String controllerKey, Channel channel) {
        chIn2CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn2CommandActiveUsualMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnInactiveUsualMode(String controllerKey, Channel channel) {
        chIn2CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn2CommandInactiveUsualMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnActiveRolletMode(String controllerKey, Channel channel) {
        chIn2CommandActiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn2CommandActiveRolletMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnInactiveRolletMode(String controllerKey, Channel channel) {
        chIn2CommandInactiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn2CommandInactiveRolletMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnActiveJalousieMode(String controllerKey, Channel channel) {
        chIn2CommandActiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn2CommandActiveJalousieMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnInactiveJalousieMode(String controllerKey, Channel channel) {
        chIn2CommandInactiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn2CommandInactiveJalousieMode.setText(commandText);
    }

    /**
     * The button input is channel number 2. If it is absent, the six button fields are left null.
     */
    private void initCommandsViewsOfChInButton(String controllerKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel == null)
            return;
        initEditTextChInButtonCommandOnActiveUsualMode(controllerKey, channel);
        initEditTextChInButtonCommandOnInactiveUsualMode(controllerKey, channel);
        initEditTextChInButtonCommandOnActiveRolletMode(controllerKey, channel);
        initEditTextChInButtonCommandOnInactiveRolletMode(controllerKey, channel);
        initEditTextChInButtonCommandOnActiveJalousieMode(controllerKey, channel);
        initEditTextChInButtonCommandOnInactiveJalousieMode(controllerKey, channel);
    }

    /**
     * The button fields follow the same InActive / InInactive pattern as the inputs. They are
     * filled from channel 2's commands into the view ids given below.
     */
    private void initEditTextChInButtonCommandOnActiveUsualMode(String controllerKey, Channel channel) {
        chInButtonCommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chInButtonCommandActiveUsualMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnInactiveUsualMode(String controllerKey, Channel channel) {
        chInButtonCommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chInButtonCommandInactiveUsualMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnActiveRolletMode(String controllerKey, Channel channel) {
        chInButtonCommandActiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chInButtonCommandActiveRolletMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnInactiveRolletMode(String controllerKey, Channel channel) {
        chInButtonCommandInactiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chInButtonCommandInactiveRolletMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnActiveJalousieMode(String controllerKey, Channel channel) {
        chInButtonCommandActiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chInButtonCommandActiveJalousieMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnInactiveJalousieMode(String controllerKey, Channel channel) {
        chInButtonCommandInactiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chInButtonCommandInactiveJalousieMode.setText(commandText);
    }

    /**
     * Fills the usual-mode speech tags: on and off for each output, each input and the button, ten
     * fields in all.
     */
    private void initEditTextOfSpeechTagsUsual() {
        initEditTextSpeechTagOut1OnUsual();
        initEditTextSpeechTagOut1OffUsual();
        initEditTextSpeechTagOut2OnUsual();
        initEditTextSpeechTagOut2OffUsual();
        initEditTextSpeechTagIn1OnUsual();
        initEditTextSpeechTagIn1OffUsual();
        initEditTextSpeechTagIn2OnUsual();
        initEditTextSpeechTagIn2OffUsual();
        initEditTextSpeechTagInButtonOnUsual();
        initEditTextSpeechTagInButtonOffUsual();
    }

    /**
     * Speech tag spoken to switch output 1 on in usual mode.
     */
    private void initEditTextSpeechTagOut1OnUsual() {
        etSpeechTagOut1OnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch1_speech_tag_on);
        // The stored tag is the controller parameter with number -101. A null result means the
        // controller has no such parameter.
        ControllersParameter speechTagOnParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Only a title of exactly five spaces counts as unset. Any other title, including the
        // empty string or a different number of spaces, is shown as it is. When unset, the default
        // is built from the alias, the output name and speechTagOn joined by single spaces. For
        // example, "Hall" + " " + "Lamp" + " " + "on" gives "Hall Lamp on". getTitle() must not
        // return null for an existing parameter.
        String speechTagOnText = (speechTagOnParam == null || speechTagOnParam.getTitle().equals("     ")) ? controller.getAlias() + " " + getOut1Name() + " " + speechTagOn : speechTagOnParam.getTitle();
        // The built default always contains at least two spaces, so this can only be empty when
        // the stored title itself is "". In that case a single space is shown instead.
        speechTagOnText = (speechTagOnText.equals("")) ? " " : speechTagOnText;
        etSpeechTagOut1OnUsual.setText(speechTagOnText);
    }
}
