/*
 * Routes taps on home-screen widgets and voice commands to controllers, then redraws the widgets
 * from the replies. A request enters through execute() or executeVoiceCommand() and resolves a
 * system plus a controller or control group from its entity key. It then checks whether the phone
 * is on the system's home network or may use the server UDP path, and checks the system's
 * permission mask. Work then goes to WidgetCommandsExecutorUdp, with this object as the
 * IWidgetCommandsListener. That executor calls back onGetChannels(), onFinishListenChannels() or
 * onFailSendTask(), which dispatch on the widget type stored in preferences to update the widget
 * view. A shared set of in-flight widget ids pairs each started task with exactly one
 * ControlAppClosed start and finish notification.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_executor;

import android.appwidget.AppWidgetManager;
import android.text.format.DateUtils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.control.app_closed.ControlAppClosed;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandData;
import com.mivolin.core_1msmartphone.model.voice.VoiceControlCommand;
import com.mivolin.core_1msmartphone.model.widget.IWidgetsUi;
import com.mivolin.core_1msmartphone.model.widget.WidgetCommandData;
import com.mivolin.core_1msmartphone.model.widget.widget_impulse_channel.WidgetImpulseChannelUtils;
import com.mivolin.core_1msmartphone.model.widget.widget_rollet.WidgetRolletUtils;
import com.mivolin.core_1msmartphone.model.widget.widget_static_channel.WidgetStaticChannelUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
        Перенаправляет команды с виджета:

        - либо отработка с помощью Udp или Mqtt сообщений
        - либо запрос (при нажатии на виджет) к слушателю, что пора обновить
 */

public class WidgetCommandExecutor implements IWidgetCommandsListener
{
    private static final String TAG = "1m_cWidgetCommandExecutor";
    /**
     * Prefix put before every log line this class writes through MivoLinLogWriter, so its entries
     * can be filtered out of the shared log.
     */
    private static final String TAG_LOG = "cWidgetCommandExecutor ";

    /**
     * Works out to 5 * 1000 = 5000 ms through the Android DateUtils constant; it is
     * package-private, so other classes in this package can read it.
     */
    static final long LISTENING_TIMEOUT_AFTER_RECEIVE_ANSWER = 5 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Ids of widgets (and the voice pseudo id -2) whose send task is running; it is guarded by its
     * own monitor because listener callbacks may arrive on other threads. Each id is present at
     * most once, which keeps the ControlAppClosed start and finish counts balanced.
     */
    private final Set<Integer> PROCESSING_WIDGETS_IDS = new HashSet<>();

    /**
     * Lazily created single instance, handed out by getInstance().
     */
    private static WidgetCommandExecutor mInstance;

    /**
     * Read once when the singleton is built; it may be null, in which case every widget-redraw
     * method below returns without doing anything.
     */
    private IWidgetsUi mWidgetsUi = Control.getInstance().getWidgetsUi();


    /**
     * Private so that instances come only from getInstance().
     */
    private WidgetCommandExecutor()
    {
    }

    /**
     * Synchronized so that two threads calling this at once cannot each see null and create two
     * executors with separate in-flight sets.
     */
    public synchronized static WidgetCommandExecutor getInstance()
    {
        // Creates the instance on the first call only; later calls return the same object.
        if (mInstance == null)
        {
            mInstance = new WidgetCommandExecutor();
        }
        return mInstance;
    }

    /**
     * Runs a voice command through the same connection and permission checks as a widget control
     * command, under the fixed pseudo widget id -2. Channel callbacks for that id are ignored, so
     * no widget is redrawn. A null command or an unknown system only logs and returns, without
     * telling the user.
     */
    public void executeVoiceCommand(VoiceControlCommand voiceControlCommand,
                                    IUserNotificator    userNotificator)
    {
        if (voiceControlCommand == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeVoiceCommand() RETURN, voiceControlCommand == NULL");
            return;
        }

        // The voice command names its system directly, unlike widget commands, which derive the
        // system from the entity key.
        String systemKey = voiceControlCommand.getSystemKey();
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeVoiceCommand() RETURN system == NULL, systemKey = " + systemKey);
            return;
        }

