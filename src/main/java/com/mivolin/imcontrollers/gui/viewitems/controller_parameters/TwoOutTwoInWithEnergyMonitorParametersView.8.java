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
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * Parameter view for a controller with two outputs and two inputs. It fills EditTexts with the
 * command aliases of the input channels and with the speech tags stored as negative-numbered
 * controller parameters.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase
        implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet
{
    /**
     * Every init method looks its views up in mainView, so it must be set before any of them runs.
     */
    private View mainView;
    /**
     * Resources used for the fallback active and inactive state strings. It must be set before the
     * command fields are filled.
     */
    private Resources r;
    
    /**
     * These fields hold the speech-tag texts for parameters -101 to -107. The on and off fields of
     * one channel differ only in the tag word they append.
     */
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;

    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn2OnUsual;


    /**
     * Each input has an active and an inactive field for each of four modes: usual, rollet,
     * jalousie and curtain. A field is null when its view is not in the layout.
     */
    private EditText chIn1CommandActiveUsualMode;
    private EditText chIn1CommandInactiveUsualMode;

    private EditText chIn2CommandActiveUsualMode;
    private EditText chIn2CommandInactiveUsualMode;

    private EditText chIn1CommandActiveRolletMode;
    private EditText chIn1CommandInactiveRolletMode;

    private EditText chIn2CommandActiveRolletMode;
    private EditText chIn2CommandInactiveRolletMode;

    private EditText chIn1CommandActiveJalousieMode;
    private EditText chIn1CommandInactiveJalousieMode;

    private EditText chIn2CommandActiveJalousieMode;
    private EditText chIn2CommandInactiveJalousieMode;

    /**
     * The curtain fields bind to views whose ids say gate1.
     */
    private EditText chIn1CommandActiveCurtainMode;
    private EditText chIn1CommandInactiveCurtainMode;

    private EditText chIn2CommandActiveCurtainMode;
    private EditText chIn2CommandInactiveCurtainMode;


    /**
     * These are the last word of a default speech tag, after the controller alias and the channel
     * name.
     */
    private String speechTagOn;
    private String speechTagOff;


    private void initEditTextChIn1CommandOnActiveUsualMode(String channelSpecialId, Channel channel) {
        chIn1CommandActiveUsualMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_usual_mode);
        // If the layout lacks this view, the method leaves the field null and fetches no command.
        // Anything that reads the field must allow for null.
        if(chIn1CommandActiveUsualMode == null)
            return;

