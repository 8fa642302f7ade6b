package com.mivolin.core_1msmartphone.control;
import android.net.NetworkInfo;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Relays model events to the UI listener held in ui. Every forward does nothing when no UI is
 * attached.
 */
public class Control implements IModel, AppStateListener, UiExportListener, UiImportListener,
        ControllerParametersListener, ILocationListener, AppVersionUtils.IAppVersionCallback,
        IDialogConnectionTypeCallback,
        HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback,
        ImportHelper.IImportListener, VoiceCommandsListener.IVoiceCommandsListenerCallback {

    private MainUiControllersListener ui;

    /**
     * Handles a failed join of a controller network. While adding controllers, retrying stops and
     * the user is asked to connect by hand. Otherwise the outcome depends on how many of the
     * active system's controller networks are available: with 0 the Connector decides again, with
     * 1 the user is told to remove the network by hand, and with more the user picks another
     * controller.
     */
    public void onAttemptConnectToControllerNetworkFailed(String ssid) {
        MivoLinLogWriter.getInstance().addLog("Control onAttemptConnectToControllerNetworkFailed() ssid = " + ssid + ", AppCore.getState() = " + AppCore.getState());
        // Cleared before branching, so the identifier the user chose for a direct connection is
        // not kept for any later attempt from either branch.
        ControllersManager.getInstance().setIdentifierForDirectConnectionFromUser(ControllerIdentifierUtils.createUndefined());
        if (AppCore.getState() == AppState.ControllersAdding) {
            // Retrying is switched off and the pending adding flag is cleared before the
            // connection is cancelled. From here the user connects by hand.
            ControllersManager.getInstance().setNeedAddControllerAfterConnectionToItsNetwork(false);
            Connector.getInstance().setNeedTryConnect(false);
            Connector.getInstance().cancelCurrentConnection();
            notifyUserConnectStation1mManually(ssid);
        } else {
            String mac = ControllersSsidHelper.getControllerMacBySsid(ssid);
            Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(mac);
            // The SSID does not belong to a controller of the active system, so nothing is shown.
            // The Connector just reconsiders its choice.
            if (controller == null) {
                Connector.getInstance().changeConnectionIfNecessary();
                return;
            }
            // Counts only the active system's controller SSIDs that the Wi-Fi manager reports as
            // available right now.
            int count = getCountOfDevicesNetworksOfActiveSystem();
            MivoLinLogWriter.getInstance().addLog("Control onAttemptConnectToControllerNetworkFailed() countOfDevicesNetworksOfActiveSystem = " + count);
            if (count == 0) {
                Connector.getInstance().changeConnectionIfNecessary();
            } else if (count == 1) {
                Connector.getInstance().setNeedTryConnect(false);
                Connector.getInstance().cancelCurrentConnection();
                notifyUserRemoveDeviceNetworkManually(ssid);
            } else {
                Connector.getInstance().setNeedTryConnect(false);
                Connector.getInstance().cancelCurrentConnection();
                selectDeviceNetworkForConnectionForActiveSystem(ssid);
            }
        }
    }

    private int getCountOfDevicesNetworksOfActiveSystem() {
        ArrayList<String> ssids = ControllersSsidHelper.getSsidsOfControllers(ControllersManager.getInstance().getControllersOfActiveSystem());
        return ImWiFiManager.getInstance().getCountOfAvailableNetworks(ssids);
    }

    private void notifyUserConnectStation1mManually(String ssid) {
        // The field is read once, so a detach between the null check and the call cannot leave a
        // null reference. The other forwarding methods follow the same pattern.
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            try {
                ui.notifyUserConnectStation1mManually(ssid);
            } catch (NullPointerException exception) {
                MivoLinLogWriter.getInstance().addLog("Control notifyUserConnectStation1mManually() Exception = " + exception);
            }
        }
    }

    private void notifyUserRemoveDeviceNetworkManually(String ssid) {
        MivoLinLogWriter.getInstance().addLog("Control notifyUserRemoveDeviceNetworkManually() ssid = " + ssid);
        // Shown only if the user was not already notified, according to the stored preference, and
        // the SSID belongs to a controller of any status.
        if (!PreferencesHelper.wasNotifyUserAboutFailedConnectionToControllerNetwork() && ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {
            MainUiControllersListener ui = this.ui;
            if (ui != null) {
                ui.onFailedAllAttemptsToConnectToControllerNetwork(ssid);
            }
        }
    }

    private void selectDeviceNetworkForConnectionForActiveSystem(String ssidOfFailedConnection) {
        MivoLinLogWriter.getInstance().addLog("Control selectDeviceNetworkForConnection() ssidOfFailedConnection = " + ssidOfFailedConnection);
        if (ui != null) {
            try {
                // Aliases are taken for every controller of the active system, keyed by
                // identifier.
                LinkedHashMap<ControllerIdentifier, String> aliasesByIdentifiersOfControllersWithAvailableNetworksOfActiveSystem = getAliasesByIdentifiersOfControllersWithAvailableNetworksOfActiveSystem();
                ui.selectDeviceNetworkForConnection(aliasesByIdentifiersOfControllersWithAvailableNetworksOfActiveSystem, ssidOfFailedConnection);
            } catch (NullPointerException exception) {
                MivoLinLogWriter.getInstance().addLog("Control selectDeviceNetworkForConnection() Exception = " + exception);
            }
        }
    }

    private LinkedHashMap<ControllerIdentifier, String> getAliasesByIdentifiersOfControllersWithAvailableNetworksOfActiveSystem() {
        LinkedHashSet<Controller> controllersOfActiveSystem = ControllersManager.getInstance().getControllersOfActiveSystem();
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        return ControllersHelper.getAliasesByIdentifiersOfAllControllersOfSystem(activeSystemKey, controllersOfActiveSystem);
    }

    @Override
    public void onSelectControllerForConnection(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("Control onSelectControllerForConnection() controllerIdentifier = " + controllerIdentifier);
        // The user's choice is stored before retrying is switched on and the connection change is
        // requested, so the Connector sees the new identifier. All of this runs off the calling
        // thread.
        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                ControllersManager.getInstance().setIdentifierForDirectConnectionFromUser(controllerIdentifier);
                Connector.getInstance().setNeedTryConnect(true);
                Connector.getInstance().changeConnectionIfNecessary();
            }
        });
        daemonThread.start();
    }

    public void onFailedAllAttemptsToConnectToControllerNetwork(String ssid) {
        MivoLinLogWriter.getInstance().addLog("Control onFailedAllAttemptsToConnectToControllerNetwork() ssid = " + ssid);
        notifyUserRemoveDeviceNetworkManually(ssid);
    }

    public void onWiFiDetailStateReceive(NetworkInfo.DetailedState detailedState) {
        if (ui != null) {
            // A CONNECTED state is never forwarded. Only the other detailed states reach the UI.
            if (detailedState != NetworkInfo.DetailedState.CONNECTED) {
                ui.onWiFiDetailStateReceive(detailedState);
            }
        }
    }

    public void onHomeNetworkDataChanged() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onHomeNetworkDataChanged();
        }
    }

    public void onMqttConnected() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onMqttConnected();
        }
    }

    public void onMqttDisconnected() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onMqttDisconnected();
        }
    }

    public void onGroupControllingTaskCompleted() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onGroupControllingTaskCompleted();
        }
    }

    public void controllerNetworkIsAbsent(Controller controller) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.controllerNetworkIsAbsent(controller);
        }
    }

    public void needTurnOnWiFi() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.needTurnOnWiFi();
        }
    }

    public void onParamValueSentAndWaitingAnswer() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onParamValueSentAndWaitingAnswer();
        }
    }

    public void startWaitControllersSetHomeNetworkData() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.startWaitControllersSetHomeNetworkData();
        }
    }

    public void stopWaitControllersSetHomeNetworkData() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.stopWaitControllersSetHomeNetworkData();
        }
    }

    public void onWaitConnectionToControllerToSendData(ControllerIdentifier controllerIdentifier) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onWaitConnectionToControllerToSendData(controllerIdentifier);
        }
    }

    public void onChannelValueSentAndWaitingAnswer() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onChannelValueSentAndWaitingAnswer();
        }
    }

    public void onFirmwareUpdatingStart(ControllerIdentifier identifier, int numberOfPackets) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onFirmwareUpdatingStart(identifier, numberOfPackets);
        }
    }

    public void onFirmwareUpdatingPacketSent(ControllerIdentifier identifier, int numberOfPacket) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            // The model counts packets from zero and the UI from one: packet 0 is shown as 1, so
            // the last of 20 packets is shown as 20.
            ui.onFirmwareUpdatingPacketSent(identifier, numberOfPacket + 1);
        }
    }

    public void onFirmwareUpdatingCompleted(ControllerIdentifier identifier, boolean success) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onFirmwareUpdatingCompleted(identifier, success);
        }
    }

    public void onFirmwareUpdatingFailed(ControllerIdentifier identifier, byte failureId) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onFirmwareUpdatingFailed(identifier, failureId);
        }
    }

    public void onWiFiScanned() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onWiFiScanned();
        }
    }

    @Override
    public void askApplyChangesFailedScenarios(Collection<String> groupKeys) {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.askApplyChangesFailedScenarios(groupKeys);
        }
    }

    @Override
    public void onTryChangeControllerParametersByUser(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> paramIdsAndValues) {
        try {
            // The cast fails if ui does not implement ControllerParametersListener, and the call
            // fails if ui is null. Both cases are caught and logged, so the model side never sees
            // the exception.
            ControllerParametersListener uiListener = (ControllerParametersListener) ui;
            uiListener.onTryChangeControllerParametersByUser(controllerIdentifier, paramIdsAndValues);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog("Control onTryChangeControllerParametersByUser() Exception = " + exception);
        }
    }

    @Override
    public void onControllerFirmwareChanged(ControllerIdentifier updatedControllerIdentifier, int newFirmware) {
        // Common log info is saved before the UI is notified, and it is saved even when no UI is
        // attached.
        saveCommonInfoForLogs();
        try {
            ControllerParametersListener uiListener = (ControllerParametersListener) ui;
            uiListener.onControllerFirmwareChanged(updatedControllerIdentifier, newFirmware);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog("Control onControllerFirmwareChanged() Exception = " + exception);
        }
    }

    public void onConnectedToAnyControllerOfSystem() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onConnectedToAnyControllerOfSystem();
        }
    }

    public void onDisconnectedFromAllControllersOfSystem() {
        MainUiControllersListener ui = this.ui;
        if (ui != null) {
            ui.onDisconnectedFromAllControllersOfSystem();
        }
    }

    /**
     * In group controlling state, a disconnect is ignored while any controller of the last
     * selected group still has channels or a handshake. Otherwise the UI is updated in any group
     * state, or in individual state only for the active controller.
     */
    public void onDisconnectedFromController(ControllerIdentifier controllerIdentifier) {
        if (ui != null) {
            AppState state = AppCore.getState();
            boolean isGroupControllingState = AppState.isGroupControllingState(state);
            if (isGroupControllingState) {
                if (isAnyControllerOfActiveGroupGetChannels() || isAnyControllerOfActiveGroupGetHandshake()) {
                    return;
                }
            }
            Controller activeController = ControllersManager.getInstance().getActiveController();
            boolean needSelectTab = isGroupControllingState
                    || (AppState.isIndividualControllingState(state) && activeController != null && activeController.getIdentifier().equals(controllerIdentifier));
            if (needSelectTab) {
                ui.onDisconnectedFromController(controllerIdentifier);
            }
        }
    }

    public void onDisconnectedFromControllerAfterSecondStepOfConnection(ControllerIdentifier controllerIdentifier) {
        speakAloudDisconnectionFromControllerIfNecessary(controllerIdentifier);
    }

    /**
     * Speaks only if speech is enabled for this controller and its disconnected tag is not empty.
     */
    private void speakAloudDisconnectionFromControllerIfNecessary(ControllerIdentifier controllerIdentifier) {
        if (ui != null) {
            boolean speechIsEnable = ControllersManager.getInstance().isSpeechEnable(controllerIdentifier);
            if (speechIsEnable) {
                String text = ControllersManager.getInstance().getSpeechTagDisconnected(controllerIdentifier);
                if (!text.equals("")) {
                    boolean needStatus = false;
                    speakAloudWithSuspendVoiceListening(text, needStatus);
                }
            }
        }
    }

    /**
     * In Decrypt mode the first step is reported to the UI as the second step. In other modes the
     * UI is told only when the current app state concerns this controller.
     */
    public void onConnectedToControllerFirstStep(ControllerIdentifier controllerIdentifier) {
        if (ui != null) {
            ModeType modeType = ControllersManager.getInstance().getMode().getType();
            if (modeType == ModeType.Decrypt) {
                ui.onConnectedToControllerSecondStep(controllerIdentifier);
            } else {
                Controller activeController = ControllersManager.getInstance().getActiveController();
                boolean someControllerOfActiveListHasChannels = ControllersManager.getInstance().isAnyControllerGetChannels();
                AppState state = AppCore.getState();
                boolean needSelectTab = (AppState.isGroupControllingState(state) && needUpdateBottomViewOfControlGroupStateOfFirstStep(controllerIdentifier))
                        || (AppState.isControllingListState(state) && someControllerOfActiveListHasChannels)
                        || (AppState.isVisualGroupState(state) && someControllerOfActiveListHasChannels)
                        || (AppState.isIndividualControllingState(state) && activeController != null && activeController.getIdentifier().equals(controllerIdentifier));
                if (needSelectTab) {
                    ui.onConnectedToControllerFirstStep(controllerIdentifier);
                }
            }
        }
    }

    /**
     * For group state on a first-step connect. Returns false if any controller of the last
     * selected group already has channels. Returns true when the system has no groups, the stored
     * group key finds no group, or the group is empty. Otherwise returns true only if the
     * controller is an item of that group.
     */
    private boolean needUpdateBottomViewOfControlGroupStateOfFirstStep(ControllerIdentifier identifier) {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            return false;
        }
        if (isAnyControllerOfActiveGroupGetChannels()) {
            return false;
        }
        int countOfGroups = ControlGroupManager.getInstance().getGroupsOfSystem(activeSystemKey).size();
        if (countOfGroups == 0) {
            return true;
        }
        String lastControlGroupKey = PreferencesHelper.getLastControlGroupKey(activeSystemKey);
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(activeSystemKey, lastControlGroupKey);
        if (controlGroup == null) {
            return true;
        }
        if (controlGroup.getItems().size() == 0) {
            return true;
        }
        Set<ControllerIdentifier> identifiers = ControlGroupItemHelper.getControllersIdentifiersOfItems(controlGroup.getItems());
        return identifiers.contains(identifier) == true;
    }

    /**
     * The group is the one whose key was last stored in preferences for the active system. Returns
     * false when there are no groups, the group is not found, or it has no items.
     */
    private boolean isAnyControllerOfActiveGroupGetChannels() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            return false;
        }
        int countOfGroups = ControlGroupManager.getInstance().getGroupsOfSystem(activeSystemKey).size();
        if (countOfGroups == 0) {
            return false;
        }
        String lastControlGroupKey = PreferencesHelper.getLastControlGroupKey(activeSystemKey);
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(activeSystemKey, lastControlGroupKey);
        if (controlGroup == null) {
            return false;
        }
        if (controlGroup.getItems().size() == 0) {
            return false;
        }
        Set<ControllerIdentifier> identifiers = ControlGroupItemHelper.getControllersIdentifiersOfItems(controlGroup.getItems());
        return ControllersManager.getInstance().isAnyControllerOfCollectionGetChannels(identifiers);
    }

    /**
     * Same group lookup as isAnyControllerOfActiveGroupGetChannels, but checks for a handshake
     * instead of channels.
     */
    private boolean isAnyControllerOfActiveGroupGetHandshake() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            return false;
        }
        int countOfGroups = ControlGroupManager.getInstance().getGroupsOfSystem(activeSystemKey).size();
        if (countOfGroups == 0) {
            return false;
        }
        String lastControlGroupKey = PreferencesHelper.getLastControlGroupKey(activeSystemKey);
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(activeSystemKey, lastControlGroupKey);
        if (controlGroup == null) {
            return false;
        }
        if (controlGroup.getItems().size() == 0) {
            return false;
        }
        Set<ControllerIdentifier> identifiers = ControlGroupItemHelper.getControllersIdentifiersOfItems(controlGroup.getItems());
        return ControllersManager.getInstance().isAnyControllerOfCollectionGetHandshake(identifiers);
    }

    /**
     * Unlike the first step, list and visual group states always notify the UI here. Group state
     * notifies only once some controller of the group has channels.
     */
    private void onConnectedToControllerSecondStep(ControllerIdentifier controllerIdentifier) {
        if (ui != null) {
            Controller activeController = ControllersManager.getInstance().getActiveController();
            AppState state = AppCore.getState();
            boolean needSelectTab = (AppState.isGroupControllingState(state) && isAnyControllerOfActiveGroupGetChannels())
                    || AppState.isControllingListState(state)
                    || AppState.isVisualGroupState(state)
                    || (AppState.isIndividualControllingState(state) && activeController != null && activeController.getIdentifier().equals(controllerIdentifier));
            if (needSelectTab) {
                ui.onConnectedToControllerSecondStep(controllerIdentifier);
            }
        }
    }

    /**
     * The UI is updated first. The connected speech tag is spoken only if speech is enabled for
     * this controller and the tag is not empty.
     */
    public void onConnectedToControllerSecondStepFirstTime(ControllerIdentifier controllerIdentifier) {
        onConnectedToControllerSecondStep(controllerIdentifier);
        if (ui != null) {
            boolean speechEnable = ControllersManager.getInstance().isSpeechEnable(controllerIdentifier);
            if (speechEnable) {
                String text = ControllersManager.getInstance().getSpeechTagConnected(controllerIdentifier);
                if (!text.equals("")) {
                    boolean needStatus = false;
                    speakAloudWithSuspendVoiceListening(text, needStatus);
                }
            }
        }
    }

    /**
     * Replays the known state of a controller to its newly selected tab. A controller that is
     * active and has channels is shown as second step, one that is only active as first step, and
     * any other as disconnected. Channel values are pushed to each listener only when both the
     * listeners and the controller are found.
     */
    @Override
    public void onControllerTabSelected(ControllerIdentifier controllerIdentifier) {
        if (ui == null) {
            return;
        }
        LinkedHashSet<OnChannelsAndParamsChangeListener> listeners = ControllersManager.getInstance().getUiListenerOfController(controllerIdentifier);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        // This is checked before plain isControllerActive, so a controller that already has
        // channels is never shown as first step.
        if (ControllersManager.getInstance().isControllerActiveAndGotChannels(controllerIdentifier)) {
            ui.onConnectedToControllerSecondStep(controllerIdentifier);
            if (listeners != null && controller != null) {
                ui.onControllerStateChanged(controller, NetworkDevice.State.EnableUnchecked);
                // Holds a single entry: this controller's identifier mapped to its current
                // channels.
                Map<ControllerIdentifier, ArrayList<Channel>> channelsChanged = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
                channelsChanged.put(controller.getIdentifier(), controller.getChannels());
                for (OnChannelsAndParamsChangeListener listener : listeners) {
                    ui.onChannelsValuesChanged(listener, channelsChanged);
                }
            }
        } else {
            if (ControllersManager.getInstance().isControllerActive(controllerIdentifier)) {
                ui.onConnectedToControllerFirstStep(controllerIdentifier);
                if (listeners != null && controller != null) {
                    ui.onControllerStateChanged(controller, NetworkDevice.State.EnableUnchecked);
                    Map<ControllerIdentifier, ArrayList<Channel>> channelsChanged = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
                    channelsChanged.put(controller.getIdentifier(), controller.getChannels());
                    for (OnChannelsAndParamsChangeListener listener : listeners) {
                        ui.onChannelsValuesChanged(listener, channelsChanged);
                    }
                }
            } else {
                ui.onDisconnectedFromController(controllerIdentifier);
                if (listeners != null && controller != null) {
                    ui.onControllerStateChanged(controller, NetworkDevice.State.Disable);
                }
            }
        }
    }

}
