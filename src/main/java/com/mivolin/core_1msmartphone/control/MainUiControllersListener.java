/*
 * Declares the calls the model makes back into the user interface. It is the counterpart of
 * IModel, whose setUi takes an instance of this interface. The methods report progress and
 * outcomes of connecting, adding and removing controllers, firmware updating, statistics, timers,
 * voice control, and import and export, and some ask the UI for choices through callback
 * arguments. Only isCircleDialogShown and getActiveControllerFromUi return a value; every other
 * method returns void. Any reply must therefore arrive by another route, such as an IModel call or
 * one of the callback arguments.
 */
package com.mivolin.core_1msmartphone.control;

import android.net.NetworkInfo;

import com.mivolin.core_1msmartphone.control.add_controller.ControllersAddingType;
import com.mivolin.core_1msmartphone.control.add_controller.ISelectControllersAddingTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IUiTaskCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioData;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfo;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.network.NetState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public interface MainUiControllersListener
{
    /**
     * Paired with onStopWaitingConnectToControllerNetwork; only the start call carries the SSID.
     */
    void onStartWaitingConnectToControllerNetwork(String ssid);

    void onStopWaitingConnectToControllerNetwork();

    /**
     * Connection is reported in two stages, first step and second step, and each carries the
     * identifier of the controller concerned.
     */
    void onConnectedToControllerFirstStep(ControllerIdentifier controllerIdentifier);

    void onConnectedToControllerSecondStep(ControllerIdentifier controllerIdentifier);

    void notifyControllersForAddingAbsent();

    void notifyUserFailControllersAddingRouterWifiSniffer();

    void notifyUserSystemFailAtAddingControllerRouterWifiSniffer();

    void notifyUserStopAddControllerRouterWifiSnifferByTimeout();

    void updateActiveSystem();

    void onHomeNetworkDataChanged();

    void setActiveController(ControllerIdentifier identifier);

    void onSentHomeNetworkDataToController();

    void onSuspendVoiceListening();

    void restartVoiceListening();

    void onVoiceListeningStart();

    void onVoiceListeningStop();

    /**
     * Overloaded: one form takes an int error code, the other a String, so either kind of error
     * can be reported.
     */
    void notifyUserVoiceCommandError(int errorCode);

    void notifyUserVoiceCommandError(String error);

    void notifyUserVoiceNotificationsAreDisabled();

    /**
     * Counterpart of addViewOfChannelsGroups with the same arguments: the change listener plus a
     * collection of group names.
     */
    void removeViewOfChannelsGroups(OnChannelsAndParamsChangeListener channelsAndParamsChangeListener, Collection<String> groups);

    void onActiveControllerChanged();

    void setOrientation_Landscape();

    void setOrientation_Portrait();

    void onScanControllersStarted();

    void onLocationPermissionDisableWhileControllersScanning();

    void onLocationDisableWhileControllersScanning();

    void onWeakWiFi();

    /**
     * Receives the whole Controller object rather than an identifier.
     */
    void controllerNetworkIsAbsent(final Controller activeController);

    /**
     * Carries both a message and the device network IP as strings.
     */
    void notifyUserUdpBroadcastFailed(String message, String deviceNetworkIp);

    void onWaitConnectionToControllerToSendData(ControllerIdentifier identifier);

    /**
     * Failures to send params come in three variants by cause: undefined, controller not
     * connected, and permission not granted. The notifyUserHardwareParamsOfControllerDisable
     * methods below use the same three causes.
     */
    void notifyUserFailedSentParamsToController_CauseUndefined();

    void notifyUserFailedSentParamsToController_ControllerNotConnected();

    void notifyUserFailedSentParamsToController_PermissionNotGranted();

    void notifyUserHardwareParamsOfControllerDisable_CauseUndefined();

    void notifyUserHardwareParamsOfControllerDisable_ControllerNotConnected();

    void notifyUserHardwareParamsOfControllerDisable_PermissionNotGranted();

    /**
     * The only notify method here that also passes a callback object, an IUiTaskCallback.
     */
    void notifyUserStartControllersAddingRouterWifiSniffer(IUiTaskCallback uiTaskCallback);

    /**
     * Only the packet number is given here. The multiple-controller variant
     * onSentFirmwarePacket_Multiply also gives packetsCount.
     */
    void onFirmwareUpdatingPacketSent(ControllerIdentifier identifier, int packetNumber);

    void showViewsByActiveSystem();

    /**
     * One of the two methods that return a value; this one returns a boolean to the model.
     */
    boolean isCircleDialogShown();

    void onSetTimeToController(String message);

    //------------------------------------------------------------------------------------------------------------------
    // timers
    //------------------------------------------------------------------------------------------------------------------
    void onStartGetTimers();

    void onFragmentTaskDone(ControllerIdentifier identifier);

    void onMqttConnected();

    void onMqttDisconnected();

    void notifyUserNotAvailableActivateConsoleWithPrevParamsByMqtt();

    /**
     * Firmware updates across several controllers are reported per identifier: start, controller
     * added, packet sent with number and count, success, or failure with an error message. For
     * example, packet 3 of 10 arrives as packetNumber 3 and packetsCount 10.
     */
    void onStartUpdateFirmware_Multiply(ControllerIdentifier identifier);

    void onAddControllerForUpdateFirmware_Multiply(ControllerIdentifier identifier);

    void onSentFirmwarePacket_Multiply(ControllerIdentifier identifier, int packetNumber, int packetsCount);

    void onSuccessUpdateFirmware_Multiply(ControllerIdentifier identifier);

    void onFailedUpdateFirmware_Multiply(ControllerIdentifier identifier, String errorMessage);

    void onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork();

    void notifyUserFailFirmwareUpdateMultiply_ActiveControllersAbsent();

    void notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent();

    void notifyUserBackupParseExceptionWhileImport();

    void onDataClear();

    void onConnectionStart();

    void onConnectionStop();

    void onActiveSystemChanged();

    void onActiveSystemRemoved();

    void onAppStateChanged(AppState appState);

    void off();

    /**
     * Choices arrive as an insertion-ordered LinkedHashMap from identifier to a String, with the
     * old device name as a separate String.
     */
    void selectDeviceNetworkForConnection(LinkedHashMap<ControllerIdentifier, String> identifiers, String oldDeviceName);

    /**
     * The list of adding types comes with an ISelectControllersAddingTypeCallback.
     */
    void selectAddingType(ArrayList<ControllersAddingType> addingTypes, ISelectControllersAddingTypeCallback callback);

    void startAddControllersByApConnection();

    void onGroupControllingTaskCompleted();

    void showCharts(Controller controller, StatisticsDataModel statistics, int range);

    void notifyUserFailGetCharts_NotConnectedHomeNetwork(String alias);

    void onControlActionFromUser();

    /**
     * Takes the update infos, an ordered set of identifiers and two flags. isMultiply and
     * isUserInitiated match in name the multiply and single firmware methods on IModel.
     */
    void showFirmwareUpdateInfo(ArrayList<FirmwareUpdateInfo> infos, LinkedHashSet<ControllerIdentifier> controllersWithLockedLocationPermission, boolean isMultiply, boolean isUserInitiated);

    void notifyUserSetHomeNetworkInController();

    void notifyUserAboutMobileInternetDuringConnectedControllerNetwork();

    void notifyUserConnectStation1mManually(String stationName);

    void askApplyChangesFailedScenarios(Collection<String> titles);

    void needCheckScenariosByUser(LinkedHashSet<String> scenarioTitles);

    void onWiFiDetailStateReceive(NetworkInfo.DetailedState detailedState);

    void selectControllerForAdding(Collection<Controller> controllers);

    void onReceiveTooManyE6(String mac);

    void notifyUserLocatingFailed();

    void setActiveControlGroup(String group);

    /**
     * The second method that returns a value. It gives the model a ControllerIdentifier, the
     * reverse direction of setActiveController, which passes one in.
     */
    ControllerIdentifier getActiveControllerFromUi();

    void goToControllerSettings(ControllerIdentifier identifier);

    void onResetController(ControllerIdentifier currentController);

    void onFailedConnectToControllerNetwork(String ssid);

    void onFailedAllAttemptsToConnectToControllerNetwork(String ssid);

    void onControllersScanned(LinkedHashSet<Controller> controllers);

    void onControllersAddingToSystemStarted();

    /**
     * Gives the added identifiers as a Set, the current controller separately, and a boolean for a
     * new WiFi sniffer.
     */
    void onControllersAddingToSystemFinished(Set<ControllerIdentifier> identifiers, ControllerIdentifier currentController, boolean isNewWifiSniffer);

    void onDisconnectedFromAllControllersOfSystem();

    void notifyUserNotConnectedToController(String alias);

    void notifyUserControllerNotActive(String alias);

    //------------------------------------------------------------------------------------------------------------------
    // statistics
    //------------------------------------------------------------------------------------------------------------------
    void onStartGetStatistics();

    void onStopGetStatistics();

    /**
     * Here the count and each packet number come in separate calls, unlike
     * onSentFirmwarePacket_Multiply, which passes both together.
     */
    void onGetFirstStatisticsPacket(int packetsCount);

    void onReceiveStatisticsPacket(int packetNumber);

    void notifyUserStatisticsParsingFailed(String alias);

    void showStatistics(String alias, StatisticsDataModel statisticsDataModel);

    void onConnectedToAnyControllerOfSystem();

    void onDisconnectedFromController(ControllerIdentifier identifier);

    void onWiFiScanned();

    void notifyUserTimersGotFailed(String alias);

    /**
     * The finish call splits identifiers into success and failure collections, while the start
     * call gets only one collection.
     */
    void onControllersRemovingFromSystemFinished(Collection<ControllerIdentifier> successRemoving, Collection<ControllerIdentifier> failRemoving);

    void onControllersRemovingFromSystemStarted(Collection<ControllerIdentifier> successSevered);

    void notifyUserStatisticsGotFailed(String alias);

    /**
     * Connection info is an ordered map from String keys to Integer values, plus an int required
     * mode.
     */
    void onControllerConnectionInfoReceived(ControllerIdentifier identifier, LinkedHashMap<String, Integer> connectionInfo, int requiredMode);

    void notifyUserVoiceCommand(String command);

    void notifyUserPermissionControlDenied();

    void notifyUserPermissionChangeParamsDenied();

    void onChannelValueSentAndWaitingAnswer();

    /**
     * Like onChannelsValuesChanged, this passes the OnChannelsAndParamsChangeListener together
     * with the values, here lists of ControllersParameter per identifier.
     */
    void onParamsValuesChanged(OnChannelsAndParamsChangeListener uiChannelsAndParamsViewListener, Map<ControllerIdentifier, ArrayList<ControllersParameter>> params);

    void speakAloud(String text);

    void showInfoOfController(ControllerIdentifier controllerIdentifier);

    void onStopSpeaking();

    void onParamValueSentAndWaitingAnswer();

    void onChannelActivated();

    void onStopGetTimers();

    /**
     * The failure reason is given as a single byte code, not a String.
     */
    void onFirmwareUpdatingFailed(ControllerIdentifier identifier, byte code);

    void onCommandReactivateControllerFromControllerMenu(ControllerIdentifier currentController);

    /**
     * Carries an int address along with the identifier.
     */
    void onFirmwareUpdatingStart(ControllerIdentifier identifier, int address);

    void onFirmwareUpdatingCompleted(ControllerIdentifier identifier, boolean isWaitConnection);

    void notifyUserNewAppVersionAtMarket();

    void onControllerStateChanged(Controller controller, NetworkDevice.State state);

    void onReceiveTimeInController(Controller controller, OnChannelsAndParamsChangeListener listener);

    void notifyUserNeedConnectWifiForAddingControllerRouterWifiSniffer();

    void showControllerForAdding(Controller controller);

    void onCommandDeleteControllerFromControllerMenu(ControllerIdentifier currentController);

    void onCommandScenariosOfControllerFromControllerMenu(ControllerIdentifier currentController);

    void onCommandSettingsOfControllerFromControllerMenu(ControllerIdentifier currentController, boolean onControllersListToUser);

    void onCommandStatisticsOfControllerFromControllerMenu(ControllerIdentifier currentController);

    /**
     * Hidden and disabled menu items come as two collections of Integer codes, with a header text.
     * The flag is the same onControllersListToUser that IModel.onClickControllerMenu and
     * onClickControllerMenuItem take.
     */
    void showControllerMenu(ControllerIdentifier controllerIdentifier, Collection<Integer> codesOfHiddenItems, Collection<Integer> codesOfDisabledItems, String hdrText, boolean onControllersListToUser);

    /**
     * Delivers net state, a connected network name, mode type and MQTT login together in one call.
     */
    void onConnectionChanged(NetState netState, String connectedETHNetworkName, ModeType modeType, String mqttLogin);

    void onChannelDeactivated();

    void notifyUserNotAvailableDeactivateConsoleByMqtt();

    void onStartChannelDeactivation();

    void notifyUserNotAvailableDeactivateChannelByMqtt();

    void notifyUserNotAvailableActivateConsoleWithNewParamsByMqtt();

    void onStartChannelActivation();

    void notifyUserNotAvailableActivateChannelByMqtt();

    void notifyUserCanNotSetAllowableChannelsValuesByMqtt(String value);

    void needFarDistanceFromController();

    void hideControllerMenu();

    void onCommandOfActivationChannelFailed();

    void notifyUserWiFiChangeStateException();

    void notifyUserWiFiSecurityException();

    void onControllerChangedPassword(ControllerIdentifier identifier);

    /**
     * Import errors are reported as two ints, a code and a type.
     */
    void notifyUserImportError(int errorCode, int errorType);

    void onStartImportMode();

    void onStartExportMode();

    /**
     * Takes its message as an int, unlike onConfigUploadFailed, which takes a String.
     */
    void onStartExportFailed(int message);

    void onConfigUploadFailed(String message);

    void notifyUserFailedMigrationToControllersIdentifiers(String message);

    void notifyUserFailedMigrationToControllersUids(String message);

    void notifyUserPermissionAddRemoveControllersNotGranted();

    void notifyUserPermissionMonitorDenied();

    void onCommandShowInfoOfControllerFromControllerMenu(ControllerIdentifier currentController);

    void addViewOfChannelsGroups(OnChannelsAndParamsChangeListener channelsAndParamsChangeListener, Collection<String> groups);

    void onStartGetLocation();

    void onTurnOnWiFiForWorkWithControllers();

    void onErrorGetLocation(String message);

    void onSuccessGetLocation(String message);

    void notifyUserParamsChanged(String message);

    void onChannelsValuesChanged(OnChannelsAndParamsChangeListener channelsAndParamsViewListener, Map<ControllerIdentifier, ArrayList<Channel>> channels);

    void onCommandResetControllerFromControllerMenu(ControllerIdentifier currentController);

    void startWaitControllersSetHomeNetworkData();

    void stopWaitControllersSetHomeNetworkData();

    void onStopWaitingWhileControllerSetNetworkData();

    void notifyUserWrongPassword(String controllerName);

    void stopDialog();

    /**
     * Carries the old and the new ControllerIdentifier together.
     */
    void updateControllerIdentifierAtView(ControllerIdentifier oldIdentifier, ControllerIdentifier newIdentifier);

    void needTurnOnWiFi();

    void notifyUserSsidNotFound(String ssid);

    /**
     * Both location requests carry a system key, the same kind of key that
     * IModel.tryGetLocationForSystemSettings takes.
     */
    void needLocationEnableForSystemSettings(String systemKey);

    void needPermissionLocationForSystemSettings(String systemKey);

    void notifyUserAboutUseMqttBroker_Cloud1msmartCom();

    void notifyUserDeaDriveRemoteConfigStartFail(String deviceMac);

    /**
     * Scenarios arrive as a LinkedHashMap from String to ScenarioData, keeping insertion order,
     * along with the unpacked config data and the device MAC.
     */
    void showConfigOfController(String deviceMac, LinkedHashMap<String, ScenarioData> scenarios, ConfigUnpackedData receivedData);

    void notifyUserDefaultLanguageNotAvailableForSpeech(String currentLanguage);
}
