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
 * Parameter screen for a controller with two outputs and two inputs. It fills speech-tag fields
 * from controller parameters and command fields from channel command aliases, and it also acts as
 * the callback target of DialogWizardDelayOnRollet.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase
        implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet 
{
    /**
     * Source of the localized "active" and "inactive" texts used when a command has no alias.
     */
    private Resources r;
    /**
     * Root view that every field is looked up in. It has to be set before any init method runs,
     * because findViewById is called on it without a null check.
     */
    private View mainView;

    /**
     * Last word of every generated speech tag, speechTagOn for "on" tags and speechTagOff for
     * "off" tags. It must be set before the speech tags are initialised, or Java string
     * concatenation puts "null" into the generated text.
     */
    private String speechTagOn;
    private String speechTagOff;

    
    /**
     * Speech-tag fields for the usual mode, one on/off pair per output and input. Each one is
     * assigned only when its init method runs.
     */
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;

    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;

    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;

    private EditText etSpeechTagIn2OnUsual;


    //channel in 1 (input 1) 
    private EditText chIn1CommandInactiveUsualMode;

    /**
     * Per-mode command fields of input 1. Active fields show the InActive alias and Inactive
     * fields show the InInactive alias of the same channel, so all modes start with identical
     * text.
     */
    private EditText chIn1CommandActiveRolletMode;
    private EditText chIn1CommandInactiveRolletMode;

    private EditText chIn1CommandActiveJalousieMode;
    private EditText chIn1CommandInactiveJalousieMode;

    private EditText chIn1CommandActiveCurtainMode;
    private EditText chIn1CommandInactiveCurtainMode;


    //channel in 2 (input 2) 
    private EditText chIn2CommandActiveUsualMode;
    private EditText chIn2CommandInactiveUsualMode;

    private EditText chIn2CommandActiveRolletMode;
    private EditText chIn2CommandInactiveRolletMode;

    private EditText chIn2CommandActiveJalousieMode;
    private EditText chIn2CommandInactiveJalousieMode;

    private EditText chIn2CommandActiveCurtainMode;
    private EditText chIn2CommandInactiveCurtainMode;




    
    /**
     * Shows the In1 channel's InInactive alias in the usual-mode field. The rollet, jalousie and
     * curtain inactive fields get the same text, since they look up the same type on the same
     * channel.
     */
    private void initEditTextChIn1CommandOnInactiveUsualMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnInactiveUsualModeId = R.id.et_params_relay122_ch3_command_inactive_usual_mode;
        chIn1CommandInactiveUsualMode = (EditText) mainView.findViewById(etChIn1CommandOnInactiveUsualModeId);

        // The layout may not hold this id. In that case the field stays null and nothing is
        // loaded, so code that reads the field later has to expect null.
        if ( chIn1CommandInactiveUsualMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // Commands are found by the controller key plus the channel key built from controller and
        // channel. The type picks which of the channel's commands is shown: InInactive for every
        // inactive field, InActive for every active one.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        // A null command, meaning none was loaded for this channel and type, and an empty alias
        // both fall back to the localized string. So the field always receives either the alias or
        // that string.
        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn1CommandInactiveUsualMode.setText(defaultCommandText);
    }
    

    /**
     * Shows the In1 channel's InActive alias, or the localized "active" text, in the rollet-mode
     * field.
     */
    private void initEditTextChIn1CommandOnActiveRolletMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnActiveRolletModeId = R.id.et_params_relay122_ch3_command_active_rollet_mode;
        chIn1CommandActiveRolletMode  = (EditText) mainView.findViewById(etChIn1CommandOnActiveRolletModeId);

        if ( chIn1CommandActiveRolletMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn1CommandActiveRolletMode.setText(defaultCommandText);
    }

    /**
     * Shows the In1 channel's InInactive alias, or the localized "inactive" text, in the
     * rollet-mode field.
     */
    private void initEditTextChIn1CommandOnInactiveRolletMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnInactiveRolletModeId = R.id.et_params_relay122_ch3_command_inactive_rollet_mode;
        chIn1CommandInactiveRolletMode = (EditText) mainView.findViewById(etChIn1CommandOnInactiveRolletModeId);

        if ( chIn1CommandInactiveRolletMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn1CommandInactiveRolletMode.setText(defaultCommandText);
    }