        VoiceCommandData voiceCommandData = voiceControlCommand.getCommandData();
        ControllerIdentifier identifier   = voiceCommandData.getControllerIdentifier();
        // A controller match takes priority; the control group key is consulted only when no
        // controller is found for the identifier.
        Controller                  controller   = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        ControlGroup_v2 controlGroup =
                                            controller != null
                                            ? null
                                            : ControlGroupManager.getInstance().getGroupByKey(voiceCommandData.getControlGroupKey());
        // Neither a controller nor a group could be resolved, so the user is told the entity is
        // wrong and nothing is sent.
        if (controller == null && controlGroup == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeVoiceCommand() controller and controlGroup are NULL for controllerIdInDb = " + voiceCommandData.getControllerIdentifier() + " and controlGroupKey = " + voiceCommandData.getControlGroupKey());
            onFailExecute_WrongEntity(userNotificator);
            return;
        }
        // Home network means either the current Wi-Fi SSID equals the system's SSID, or the stored
        // connection type for this system is HomeNetwork while some network is up.
        boolean isHomeNetwork = isConnectedToHomeNetwork(system.getHomeNetworkSsid(), system.getKey());
        // For a control group there is no controller identifier, so the UDP-via-server path is
        // reported as unavailable and only the home network can carry the command.
        boolean canExecuteByUdp        = isUseServerUdpInsteadMqtt(controller != null ? controller.getIdentifier() : null);
        boolean canExecuteByMqtt = canExecuteByMqtt();
        // voice commands are processed under a pseudo widget id
        final int widgetId = -2;
        // The MQTT flag is written to the log here; the branch below decides on the home-network
        // and UDP flags.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeVoiceCommand() widgetId = " + widgetId + ", connectedHomeNetwork = " + isHomeNetwork + ", canExecuteByMqtt = " + canExecuteByMqtt);

