package com.mivolin.core_1msmartphone.control;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceAssistant;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandData;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.voice.VoiceControlCommand;
import com.mivolin.core_1msmartphone.model.voice.VoicePreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.app_commands.VoiceAppCommandsHelper;
import com.mivolin.core_1msmartphone.model.widget.widget_executor.WidgetCommandExecutor;
import com.mivolin.core_1msmartphone.model.widget.widget_microphone.WidgetVoiceListener;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.List;
import java.util.Map;

/**
 * Central control object that receives UI, voice, import/export, location and network callbacks
 * and forwards voice commands to the model and the UI. The callbacks reach the UI only through the
 * ui field, and most of them check it for null first.
 */
public class Control implements IModel,
        AppStateListener, UiExportListener, UiImportListener, ControllerParametersListener,
        ILocationListener, AppVersionUtils.IAppVersionCallback, IDialogConnectionTypeCallback,
        HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback, ImportHelper.IImportListener,
        VoiceCommandsListener.IVoiceCommandsListenerCallback {

    /**
     * Static instance; this is the listener handed to the voice commands listener when listening
     * starts.
     */
    private static Control control;

    private ModelListener model;
    private MainUiControllersListener ui;

    /**
     * Chooses how a recognised phrase is handled. When true, commands are looked up across all
     * systems and run through the widget executor; when false, only the active system's commands
     * are sent to the model.
     */
    private boolean mVoiceListeningFromWidget = false;
    private IUserNotificator mUserNotificator;


    //=================================================================
    //  voice commands
    //=================================================================


    @Override
    public void toggleVoiceControlState(boolean fromWidget, IUserNotificator mUserNotificator) {
        // A suspended listener counts as running, so toggling while suspended stops it rather than
        // starting it again.
        boolean isCommandsListenerRunning =
                VoiceCommandsListener.getInstance().isListeningOrSuspended();

        if (isCommandsListenerRunning) {
            // The preference is written before stopping, so it already holds the user's choice
            // when the listener stops.
            VoicePreferencesHelper.setWasStopByUser(true);
            VoiceCommandsListener.getInstance().stopListening();
            mVoiceListeningFromWidget = false;
        } else {
            VoicePreferencesHelper.setWasStopByUser(false);
            VoiceCommandsListener.getInstance().startListening(control);
            mVoiceListeningFromWidget = fromWidget;
        }

        // Stored on both branches, and used later when widget commands are run.
        this.mUserNotificator = mUserNotificator;
    }


    @Override
    public void stopVoiceControlByUser() {
        // Unlike toggleVoiceControlState, this leaves the stop-by-user preference and the widget
        // flag unchanged.
        VoiceCommandsListener.getInstance().stopListening();
    }


    /**
     * The UI and the widget are notified in separate try blocks, so an exception in one does not
     * keep the other from being notified.
     */
    public void onVoiceListeningStart() {
        try {
            if (ui != null) {
                ui.onVoiceListeningStart();
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() Exception = " + e);
        }

        try {
            WidgetVoiceListener.getInstance().onStartListening();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() widget Exception = " + e);
        }
    }


    public void onVoiceListeningStop() {
        try {
            if (ui != null) {
                ui.onVoiceListeningStop();
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() Exception = " + e);
        }

        try {
            WidgetVoiceListener.getInstance().onStopListening();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStop() widget Exception = " + e);
        }
    }


    public void onVoiceListeningSuspend() {
        try {
            if (ui != null) {
                ui.onSuspendVoiceListening();
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() Exception = " + e);
        }

        try {
            WidgetVoiceListener.getInstance().onSuspendListening();
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control onVoiceListeningStart() widget Exception = " + e);
        }
    }


    @Override
    public void onVoiceCommand(final String voiceCommandData) {
        // The command is processed on a daemon thread, so the voice listener callback returns at
        // once; all UI calls below come from this thread.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                //stop listening here in case of 1-attempt or listening from widget
                if (PreferencesHelper.isVoiceControlOneAttempt() || mVoiceListeningFromWidget) {
                    stopVoiceListening();
                }

                ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
                // With no active system the key is empty, so the connected-system check below
                // fails for any command whose system has a non-empty key.
                String activeSystemKey = system == null ? "" : system.getKey();
                List<VoiceControlCommand> voiceCommands;
                if (mVoiceListeningFromWidget) {
                    //get voice commands from all systems
                    voiceCommands = VoiceAssistant.getVoiceControlCommandByFullVoiceData_AllSystems(voiceCommandData);
                } else {
                    //get voice commands for active system
                    voiceCommands = VoiceAssistant.getVoiceControlCommandByFullVoiceData(activeSystemKey, voiceCommandData);
                }

                // A single failed result means the whole phrase was not understood. When several
                // commands come back, failed ones are skipped one by one in the loop instead.
                if (voiceCommands.size() == 1 && VoiceAssistant.isControlCommandFailed(voiceCommands.iterator().next())) {   // there is an error
                    // An empty phrase that fails gets no error message and no reset of the partial
                    // results.
                    if (!voiceCommandData.equals("")) {
                        String failDescription = VoiceAssistant.getFailDescription(voiceCommands.iterator().next().getFailCode());
                        MivoLinLogWriter.getInstance().addLog("Control onVoiceCommand() voiceCommandData = " + voiceCommandData + ", " + failDescription);

                        onVoiceCommandError(failDescription, voiceCommandData);
                        VoiceCommandsListener.getInstance().resetPartialResults();
                    }
                } else {
                    //commands without fail
                    VoiceControlCommand lastFixedCommand = null;
                    for (VoiceControlCommand command : voiceCommands) {
                        if (!VoiceAssistant.isControlCommandFailed(command)) {
                            if (VoiceAppCommandsHelper.isCommandOfApp(command.getCommandData().getCommandKey())) {
                                handleCommandOfAppControl(command);
                                if (VoiceAppCommandsHelper.isCommandOfAppClose(command.getCommandData().getCommandKey())) {
                                    // Closing the app ends processing at once: later commands in
                                    // the phrase, the partial-result reset and the active-target
                                    // selection are all skipped.
                                    return;
                                }
                            } else {
                                if (mVoiceListeningFromWidget) {
                                    // In widget mode lastFixedCommand is never set, so the UI does
                                    // not switch to the target of the command.
                                    sendVoiceCommandFromWidget(command, voiceCommandData, mUserNotificator);
                                } else {
                                    ControllersSystem_v2 systemOfCommand = ControllersSystemsManager.getInstance().getSystemByKey(command.getSystemKey());
                                    if (systemOfCommand == null) {
                                        // A command whose system is not known is dropped without
                                        // telling the user.
                                        continue;
                                    }

                                    //check if user is connected to the system of the command
                                    if (!activeSystemKey.equals(systemOfCommand.getKey())) {
                                        String errorTitle = VoiceAssistant.getFailDescription_Common();
                                        String errorMessage = AppCore.getContext().getString(R.string.voice_error_message_not_connected_to_the_system, systemOfCommand.getName());
                                        onVoiceCommandError(errorTitle, errorMessage);
                                        continue;
                                    }

                                    sendControlCommandToModel(command, voiceCommandData);
                                    lastFixedCommand = command;
                                }
                            }
                        }
                    }

                    //после распознавания голосовой команды сбрасываем результаты предыдущего распознавания,
                    //чтобы при последующих окончаниях речи, в результат не попала предыдущая сказанная фраза
                    VoiceCommandsListener.getInstance().resetPartialResults();


                    //After execution of the last command (in case of a list of commands or a single command)
                    //set active controller or control group on UI (if necessary)
                    if (lastFixedCommand != null) {
                        // Only the last command that was sent chooses the UI selection, so a
                        // phrase that names several targets leaves the last one active.
                        setActiveByVoiceCommandControllerOrControlGroupIfNecessary(lastFixedCommand);
                    }
                }

            }
        }).start();
    }

    /**
     * Only the close command has an effect here; other app commands are recognised but do nothing
     * in this method.
     */
    private void handleCommandOfAppControl(VoiceControlCommand nextCommand) {
        if (ui != null && VoiceAppCommandsHelper.isCommandOfAppClose(nextCommand.getCommandData().getCommandKey())) {
            try {
                ui.off();
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog("Control handleCommandOfAppControl() Exception = " + e);
            }
        }
    }

    /**
     * A controller identifier takes precedence over a group key. If the group key names no
     * existing group, the selection is left unchanged.
     */
    private void setActiveByVoiceCommandControllerOrControlGroupIfNecessary(VoiceControlCommand lastFixedCommand) {
        try {
            VoiceCommandData lastFixedCommandData = lastFixedCommand.getCommandData();

            //set active controller or control group to UI (if necessary)
            ControllerIdentifier lastFixedCommandControllerIdentifier = lastFixedCommandData == null ? ControllerIdentifierUtils.createUndefined() : lastFixedCommandData.getControllerIdentifier();
            String lastFixedCommandGroupKey = lastFixedCommandData == null ? "" : lastFixedCommandData.getControlGroupKey();
            // A command with neither a controller nor a group has nothing to select, for example
            // one that targets the app itself.
            if (lastFixedCommandControllerIdentifier.isUndefined() && lastFixedCommandGroupKey.equals("")) {
                return;
            }

            if (ui != null) {
                if (!lastFixedCommandControllerIdentifier.isUndefined()) {
                    ui.setActiveController(lastFixedCommandControllerIdentifier);
                } else if (!lastFixedCommandGroupKey.equals("")) {
                    ControlGroup_v2 lastFixedCommandGroup = ControlGroupManager.getInstance().getGroupByKey(lastFixedCommandGroupKey);
                    if (lastFixedCommandGroup != null) {
                        ui.setActiveControlGroup(lastFixedCommandGroup.getKey());
                    }
                }
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control setActiveByVoiceCommandControllerOrControlGroupIfNecessary() Exception = " + e);
        }
    }


    /**
     * Checks the system and the connected system again, finds the target, shows the user what will
     * be done and then sends the command. Any exception is logged and does not reach the voice
     * thread.
     */
    private void sendControlCommandToModel(VoiceControlCommand command, String voiceCommandData) {
        try {
            VoiceCommandData nextCommandFullData = command.getCommandData();
            MivoLinLogWriter.getInstance().addLog("Control sendControlCommandToModel() command: systemKey = " + command.getSystemKey()
                    + ", controllerIdInDb = " + nextCommandFullData.getControllerIdentifier()
                    + ", groupKey = " + nextCommandFullData.getControlGroupKey()
                    + ", channelNumber = " + nextCommandFullData.getChannelNumber()
                    + ", paramNumber = " + nextCommandFullData.getParamNumber()
                    + ", commandKey = " + nextCommandFullData.getCommandKey()
                    + ", value = " + nextCommandFullData.getValue());

            ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(command.getSystemKey());
            if (system == null) {
                MivoLinLogWriter.getInstance().addLog("Control sendControlCommandToModel() system is NULL for systemKey = " + command.getSystemKey());
                onVoiceCommandError(VoiceAssistant.getFailDescription_Common(), "");
                return;
            }

            if (mVoiceListeningFromWidget) {
                sendVoiceCommandFromWidget(command, voiceCommandData, mUserNotificator);
            } else {
                //check if user is connected to the system of the command
                if (!ControllersSystemsManager.getInstance().getActiveSystemKey().equals(system.getKey())) {
                    String errorTitle = VoiceAssistant.getFailDescription_Common();
                    String errorMessage = AppCore.getContext().getString(R.string.voice_error_message_not_connected_to_the_system, system.getName());
                    onVoiceCommandError(errorTitle, errorMessage);
                    return;
                }

                // The group is looked up only when no controller matches, so a command that
                // carries both goes to the controller.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(command.getCommandData().getControllerIdentifier());
                ControlGroup_v2 controlGroup = null;
                if (controller == null) {
                    controlGroup = ControlGroupManager.getInstance().getGroupByKey(command.getCommandData().getControlGroupKey());
                }
                if (controller == null && controlGroup == null) {
                    MivoLinLogWriter.getInstance().addLog("Control sendControlCommandToModel() controller and controlGroup are NULL for controllerIdInDb = " + command.getCommandData().getControllerIdentifier() + " and controlGroupKey = " + command.getCommandData().getControlGroupKey());
                    onVoiceCommandError(VoiceAssistant.getFailDescription_Common(), "");
                    return;
                }

                // The user is told about a command before it is sent, even if the send step later
                // rejects the command key.
                if (controlGroup != null) {//send command to group
                    notifyUserVoiceCommandGroup(voiceCommandData, controlGroup, nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                    sendVoiceCommandOfControlGroup(controlGroup, nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                } else if (controller != null) {//send command to controller

                    // A controller that is not currently active gets a "not connected" message
                    // instead of the command.
                    if (!ControllersManager.getInstance().isControllerActive(controller.getIdentifier())) {
                        ui.notifyUserNotConnectedToController(controller.getAlias());
                        return;
                    }

                    // -1 means no channel or parameter was given. The channel is checked first, so
                    // a command with both set goes to the channel.
                    if (command.getCommandData().getChannelNumber() != -1) {
                        notifyUserVoiceCommandChannel(voiceCommandData, controller, command.getCommandData().getChannelNumber(), nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                        sendVoiceCommandOfControllerChannel(controller, command.getCommandData().getChannelNumber(), nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                    } else if (command.getCommandData().getParamNumber() != -1) {

                        notifyUserVoiceCommandParam(voiceCommandData, controller, command.getCommandData().getParamNumber(), nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                        sendVoiceCommandOfControllerParam(controller, command.getCommandData().getParamNumber(), nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                    } else {
                        notifyUserVoiceCommandController(voiceCommandData, controller, nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                        sendVoiceCommandOfController(controller, nextCommandFullData.getCommandKey(), nextCommandFullData.getValue());
                    }
                }
            }

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("Control sendControlCommandToModel() Exception = " + e);
        }

    }




    private void sendVoiceCommandFromWidget(VoiceControlCommand command, String fullVoiceCommandData, IUserNotificator userNotificator) {
        MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandFromWidget() command: systemKey = " + command.getSystemKey()
                + ", controllerIdInDb = " + command.getCommandData().getControllerIdentifier()
                + ", groupKey = " + command.getCommandData().getControlGroupKey()
                + ", channelNumber = " + command.getCommandData().getChannelNumber()
                + ", paramNumber = " + command.getCommandData().getParamNumber()
                + ", commandKey = " + command.getCommandData().getCommandKey()
                + ", value = " + command.getCommandData().getValue());


        // The command is executed before the user is notified, and listening stops after each
        // widget command.
        WidgetCommandExecutor.getInstance().executeVoiceCommand(command, userNotificator);
        notifyUserWidgetVoiceCommand(command, fullVoiceCommandData);

        stopVoiceListening();
    }





    private void notifyUserWidgetVoiceCommand(VoiceControlCommand command, String fullVoiceCommandData) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(command.getCommandData().getControllerIdentifier());
        ControlGroup_v2 controlGroup = null;
        if (controller == null) {
            controlGroup = ControlGroupManager.getInstance().getGroupByKey(command.getCommandData().getControlGroupKey());
        }
        if (controller == null && controlGroup == null) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserWidgetVoiceCommand() controller and controlGroup are NULL for controllerIdInDb = " + command.getCommandData().getControllerIdentifier() + " and controlGroupKey = " + command.getCommandData().getControlGroupKey());
            onVoiceCommandError(VoiceAssistant.getFailDescription_Common(), "");
            return;
        }

        VoiceCommandData widgetNextCommandFullData = command.getCommandData();
        if (controlGroup!= null) {
            // notify about command execution to user
            notifyUserVoiceCommandGroup(fullVoiceCommandData, controlGroup, widgetNextCommandFullData.getCommandKey(), widgetNextCommandFullData.getValue());
        } else if (controller != null) {
            // notify about command execution to user
            if (command.getCommandData().getChannelNumber() != -1) {
                notifyUserVoiceCommandChannel(fullVoiceCommandData, controller, command.getCommandData().getChannelNumber(), widgetNextCommandFullData.getCommandKey(), widgetNextCommandFullData.getValue());
            } else if (command.getCommandData().getParamNumber() != -1) {
                notifyUserVoiceCommandParam(fullVoiceCommandData, controller, command.getCommandData().getParamNumber(), widgetNextCommandFullData.getCommandKey(), widgetNextCommandFullData.getValue());
            } else {
                notifyUserVoiceCommandController(fullVoiceCommandData, controller, widgetNextCommandFullData.getCommandKey(), widgetNextCommandFullData.getValue());
            }
        }
    }





    private void notifyUserVoiceCommandGroup(String voiceCommandData, ControlGroup_v2 controlGroup, String commandKey, int value) {
        String targetName = controlGroup.getName();
        notifyUserVoiceCommand(voiceCommandData, targetName, commandKey, value);
    }

    private void notifyUserVoiceCommandController(String voiceCommandData, NetworkDevice controller, String commandKey, int value) {
        String targetName = controller.getAlias();
        notifyUserVoiceCommand(voiceCommandData, targetName, commandKey, value);
    }

    private void notifyUserVoiceCommandChannel(String voiceCommandData, NetworkDevice controller, int channelNumber, String commandKey, int value) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        // If the channel number is not found, only the alias is shown, followed by a trailing
        // space.
        String targetName = controller.getAlias() + " " + (channel == null ? "" : channel.getName());

        notifyUserVoiceCommand(voiceCommandData, targetName, commandKey, value);
    }

    private void notifyUserVoiceCommandParam(String voiceCommandData, Controller controller, int paramNumber, String commandKey, int value) {
        ControllersParameter parameter = controller.getParam(paramNumber);
        String targetName = controller.getAlias() + " " + (parameter == null ? "" : parameter.getTitle());

        notifyUserVoiceCommand(voiceCommandData, targetName, commandKey, value);
    }

    private void notifyUserVoiceCommand(String voiceCommandData, String targetName, String commandKey, int value) {
        ChannelCommandType commandType = ChannelCommandType.getTypeByKey(commandKey);
        // A negative value is left out of the text. For example, target "Lamp", type "On", value
        // 50 and phrase "lamp on" give "Lamp On 50", a blank line and "(lamp on)".
        String additionalInfo = targetName + " " + (commandType == null ? "" : commandType.getName()) + " " + (value >= 0 ? String.valueOf(value) : "")
                + "\n\n(" + voiceCommandData + ")";
        try {
            ui.notifyUserVoiceCommand(additionalInfo);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control notifyUserVoiceCommand() Exception = " + e);
        }
    }



    private void sendVoiceCommandOfControlGroup(ControlGroup_v2 controlGroup, String commandKey, int value) {
        // A key not valid for this group type is only logged, and the model receives nothing.
        if (!ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType()).contains(commandKey)) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfControlGroup() failed command for controlGroupType, controlGroupType = " + controlGroup.getType() + ", commandKey = " + commandKey);
            return;
        }

        // model must implement ControlGroupChannelsListener, or the cast on the next line throws
        // ClassCastException, which the caller catches and logs.
        Map<Integer, Integer> channelsValuesOfGroup = ControlGroupHelper.getChannelsValues(controlGroup, commandKey, value);

        ((ControlGroupChannelsListener) model).onControlGroupChannelsValuesChanged(controlGroup.getSystemKey(), controlGroup.getKey(), channelsValuesOfGroup);
    }



    private void sendVoiceCommandOfController(Controller controller, String commandKey, int value) {
        // The allowed keys depend on both the controller type and its current mode, so the same
        // phrase may be accepted in one mode and dropped in another.
        if (!ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller).contains(commandKey)) {
            MivoLinLogWriter.getInstance().addLog("Control sendVoiceCommandOfController() failed command for controller, controllerType = " + controller.getType() + ", commandKey = " + commandKey);
            return;
        }

        // model must also implement IDirectControlListener for the cast on the next line to
        // succeed.
        Map<Integer, Integer> channelsValuesOfController = ControllersHelper.getChannelsValuesOfController(controller, commandKey, value);

        ((IDirectControlListener) model).onChannelsValuesChanged(controller.getIdentifier(), channelsValuesOfController);
    }
}