    /**
     * Shows the In1 channel's InActive alias, or the localized "active" text, in the jalousie-mode
     * field.
     */
    private void initEditTextChIn1CommandOnActiveJalousieMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnActiveJalousieModeId = R.id.et_params_relay122_ch3_command_active_jalousie_mode;
        chIn1CommandActiveJalousieMode = (EditText) mainView.findViewById(etChIn1CommandOnActiveJalousieModeId);

        if ( chIn1CommandActiveJalousieMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn1CommandActiveJalousieMode.setText(defaultCommandText);
    }

    /**
     * Shows the In1 channel's InInactive alias, or the localized "inactive" text, in the
     * jalousie-mode field.
     */
    private void initEditTextChIn1CommandOnInactiveJalousieMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnInactiveJalousieModeId = R.id.et_params_relay122_ch3_command_inactive_jalousie_mode;
        chIn1CommandInactiveJalousieMode = (EditText) mainView.findViewById(etChIn1CommandOnInactiveJalousieModeId);

        if ( chIn1CommandInactiveJalousieMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn1CommandInactiveJalousieMode.setText(defaultCommandText);
    }



    /**
     * Shows the In1 channel's InActive alias, or the localized "active" text, in the curtain-mode
     * field.
     */
    private void initEditTextChIn1CommandOnActiveCurtainMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnActiveCurtainModeId = R.id.et_params_relay122_ch3_command_active_gate1_mode;
        chIn1CommandActiveCurtainMode = (EditText) mainView.findViewById(etChIn1CommandOnActiveCurtainModeId);

        if ( chIn1CommandActiveCurtainMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn1CommandActiveCurtainMode.setText(defaultCommandText);
    }

    /**
     * Shows the In1 channel's InInactive alias, or the localized "inactive" text, in the
     * curtain-mode field.
     */
    private void initEditTextChIn1CommandOnInactiveCurtainMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnInactiveCurtainModeId = R.id.et_params_relay122_ch3_command_inactive_gate1_mode;
        chIn1CommandInactiveCurtainMode = (EditText) mainView.findViewById(etChIn1CommandOnInactiveCurtainModeId);

        if ( chIn1CommandInactiveCurtainMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn1CommandInactiveCurtainMode.setText(defaultCommandText);
    }