        // The command list is chosen by both channelSpecialId and this key, which is built from
        // controller and channel. The same channel under another special id gives a different
        // list.
        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // All four modes of one input read the same InActive command of the same channel. So the
        // usual, rollet, jalousie and curtain "active" fields always start with the same text.
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        // An empty alias counts as no alias. A stored alias of "" shows the localized active-state
        // string instead of a blank field.
        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn1CommandActiveUsualMode.setText(alias);
    }

    private void initEditTextChIn1CommandOnInactiveUsualMode(String channelSpecialId, Channel channel) {
        chIn1CommandInactiveUsualMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_usual_mode);
        if(chIn1CommandInactiveUsualMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // Inactive fields read InInactive, never InActive. Swapping the two types would show the
        // active alias in the inactive field.
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn1CommandInactiveUsualMode.setText(alias);

    }

    /**
     * Same lookup as the usual-mode field. Only the target view differs, so both fields show the
     * same alias.
     */
    private void initEditTextChIn1CommandOnActiveRolletMode(String channelSpecialId, Channel channel) {
        chIn1CommandActiveRolletMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_rollet_mode);
        if(chIn1CommandActiveRolletMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn1CommandActiveRolletMode.setText(alias);

    }

    /**
     * Same lookup as the usual-mode inactive field. Only the target view differs.
     */
    private void initEditTextChIn1CommandOnInactiveRolletMode(String channelSpecialId, Channel channel) {
        chIn1CommandInactiveRolletMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_rollet_mode);
        if(chIn1CommandInactiveRolletMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);


        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn1CommandInactiveRolletMode.setText(alias);

    }

    /**
     * Reads the same InActive command as the usual and rollet fields.
     */
    private void initEditTextChIn1CommandOnActiveJalousieMode(String channelSpecialId, Channel channel) {
        chIn1CommandActiveJalousieMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_jalousie_mode);
        if(chIn1CommandActiveJalousieMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);


        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn1CommandActiveJalousieMode.setText(alias);


    }

    /**
     * Reads the same InInactive command as the usual and rollet fields.
     */
    private void initEditTextChIn1CommandOnInactiveJalousieMode(String channelSpecialId, Channel channel) {
        chIn1CommandInactiveJalousieMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_jalousie_mode);
        if(chIn1CommandInactiveJalousieMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn1CommandInactiveJalousieMode.setText(alias);

    }

    /**
     * Reads the InActive command like the other modes, but writes to the gate1 active view.
     */
    private void initEditTextChIn1CommandOnActiveCurtainMode(String channelSpecialId, Channel channel) {
        chIn1CommandActiveCurtainMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_gate1_mode);
        if(chIn1CommandActiveCurtainMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn1CommandActiveCurtainMode.setText(alias);

    }

    /**
     * Reads the InInactive command like the other modes, but writes to the gate1 inactive view.
     */
    private void initEditTextChIn1CommandOnInactiveCurtainMode(String channelSpecialId, Channel channel) {
        chIn1CommandInactiveCurtainMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_gate1_mode);
        if(chIn1CommandInactiveCurtainMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn1CommandInactiveCurtainMode.setText(alias);

    }


    /**
     * channelSpecialId is passed unchanged to every command lookup for this input.
     */
    private void initCommandsViewsOfChIn2(String channelSpecialId) {

        // The In2 fields are filled from the channel numbered 3, while their view ids carry ch4.
        // If that channel is missing, none of the eight In2 fields is looked up, so all of them
        // stay null.
        Channel channel =
                ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(channel == null)
            return;

        initEditTextChIn2CommandOnActiveUsualMode(channelSpecialId, channel);
        initEditTextChIn2CommandOnInactiveUsualMode(channelSpecialId, channel);

        initEditTextChIn2CommandOnActiveRolletMode(channelSpecialId, channel);
        initEditTextChIn2CommandOnInactiveRolletMode(channelSpecialId, channel);

        initEditTextChIn2CommandOnActiveJalousieMode(channelSpecialId, channel);
        initEditTextChIn2CommandOnInactiveJalousieMode(channelSpecialId, channel);

        initEditTextChIn2CommandOnActiveCurtainMode(channelSpecialId, channel);
        initEditTextChIn2CommandOnInactiveCurtainMode(channelSpecialId, channel);

    }

    /**
     * Mirrors the In1 usual active field, using the channel passed in by initCommandsViewsOfChIn2.
     */
    private void initEditTextChIn2CommandOnActiveUsualMode(String channelSpecialId, Channel channel) {
        chIn2CommandActiveUsualMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_usual_mode);
        if(chIn2CommandActiveUsualMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn2CommandActiveUsualMode.setText(alias);

    }

    /**
     * Mirrors the In1 usual inactive field for the channel passed in.
     */
    private void initEditTextChIn2CommandOnInactiveUsualMode(String channelSpecialId, Channel channel) {
        chIn2CommandInactiveUsualMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_usual_mode);
        if(chIn2CommandInactiveUsualMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn2CommandInactiveUsualMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnActiveRolletMode(String channelSpecialId, Channel channel) {
        chIn2CommandActiveRolletMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_rollet_mode);
        if(chIn2CommandActiveRolletMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn2CommandActiveRolletMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnInactiveRolletMode(String channelSpecialId, Channel channel) {
        chIn2CommandInactiveRolletMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_rollet_mode);
        if(chIn2CommandInactiveRolletMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn2CommandInactiveRolletMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnActiveJalousieMode(String channelSpecialId, Channel channel) {
        chIn2CommandActiveJalousieMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_jalousie_mode);
        if(chIn2CommandActiveJalousieMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn2CommandActiveJalousieMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnInactiveJalousieMode(String channelSpecialId, Channel channel) {
        chIn2CommandInactiveJalousieMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_jalousie_mode);
        if(chIn2CommandInactiveJalousieMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn2CommandInactiveJalousieMode.setText(alias);

    }

    /**
     * Writes to the ch4 gate1 active view. Falls back to the active-state string when the alias is
     * missing or blank.
     */
    private void initEditTextChIn2CommandOnActiveCurtainMode(String channelSpecialId, Channel channel) {
        chIn2CommandActiveCurtainMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_gate1_mode);
        if(chIn2CommandActiveCurtainMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn2CommandActiveCurtainMode.setText(alias);

    }

    /**
     * Writes to the ch4 gate1 inactive view. Falls back to the inactive-state string when the
     * alias is missing or blank.
     */
    private void initEditTextChIn2CommandOnInactiveCurtainMode(String channelSpecialId, Channel channel) {
        chIn2CommandInactiveCurtainMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_gate1_mode);
        if(chIn2CommandInactiveCurtainMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn2CommandInactiveCurtainMode.setText(alias);

    }





    //SPEECH TAGS
    //parameter numbers:
    //     OUT_1 on                 : -101
    //     OUT_1 off                : -102
    //     OUT_2 on                 : -103
    //     OUT_2 off                : -104

    //     IN_1 on                  : -105
    //     IN_1 off                 : -106
    //     IN_2 on                  : -107
    //a missing parameter or a title of five spaces falls back to "<alias> <name> <on/off tag>"
    private void initEditTextOfSpeechTagsUsual() {
        // speechTagOn and speechTagOff must be set before this runs. Java string concatenation
        // writes a null tag as the word "null" in every default text. The calls are independent,
        // so their order does not matter.
        initEditTextSpeechTagOut1OnUsual();
        initEditTextSpeechTagOut1OffUsual();
        initEditTextSpeechTagOut2OnUsual();
        initEditTextSpeechTagOut2OffUsual();

        initEditTextSpeechTagIn1OnUsual();
        initEditTextSpeechTagIn1OffUsual();
        initEditTextSpeechTagIn2OnUsual();
        initEditTextSpeechTagIn2OffUsual();

    }

    private void initEditTextSpeechTagOut1OnUsual() {
        etSpeechTagOut1OnUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_speech_tag_on);
        // Parameter -101 holds the OUT_1 "on" tag. When it is absent, the default text is built
        // from getOut1Name().
        ControllersParameter cp =
                ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String speech;
        // For example, alias "Kitchen", output name "Lamp" and speechTagOn "on" give "Kitchen Lamp
        // on". A stored title is used only when the parameter exists and is not exactly five
        // spaces.
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;
        else
            speech = cp.getTitle();

        // The default text always holds at least two spaces, so this only changes a stored title
        // of "". It shows as one space instead of blank, and one space is not the five-space
        // marker, so it is kept as a title.
        speech = speech.equals("") ? " ":speech;

        etSpeechTagOut1OnUsual.setText(speech);

    }

    private void initEditTextSpeechTagOut1OffUsual() {
        etSpeechTagOut1OffUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_speech_tag_off);
        // Parameter -102 holds the OUT_1 "off" tag. Its default text ends with speechTagOff.
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagOut1OffUsual.setText(speech);

    }

    private void initEditTextSpeechTagOut2OnUsual() {
        etSpeechTagOut2OnUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_speech_tag_on);
        // Parameter -103 holds the OUT_2 "on" tag. Its default text uses getOut2Name().
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagOut2OnUsual.setText(speech);

    }

    private void initEditTextSpeechTagOut2OffUsual() {
        etSpeechTagOut2OffUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_speech_tag_off);
        // Parameter -104 holds the OUT_2 "off" tag.
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagOut2OffUsual.setText(speech);

    }


    private void initEditTextSpeechTagIn1OnUsual() {
        etSpeechTagIn1OnUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on);
        // Parameter -105 holds the IN_1 "on" tag. Its default text uses getIn1Name().
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
        else
            speech = cp.getTitle();

        speech = speech.equals("") ? " ":speech;

        etSpeechTagIn1OnUsual.setText(speech);

    }

    private void initEditTextSpeechTagIn1OffUsual() {
        etSpeechTagIn1OffUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off);
        // Parameter -106 holds the IN_1 "off" tag.
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagIn1OffUsual.setText(speech);

    }

    private void initEditTextSpeechTagIn2OnUsual() {
        etSpeechTagIn2OnUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on);
        // Parameter -107 holds the IN_2 "on" tag. Its default text uses getIn2Name().
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagIn2OnUsual.setText(speech);

    }

}