        // With no home network and no server UDP path there is no way to reach the controller, so
        // only the connection error is shown.
        if (!isHomeNetwork && !canExecuteByUdp)
        {
            onFailExecute_WrongConnection(system.getName(), userNotificator);
        }
        else if ((isHomeNetwork && canControlLocal(system.getPermissions())) ||
                 (canExecuteByUdp && canControlRemote(system.getPermissions())))
        {
            // Registers the pseudo id as in flight before sending, so the later
            // onFinishListenChannels() or onFailSendTask() callback can release it.
            onStartSendTasks(widgetId);
            WidgetCommandsExecutorUdp.getInstance().executeControlCommand(widgetId,
                                                                          this,
                                                                          system,
                                                                          controlGroup,
                                                                          controller,
                                                                          voiceCommandData,
                                                                          userNotificator);
        }
        else
        {
            // The permission check failed, so the id is released here; onFinishTask() does nothing
            // if the id was never registered.
            notifyControlPermissionNotGranted(userNotificator);
            onFinishTask(widgetId);
        }
    }

    /**
     * Entry point for a widget tap. It finds the owning system from the entity key and then splits
     * on the command key into a state refresh or a control command. An unknown system only logs
     * and returns.
     */
    public void execute(final WidgetCommandData widgetCommandData,
                        IUserNotificator userNotificator)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "execute() widgetCommandData = " + widgetCommandData);

        String entityKey = widgetCommandData.getEntityKey();
        // The entity key may encode a controller channel or name a control group; the helper tries
        // both.
        String systemKey = getSystemKeyByEntityKey(entityKey);
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "execute() RETURN, system == NULL, systemKey = " + systemKey);
            return;
        }

        // This exact command key selects a read of current state; any other key is treated as a
        // control action.
        if (widgetCommandData.getCommandKey().equals("widget_command_refresh"))
        {
            executeRefreshCommand(widgetCommandData, system, userNotificator);
        }
        else
        {
            executeControlCommand(widgetCommandData, system, userNotificator);
        }
    }

    /**
     * Chooses the refresh flavour by the widget type saved for this widget id, defaulting to 0
     * when none is stored.
     */
    private void executeRefreshCommand(WidgetCommandData widgetCommandData, ControllersSystem_v2 system, IUserNotificator userNotificator)
    {
        int widgetType = PreferencesHelper.getWidgetType(widgetCommandData.getWidgetId(), 0);

        // Types 1 and 2 read one channel or parameter; type 4 reads the whole controller. Any
        // other value, including the default 0, does nothing.
        switch (widgetType)
        {
            case 1:     // static channel
            case 2:     // impulse channel
                executeRefreshCommand_Channel(widgetCommandData, system, userNotificator);
                break;
            case 4:     // rollet
                executeRefreshCommand_Controller(widgetCommandData, system, userNotificator);
                break;
        }
    }

    /**
     * Refreshes a static or impulse channel widget: it validates the controller and channel from
     * the entity key, runs the connection and monitor-permission checks, and asks the UDP executor
     * to read either channels or parameters.
     */
    private void executeRefreshCommand_Channel(WidgetCommandData widgetCommandData,
                                               ControllersSystem_v2 system,
                                               IUserNotificator userNotificator)
    {
        String entityKey = widgetCommandData.getEntityKey();
        ControllerIdentifier identifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        // An entity key that does not parse to a controller identifier makes the refresh stop
        // silently, without a user message.
        if (identifier.isUndefined())
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeRefreshCommand_Channel() RETURN, controllerIdentifier is UNDEFINED, entityKey = " + entityKey);
            return;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeRefreshCommand_Channel() controller and controlGroup are NULL for controllerIdentifier = " + identifier);
            onFailExecute_WrongEntity(userNotificator);
            return;
        }
        // A key addresses either a channel or a parameter; the value that does not apply comes
        // back as CHANNEL_NUMBER_UNDEFINED.
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);
        int paramNumber   = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(entityKey);
        // Only when both numbers are undefined is there nothing to read, so the call returns.
        if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED && paramNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeRefreshCommand_Channel() RETURN, channelNumber = " + channelNumber + ", paramNumber = " + paramNumber + ", entityKey = " + entityKey);
            return;
        }
        // When the channel number is defined the key is read as a channel, even if a parameter
        // number is also present; otherwise it is read as a parameter.
        boolean isChannelNotParam = channelNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;

        final int widgetId = widgetCommandData.getWidgetId();
        final boolean isHomeNetwork = isConnectedToHomeNetwork(system.getHomeNetworkSsid(), system.getKey());
        final boolean canExecuteByUdp        = isUseServerUdpInsteadMqtt(controller.getIdentifier());
        final boolean canExecuteByMqtt = canExecuteByMqtt();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeRefreshCommand_Channel() widgetId = " + widgetId + ", connectedHomeNetwork = " + isHomeNetwork + ", canExecuteByMqtt = " + canExecuteByMqtt);
        // The same two-step gate as for control, but using the monitor permissions, since a
        // refresh only reads state.
        if (!isHomeNetwork && !canExecuteByUdp)
        {
            onFailExecute_WrongConnection(system.getName(), userNotificator);
        }
        else if ((isHomeNetwork && canMonitorLocal(system.getPermissions())) ||
                 (canExecuteByUdp && canMonitorRemote(system.getPermissions())))
        {
            // Marks the widget as in flight before the request, so that the finish callback can
            // clear it.
            onStartSendTasks(widgetId);
            WidgetCommandsExecutorUdp.getInstance().executeRefreshCommand(widgetId,
                                                                          this,
                                                                          system,
                                                                          controller,
                                                                          isChannelNotParam,
                                                                          userNotificator);
        }
        else
        {
            // Monitoring is not allowed on the available path; the user is told, and the widget id
            // is released.
            notifyMonitorPermissionNotGranted(userNotificator);
            onFinishTask(widgetId);
        }
    }

    /**
     * Refreshes a rollet widget bound to a single controller. The checks are the same as for
     * channel widgets, but there is no channel or parameter number to validate.
     */
    private void executeRefreshCommand_Controller(WidgetCommandData widgetCommandData,
                                                  ControllersSystem_v2 system,
                                                  IUserNotificator userNotificator)
    {
        String entityKey = widgetCommandData.getEntityKey();
        ControllerIdentifier identifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        if (identifier.isUndefined())
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeRefreshCommand_Controller() RETURN, controllerIdentifier is UNDEFINED, entityKey = " + entityKey);
            return;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeRefreshCommand_Controller() controller and controlGroup are NULL for controllerIdentifier = " + identifier);
            onFailExecute_WrongEntity(userNotificator);
            return;
        }
        final int     widgetId = widgetCommandData.getWidgetId();
        final boolean isHomeNetwork = isConnectedToHomeNetwork(system.getHomeNetworkSsid(), system.getKey());
        final boolean canExecuteByUdp        = isUseServerUdpInsteadMqtt(controller.getIdentifier());
        final boolean canExecuteByMqtt = canExecuteByMqtt();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeRefreshCommand_Controller() widgetId = " + widgetId + ", connectedHomeNetwork = " + isHomeNetwork + ", canExecuteByMqtt = " + canExecuteByMqtt);
        if (!isHomeNetwork && !canExecuteByUdp)
        {
            onFailExecute_WrongConnection(system.getName(), userNotificator);
        }
        else if ((isHomeNetwork && canMonitorLocal(system.getPermissions())) ||
                 (canExecuteByUdp && canMonitorRemote(system.getPermissions())))
        {
            onStartSendTasks(widgetId);
            // Passes true for the channel-versus-parameter flag, so a rollet refresh is always
            // requested as a channel read.
            WidgetCommandsExecutorUdp.getInstance().executeRefreshCommand(widgetId,
                                                                          this,
                                                                          system,
                                                                          controller,
                                                                          true,
                                                                          userNotificator);
        }
        else
        {
            notifyMonitorPermissionNotGranted(userNotificator);
            onFinishTask(widgetId);
        }
    }

    /**
     * Adds the widget id to the in-flight set and notifies ControlAppClosed only on the first
     * registration of that id. It then calls the per-type start hook chosen by the stored widget
     * type.
     */
    private void onStartSendTasks(final int widgetId)
    {
        synchronized (PROCESSING_WIDGETS_IDS)
        {
            // A second start for an id that is still running does not notify ControlAppClosed
            // again, so a single onFinishTask() balances it.
            if (!PROCESSING_WIDGETS_IDS.contains(widgetId))
            {
                PROCESSING_WIDGETS_IDS.add(widgetId);
                ControlAppClosed.getInstance().onStartTask_AppClosed();
            }
        }

        // Type 1 is a static channel, 2 an impulse channel and 4 a rollet; other values skip the
        // hook.
        int widgetType = PreferencesHelper.getWidgetType(widgetId, 0);

        switch (widgetType)
        {
            case 1:     // static channel
                onStartSendTasks_StaticChannel(widgetId);
                break;
            case 2:     // impulse channel
                onStartSendTasks_ImpulseChannel(widgetId);
                break;
            case 4:     // rollet
                onStartSendTasks_Rollet(widgetId);
                break;
        }
    }

    /**
     * Sends a control action from a widget. The widget data is converted into a VoiceCommandData
     * so that control goes through the same UDP executor call as voice commands, and the same
     * connection and control-permission gate applies.
     */
    private void executeControlCommand(WidgetCommandData widgetCommandData, ControllersSystem_v2 system, IUserNotificator userNotificator)
    {
        VoiceCommandData voiceCommandData = createCommandDataByWidgetCommandData(widgetCommandData);
        ControllerIdentifier identifier   = voiceCommandData.getControllerIdentifier();
        Controller                  controller   = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        ControlGroup_v2 controlGroup =
                                            controller != null
                                            ? null
                                            : ControlGroupManager.getInstance().getGroupByKey(voiceCommandData.getControlGroupKey());

        // The entity key resolved neither to a controller nor to a control group, so the user sees
        // the wrong-entity error.
        if (controller == null && controlGroup == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeControlCommand() controller and controlGroup are NULL for controllerIdInDb = " + voiceCommandData.getControllerIdentifier() + " and controlGroupKey = " + voiceCommandData.getControlGroupKey());
            onFailExecute_WrongEntity(userNotificator);
            return;
        }
        int widgetId = widgetCommandData.getWidgetId();
        boolean isHomeNetwork = isConnectedToHomeNetwork(system.getHomeNetworkSsid(), system.getKey());
        // Group commands have no controller identifier and therefore get false here, which leaves
        // the home network as their only path.
        boolean canExecuteByUdp        = isUseServerUdpInsteadMqtt(controller != null ? controller.getIdentifier() : null);
        boolean canExecuteByMqtt = canExecuteByMqtt();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "executeControlCommand() widgetId = " + widgetId + ", isHomeNetwork = " + isHomeNetwork + ", canExecuteByMqtt = " + canExecuteByMqtt);
        if (!isHomeNetwork && !canExecuteByUdp)
        {
            onFailExecute_WrongConnection(system.getName(), userNotificator);
            // Releasing the id here has no effect unless the id is already in flight, because
            // onFinishTask() checks membership first.
            onFinishTask(widgetId);
        }
        else if ((isHomeNetwork && canControlLocal(system.getPermissions())) ||
                 (canExecuteByUdp && canControlRemote(system.getPermissions())))
        {
            // Registers the widget as in flight, then hands this object over as the listener that
            // receives channel replies and the finish or failure callback.
            onStartSendTasks(widgetId);
            WidgetCommandsExecutorUdp.getInstance().executeControlCommand(widgetId,
                                                                          this,
                                                                          system,
                                                                          controlGroup,
                                                                          controller,
                                                                          voiceCommandData,
                                                                          userNotificator);
        }
        else
        {
            notifyControlPermissionNotGranted(userNotificator);
            onFinishTask(widgetId);
        }
    }

    /**
     * Shows the localized control-denied text through the user notificator.
     */
    private void notifyControlPermissionNotGranted(IUserNotificator userNotificator)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyControlPermissionNotGranted() ");
        String message = AppCore.getContext().getResources().getString(R.string.permission_control_denied);
        notifyUserError(message, userNotificator);
    }

    /**
     * Shows the localized monitoring-denied text through the user notificator.
     */
    private void notifyMonitorPermissionNotGranted(IUserNotificator userNotificator)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyMonitorPermissionNotGranted() ");
        String message = AppCore.getContext().getResources().getString(R.string.permission_monitor_denied);
        notifyUserError(message, userNotificator);
    }

    /**
     * With a null notificator the message is dropped. Any exception thrown by the notificator is
     * logged and swallowed, so a broken UI callback cannot abort the command flow.
     */
    private void notifyUserError(String errorMessage, IUserNotificator userNotificator)
    {
        if (userNotificator != null)
        {
            try
            {
                userNotificator.notifyError(errorMessage);
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyControlPermissionNotGranted() Exception = " + e);
            }
        }
    }

    /**
     * Returns the local-only control flag of the mask. The exception is a mask where both the
     * local-only and remote-only flags are set but the combined control flag is not; then it
     * returns false. Example: local-only set, remote-only clear gives true; local and remote both
     * set with the combined flag clear gives false.
     */
    private boolean canControlLocal(int permissionsMask)
    {
        boolean isLocalControlPermission = ControllersPermissionsHelper.isLocalControlOnlyPermission(permissionsMask);
        boolean isRemoteControlPermission = ControllersPermissionsHelper.isRemoteControlOnlyPermission(permissionsMask);
        boolean isLocalRemoteControlPermission = ControllersPermissionsHelper.isControlPermission(permissionsMask);
        if (isLocalControlPermission && isRemoteControlPermission && !isLocalRemoteControlPermission)
        {
            return false;
        }
        return isLocalControlPermission;
    }

    /**
     * Mirror of canControlLocal() for the remote path: it returns the remote-only control flag,
     * except that it returns false when both single flags are set without the combined flag.
     */
    private boolean canControlRemote(int permissionsMask)
    {
        boolean isLocalControlPermission = ControllersPermissionsHelper.isLocalControlOnlyPermission(permissionsMask);
        boolean isRemoteControlPermission = ControllersPermissionsHelper.isRemoteControlOnlyPermission(permissionsMask);
        boolean isLocalRemoteControlPermission = ControllersPermissionsHelper.isControlPermission(permissionsMask);
        if (isLocalControlPermission && isRemoteControlPermission && !isLocalRemoteControlPermission)
        {
            return false;
        }
        return isRemoteControlPermission;
    }

    /**
     * The same rule as canControlLocal(), applied to the monitoring flags: it returns the
     * local-only monitor flag unless both single monitor flags are set and the combined monitoring
     * flag is not.
     */
    private boolean canMonitorLocal(int permissionsMask)
    {
        boolean isLocalControlPermission = ControllersPermissionsHelper.isLocalMonitorOnlyPermission(permissionsMask);
        boolean isRemoteControlPermission = ControllersPermissionsHelper.isRemoteMonitorOnlyPermission(permissionsMask);
        boolean isLocalRemoteControlPermission = ControllersPermissionsHelper.isMonitoringPermission(permissionsMask);
        if (isLocalControlPermission && isRemoteControlPermission && !isLocalRemoteControlPermission)
        {
            return false;
        }
        return isLocalControlPermission;
    }

    /**
     * The same rule applied to the remote monitoring flag, with the same false result for the
     * both-flags-without-combined case.
     */
    private boolean canMonitorRemote(int permissionsMask)
    {
        boolean isLocalControlPermission = ControllersPermissionsHelper.isLocalMonitorOnlyPermission(permissionsMask);
        boolean isRemoteControlPermission = ControllersPermissionsHelper.isRemoteMonitorOnlyPermission(permissionsMask);
        boolean isLocalRemoteControlPermission = ControllersPermissionsHelper.isMonitoringPermission(permissionsMask);
        if (isLocalControlPermission && isRemoteControlPermission && !isLocalRemoteControlPermission)
        {
            return false;
        }
        return isRemoteControlPermission;
    }

    /**
     * Builds the command record shared with voice control from the widget's entity key, command
     * key and value.
     */
    private VoiceCommandData createCommandDataByWidgetCommandData(WidgetCommandData widgetCommandData)
    {
        String entityKey = widgetCommandData.getEntityKey();
        // The entity key is used as the group key only when a control group with that key exists;
        // otherwise the group key is left empty.
        String controlGroupKey = ControlGroupManager.getInstance().getGroupByKey(entityKey) != null
                                 ? entityKey
                                 : "";
        ControllerIdentifier identifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);
        // An undefined channel is stored as Integer.MIN_VALUE in the command data, and an
        // undefined parameter is stored the same way on the following lines.
        channelNumber = channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ? Integer.MIN_VALUE : channelNumber;
        int paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(entityKey);
        paramNumber = paramNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ? Integer.MIN_VALUE : paramNumber;

        return new VoiceCommandData(identifier,
                                    controlGroupKey,
                                    channelNumber,
                                    paramNumber,
                                    widgetCommandData.getCommandKey(),
                                    widgetCommandData.getValue(),
                                    3);
    }

    /**
     * Builds the localized no-connection message with the system name filled into the format
     * string, then hands it to notifyUserError().
     */
    private void onFailExecute_WrongConnection(String systemName, IUserNotificator userNotificator)
    {
        String errorMessage = AppCore.getContext().getString(R.string.widget_absent_right_connection_for_system, systemName);
        notifyUserError(errorMessage, userNotificator);
    }

    /**
     * Tells the user that the widget points to a controller or group that cannot be found.
     */
    private void onFailExecute_WrongEntity(IUserNotificator userNotificator)
    {
        String errorMessage = AppCore.getContext().getString(R.string.widget_wrong_entity);
        notifyUserError(errorMessage, userNotificator);
    }

    /**
     * The first test is the current Wi-Fi SSID against the system's stored SSID. On a mismatch, if
     * the network state is anything other than Disabled, the stored connection type for the system
     * decides. With no network at all the result is false.
     */
    private boolean isConnectedToHomeNetwork(String networkSsid, String systemKey)
    {
        String wifiSsid = NetworkManager.getWiFiSSID(AppCore.getContext());
        if (wifiSsid.equals(networkSsid))
        {
            return true;
        }
        else
        {
            boolean isInternetConnection = NetworkManager.checkNetwork(AppCore.getContext()) != NetState.Disabled;
            if (isInternetConnection)
            {
                ConnectionType connectionType = ConnectorHelper.getStoredConnectionType(systemKey);
                return connectionType == ConnectionType.HomeNetwork;
            }
        }
        return false;
    }

    /**
     * A null identifier, which is the control-group case, yields false without calling
     * ControllersManager.
     */
    private boolean isUseServerUdpInsteadMqtt(ControllerIdentifier controllerIdentifier)
    {
        return controllerIdentifier == null
                ? false
                : ControllersManager.getInstance().useServerUdpInsteadMqtt(controllerIdentifier);
    }

    /**
     * True when any internet connection is available, as reported by NetworkManager.
     */
    private boolean canExecuteByMqtt()
    {
        return NetworkManager.isAnyInternetAvailable(AppCore.getContext());
    }

    /**
     * The system key is taken first from the universal key format. If that gives an empty string,
     * the entity key is treated as a control group key and that group's system is used. When
     * neither matches, an empty string is returned.
     */
    private String getSystemKeyByEntityKey(String entityKey)
    {
        String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(entityKey);
        if (!systemKey.equals(""))
        {
            return systemKey;
        }
        ControlGroup_v2 group = ControlGroupManager.getInstance().getGroupByKey(entityKey);
        systemKey = group != null ? group.getSystemKey() : "";
        return systemKey;
    }

    /**
     * Channel values read back for a widget are routed to the per-type handler chosen by the
     * stored widget type. Replies for the voice pseudo id -2 return at once, because no widget
     * exists to redraw.
     */
    @Override
    public void onGetChannels(int widgetId, ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers)
    {
        // pseudo widget id of voice commands
        if (widgetId == -2)
        {
            return;
        }
        // The widget type is read per call, not cached, so it reflects the current preferences for
        // this widget id.
        int widgetType = PreferencesHelper.getWidgetType(widgetId, 0);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetChannels() widgetId = " + widgetId + ", widgetType = " + widgetType + ", channelsValuesByNumbers = " + channelsValuesByNumbers + ", controllerIdentifier = " + controllerIdentifier);

        switch (widgetType)
        {
            case 1:     // static channel
                onGetChannels_StaticChannel(widgetId, controllerIdentifier, channelsValuesByNumbers);
                break;
            case 2:     // impulse channel
                onGetChannels_ImpulseChannel(widgetId, controllerIdentifier, channelsValuesByNumbers);
                break;
            case 4:     // rollet
                onGetChannels_Rollet(widgetId, controllerIdentifier, channelsValuesByNumbers);
                break;
        }
    }

    /**
     * Called when listening for replies ends. It redraws the widget by type and then releases the
     * id from the in-flight set.
     */
    @Override
    public void onFinishListenChannels(int widgetId)
    {
        // pseudo widget id of voice commands
        if (widgetId == -2)
        {
            return;
        }
        int widgetType = PreferencesHelper.getWidgetType(widgetId, 0);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishListenChannels() widgetId = " + widgetId);

        switch (widgetType)
        {
            case 1:     // static channel
                onFinishListenChannels_StaticChannel(widgetId);
                break;
            case 2:     // impulse channel
                onFinishListenChannels_ImpulseChannel(widgetId);
                break;
            case 4:     // rollet
                onFinishListenChannels_Rollet(widgetId);
                break;
        }

        // This runs after the type switch, so the app-closed bookkeeping is released even for
        // unknown widget types.
        onFinishTask(widgetId);
    }

    /**
     * A send failed: the user is notified, the widget is redrawn from its stored state, and the id
     * is released. Unlike the other callbacks, it does not filter out the pseudo id -2, so a
     * failed voice command still leaves the in-flight set.
     */
    @Override
    public void onFailSendTask(int widgetId, IUserNotificator userNotificator)
    {
        String message = AppCore.getContext().getString(R.string.widget_fail_send_task);
        notifyUserError(message, userNotificator);

        int widgetType = PreferencesHelper.getWidgetType(widgetId, 0);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailSendTask() widgetId = " + widgetId + ", widgetType = " + widgetType);

        switch (widgetType)
        {
            case 1:     // static channel
                onFinishListenChannels_StaticChannel(widgetId);
                break;
            case 2:     // impulse channel
                onFinishListenChannels_ImpulseChannel(widgetId);
                break;
            case 4:     // rollet
                onFinishListenChannels_Rollet(widgetId);
                break;
        }

        onFinishTask(widgetId);
    }

    /**
     * Removes the id and notifies ControlAppClosed only if the id was registered. This lets error
     * paths call it freely without unbalancing the start and finish counts.
     */
    private void onFinishTask(int widgetId)
    {
        synchronized (PROCESSING_WIDGETS_IDS)
        {
            if (PROCESSING_WIDGETS_IDS.contains(widgetId))
            {
                PROCESSING_WIDGETS_IDS.remove(widgetId);
                ControlAppClosed.getInstance().onFinishTask_AppClosed();
            }
        }
    }

    /*
                **********************************************************
                            MANAGE OF STATIC CHANNELS
                **********************************************************
     */

    private void onStartSendTasks_StaticChannel(int widgetId)
    {

    }

    /**
     * Ignores replies from any controller other than the one in this widget's saved entity key,
     * since several widgets may share one listener.
     */
    private void onGetChannels_StaticChannel(int widgetId, ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers)
    {
        String entityKey = PreferencesHelper.getWidgetEntity(widgetId, "");
        ControllerIdentifier controllerIdentifierOfWidget = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        if (!controllerIdentifier.equals(controllerIdentifierOfWidget))
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetChannels_StaticChannel() RETURN, controllerIdentifier = " + controllerIdentifier + ", controllerIdentifierOfWidget = " + controllerIdentifierOfWidget + ", entityKey = " + entityKey);
            return;
        }
        // A null result means the reply carries no value for this widget's channel, so the widget
        // is left as it is.
        Boolean channelState = WidgetStaticChannelUtils.isChannelOn(entityKey, channelsValuesByNumbers);
        if (channelState == null)
        {
            return;
        }
        // The countdown text for the same channel is read from the same reply map and passed to
        // the view together with the on or off state.
        String countdown = WidgetStaticChannelUtils.getCountdownValue(entityKey, channelsValuesByNumbers);
        setChannelStateAtWidget_StaticChannel(widgetId, channelState, countdown);
    }

    /**
     * Pushes the on or off state and the countdown into the static-channel widget view through the
     * system AppWidgetManager.
     */
    private void setChannelStateAtWidget_StaticChannel(int widgetId, boolean isOn, String countdownValue)
    {
        if (mWidgetsUi == null)
        {
            return;
        }
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelStateAtWidget_StaticChannel() call updateWidget() widgetId = " + widgetId + ", channelOn = " + isOn + ", countdown = " + countdownValue);
        mWidgetsUi.widgetStaticChannel_updateChannelStateAtWidget(AppCore.getContext(), appWidgetManager, widgetId, isOn, countdownValue);

    }

    /**
     * Asks the UI to redraw the whole static-channel widget once listening ends or a send fails.
     */
    private void onFinishListenChannels_StaticChannel(int widgetId)
    {
        if (mWidgetsUi == null)
        {
            return;
        }
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishListenChannels_StaticChannel() call updateWidget() widgetId = " + widgetId);
        mWidgetsUi.widgetStaticChannel_updateWidget(AppCore.getContext(), appWidgetManager, widgetId);
    }

    /*
                **********************************************************
                            MANAGE OF IMPULSE CHANNELS
                **********************************************************
     */

    private void onStartSendTasks_ImpulseChannel(int widgetId)
    {

    }

    /**
     * Same filtering as for static channels: the controller must match the widget's entity key,
     * and a null state leaves the widget untouched. There is no countdown.
     */
    private void onGetChannels_ImpulseChannel(int widgetId, ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers)
    {
        String entityKey = PreferencesHelper.getWidgetEntity(widgetId, "");
        ControllerIdentifier controllerIdentifierOfWidget = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        if (!controllerIdentifier.equals(controllerIdentifierOfWidget))
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetChannels_ImpulseChannel() RETURN, controllerIdentifier = " + controllerIdentifier + ", controllerIdentifierOfWidget = " + controllerIdentifierOfWidget + ", entityKey = " + entityKey);
            return;
        }
        Boolean channelState = WidgetImpulseChannelUtils.isChannelOn(entityKey, channelsValuesByNumbers);
        if (channelState == null)
        {
            return;
        }
        setChannelStateAtWidget_ImpulseChannel(widgetId, channelState);
    }

    /**
     * Pushes only the on or off state into the impulse-channel widget view.
     */
    private void setChannelStateAtWidget_ImpulseChannel(int widgetId, boolean isOn)
    {
        if (mWidgetsUi == null)
        {
            return;
        }
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelStateAtWidget_ImpulseChannel() call updateWidget() widgetId = " + widgetId + ", channelOn = " + isOn);
        mWidgetsUi.widgetImpulseChannel_updateChannelStateAtWidget(AppCore.getContext(), appWidgetManager, widgetId, isOn);
    }

    /**
     * Asks the UI to redraw the whole impulse-channel widget once listening ends or a send fails.
     */
    private void onFinishListenChannels_ImpulseChannel(int widgetId)
    {
        if (mWidgetsUi == null)
        {
            return;
        }
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishListenChannels_ImpulseChannel() call updateWidget() widgetId = " + widgetId);
        mWidgetsUi.widgetImpulseChannel_updateWidget(AppCore.getContext(), appWidgetManager, widgetId);
    }

    /*
                **********************************************************
                            MANAGE OF ROLLETS
                **********************************************************
     */

    private void onStartSendTasks_Rollet(int widgetId)
    {

    }

    /**
     * For a widget bound to a control group, every indicator is set to false without looking at
     * the reply. For a single controller, the controller's type selects which channel numbers mean
     * open, close, input 1 and input 2.
     */
    private void onGetChannels_Rollet(int widgetId, ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers)
    {
        String entityKey = PreferencesHelper.getWidgetEntity(widgetId, "");
        ControlGroup_v2 group = ControlGroupManager.getInstance().getGroupByKey(entityKey);
        if (group != null)
        {
            setChannelStateAtWidget_Rollet(widgetId, false, false, false, false);
            return;
        }
        ControllerIdentifier controllerIdentifierOfWidget = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        // Replies from a controller other than the one in the widget's entity key are ignored.
        if (!controllerIdentifier.equals(controllerIdentifierOfWidget))
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetChannels_Rollet() RETURN, controllerIdentifier = " + controllerIdentifier + ", controllerIdentifierOfWidget = " + controllerIdentifierOfWidget + ", entityKey = " + entityKey);
            return;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGetChannels_Rollet() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier + ", entityKey = " + entityKey);
            return;
        }
        ControllerType controllerType = controller.getType();
        // Each lookup may return null when the reply lacks that channel; nulls are passed on as
        // they are to the UI.
        Boolean isOpening = WidgetRolletUtils.isChannelOn(RolletHelper.getChannelNumber_Open(controllerType), channelsValuesByNumbers);
        Boolean isClosing = WidgetRolletUtils.isChannelOn(RolletHelper.getChannelNumber_Close(controllerType), channelsValuesByNumbers);
        Boolean isInput1 = WidgetRolletUtils.isChannelOn(RolletHelper.getChannelNumber_In1(controllerType), channelsValuesByNumbers);
        Boolean isInput2 = WidgetRolletUtils.isChannelOn(RolletHelper.getChannelNumber_In2(controllerType), channelsValuesByNumbers);
        setChannelStateAtWidget_Rollet(widgetId, isOpening, isClosing, isInput1, isInput2);
    }

    /**
     * Takes boxed Booleans so that a channel missing from the reply can reach the UI as null
     * instead of being forced to false.
     */
    private void setChannelStateAtWidget_Rollet(int widgetId,
                                                Boolean isOpening,
                                                Boolean isClosing,
                                                Boolean isInput1,
                                                Boolean isInput2)
    {
        if (mWidgetsUi == null)
        {
            return;
        }
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setChannelStateAtWidget_Rollet() call updateWidget() widgetId = " + widgetId +
                                                        ", opening = " + isOpening +
                                                        ", closing = " + isClosing +
                                                        ", in1Active = " + isInput1 +
                                                        ", in2Active = " + isInput2);
        mWidgetsUi.widgetRollet_updateChannelsStateAtWidget(AppCore.getContext(),
                                                            appWidgetManager,
                                                            widgetId,
                                                            isOpening,
                                                            isClosing,
                                                            isInput1,
                                                            isInput2);
    }

    /**
     * Asks the UI to redraw the whole rollet widget once listening ends or a send fails.
     */
    private void onFinishListenChannels_Rollet(int widgetId)
    {
        if (mWidgetsUi == null)
        {
            return;
        }
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppCore.getContext());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishListenChannels_Rollet() call updateWidget() widgetId = " + widgetId);
        mWidgetsUi.widgetRollet_updateWidget(AppCore.getContext(), appWidgetManager, widgetId);
    }

}
