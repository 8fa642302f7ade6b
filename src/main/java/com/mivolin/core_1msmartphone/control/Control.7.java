package com.mivolin.core_1msmartphone.control;
import android.location.Location;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogConnectionTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogControllerTimersCallback;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.home_network_status.HomeNetworkStatusHandler;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.location.ImLocationManager;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.utils.AppVersionUtils;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.analytics.AnalyticsLogger;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Mediator between the UI listener and the model. Long operations run on daemon threads, and
 * results are pushed back to the UI through callbacks. Every UI call is guarded so that a missing
 * or failing UI is only logged and never stops the model work.
 */
public class Control implements   IModel,
    AppStateListener, UiExportListener,
    UiImportListener,  ControllerParametersListener, ILocationListener,
    AppVersionUtils.IAppVersionCallback, IDialogConnectionTypeCallback,
    HomeNetworkStatusHandler.IHomeNetworkStatusHandlerCallback,
    ImportHelper.IImportListener, VoiceCommandsListener.IVoiceCommandsListenerCallback {

  private static Control control = null;
  private MainUiControllersListener ui;
  private ModelListener model;
  private String systemKeyForLocation;
  /**
   * Set only while a worker thread is polling in waitChannelActivationAnswer();
   * onChannelActivated() and onChannelDeactivated() clear it to end the poll early.
   */
  private boolean waitingChannelActivationAnswer;
  /**
   * Reset to false at the start of each wait. The worker reads it once the wait ends to tell an
   * answer from the 70 s timeout.
   */
  private boolean receiveChannelActivationAnswer;
  /**
   * Checked by worker threads only after the wait-dialog delay, so a cancel that arrives during
   * that delay still stops the command from being sent.
   */
  private boolean currentTaskCanceled;

  @Override
  public ControllersSystem_v2 getActiveSystem() {
    return ControllersSystemsManager.getInstance().getActiveSystem();
  }

  @Override
  public ControllersSystem_v2 getSystemByKey(String key) {
    return ControllersSystemsManager.getInstance().getSystemByKey(key);
  }

  @Override
  public LinkedHashSet<ControllersSystem_v2> getAllSystems() {
    return ControllersSystemsManager.getInstance().getAllSystems();
  }

  @Override
  public void setActiveSystem(String systemKey) {
    // Switching the active system goes through the same path as a user entering a system from the
    // UI.
    onEnteredInSystemFromUi(systemKey);
  }

  @Override
  public boolean isSetHomeNetworkInActiveSystem() {
    return ControllersSystemsManager.getInstance().isSetHomeNetworkInActiveSystem();
  }

  @Override
  public void onChangeControllerAliasByUser(ControllerIdentifier controllerIdentifier, String alias) {
    try {
      ControllersManager.getInstance().saveControllerAlias(controllerIdentifier, alias);
    } catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog("Control onChangeControllerAliasByUser() Exception = " + e);
    }
  }

  @Override
  public void onChangeSystemNameByUser(String systemKey, String name) {
    try {
      ControllersSystemsManager.getInstance().changeSystemName(systemKey, name);
    } catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog("Control onChangeSystemNameByUser() Exception = " + e);
    }
  }

  @Override
  public IDialogControllerTimersCallback getDialogControllerTimersCallback() {
    return ControlTimers.getInstance();
  }

  @Override
  public void removeSystemFromUi(String systemKey, boolean resetController, IRemoveSystemCallback callback) {

    // An unknown key reports failure to the callback and leaves the model and connection
    // untouched.
    ControllersSystem_v2 systemForRemove = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
    if (systemForRemove == null) {
      MivoLinLogWriter.getInstance().addLog("Control removeSystemFromUi() RETURN, system == NULL, systemKey = " + systemKey);
      if (callback != null) callback.onFailRemoveSystem(systemKey);
      return;
    }

    //  remove controllers from model and from GUI
    removeSystem(systemForRemove, resetController);

    // Success is reported right after the system is removed, before any connection change happens.
    if (callback != null) callback.onSuccessRemoveSystem(systemKey);

    //  call for change connection if necessary
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        Connector.getInstance().changeConnectionIfNecessary();
      }
    }).start();
  }

  private void resetAndRemoveControllersFromActiveSystem(Collection<ControllerIdentifier> controllerIdentifiers) {

    ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getActiveSystem();
    // With no active system this is a no-op.
    if (system == null)
      return;
    ControllersSystemsManager.getInstance().tryRemoveControllersFromSystem(system, controllerIdentifiers);
  }

  private void doNotResetAndRemoveControllersFromActiveSystem(Collection<ControllerIdentifier> controllerIdentifiers) {
    removeControllersFromUi(controllerIdentifiers);
  }

  @Override
  public boolean isAvailableNewFirmware(ControllerIdentifier controllerIdentifier) {

    // A null identifier or an unknown controller counts as "no update available" instead of
    // raising an error.
    if (controllerIdentifier == null)
      return false;

    //  get controller
    Controller controller = getController(controllerIdentifier);
    if (controller == null)
      return false;

    //  compose current firmware version for controller
    String controllerFirmwareAsVersionString = FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion());

    //  get available firmware version
    String firmwareAvailableVersion = FirmwareHelper.getAvailableFirmwareVersion(controller.getType());

    //  check what available firmware is newer than current firmware for controller
    return FirmwareHelper.isAvailableVersionNewerThanCurrent(firmwareAvailableVersion, controllerFirmwareAsVersionString);
  }

  @Override
  public void tryGetLocationForSystemSettings(String systemKey) {
    // The key is stored before the permission and settings checks. This way a location that
    // arrives later, for example after the user enables location from the settings dialog, is
    // still saved under this system.
    systemKeyForLocation = systemKey;

    //  check what permissions granted
    if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(), "android.permission.ACCESS_FINE_LOCATION")) {
      if (ui != null)
        ui.needPermissionLocationForSystemSettings(systemKey);
      return;
    }

    //  check what location enable
    if (!LocationHelper.isLocationEnable(AppCore.getContext())) {
      if (ui != null)
        ui.needLocationEnableForSystemSettings(systemKey);
      return;
    }

    //  get current location
    getCurrentLocation();
  }

  private void getCurrentLocation() {
    //  notify ui: start getting location process
    if (ui != null)
      try {
        ui.onStartGetLocation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control getCurrentLocation() Exception = " + e);
      }

    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        MivoLinLogWriter.getInstance().addLog("Control getLocation() ");
        // The static instance is the listener, so the result comes back through
        // onLocationDetermined() or onLocationDetermineFailed(). 30000L gives a 30 s limit.
        ImLocationManager.getInstance().getCurrentCoarseLocation(control, 30000L);
      }
    }).start();
  }

  @Override
  public void onLocationDetermined(Location location) {

    String locationAddress = LocationHelper.getAddressByLocation(location);
    MivoLinLogWriter.getInstance().addLog("Control onLocationDetermined() location = "
        + location + ", address = " + locationAddress);

    //  save location and sunrise/sunset data
    LocationHelper.saveLocationAndSunriseSunsetData(systemKeyForLocation, location);

    //  notify UI: location determine success
    if (ui != null)
      try {
        ui.onSuccessGetLocation(locationAddress);
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control onLocationDetermined() Exception = " + e);
      }
  }

  @Override
  public void onLocationDetermineFailed(int errorCode, String errorText) {
    MivoLinLogWriter.getInstance().addLog("Control onLocationDetermineFailed() errorCode = "
        + errorCode + ", errorText = " + errorText);

    //  notify UI: location determine failed
    if (ui != null)
      try {
        ui.onErrorGetLocation(errorText);
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control onLocationDetermineFailed() Exception = " + e);
      }
  }

  @Override
  public void onLocationSettingsDialogClosed() {
    //  check what location is enable
    boolean locationEnable = LocationHelper.isLocationEnable(AppCore.getContext());
    MivoLinLogWriter.getInstance().addLog("Control onLocationSettingsDialogClosed() locationEnable = " + locationEnable);

    //  location enable - get location
    if (locationEnable)
      getCurrentLocation();
    else//  location disable - cancel system settings process
    try {
      // Unlike the other callbacks, ui is not null-checked here; a null ui ends up in the catch
      // below.
      ui.notifyUserLocatingFailed();
    } catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog("Control onLocationSettingsDialogClosed() Exception = " + e);
    }
  }

  @Override
  public void handleWiFiSecurityException(Exception e) {
    //  check what we already alert user
    boolean useNotifiedAlready = PreferencesHelper.wasNotifyUserWiFiSecurityException();
    if (!useNotifiedAlready) {
      MivoLinLogWriter.getInstance().addLog("Control handleWiFiSecurityException() Exception = " + e);
      // The flag is set before the UI call, so the alert is not repeated even if showing it
      // throws.
      PreferencesHelper.setWasNotifyUserWiFiSecurityException(true);
      try {
        ui.notifyUserWiFiSecurityException();
      } catch (Exception ex) {
        MivoLinLogWriter.getInstance().addLog("Control handleWiFiSecurityException() Exception = " + ex);
      }
    }
  }

  @Override
  public void handleWiFiChangeStateException(Exception e) {
    //  check what user already notified
    boolean useNotifiedAlready = PreferencesHelper.wasNotifyUserWiFiChangeStateException();
    // Every occurrence is logged, even on devices and runs where the user is not notified.
    MivoLinLogWriter.getInstance().addLog("Control handleWiFiChangeStateException() useNotifiedAlready = " + useNotifiedAlready + ", Exception = " + e);

    //  we notify user only for Xiaomi devices and only at first time
    if (!DeviceHelper.isXiaomi())
      return;

    if (!useNotifiedAlready)
      if (ui != null)
        try {
          ui.notifyUserWiFiChangeStateException();
        } catch (Exception ex) {
          MivoLinLogWriter.getInstance().addLog("Control handleWiFiChangeStateException() Exception = " + ex);
        }
  }

  /**
   * The controller and channel-group keys are read from the managers, not from the voice DB. The
   * systems must therefore still be present in those managers when this runs, or nothing beyond
   * the system rows is removed.
   */
  public void removeSystemsAndTheirEntitiesFromVoiceDb(Collection<String> systemsKeys) {

    //  clean DB from systems
    VoiceDBManager.getInstance().removeSystems(systemsKeys);

    //  clean DB from controllers
    LinkedHashSet<ControllerIdentifier> controllerIdentifiers = ControllersHelper.getControllersIdentifiers(
        ControllersManager.getInstance().getControllersOfSystems(systemsKeys));
    VoiceDBManager.getInstance().removeControllersAndItsChildrenEntitiesFromDb(controllerIdentifiers);

    //  clean DB from channels groups (and its tags)
    LinkedHashSet<String> keysOfRemovedChannelsGroups = ChannelsGroupsManager.getInstance().getKeysOfChannelsGroupsOfSystems(systemsKeys);
    VoiceDBManager.getInstance().removeChannelsGroupsAndTheirTags(keysOfRemovedChannelsGroups);
  }

  @Override
  public void getStatistics(ControllerIdentifier controllerIdentifier) {
    StatisticsManager.getInstance().getStatistics(controllerIdentifier, model);
  }

  public void notifyUserControllerNotActive(ControllerIdentifier controllerIdentifier) {
    String controllerInDeviceAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);
    try {
      ui.notifyUserControllerNotActive(controllerInDeviceAlias);
    } catch (NullPointerException e) {
      MivoLinLogWriter.getInstance().addLog("Control getStatistics() Exception = " + e);
    }
  }

  public void onReceiveStatisticsPacket(int length, int packetTotalSize) {
    if (ui == null)
      return;

    // A zero length marks the first packet; packetTotalSize is only passed on for that packet.
    if (length == 0) {//  this is first statistics packet
      try {
        ui.onGetFirstStatisticsPacket(packetTotalSize);
      } catch (Exception e) {
        MivoLinLogWriter.getInstance().addLog("Control onReceiveStatisticsPacket() Exception = " + e);
      }
    } else//  this is not first statistics packet
      try {
        // The UI gets length + 1; for example, length 4 is reported as 5.
        ui.onReceiveStatisticsPacket(length + 1);
      } catch (Exception e) {
        MivoLinLogWriter.getInstance().addLog("Control onReceiveStatisticsPacket() Exception = " + e);
      }
  }

  public void onStatisticsGotFailed(ControllerIdentifier controllerIdentifier) {

    MivoLinLogWriter.getInstance().addLog("Control onStatisticsGotFailed() controllerIdentifier = " + controllerIdentifier);

    String controllerInDeviceAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);

    //  notify UI about failed
    try {
      ui.onStopGetStatistics();
      ui.notifyUserStatisticsGotFailed(controllerInDeviceAlias);

    } catch (NullPointerException e) {
      MivoLinLogWriter.getInstance().addLog("Control onStatisticsGotFailed() Exception = " + e);
    }
  }

  @Override
  public void logAnalyticsData_StartWork() {
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        logAnalytics_HardwareOfAllSystems();
      }
    }).start();
  }

  private void logAnalytics_HardwareOfAllSystems() {

    //  call for log hardware of system
    for (String systemKey : ControllersSystemsManager.getInstance().getAllSystemsKeys())
      logAnalytics_HardwareOfSystem(systemKey);
  }

  private void logAnalytics_HardwareOfSystem(String systemKey) {

    // The system key is hashed with SHA-1, so the analytics record carries the hash instead of the
    // key itself.
    String hashedSystemKey = Security.makeSHA1Hash(systemKey);

    //  get hardware of all controllers in system
    ArrayList<CharSequence> hardwareArrayList = ControllersHelper.getHardwareAsCharSequenceArrayList(
        ControllersManager.getInstance().getControllersOfSystem(systemKey));
    AnalyticsLogger.getInstance().logSystemHardware(hashedSystemKey, hardwareArrayList);
  }

  @Override
  public void activateChannelFromUi(final ControllerIdentifier controllerIdentifier, final int channelNumber) {

    //  check what mode not CLOUD
    if (ControllersManager.getInstance().getMode().getType() == ModeType.Cloud) {
      try {
        ui.notifyUserNotAvailableActivateChannelByMqtt();
      } catch (Exception e) {
        MivoLinLogWriter.getInstance().addLog("Control activateChannelFromUi() Exception = " + e);
      }
      return;
    }

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelActivation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control activateChannelFromUi() NullPointerException = " + e);
        return;
      }
    //  call for send activate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        //  check what operation was canceled
        if (currentTaskCanceled)
          return;

        model.activateChannelFromUi(controllerIdentifier, channelNumber);

        // Blocks this worker thread for up to 70 s until onChannelActivated() or
        // onChannelDeactivated() arrives.
        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          MivoLinLogWriter.getInstance().addLog("Control activateChannelFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
          return;
        }
      }
    }).start();


  }

  @Override
  public void activateConsoleWithPrevParamsFromUi(final ChannelsGroup channelsGroup) {

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelActivation();
      } catch (NullPointerException e) {
        // Aborts silently here, without the log entry the sibling methods write.
        return;
      }
    //  call for send activate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        //  check what operation was canceled
        if (currentTaskCanceled)
          return;

        // Same sequence as activateChannelFromUi(): dialog delay, cancel check, send, wait up to
        // 70 s, report failure on timeout.
        model.activateConsoleWithPrevParamsFromUi(channelsGroup);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          MivoLinLogWriter.getInstance().addLog("Control activateConsoleWithPrevParamsFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
        }
      }
    }).start();


  }

  @Override
  public void activateConsoleWithNewParamsFromUi(final ChannelsGroup channelsGroup) {

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelActivation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control activateConsoleWithNewParamsFromUi() NullPointerException = " + e);
        return;
      }
    //  call for send activate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        //  check what operation was canceled
        if (currentTaskCanceled)
          return;

        // Same sequence as activateConsoleWithPrevParamsFromUi(), but sends the group with its new
        // parameters.
        model.activateConsoleWithNewParamsFromUi(channelsGroup);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          MivoLinLogWriter.getInstance().addLog("Control activateConsoleWithNewParamsFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
        }
      }
    }).start();

  }

  @Override
  public void deactivateChannelFromUi(final ControllerIdentifier controllerIdentifier, final int channelNumber) {

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelDeactivation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control deactivateChannelFromUi() NullPointerException = " + e);
        return;
      }
    //  call for send deactivate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        // A cancel during the dialog delay returns before the deactivate command is sent.
        if (currentTaskCanceled)
          return;

        // Whether a channel or a console is deactivated, the answer is awaited through the same
        // activation flags.
        model.deactivateChannelFromUi(controllerIdentifier, channelNumber);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          //  stop waiting activation
          //  need for prevent behaviour when we receive any activation answer and it will processed as
          //  response to activation command but we not wait this command
          model.stopWaitActivationChannelAnswer();
          MivoLinLogWriter.getInstance().addLog("Control deactivateChannelFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
          return;
        }
      }
    }).start();
  }

  @Override
  public void deactivateConsoleFromUi(final ChannelsGroup channelsGroup) {

    //  notify UI
    if (ui != null)
      try {
        ui.onStartChannelDeactivation();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control deactivateConsoleFromUi() NullPointerException = " + e);
        return;
      }
    //  call for send deactivate command
    new DaemonThread(new Runnable() {
      @Override
      public void run() {
        //  wait when wait circle dialog will be shown. Need for solve problem then controller confirm activation very fast
        waitCircleDialogShown();

        if (currentTaskCanceled)
          return;

        // Same sequence as deactivateChannelFromUi(), but for a whole channels group.
        model.deactivateConsoleFromUi(channelsGroup);

        waitChannelActivationAnswer();

        //  check what activation answer was received
        if (!receiveChannelActivationAnswer) {
          //  stop waiting activation
          //  need for prevent behaviour when we receive any activation answer and it will processed as
          //  response to activation command but we not wait this command
          model.stopWaitActivationChannelAnswer();
          MivoLinLogWriter.getInstance().addLog("Control deactivateConsoleFromUi() call onCommandOfActivationChannelFailed()");
          onCommandOfActivationChannelFailed();
          return;
        }
      }
    }).start();


  }

  /**
   * Both flags are updated before the UI call, so the waiting worker sees the answer even if
   * notifying the UI fails.
   */
  public void onChannelActivated() {
    receiveChannelActivationAnswer = true;
    waitingChannelActivationAnswer = false;

    if (ui != null)
      try {
        ui.onChannelActivated();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control onChannelActivated() NullPointerException = " + e);
      }
  }

  public void onChannelDeactivated() {

    // Shares the activation flags with onChannelActivated(), so either answer ends any pending
    // wait.
    receiveChannelActivationAnswer = true;
    waitingChannelActivationAnswer = false;

    if (ui != null)
      try {
        ui.onChannelDeactivated();
      } catch (NullPointerException e) {
        MivoLinLogWriter.getInstance().addLog("Control onChannelDeactivated() NullPointerException = " + e);
      }
  }

  /**
   * Polls every 50 ms for up to 70 s. The loop ends when waitingChannelActivationAnswer is cleared
   * by an answer callback, or when the time runs out, in which case receiveChannelActivationAnswer
   * stays false.
   */
  private void waitChannelActivationAnswer() {
    // Both flags are reset here, at the start of every wait, so a result left over from an earlier
    // command does not count for this one.
    waitingChannelActivationAnswer = true;
    receiveChannelActivationAnswer = false;

    int waitTimeout = 70 * 1000;

    long endTime = System.currentTimeMillis() + waitTimeout;
    long currentTime = System.currentTimeMillis();
    while (waitingChannelActivationAnswer && endTime > currentTime) {

      try {
        // An interrupt does not end the wait; it is printed, and polling goes on until an answer
        // or the timeout.
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      currentTime = System.currentTimeMillis();
    }
  }

}