    /**
     * Only channel number 3 of the controller feeds these fields. If the controller has no such
     * channel, none of the eight In2 fields is looked up and all of them stay null.
     */
    private void initCommandsViewsOfChIn2(String controllerUniversalKey)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);

        if ( channel == null )
            return;

        // The order of these calls does not matter, since each finds its own view and writes only
        // its own field.
        initEditTextChIn2CommandOnActiveUsualMode(controllerUniversalKey, channel);
        initEditTextChIn2CommandOnInactiveUsualMode(controllerUniversalKey, channel);

        initEditTextChIn2CommandOnActiveRolletMode(controllerUniversalKey, channel);
        initEditTextChIn2CommandOnInactiveRolletMode(controllerUniversalKey, channel);

        initEditTextChIn2CommandOnActiveJalousieMode(controllerUniversalKey, channel);
        initEditTextChIn2CommandOnInactiveJalousieMode(controllerUniversalKey, channel);

        initEditTextChIn2CommandOnActiveCurtainMode(controllerUniversalKey, channel);
        initEditTextChIn2CommandOnInactiveCurtainMode(controllerUniversalKey, channel);
    }


    /**
     * Shows the In2 channel's InActive alias, or the localized "active" text, in the usual-mode
     * field.
     */
    private void initEditTextChIn2CommandOnActiveUsualMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnActiveUsualModeId = R.id.et_params_relay122_ch4_command_active_usual_mode;
        chIn2CommandActiveUsualMode = (EditText) mainView.findViewById(etChIn2CommandOnActiveUsualModeId);

        if ( chIn2CommandActiveUsualMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn2CommandActiveUsualMode.setText(defaultCommandText);
    }

    /**
     * Shows the In2 channel's InInactive alias, or the localized "inactive" text, in the
     * usual-mode field.
     */
    private void initEditTextChIn2CommandOnInactiveUsualMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnInactiveUsualModeId = R.id.et_params_relay122_ch4_command_inactive_usual_mode;
        chIn2CommandInactiveUsualMode = (EditText) mainView.findViewById(etChIn2CommandOnInactiveUsualModeId);

        if ( chIn2CommandInactiveUsualMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn2CommandInactiveUsualMode.setText(defaultCommandText);
    }


    /**
     * Shows the In2 channel's InActive alias, or the localized "active" text, in the rollet-mode
     * field.
     */
    private void initEditTextChIn2CommandOnActiveRolletMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnActiveRolletModeId = R.id.et_params_relay122_ch4_command_active_rollet_mode;
        chIn2CommandActiveRolletMode = (EditText) mainView.findViewById(etChIn2CommandOnActiveRolletModeId);

        if ( chIn2CommandActiveRolletMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn2CommandActiveRolletMode.setText(defaultCommandText);
    }

    /**
     * Shows the In2 channel's InInactive alias, or the localized "inactive" text, in the
     * rollet-mode field.
     */
    private void initEditTextChIn2CommandOnInactiveRolletMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnInactiveRolletModeId = R.id.et_params_relay122_ch4_command_inactive_rollet_mode;
        chIn2CommandInactiveRolletMode = (EditText) mainView.findViewById(etChIn2CommandOnInactiveRolletModeId);

        if ( chIn2CommandInactiveRolletMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn2CommandInactiveRolletMode.setText(defaultCommandText);
    }



    /**
     * Shows the In2 channel's InActive alias, or the localized "active" text, in the jalousie-mode
     * field.
     */
    private void initEditTextChIn2CommandOnActiveJalousieMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnActiveJalousieModeId = R.id.et_params_relay122_ch4_command_active_jalousie_mode;
        chIn2CommandActiveJalousieMode = (EditText) mainView.findViewById(etChIn2CommandOnActiveJalousieModeId);

        if ( chIn2CommandActiveJalousieMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn2CommandActiveJalousieMode.setText(defaultCommandText);
    }

    /**
     * Shows the In2 channel's InInactive alias, or the localized "inactive" text, in the
     * jalousie-mode field.
     */
    private void initEditTextChIn2CommandOnInactiveJalousieMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnInactiveJalousieModeId = R.id.et_params_relay122_ch4_command_inactive_jalousie_mode;
        chIn2CommandInactiveJalousieMode = (EditText) mainView.findViewById(etChIn2CommandOnInactiveJalousieModeId);

        if ( chIn2CommandInactiveJalousieMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn2CommandInactiveJalousieMode.setText(defaultCommandText);
    }



    /**
     * Shows the In2 channel's InActive alias, or the localized "active" text, in the curtain-mode
     * field.
     */
    private void initEditTextChIn2CommandOnActiveCurtainMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnActiveCurtainModeId = R.id.et_params_relay122_ch4_command_active_gate1_mode;
        chIn2CommandActiveCurtainMode = (EditText) mainView.findViewById(etChIn2CommandOnActiveCurtainModeId);

        if ( chIn2CommandActiveCurtainMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn2CommandActiveCurtainMode.setText(defaultCommandText);
    }

    /**
     * Shows the In2 channel's InInactive alias, or the localized "inactive" text, in the
     * curtain-mode field.
     */
    private void initEditTextChIn2CommandOnInactiveCurtainMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnInactiveCurtainModeId = R.id.et_params_relay122_ch4_command_inactive_gate1_mode;
        chIn2CommandInactiveCurtainMode = (EditText) mainView.findViewById(etChIn2CommandOnInactiveCurtainModeId);

        if ( chIn2CommandInactiveCurtainMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn2CommandInactiveCurtainMode.setText(defaultCommandText);
    }




    /**
     * Fills every usual-mode speech-tag field. Each call reads its own view and parameter, so a
     * missing parameter only affects its own field.
     */
    private void initEditTextOfSpeechTagsUsual()
    {
        initEditTextSpeechTagOut1OnUsual();
        initEditTextSpeechTagOut1OffUsual();

        initEditTextSpeechTagOut2OnUsual();
        initEditTextSpeechTagOut2OffUsual();

        initEditTextSpeechTagIn1OnUsual();
        initEditTextSpeechTagIn1OffUsual();

        initEditTextSpeechTagIn2OnUsual();
        initEditTextSpeechTagIn2OffUsual();
    }

    /**
     * Fills the Out1 "on" speech tag from parameter -101, or else builds it from the controller
     * alias, the Out1 name and speechTagOn. With alias "Hall", output name "Lamp" and speechTagOn
     * "on", the generated tag is "Hall Lamp on".
     */
    private void initEditTextSpeechTagOut1OnUsual()
    {
        final int etSpeechTagOut1OnUsualId = R.id.et_params_relay122_ch1_speech_tag_on;
        etSpeechTagOut1OnUsual = (EditText) mainView.findViewById(etSpeechTagOut1OnUsualId);

        // This starting value is always overwritten by one of the two branches below.
        String text = " ";
        // Each speech tag reads its own parameter number: -101 to -107 in the order Out1 on, Out1
        // off, Out2 on, Out2 off, In1 on, In1 off, In2 on. Keep the numbers and fields paired when
        // editing.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        // A title of exactly five spaces counts as unset, just like a missing parameter, so only a
        // real title replaces the generated tag. A title with any other number of spaces,
        // including an empty one, is used as it stands.
        if ( parameter != null && !parameter.getTitle().equals("     "))
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;

        // The field never gets an empty string from here; an empty result becomes one space. Only
        // an empty stored title can reach this, since the generated text always holds at least two
        // spaces.
        if ( text.equals("") )
            text = " ";

        etSpeechTagOut1OnUsual.setText(text);
    }


    /**
     * Out1 "off" tag from parameter -102; otherwise alias, Out1 name and speechTagOff, for example
     * "Hall Lamp off".
     */
    private void initEditTextSpeechTagOut1OffUsual()
    {
        final int etSpeechTagOut1OffUsualId = R.id.et_params_relay122_ch1_speech_tag_off;
        etSpeechTagOut1OffUsual = (EditText) mainView.findViewById(etSpeechTagOut1OffUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     "))
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;

        if ( text.equals("") )
            text = " ";

        etSpeechTagOut1OffUsual.setText(text);
    }




    /**
     * Out2 "on" tag from parameter -103; otherwise alias, Out2 name and speechTagOn.
     */
    private void initEditTextSpeechTagOut2OnUsual()
    {
        final int etSpeechTagOut2OnUsualId = R.id.et_params_relay122_ch2_speech_tag_on;
        etSpeechTagOut2OnUsual = (EditText) mainView.findViewById(etSpeechTagOut2OnUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;

        if ( text.equals("") )
            text = " ";

        etSpeechTagOut2OnUsual.setText(text);
    }


    /**
     * Out2 "off" tag from parameter -104; otherwise alias, Out2 name and speechTagOff.
     */
    private void initEditTextSpeechTagOut2OffUsual()
    {
        final int etSpeechTagOut2OffUsualId = R.id.et_params_relay122_ch2_speech_tag_off;
        etSpeechTagOut2OffUsual = (EditText) mainView.findViewById(etSpeechTagOut2OffUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;

        if ( text.equals("") )
            text = " ";

        etSpeechTagOut2OffUsual.setText(text);
    }

    

    /**
     * In1 "on" tag from parameter -105; otherwise alias, In1 name and speechTagOn.
     */
    private void initEditTextSpeechTagIn1OnUsual()
    {
        final int etSpeechTagIn1OnUsualId = R.id.et_params_relay122_ch3_speech_tag_on;
        etSpeechTagIn1OnUsual = (EditText) mainView.findViewById(etSpeechTagIn1OnUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;

        if ( text.equals("") )
            text = " ";

        etSpeechTagIn1OnUsual.setText(text);
    }

    /**
     * In1 "off" tag from parameter -106; otherwise alias, In1 name and speechTagOff.
     */
    private void initEditTextSpeechTagIn1OffUsual()
    {
        final int etSpeechTagIn1OffUsualId = R.id.et_params_relay122_ch3_speech_tag_off;
        etSpeechTagIn1OffUsual = (EditText) mainView.findViewById(etSpeechTagIn1OffUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;

        if ( text.equals("") )
            text = " ";

        etSpeechTagIn1OffUsual.setText(text);
    }




    /**
     * In2 "on" tag from parameter -107; otherwise alias, In2 name and speechTagOn.
     */
    private void initEditTextSpeechTagIn2OnUsual()
    {
        final int etSpeechTagIn2OnUsualId = R.id.et_params_relay122_ch4_speech_tag_on;
        etSpeechTagIn2OnUsual = (EditText) mainView.findViewById(etSpeechTagIn2OnUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;

        if ( text.equals("") )
            text = " ";

        etSpeechTagIn2OnUsual.setText(text);
    }



}
