package com.mivolin.core_1msmartphone.control;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hub that receives controller, network, import and voice events and forwards them to the UI
 * listener (ui) or the import listener (uiImportListener). When the target listener is null, most
 * events are dropped without error.
 */
public class Control
    implements IModel,
        AppStateListener,
        UiExportListener,
        UiImportListener,
        ControllerParametersListener,
        ILocationListener,
        AppVersionUtils.IAppVersionCallback,
        IDialogConnectionTypeCallback,
        HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback,
        ImportHelper.IImportListener,
        VoiceCommandsListener.IVoiceCommandsListenerCallback  {
    private UiImportListener uiImportListener;
    /**
     * Time in ms of the last "move farther from the controller" prompt. It starts at 0, so the
     * first prompt is never throttled. Both notifUiAboutWiFiLevelIfNecessary (30 s gap) and
     * onConnectionStart (120 s gap) read and write it, so a prompt from either path delays the
     * other.
     */
    private long lastNotifNeedFarDistanceFromController;
    private long lastNotifWeakWiFi;
    /**
     * True between onControllersRemovingFromSystemStarted and
     * onControllersRemovingFromSystemFinished. While it is set, stopDialog does nothing.
     */
    private boolean removingControllers;
    private ModelListener model;

    @Override
    public void onStartImport() {
        if (uiImportListener != null) {
            uiImportListener.onStartImport();
        }
    }

    /**
     * Import mode starts only when the phone is already on ssidToSearch. Otherwise the import
     * listener gets a failure message that names the expected SSID.
     */
    private void tryStartImport(String ssidToSearch, String password) {
        String currentSsid = ImWiFiManager.getInstance().getSsid();
        if (currentSsid.equals(ssidToSearch)) {
            uiImportListener.onStartImport();
            model.startImportMode(ssidToSearch, password);
        } else {
            if (uiImportListener != null) {
                uiImportListener.onStartImportFailed(AppCore.getContext().getString(R.string.import_wifi_not_correspond, ssidToSearch));
            }
        }
    }

    /**
     * The UI is told the import started before any work begins. The import itself runs on a daemon
     * thread after a 500 ms pause, so the caller returns at once.
     */
    private void tryStartImport_ModeLite(final String data) {
        uiImportListener.onStartImport();
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // short delay before the import starts
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The import still runs if the sleep is interrupted.
                ImportHelper.importData_ModeLite(data);
            }
        }).start();
    }

    public void onFinishImportLite(boolean isSuccess, Collection<String> permittedControllersNetworks) {
        if (uiImportListener != null) {
            if (isSuccess) {
                uiImportListener.onImportSuccess(permittedControllersNetworks);
            } else { // is error
                uiImportListener.onImportFailed();
            }
        }
    }

    @Override
    public void onImportSourcesSearchingFailed() {
        if (uiImportListener != null) {
            uiImportListener.onImportSourcesSearchingFailed();
        }
    }

    @Override
    public void onExportRequestAnswerReceived() {
        if (uiImportListener != null) {
            uiImportListener.onExportRequestAnswerReceived();
        }
    }

    @Override
    public void onStartReceivingData(int bytesCount) {
        if (uiImportListener != null) {
            uiImportListener.onStartReceivingData(bytesCount);
        }
    }

    @Override
    public void onReceivePacket(int bytesCount) {
        if (uiImportListener != null) {
            // The value passed on is one higher than the value received: 4 arrives as 5.
            uiImportListener.onReceivePacket(bytesCount + 1);
        }
    }

    @Override
    public void onReceiveAllPackets() {
        if (uiImportListener != null) {
            uiImportListener.onReceiveAllPackets();
        }
    }

    @Override
    public void onImportSuccess(Collection<String> permittedControllersNetworks) {
        if (uiImportListener != null) {
            uiImportListener.onImportSuccess(permittedControllersNetworks);
        }
    }

    @Override
    public void onImportFailed() {
        if (uiImportListener != null) {
            uiImportListener.onImportFailed();
        }
    }

    @Override
    public void onStartImportFailed(String errorString) {
        if (uiImportListener != null) {
            uiImportListener.onStartImportFailed(errorString);
        }
    }


    @Override
    public void notifyUserImportError(int errorInt, int errorCode) {
        onImportError(errorInt, errorCode);
    }


    // ************* UI ***************

    private MainUiControllersListener ui;

    /**
     * Here and in the callbacks below, a NullPointerException thrown inside the UI callback is
     * logged and swallowed, so it never reaches the caller.
     */
    public void onScanControllersStarted() {
        if (ui != null) {
            try {
                ui.onScanControllersStarted();
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onScanControllersStarted() Exception = " + e);
            }
        }
    }

    /**
     * The input is copied into a LinkedHashSet, which keeps the caller's order and drops equal
     * duplicates. Later changes to the caller's collection do not affect the copy. The decision
     * runs on a daemon thread.
     */
    public void onControllersScanned(Collection<Controller> controllers) {
        MivoLinLogWriter.getInstance().addLog("Control onControllersScanned() controllers.size = " + controllers.size());
        final LinkedHashSet<Controller> tmpControllers = new LinkedHashSet<Controller>(controllers);
        new DaemonThread(new Runnable() {

            @Override
            public void run() {
                // здесь вычислим контроллеры для открытия диалога выбора при добавлении
                Controller controllerForAdding;
                if (tmpControllers.size() == 0) {
                    controllerForAdding = null;
                } else {
                    // This is the first controller in the caller's iteration order. It is only
                    // used when the set holds exactly one.
                    controllerForAdding = tmpControllers.iterator().next(); // this must be the only controllerForAdding, but not for sure
                }
                if (ui != null) {
                    try {
                        // While adding controllers: with no result the UI is told none were found,
                        // with one result it is shown directly, and with more the user picks one.
                        // In any other state the whole set goes to ui.onControllersScanned.
                        if (AppCore.getState() == AppState.ControllersAdding) {
                            // во время добавления показываем диалог ручного выбора контроллера, или единственный контроллер, если он там один
                            if (tmpControllers.size() == 0) { // не обнаружены контроллеры для добавления
                                ui.notifyControllersForAddingAbsent();
                            } else if (tmpControllers.size() == 1) {
                                // Automatic connecting is disabled and any running attempt is
                                // cancelled before the dialog appears, so no connection proceeds
                                // while the user is still deciding.
                                Connector.getInstance().setNeedTryConnect(false);
                                Connector.getInstance().cancelCurrentConnection();
                                ui.showControllerForAdding(controllerForAdding);
                            } else {
                                Connector.getInstance().setNeedTryConnect(false);
                                Connector.getInstance().cancelCurrentConnection();
                                ui.selectControllerForAdding(tmpControllers);
                            }
                        } else {
                            ui.onControllersScanned(tmpControllers);
                        }
                    } catch (NullPointerException e) {
                        MivoLinLogWriter.getInstance().addLog("Control onControllersScanned() Exception = " + e);
                    }
                }

            }
        }).start();


    }

    public void onControllersAddingToSystemStarted() {
        if (ui != null) {
            try {
                ui.onControllersAddingToSystemStarted();
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllersAddingToSystemStarted() Exception = " + e);
            }
        }

    }

    public void onControllersAddingToSystemFinished(Set<ControllerIdentifier> controllers, ControllerIdentifier unknownControllerKey) {
        // The flag is cleared before the UI is notified, even when ui is null.
        ControllersManager.getInstance().setNeedAddControllerAfterConnectionToItsNetwork(false); // so reset the flag here as we finished to add here

        if (ui != null) {
            try {
                ui.onControllersAddingToSystemFinished(controllers, unknownControllerKey, false);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllersAddingToSystemFinished() Exception = " + e);
            }
        }
    }

    /**
     * An empty set plus the unknown key, with the last argument true, marks this as the
     * unknown-controller path of onControllersAddingToSystemFinished.
     */
    public void onAddUnknownControllerToActiveSystem(ControllerIdentifier unknownControllerKey) {
        HashSet<ControllerIdentifier> controllers = new HashSet<ControllerIdentifier>();

        if (ui != null) {
            try {
                ui.onControllersAddingToSystemFinished(controllers, unknownControllerKey, true);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onAddUnknownControllerToActiveSystem() Exception = " + e);
            }
        }
    }

    public void onControllersRemovingFromSystemStarted(Collection<ControllerIdentifier> controllersKeys) {
        removingControllers = true;
        if (ui != null) {
            try {
                ui.onControllersRemovingFromSystemStarted(controllersKeys);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllersRemovingFromSystemStarted() Exception = " + e);
            }
        }
    }

    public void onControllersRemovingFromSystemFinished(Collection<ControllerIdentifier> controllersKeysSelected, Collection<ControllerIdentifier> controllersKeysNotSelected) {
        removingControllers = false;
        if (ui != null) {
            try {
                ui.onControllersRemovingFromSystemFinished(controllersKeysSelected, controllersKeysNotSelected);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllersRemovingFromSystemFinished() Exception = " + e);
            }
        }
    }

    public void onControlActionFromUser() {
        if (ui != null) {
            try {
                ui.onControlActionFromUser();
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControlActionFromUser() Exception = " + e);
            }
        }
    }

    public void onControllerStateChanged(Controller controller, NetworkDevice.State toNewState) {
        if (ui != null) {
            try {
                if (ControllersManager.getInstance().getMode().getType() == ModeType.Decrypt) {
                    ui.onControllerStateChanged(controller, toNewState);
                } else {
                    ui.onControllerStateChanged(controller, toNewState);
                }
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onControllerStateChanged() Exception = " + e);
            }
        }
    }

    @Override
    public void stopDialog() {
        if (ui != null) {
            // Dialogs are left open while controllers are being removed.
            if (!removingControllers) {

                try {
                    ui.stopDialog();
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog("Control stopDialog() Exception = " + e);
                }
            }
        }
    }

    @Override
    public IDialogConnectionTypeCallback getDialogConnectionTypeCallback() {
        return Control.getInstance();
    }

    /**
     * There is no null check here. A null ui surfaces as a NullPointerException, which is only
     * logged.
     */
    public void onControllerChangedPassword(ControllerIdentifier controllerWithChangedPassword) {
        try {
            ui.onControllerChangedPassword(controllerWithChangedPassword);
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog("Control onControllerChangedPassword() Exception = " + e);
        }
    }

    /**
     * The single controller's channels are wrapped in a one-entry map for the UI. Speech runs even
     * when ui is null.
     */
    public void onChannelsValuesChanged(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, ControllerIdentifier controllerKey, ArrayList<Channel> channels, Map<Integer, Integer> channelsToValues, boolean isSpeechEnable) {
        if (ui != null) {
            try {
                Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
                map.put(controllerKey, channels);
                ui.onChannelsValuesChanged(onChannelsAndParamsChangeListener, map);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog("Control onChannelsValuesChanged() Exception = " + e);
            }
        } else {
            MivoLinLogWriter.getInstance().addLog("Control onChannelsValuesChanged() ui == NULL");
        }

        // speak aloud the changed channels values
        if (isSpeechEnable) {
            speakAloudChannelsValuesIfNecessary(controllerKey, channels, channelsToValues);
        }
    }

    /**
     * Speech needs both the caller's isSpeechEnable flag and the per-controller setting. Empty
     * tags are skipped.
     */
    private void speakAloudChannelsValuesIfNecessary(ControllerIdentifier controllerKey, ArrayList<Channel> channels, Map<Integer, Integer> channelsToValues) {
        if (!ControllersManager.getInstance().isSpeechEnable(controllerKey)) {
            return;
        }

        for (String toSpeak : ControllersManager.getInstance().getSpeechTagsForNewChannelsValues(controllerKey, channels, channelsToValues)) {
            if (!toSpeak.equals("")) {
                speakAloudWithSuspendVoiceListening(toSpeak, false);
            }
        }
    }


    public void onParamsValuesChanged(OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener, ControllerIdentifier controllerKey, ArrayList<ControllersParameter> params) {
        if (ui != null) {
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> map = new HashMap<ControllerIdentifier, ArrayList<ControllersParameter>>();
            map.put(controllerKey, params);
            ui.onParamsValuesChanged(onChannelsAndParamsChangeListener, map);
        }
    }

    public void onTurnOnWiFiForWorkWithControllers() {
        if (ui != null) {
            ui.onTurnOnWiFiForWorkWithControllers();
        }
    }

    public void onFragmentTaskDone(ControllerIdentifier controllerKey) {
        if (ui != null) {
            ui.onFragmentTaskDone(controllerKey);
        }
    }

    public void onDataClear() {
        if (ui != null) {
            ui.onDataClear();
        }
    }


    /**
     * The UI is notified only when the preference helper reports no earlier notification. The
     * decision is logged either way.
     */
    public void onLocationPermissionDisableWhileControllersScanning() {
        boolean userNotifiedAlready = PreferencesHelper.wasNotificationLocationPermissionDisableWhileControllersScanning(false);
        MivoLinLogWriter.getInstance().addLog("Control onLocationPermissionDisableWhileControllersScanning() userNotifiedAlready = " + userNotifiedAlready);
        if (userNotifiedAlready) {
            return;
        }

        if (ui != null) {
            ui.onLocationPermissionDisableWhileControllersScanning();
        }
    }

    /**
     * Same one-time rule as onLocationPermissionDisableWhileControllersScanning, using its own
     * preference.
     */
    public void onLocationDisableWhileControllersScanning() {
        boolean userNotifiedAlready = PreferencesHelper.wasNotificationLocationDisableWhileControllersScanning(false);
        MivoLinLogWriter.getInstance().addLog("Control onLocationDisableWhileControllersScanning() userNotifiedAlready = " + userNotifiedAlready);
        if (userNotifiedAlready) {
            return;
        }

        if (ui != null) {
            ui.onLocationDisableWhileControllersScanning();
        }
    }

    /**
     * On WiFi the event goes to the UI at once, followed by the signal-level check. For any other
     * state the passed arguments are ignored: after 200 ms the state, SSID, mode and connecting
     * SSID are read again on a daemon thread. The outer catch does not cover that thread.
     */
    public void onConnectionChanged(NetState netState, String ssidConnected, ModeType modeType, String connectingSsid) {
        try {
            if (ui != null) {
                if (netState == NetState.WiFi) {
                    ui.onConnectionChanged(netState, ssidConnected, modeType, connectingSsid);
                    notifUiAboutWiFiLevelIfNecessary(ssidConnected);
                } else {
                    new DaemonThread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200); // short delay, then re-read the current network state
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            NetState mNetState = NetworkManager.checkNetwork(AppCore.getContext());
                            String mSsidConnected = ImWiFiManager.getInstance().getSsid();
                            ModeType mModeType = ControllersManager.getInstance().getMode().getType();
                            String mConnectingSsid = ImWiFiManager.getInstance().getConnectingSsid();

                            if (ui != null) {
                                ui.onConnectionChanged(mNetState, mSsidConnected, mModeType, mConnectingSsid);
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("Control onConnectionChanged() Exception = " + e);
        }
    }


    /**
     * Callers must ensure ui is non-null. Above -20 dBm while on a controller SSID, the user is
     * asked to move farther away. Between -100 and -80 dBm (both ends excluded), the connection is
     * reported as weak. Each prompt waits at least 30000 ms after the previous one of its kind.
     * Example: -15 dBm on a controller SSID gives a prompt; -85 dBm gives a weak-WiFi report;
     * exactly -100 gives neither.
     */
    private void notifUiAboutWiFiLevelIfNecessary(String ssidConnected) {
        int wiFiSignalLevelDbm = ImWiFiManager.getInstance().getWiFiRssiBySsid(ssidConnected);

        if (wiFiSignalLevelDbm > -20 && lastNotifNeedFarDistanceFromController + 30000 < System.currentTimeMillis() &&
                ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssidConnected)) // если расстояние мало (WiFi сигнал мощный), и мы подключены к сети контроллера
        {
            lastNotifNeedFarDistanceFromController = System.currentTimeMillis();
            ui.needFarDistanceFromController();
        }

        if (wiFiSignalLevelDbm < -80 && wiFiSignalLevelDbm > -100 && lastNotifWeakWiFi + 30000 < System.currentTimeMillis()) {
            lastNotifWeakWiFi = System.currentTimeMillis();
            ui.onWeakWiFi();
            // Besides the UI, the WiFi manager is also told that this SSID is weak.
            ImWiFiManager.getInstance().onWeakWiFi(ssidConnected);
        }
    }


    /**
     * The controller is looked up by MAC only within the active system. A MAC that is unknown
     * there shows nothing.
     */
    public void onSetTimeToController(String macOfConnectedController)
    {
        if (ui != null) {
            //  ищем Controller по мак-адресу
            String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
            Controller controller = ControllersManager.getInstance().getControllerOfSystemByMac(macOfConnectedController, activeSystemKey);
            if (controller == null) {
                return;
            }

            try {
                ui.onSetTimeToController(controller.getAlias());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onSetTimeToController() Exception = " + e);
            }
        }
    }

    /**
     * Same as the MAC variant, but the controller is resolved from its identifier instead. An
     * unknown identifier shows nothing.
     */
    public void onSetTimeToController(ControllerIdentifier controllerKey)
    {
        if (ui != null) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerKey);
            if (controller == null) {
                return;
            }
            try {
                ui.onSetTimeToController(controller.getAlias());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onSetTimeToController() Exception = " + e);
            }
        }
    }

    public void onResetController(ControllerIdentifier controllerKey) {
        if (ui != null) {
            try {
                ui.onResetController(controllerKey);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onResetController() Exception = " + e);
            }
        }
    }

    /**
     * Same "too close" check as notifUiAboutWiFiLevelIfNecessary, applied to the SSID being
     * connected to, with a 120000 ms gap. Example: after a prompt at time t, this path cannot
     * prompt again before t + 120000, while the WiFi-level path may prompt again from t + 30000.
     */
    public void onConnectionStart() {
        if (ui != null) {
            String connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
            try {
                int wiFiSignalLevelDbm = ImWiFiManager.getInstance().getWiFiRssiBySsid(connectingSsid);

                if (wiFiSignalLevelDbm > -20 && lastNotifNeedFarDistanceFromController + 120000 < System.currentTimeMillis() &&
                        ControllersSsidHelper.isSsidOfControllerWithAnyStatus(connectingSsid)) // если расстояние мало (WiFi сигнал мощный), и мы подключаемся к сети контроллера
                {
                    lastNotifNeedFarDistanceFromController = System.currentTimeMillis();
                    ui.needFarDistanceFromController();
                }

                // The connection-start event is sent whether or not the proximity prompt fired.
                ui.onConnectionStart();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onConnectionStart() Exceptio = " + e);
            }
        }
    }

    public void onConnectionStop() {
        if (ui != null) {
            try {
                ui.onConnectionStop();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("Control onConnectionStop() Excepion = " + e);
            }
        }
    }

    /**
     * In the Scenarios state, this event and the three below go to ControlScenarios instead of the
     * UI. Otherwise the UI receives the controller's alias.
     */
    public void onStartWaitingConnectToControllerNetwork(ControllerIdentifier controllerIdentifier) {
        if (AppCore.getState() == AppState.Scenarios) {
            ControlScenarios.getInstance().onStartWaitingConnectToControllerNetwork(controllerIdentifier);
        } else {
            // The alias is looked up before the null check on ui.
            String controllerAlias = ControllersManager.getInstance().getAliasOfController(controllerIdentifier);
            if (ui != null) {
                ui.onStartWaitingConnectToControllerNetwork(controllerAlias);
            }
        }
    }

    public void onStopWaitingConnectToControllerNetwork() {
        if (AppCore.getState() == AppState.Scenarios) {
            ControlScenarios.getInstance().onStopWaitingConnectToControllerNetwork();
        } else {
            if (ui != null) {
                ui.onStopWaitingConnectToControllerNetwork();
            }
        }
    }

    public void onFailedConnectToControllerNetwork(ControllerIdentifier controllerIdentifier) {
        if (AppCore.getState() == AppState.Scenarios) {
            ControlScenarios.getInstance().onFailedConnectToControllerNetwork(controllerIdentifier);
        } else {
            String controllerAlias = ControllersManager.getInstance().getAliasOfController(controllerIdentifier);
            if (ui != null) {
                ui.onFailedConnectToControllerNetwork(controllerAlias);
            }
        }
    }

    public void onConfigUploadFailed(ControllerIdentifier controllerIdentifier) {
        if (AppCore.getState() == AppState.Scenarios) {
            ControlScenarios.getInstance().onConfigUploadFailed(controllerIdentifier);
        } else {
            String controllerAlias = ControllersManager.getInstance().getAliasOfController(controllerIdentifier);
            if (ui != null) {
                ui.onConfigUploadFailed(controllerAlias);
            }
        }
    }

}
