/*
 * Defines a contract of commands for controller systems, connections, per-controller operations,
 * console and channel activation, firmware updates and export or import, with start, stop and off
 * for lifecycle. Every method returns void, so any result reaches the caller only through a
 * callback or listener argument, or through the listeners registered with the set methods at the
 * end. Batch operations take a LinkedHashSet of ControllerIdentifier, which keeps the caller's
 * order and cannot hold the same identifier twice.
 */
package com.mivolin.core_1msmartphone.control;

import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.statistics.IStatisticsGetCallback;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.export_import.ExportSettings;

import java.util.Collection;
import java.util.LinkedHashSet;

public interface ModelListener {

    public void start();
    public void stop();
    public void onAppStateChanged(AppState appState);
    public void onActiveSystemChanged(ControllersSystem_v2 newSystem);
    public void onSystemHomeNetworkDataChanged(String deviceName);
    public void onConnectionTypeChangedByUser(String ssid, ConnectionType connectionType);
    public void onUserAllowToTurnOnWiFi();

    /**
     * Nothing is returned here; statistics for the controller reach the caller only through the
     * IStatisticsGetCallback argument.
     */
    public void getStatistics(ControllerIdentifier controllerId, IStatisticsGetCallback uiStatisticsGetCallback);
    public void clearStatisticsController(ControllerIdentifier controllerId);

    public void sendPingToController(ControllerIdentifier controllerId);

    public void scanControllers(int scanType);
    public void stopAddControllers();
    public void stopWorkWithControllers();

    public void rebootController(ControllerIdentifier controllerId);
    /**
     * The LinkedHashSet argument means a batch reboot never lists one controller twice, and it is
     * walked in insertion order.
     */
    public void rebootControllersMultiply(LinkedHashSet<ControllerIdentifier> controllerIds);

    /**
     * The three time methods share the same timezone id and time pair and differ only in target:
     * an explicit set, every controller of a system by id, or one controller.
     */
    public void setTimeAtControllers(LinkedHashSet<ControllerIdentifier> controllerIds, int deaDriveTimezoneId, long newTimeSeconds);

    public void sendTimeToAllControllersOfSystem(String systemId, int deaDriveTimezoneId, long newTimeSeconds);

    public void sendTimeToController(ControllerIdentifier controllerId, int deaDriveTimezoneId, long newTimeSeconds);

    public void saveControllerAliasAndIcon(ControllerIdentifier controllerId, String alias, String iconName);

    public void saveControllerIcon(ControllerIdentifier controllerId, String iconName);

    /**
     * Unlike the batch commands, removal accepts any Collection, so duplicates are not ruled out
     * by the type, and it is scoped by systemId.
     */
    public void removeControllers(String systemId, Collection<ControllerIdentifier> controllerIds);

    public void resetNotControllersSsids();

    /**
     * There are two cancellation entry points: one sets the cancel flag to a given value and the
     * next takes no argument.
     */
    public void setCurrentTaskCanceled(boolean canceled);
    public void cancelCurrentTask();

    public void setActiveController(ControllerIdentifier controller);

    /**
     * The console methods all take a ChannelsGroup and differ in whether previous or new
     * parameters are used or the console is deactivated.
     */
    public void activateConsoleWithPrevParamsFromUi(ChannelsGroup channelGroup);

    public void deactivateConsoleFromUi(ChannelsGroup channels);

    public void activateConsoleWithNewParamsFromUi(ChannelsGroup channels);

    public void activateChannelFromUi(ControllerIdentifier controller, int paramId);

    public void deactivateChannelFromUi(ControllerIdentifier controller, int paramId);

    public void stopWaitActivationChannelAnswer();

    public void sendCommand_DeaDriveStartRemoteConfig(ControllerIdentifier controllerId , String macForParam, int configParam);

    public void sendCommand_DeaDriveStopRemoteConfig(ControllerIdentifier controllerId);

    public void clearData();

    public void updateFirmwareSingle(ControllerIdentifier controllerId, boolean hotReset);

    public void updateFirmwareMultiply(LinkedHashSet<ControllerIdentifier> controllerIds);


    public void startExportMode();
    /**
     * Import needs an app key and an id string from the caller, while export mode starts with no
     * arguments.
     */
    public void startImportMode(String appKey, String mivolinId);


    /**
     * resumePrevModeType takes no argument, so it pairs with an earlier setModeType call.
     */
    public void setModeType(ModeType modeType);
    public void resumePrevModeType();

    public  void exportDataToAnotherMobile(ExportSettings exportSettings, ConfigPacker.IConfigPackerListener uiExportListener);

    public void off();

    public void addPendingFragmentTask(byte byteFragmentTask);

    /**
     * Each listener setter has a matching remove method with no parameter.
     */
    public void setUiExportListener(UiExportListener uiExportListenerPacker);
    public void removeUiExportListener();

    public void setUiImportListener(UiImportListener uiImportListenerPacker);
    public void removeUiImportListener();
}
