package com.mivolin.core_1msmartphone.control;
import android.os.Build;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.firebase.FirebaseUtils;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupCommand;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioData;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuHelper;
import com.mivolin.core_1msmartphone.model.controllers.menu.ControllerMenuItemData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.notifications.fcm.FcmNotificationsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.server.ServerFacade;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Control implements IModel, AppStateListener, UiExportListener,
        UiImportListener, ControllerParametersListener, ILocationListener,
        AppVersionUtils.IAppVersionCallback, IDialogConnectionTypeCallback,
        HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback,
        ImportHelper.IImportListener, VoiceCommandsListener.IVoiceCommandsListenerCallback {

    private static Control control;
    private boolean isUiReady = false;
    private ModelListener model;
    private MainUiControllersListener ui;

    private boolean waitingChannelActivationAnswer;
    private boolean currentTaskCanceled;
    private boolean receiveChannelActivationAnswer;

    private static final Set<String> SYSTEMS_KEYS_FAILED_BROADCAST = new HashSet<>(); // что бы не оповещать юзера каждый раз если нет связи с каким-нибудь контроллером при старте

    /**
     * Clearing the waiting flag ends the polling loop in waitCircleDialogShown before its timeout.
     */
    public void onCommandOfActivationChannelFailed() {
        receiveChannelActivationAnswer = true;
        waitingChannelActivationAnswer = false;
        // A local copy is used so the null check and the call see the same reference even if the
        // field changes in between.
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            try {
                ui.onCommandOfActivationChannelFailed();

            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onCommandOfActivationChannelFailed()" +
                        " NullPointerException = " + e);
            }
        }
    }

    /**
     * Polls every 50 ms for at most 2000 ms and ends early once the waiting flag is cleared or the
     * task is cancelled. This method never sets the waiting flag, so the caller must set it first
     * or the loop exits at once.
     */
    private void waitCircleDialogShown() {
            // ждем ответа на активацию не дольше 2 секунд или до отмены задачи
            currentTaskCanceled = false;
            // Worst case is about 40 sleeps, and one extra 50 ms sleep can run past the 2000 ms
            // limit.
            long maxTime = 2000, stop = System.currentTimeMillis() + maxTime, current = System.currentTimeMillis();

            while (waitingChannelActivationAnswer && stop > current && !currentTaskCanceled) {

                try {
                    Thread.sleep(50);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                current = System.currentTimeMillis();
            }
    }

    @Override
    public void testChannelsGroupAfterActivation(ChannelsGroup channelsGroup, ChannelsGroupCommand controlCommand) {

        // A null or empty group, or a null command, is ignored.
        if (channelsGroup == null || channelsGroup.channels == null || channelsGroup.channels.size() == 0 || controlCommand == null) {

            return;
        }

        try {

            // Activation commands bring back the console's previous parameters from the UI. Any
            // other command only switches on the channel it maps to.
            if (ChannelsGroupHelper.isActivationCommand(channelsGroup.type, controlCommand.getCommandCode())) {

                activateConsoleWithPrevParamsFromUi(channelsGroup);

            } else {

                sendCommandOnForChannel(channelsGroup, controlCommand);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control testChannelsGroupAfterActivation() " +
                    " Exception = " + e);
        }

    }

    private void sendCommandOnForChannel(ChannelsGroup group, ChannelsGroupCommand controlCommand) {

        // The whole group is addressed through the controller of its first channel. The caller has
        // already ensured the set is not empty.
        ChannelData channelData = group.channels.iterator().next();
        ControllerIdentifier controllerIdentifier = channelData.controllerIdentifier;

        int index = ChannelsGroupHelper.getIndexOfControlCommand(group.type, controlCommand.getCommandCode());
        // A negative index means the command does not belong to this group type, so nothing is
        // sent.
        if (index < 0) {
            MivoLinLogWriter.getInstance().addLog("Control sendCommandOnForChannel()" +
                    " RETURN, index = " + index + ", controlCommand: title = " + controlCommand.getDefaultTitle() +
                    " code = " + controlCommand.getCommandCode());

            return;
        }
        int channelNumber = ChannelsGroupHelper.getChannelNumberByNumberInInGroup(group, index);
        Map<Integer, Integer> channelsValues = new LinkedHashMap<>();
        // Exactly one channel is switched, to value 1. If the index maps to channel 5, this sends
        // {5: 1}.
        channelsValues.put(channelNumber, 1);

        // The model must implement IDirectControlListener. Otherwise the cast throws, and the
        // catch in testChannelsGroupAfterActivation logs it.
        IDirectControlListener directControlListener = (IDirectControlListener)model;
        directControlListener.onChannelsValuesChanged(controllerIdentifier, channelsValues);
    }

    /**
     * Reads the field directly, so a null UI shows up as the caught NullPointerException. The
     * groups are still removed from ChannelsGroupsManager after a UI failure.
     */
    public void onChannelsGroupsFailed(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, Collection<String> keys) {
        try {

            ui.removeViewOfChannelsGroups(onChannelsAndParamsChangeListener, keys);

        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog("Control onChannelsGroupsFailed()" +
                    " NullPointerException = " + e);
        }
        ChannelsGroupsManager.getInstance().removeGroups(keys);
    }

    /**
     * Only the views are removed. Unlike onChannelsGroupsFailed, ChannelsGroupsManager keeps the
     * groups.
     */
    public void onChannelsGroupsRemoved(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, Collection<String> keys) {
        try {

            ui.removeViewOfChannelsGroups(onChannelsAndParamsChangeListener, keys);

        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog("Control onChannelsGroupsFailed()" +
                    " NullPointerException = " + e);
        }
    }

    /**
     * Old groups are removed first, then groups are created again. Default names are set for every
     * new group before the pass that sets channel types, names again and the gate RF link.
     */
    public void onGetIdsOfNewChannelsGroups(OnChannelsAndParamsChangeListener listener, Controller controller, LinkedHashMap<Byte,
            ChannelsGroupType> groupsTypesByIdsOfNewGroups, LinkedHashMap<Integer, Byte> groupsNumbersByChannelsNumbers,
                                            Map<Integer, Boolean> changeLockWithGroupChannels, String databaseIdentifier) {
        MivoLinLogWriter.getInstance().addLog("Control onGetIdsOfNewChannelsGroups()" +
                " controller = " + controller.getAlias() +
                ", groupsTypesByIdsOfNewGroups = " + groupsTypesByIdsOfNewGroups +
                ", groupsNumbersByChannelsNumbers = " + groupsNumbersByChannelsNumbers);
        /* удаляем прежние группы контроллера с этими id и затем создаем их заново*/

        for (Byte groupType: groupsTypesByIdsOfNewGroups.keySet()) {

            ChannelsGroupsManager.getInstance().removeGroupsOfController(controller.getIdentifier(), groupType);
        }
        LinkedHashSet<String> idsOfAddedGroups = ChannelsGroupsManager.getInstance().
                createNewGroups(groupsTypesByIdsOfNewGroups, controller, groupsNumbersByChannelsNumbers, databaseIdentifier);
        for (String key: idsOfAddedGroups) {

            ChannelsGroup changedGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(key);
            if (changedGroup == null) {

                continue;
            }
            ControllersManager.getInstance().setDefaultNamesForChannelsOfGroups(controller,
                    changedGroup, changeLockWithGroupChannels);
        }
        for (String key: idsOfAddedGroups) {

            ChannelsGroup changedGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(key);
            if (changedGroup == null) {

                continue;
            }
            ControllersManager.getInstance().setChannelsTypesForChannelsOfGroups(controller, changedGroup,
                    changeLockWithGroupChannels);
            // The controller is looked up again by identifier before each later step, so those
            // steps use the instance ControllersManager holds now. If it is gone, the whole method
            // returns and onAddedChannelsGroups is never called for any of the new groups.
            Controller controllerHere = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
            if (controllerHere == null) {

                return;
            }

            ControllersManager.getInstance().setDefaultNamesForChannelsOfGroups(controllerHere, changedGroup,
                    changeLockWithGroupChannels);

            controller = ControllersManager.getInstance().getControllerByIdentifier(controllerHere.getIdentifier());
            if (controller == null) {

                return;
            }
            ControllersManager.getInstance().addChannelsGroup_GateRf(controller.getIdentifier(), changedGroup);
        }

        // Receives every key returned by createNewGroups, including keys skipped above because
        // their group was not found.
        onAddedChannelsGroups(listener, idsOfAddedGroups);
    }

    public void onAddedChannelsGroups(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, LinkedHashSet<String> keys) {
        try {

            ui.addViewOfChannelsGroups(onChannelsAndParamsChangeListener, keys);

        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog("Control onAddedChannelsGroups()" +
                    " NullPointerException = " + e);
        }
    }

    public void goToControllerSettings(ControllerIdentifier controllerIdentifier) {

        try {

            ui.goToControllerSettings(controllerIdentifier);

        } catch (NullPointerException ee) {

            MivoLinLogWriter.getInstance().addLog("Control goToControllerSettings() Exception = " + ee);
        }
    }

    /**
     * Returns immediately. This thread only starts a second daemon thread that walks the channels,
     * so voice tags are added later.
     */
    public void onAddedChannelsGroup(final ChannelsGroup channelsGroup) {

        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                Control.this.addDefaultVoiceTagsOfChannelsOfChannelsGroup(channelsGroup);
            }
        }).start();
    }

    private void addDefaultVoiceTagsOfChannelsOfChannelsGroup(final ChannelsGroup channelsGroup) {

        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                for (ChannelData channelData: channelsGroup.channels) {

                    Control.this.addDefaultVoiceTagsOfChannelByChannelData(channelData);
                }
            }
        }).start();
    }

    /**
     * Skips and logs when the controller or channel cannot be found. Otherwise the channel's
     * current name is used for the voice tags.
     */
    private void addDefaultVoiceTagsOfChannelByChannelData(final ChannelData channelData) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(channelData.controllerIdentifier);
        if (controller == null) {

            MivoLinLogWriter.getInstance().addLog("Control addDefaultVoiceTagsOfChannelByChannelData() RETURN" +
                    ", controller == NULL, controllerIdentifier = " + channelData.controllerIdentifier);
            return;
        }
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelData.channelNumber);
        if (channel == null) {

            MivoLinLogWriter.getInstance().addLog("Control addDefaultVoiceTagsOfChannelByChannelData() RETURN" +
                    ", channel == NULL, channelNumber = " + channelData.channelNumber);
            return;
        }
        VoiceData.addNewVoiceTagsForChannelIfNecessary(channelData.controllerIdentifier, channelData.channelNumber,
                channel.getName());
    }

    public void handleBackupParseExceptionWhileImport() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            try {
                ui.notifyUserBackupParseExceptionWhileImport();

            } catch (NullPointerException nul) {

                MivoLinLogWriter.getInstance().addLog("Control handleBackupParseExceptionWhileImport() " +
                        "Exception = " + nul);
            }
        }
    }

    // app state
    @Override
    public boolean isUiReady() {
        // From API 21 on this is always true and the flag is ignored. The flag only matters on
        // older versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || isUiReady;
    }

    @Override
    public void setAppState(AppState appState) {
        AppCore.setState(appState);
    }

    @Override
    public boolean isFirstLaunch() {
        return PreferencesHelper.isFirstLaunch(true);
    }

    @Override
    public void setFirstLaunchCompleted() {
        PreferencesHelper.setFirstLaunch(false);
    }

    @Override
    public void setUiReady(boolean uiReady) {
        isUiReady = uiReady;
    }

    /**
     * Equal identifiers are a no-op. Entity keys are rewritten on a background thread while the
     * view is updated right away, so the view can change before the keys are replaced. Both calls
     * receive the arguments in the same order.
     */
    public void onConfirmControllerUid(ControllerIdentifier controllerIdentifier, ControllerIdentifier orig) {
        if (controllerIdentifier.equals(orig)) {

            return;
        }
        // заменяем во всех сущностях прежние идентификаторы контроллера на новые
        replaceKeysOfAllEntitiesByNewControllerIdentifier(controllerIdentifier, orig);
        // обновляем идентификатор в UI
        updateControllerIdentifierAtView(controllerIdentifier, orig);
    }

    private void updateControllerIdentifierAtView(ControllerIdentifier prevIdentifier, ControllerIdentifier newUid) {
        MivoLinLogWriter.getInstance().addLog("Control updateControllerIdentifierAtView() prevIdentifier = " +
                prevIdentifier + ", newIdentifier = " + newUid);
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            try {

                ui.updateControllerIdentifierAtView(prevIdentifier, newUid);

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control updateControllerIdentifierAtView() Exception = " + e);
            }
        }
    }

    /**
     * Runs in the given order on one daemon thread, and the caller returns without waiting for it.
     */
    public void replaceKeysOfAllEntitiesByNewControllerIdentifier(final ControllerIdentifier prevIdentifier, final ControllerIdentifier newIdentifier) {

        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                ChannelCommandsManager.getInstance().replaceKeysOfCommandsByNewControllerIdentifier(prevIdentifier, newIdentifier);
                ControlGroupManager.getInstance().replaceKeysOfCommandsItemsByNewControllerIdentifier(prevIdentifier, newIdentifier);
                ConfigManager.getInstance().replaceKeysOfAllEntitiesOfScenariosByNewControllerIdentifier(prevIdentifier, newIdentifier);
                VoiceData.replaceKeysOfAllEntitiesOfVoiceDataByNewControllerIdentifier(prevIdentifier, newIdentifier);
                VisualGroupManager.getInstance().replaceControllerIdentifier(prevIdentifier, newIdentifier);
                ChannelsGroupsManager.getInstance().replaceControllerIdentifier(prevIdentifier, newIdentifier);
                FcmNotificationsManager.getInstance().replaceControllerIdentifier(prevIdentifier, newIdentifier);
            }
        }).start();
    }

    /**
     * Without a UI the config is dropped, and only a log line records it.
     */
    public void onGotConfigFromController(String hash_config, LinkedHashMap<String, ScenarioData> settings, final ConfigUnpackedData rawData) {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            MivoLinLogWriter.getInstance().addLog("Control onGotConfigFromController() RETURN, ui == NULL");
            return;
        }
        try {

            ui.showConfigOfController(hash_config, settings, rawData);
        } catch (NullPointerException ne) {

            MivoLinLogWriter.getInstance().addLog("Control showConfigOfController() Exception = " + ne);
        }
    }

    /**
     * An empty config only closes the progress dialog and shows nothing.
     */
    public void onGotEmptyConfigFromController() {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            return;
        }
        try {

            ui.stopDialog();
        } catch (NullPointerException ne) {

            MivoLinLogWriter.getInstance().addLog("Control onGotEmptyConfigFromController() Exception = " + ne);
        }
    }

    public void onFailedGetConfigFromController() {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            return;
        }
        try {

            ui.stopDialog();

        } catch (NullPointerException ne) {

            MivoLinLogWriter.getInstance().addLog("Control showConfigOfController() Exception = " + ne);
        }
    }

    public void onReceiveHomeNetworkStatusOfController(Controller controller, NetworkDevice.Status status) {

        // Passes the static instance rather than this.
        HomeNetworkStatusHandler.getInstance().onReceiveHomeNetworkStatus(controller, status, control);
    }

    /**
     * The token is saved before the device info is sent.
     */
    public void onRefreshedDeviceIdForFCM(String token) {
        FirebaseUtils.saveDeviceIdForFCM(token);
        sendDeviceInfoToServer();
    }

    private void sendDeviceInfoToServer() {
        ServerFacade.getInstance().sendMobileInfoToServer();
    }

    /**
     * Success clears the stored failed flag and sets the notification flag again, so the next
     * failure after a success can notify the user once more.
     */
    public void onSuccessUdpBroadcast(String systemKey) {

        PreferencesHelper.setUdpBroadcastFailed(systemKey, false);
        PreferencesHelper.setNeedNotificationUdpBroadcastFailed(systemKey, true);
    }

    /**
     * The stored failed flag is set on every failure. A notice appears at most once per system key
     * per process, and only while the stored notification flag allows it.
     */
    public void onFailedUdpBroadcast(String systemKey) {

        PreferencesHelper.setUdpBroadcastFailed(systemKey, true);
        if (needShowNotificationUdpBroadcastFailed(systemKey)) {

            synchronized (SYSTEMS_KEYS_FAILED_BROADCAST) {

                // The key is marked before notifying, so even when notifyUserUdpBroadcastFailed
                // returns early (system not found, other Wi-Fi network), later failures for this
                // key in the same process raise no notice.
                SYSTEMS_KEYS_FAILED_BROADCAST.add(systemKey);
            }

            notifyUserUdpBroadcastFailed(systemKey);
        }
    }

    /**
     * The in-memory set is checked first. The stored preference is read only for keys not yet
     * noticed in this process.
     */
    private boolean needShowNotificationUdpBroadcastFailed(String systemKey) {

        synchronized (SYSTEMS_KEYS_FAILED_BROADCAST) {

            if (SYSTEMS_KEYS_FAILED_BROADCAST.contains(systemKey)) {
                return false;
            }
        }
        return PreferencesHelper.isNeedNotificationUdpBroadcastFailed(systemKey);
    }

    private void notifyUserUdpBroadcastFailed(String systemKey) {

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return;
        }
        ConnectionType connectionType = ConnectorHelper.getStoredConnectionType(systemKey);
        String homeNetworkSsid = system.getHomeNetworkSsid(), connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();

        // When the connection type is home network and the connected Wi-Fi differs from the
        // system's home SSID, the failure is only logged and the user is not notified.
        if (connectionType == ConnectionType.HomeNetwork && !connectingSsid.equals(homeNetworkSsid)) {

            MivoLinLogWriter.getInstance().addLog("Control notifyUserUdpBroadcastFailed() RETURN" +
                    " homeNetwork = " + homeNetworkSsid + ", connectedSsid = " + connectingSsid);

            return;
        }
        MainUiControllersListener ui = this.ui;
        if (ui != null) {

            try{

                ui.notifyUserUdpBroadcastFailed(systemKey, system.getName());

            } catch (Exception e) {

                MivoLinLogWriter.getInstance().addLog("Control notifyUseUdpBroadcastFailed() Exception = " + e);
            }
        }
    }


    /**
     * Callers get an undefined identifier instead of an exception when the UI is missing or its
     * call throws.
     */
    public ControllerIdentifier getActiveControllerFromUi() {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            return ControllerIdentifierUtils.createUndefined();
        }
        try {

            return ui.getActiveControllerFromUi();

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog("Control getActiveControllerFromUi() Exception = " + e);
        }
        return ControllerIdentifierUtils.createUndefined();
    }

    @Override
    public void onClickControllerMenu(ControllerIdentifier controllerIdentifier, boolean isDatabase) {

        if (ui == null) {

            return;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {

            MivoLinLogWriter.getInstance().addLog("Control onClickControllerMenu() RETURN, controller == NULL" +
                    ", controllerIdentifier = " + controllerIdentifier);
            return;
        }
        // Hidden and disabled menu items are worked out from the controller's current state each
        // time the menu opens.
        Collection<Integer> codesOfHiddenItems = ControllerMenuHelper.getCodesOfHiddenItemsOfControllerMenu(controller);
        Collection<Integer> codesOfDisabledItems = ControllerMenuHelper.getCodesOfDisabledItemsOfControllerMenu(controller);
        try {
            
            ui.showControllerMenu(controllerIdentifier, codesOfHiddenItems, codesOfDisabledItems, controller.getAlias(), isDatabase);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog("Control onClickControllerMenu() Exception = " + e);
        }
    }

    @Override
    public void onClickControllerMenuItem(ControllerMenuItemData controllerMenuItemData, boolean isDatabase, IControllerTimersView controllerTimersView) {

        // The menu is hidden before the command runs, so anything the command shows is not covered
        // by the menu.
        hideControllerMenu();
        executeMenuCommand(controllerMenuItemData, isDatabase, controllerTimersView);
    }

    private void hideControllerMenu() {

        MainUiControllersListener ui = this.ui;
        if (ui == null) {

            return;
        }
        try {

            ui.hideControllerMenu();

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog("Control hideControllerMenu() Exception = " + e);
        }
    }


}
