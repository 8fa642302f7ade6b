/*
 * Decides which Wi-Fi network the phone should join for the active controllers system and drives
 * that connection on daemon threads, through one shared instance. changeConnectionIfNecessary is
 * the entry point. It lets one decision thread run at a time and queues a single follow-up run
 * behind it. The decision thread gathers the live SSID/BSSID, the scan list and the network
 * ImWiFiManager is connecting to, then tests the need* predicates in a fixed priority order and
 * calls the matching connect routine. The connect routines share mConnecting and
 * mCurrentConnectionCanceled: stopPrevConnectionAndWait raises the cancel flag, waits for
 * mConnecting to drop and clears the flag before a new attempt starts, and every polling loop
 * exits on that flag or on its own timeout.
 */
package com.mivolin.core_1msmartphone.model.controllers.connector;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetInfo;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

//
// ConnectorHelper can check what Wi-Fi network it should connect,
// BUT Connector decides what Wi-Fi network will be connected at current moment
//

public class Connector {

  /**
   * Upper bound in ms for one call of waitingForConnectToControllerNetwork: 130500 ms, about 130.5
   * s, counted from the start of that wait.
   */
  private static final long CONNECTING_CONTROLLER_NETWORK_TIMEOUT = 130500L;

  /**
   * Upper bound in ms for one call of waitingForConnectToNetworkWithSsid (20 s); the loop in
   * connectToWiFi can repeat such waits with no overall limit.
   */
  private static final int CONNECTING_NETWORK_TIMEOUT = 20000;

  /**
   * Used only for the console debug line in stopPrevConnection.
   */
  private static final String TAG = "1m_cConnector";

  /**
   * Prefix of every line this class writes to the MivoLinLogWriter log.
   */
  private static final String TAG_LOG = "cConnector ";

 
  
  // only one instance (singleton)
  private static Connector   mConnector = null;


  // guard against starting several connection threads at the same time
  private AtomicBoolean mConnectionThreadWorking = new AtomicBoolean(false);
  /**
   * Set while a WaitingConnectionThread waits for the running decision thread to finish. While it
   * is set, further calls to changeConnectionIfNecessary return at once, so only one follow-up
   * decision is ever queued.
   */
  private AtomicBoolean mWaitingConnectionThreadWorking = new AtomicBoolean(false);

  // set when the current connection attempt has to be canceled
  private AtomicBoolean mCurrentConnectionCanceled;
  /**
   * True while a connect routine is driving an attempt. stopPrevConnectionAndWait polls it to
   * learn when the previous attempt has let go. This object and the cancel flag are created in
   * setDefaultValuesInInnerObjects, not at their declaration.
   */
  private AtomicBoolean mConnecting;

  // SSID of network to that we are connecting now
  private String mConnectingSsid = "";

  // whether the first handshake in the network of the system has already happened
  private boolean mWasFirstHandshakeInSystemNetwork;

  // for temporary disable changing Wi-Fi network
  private boolean mNeedTryConnect = true;


  /**
   * Private, so the only instance comes from getInstance.
   */
  private Connector() {

    // Creates the cancel and connecting flags here because their declarations have no initializer;
    // any method would throw NullPointerException without this call.
    setDefaultValuesInInnerObjects();

  }


  /**
   * Lazy creation under class-level synchronization, so concurrent first callers all receive the
   * same instance.
   */
  public static synchronized Connector getInstance() {

    if (mConnector == null) {
      mConnector = new Connector();
    }
    return mConnector;

  }


  private void setDefaultValuesInInnerObjects() {
    mCurrentConnectionCanceled = new AtomicBoolean(false);
    mConnecting = new AtomicBoolean(false);
    mWasFirstHandshakeInSystemNetwork = false;
    mNeedTryConnect = true;
  }


  /**
   * With false, changeConnectionIfNecessary returns at once, the waiting thread stops waiting
   * early, and a running decision thread exits after its rescan step. An attempt already under way
   * keeps going; cancelCurrentConnection stops that.
   */
  public void setNeedTryConnect(boolean need) {
    mNeedTryConnect = need;
  }


  public boolean getNeedTryConnect() {
    return mNeedTryConnect;
  }


  /**
   * Returns without waiting; the stop runs on a helper thread.
   */
  public void cancelCurrentConnection() {
    stopPrevConnection();
  }


  /**
   * The handshake flag changes the outcome of needConnectToMesh,
   * needConnectToPrevNetworkOfActiveController and needConnectToHomeNetwork, so a new decision is
   * started at once.
   */
  public void setWasFirstHandshakeInSystemNetwork(boolean wasFirstHandshakeInSystemNetwork) {

    mWasFirstHandshakeInSystemNetwork = wasFirstHandshakeInSystemNetwork;
    changeConnectionIfNecessary();

  }


  /**
   * Cancels any attempt in progress so the phone does not switch networks while controllers are
   * being added; the call does not block.
   */
  public void onStartAddControllers() {

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartAddControllers() ");
    stopPrevConnection();

  }
  
  
  /**
   * Called only from changeConnectionIfNecessary after it has set mWaitingConnectionThreadWorking.
   * This thread clears that flag itself, so later calls stay blocked until the re-run is due.
   */
  private void changeConnectionAfterConnectionThreadFinish() {

    DaemonThread changeConnectionThread = new DaemonThread(new Runnable() {
      @Override
      public void run() {

        // Waits at most 5 s. If the decision thread is still running at that point, the re-run
        // below sees mConnectionThreadWorking still set and queues another waiting thread. If
        // mNeedTryConnect turns false, the loop ends and the re-run returns at its first check.
        long maxWaitingFinishConnectionThreadTime = System.currentTimeMillis() + 5000;

        long currentTime = System.currentTimeMillis();

        while (mNeedTryConnect && mConnectionThreadWorking.get() && currentTime < maxWaitingFinishConnectionThreadTime) {
          try {
            Thread.sleep(10);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          currentTime = System.currentTimeMillis();
        }

        // Must be cleared before the call below; otherwise that call would see the waiting flag
        // and return without doing anything.
        mWaitingConnectionThreadWorking.set(false);
        changeConnectionIfNecessary();

      }
    });
    changeConnectionThread.setName("WaitingConnectionThread");
    changeConnectionThread.start();

  }


  /**
   * Runs the decision on a ChangeConnectionThread and returns at once. Example: three calls arrive
   * while a decision is running. The first sets the waiting flag and starts the waiting thread,
   * and the other two return at the waiting-flag check. The result is one extra decision after the
   * current one ends.
   */
  public void changeConnectionIfNecessary() {

    // change connection only if previous check was finished,
    // otherwise check again after it finishes

    if (!mNeedTryConnect) {
      return;
    }
    if (mWaitingConnectionThreadWorking.get()) {
      return;
    }
    if (mConnectionThreadWorking.get()) {
      mWaitingConnectionThreadWorking.set(true);
      changeConnectionAfterConnectionThreadFinish();
      return;
    }

    // Set on the caller's thread before the worker starts, so a call arriving in between already
    // defers. Every exit of the worker clears it, the early returns directly and the main body
    // through finally.
    mConnectionThreadWorking.set(true);
    DaemonThread changeConnectionThread = new DaemonThread(new Runnable() {
      @Override
      public void run() {

        // With the manager not started, no work requested or no active system, there is nothing to
        // decide and the slot is released.
        if (!ControllersManager.getInstance().isStarted()) {
          mConnectionThreadWorking.set(false);
          return;
        }
        if (!ControllersManager.getInstance().isNeedWork()) {
          mConnectionThreadWorking.set(false);
          return;
        }

        ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();

        if (activeSystem == null) {
          mConnectionThreadWorking.set(false);
          return;
        }

        ModeType modeType = ControllersManager.getInstance().getMode().getType();

        // For a system whose stored connection type is HomeNetwork, the connector only acts in
        // Decrypt or EncryptExportImport mode; in any other mode it leaves the network as it is.
        if (ConnectorHelper.getStoredConnectionType(activeSystem.getKey()) == ConnectionType.HomeNetwork) {
          if (modeType != ModeType.Decrypt && modeType != ModeType.EncryptExportImport) {
            mConnectionThreadWorking.set(false);
            return;
          }
        }
        
        if (ControllersManager.getInstance().isWaitingControllerSetHomeNetwork()) {
          // now is waiting that controller set new network settings
          mConnectionThreadWorking.set(false);
          return;
        }

        try {

        AppState appState = AppCore.getState();

        Controller activeController = ControllersManager.getInstance().getActiveController();

        NetState netState = NetworkManager.checkNetwork(AppCore.getContext());

        String currentWiFiSsid = NetworkManager.getWiFiSSID(AppCore.getContext());
        String currentWiFiBssid = NetworkManager.getWiFiBSSID(AppCore.getContext());

        Set<NetInfo> availableNetsInfo = ImWiFiManager.getInstance().getAvailableNetsInfo();

        // A null connecting MAC or SSID from ImWiFiManager becomes "", so the equals calls below
        // cannot throw and "" stands for no attempt in progress.
        String mac = "";
        if (ImWiFiManager.getInstance().getConnectingMac() == null) {
          mac = "";
        }
        else {
          mac = ImWiFiManager.getInstance().getConnectingMac();
        }

        String ssid = "";
        if (ImWiFiManager.getInstance().getConnectingSsid() == null) {
          ssid = "";
        }
        else {
          ssid = ImWiFiManager.getInstance().getConnectingSsid();
        }

        // With no active controller, an empty MAC and an undefined identifier let the predicates
        // run and simply fail their matches.
        String activeControllerMac = activeController != null ? ControllersHelper.formatMac(activeController.getMAC()) : "";
        ControllerIdentifier controllerIdentifier = activeController != null ? activeController.getIdentifier() : ControllerIdentifierUtils.createUndefined();

        String prevHomeNetworkSsidOfController = ConnectorHelper.getPrevHomeNetworkSsidOfController(activeController);
        String prevHomeNetworkPasswordOfController = ConnectorHelper.getPrevHomeNetworkPasswordOfController(activeController);

        // The controller chosen for direct connection can differ from the active controller; its
        // identifier and MAC feed only the direct-connection branch.
        ControllerIdentifier connectionControllerIdentifier = ControllersManager.getInstance().getIdentifierOfControllerForDirectConnection();
        String connectionControllerMac = ControllersManager.getInstance().getMacByControllerIdentifier(connectionControllerIdentifier);

        // If the live SSID differs from the SSID cached in ImWiFiManager, that cached data is
        // refreshed before the branches below read it.
        boolean availableNetworksChanging = !currentWiFiSsid.equals(ImWiFiManager.getInstance().getSsid());
        if (availableNetworksChanging) {
          ImWiFiManager.getInstance().updateWiFiNetworkData();
        }

        // the network we are connecting to is no longer visible: stop connecting and rescan
        if (availableNetsInfo.size() > 0) {
          // Checked only when the scan list is non-empty, because with an empty list every target
          // would look gone. If the MAC or SSID being connected to is no longer listed, the
          // attempt is stopped and waited for, then a new scan is requested with
          // ControllersManager passed in.
          if ((!mac.equals("") && !ConnectorHelper.isWiFiWithMacAvailable(mac, availableNetsInfo)) ||
              (!ssid.equals("") && !ConnectorHelper.isWiFiWithSsidAvailable(ssid, availableNetsInfo))) {
            stopPrevConnectionAndWait();
            NetworkManager.getAllAvailableWiFiSSID(AppCore.getContext(), ControllersManager.getInstance());
          }
        }

        // connecting may have been disabled meanwhile
        if (!mNeedTryConnect) {
          mConnectionThreadWorking.set(false);
          return;
        }

        // Only the first predicate that returns true acts, so the order sets priority:
        // non-controller Wi-Fi for export/import, direct controller, mesh, active controller
        // network, previous network of the active controller, then the system home network. Each
        // predicate receives ignoreWifiState = true, so their NetState and Wi-Fi-availability
        // checks never reject here.
        if (needConnectToNotControllerWifi(appState, modeType, currentWiFiSsid, true)) {
          connectToNotControllerWifi();
        }
        else if (needConnectToActiveControllerDirectly(modeType, connectionControllerIdentifier, connectionControllerMac, currentWiFiBssid, mac, ssid, availableNetsInfo, currentWiFiSsid)) {
          connectToControllerDirectly(modeType, activeSystem, connectionControllerMac, connectionControllerIdentifier, mac, ssid);
        }
        else if (needConnectToMesh(appState, netState, modeType, true, currentWiFiBssid, activeSystem, availableNetsInfo, prevHomeNetworkSsidOfController, mac)) {
          connectToMesh(activeSystem, availableNetsInfo, mac, ssid);
        }
        else if (needConnectToActiveControllerNetwork(appState, netState, modeType, true, activeSystem, controllerIdentifier, availableNetsInfo, mac, currentWiFiBssid)) {
          connectToControllerNetwork(activeControllerMac, activeSystem.getPasswordForConnection(), mac, ssid);
        }
        else if (needConnectToPrevNetworkOfActiveController(appState, netState, modeType, true, prevHomeNetworkSsidOfController, availableNetsInfo)) {
          connectToWiFi(prevHomeNetworkSsidOfController, prevHomeNetworkPasswordOfController);
        }
        else if (needConnectToHomeNetwork(appState, netState, modeType, true, currentWiFiSsid, currentWiFiBssid, activeSystem, availableNetsInfo, prevHomeNetworkSsidOfController, ssid, mac, activeControllerMac)) {
          connectToWiFi(activeSystem.getHomeNetworkSsid(), activeSystem.getHomeNetworkPassword());
        }
        
        }
        catch (Exception e) {
          // Exceptions are logged and swallowed; the finally block still releases
          // mConnectionThreadWorking so later calls can start new decisions.
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "changeConnectionIfNecessary() Exception = " + e);
        }
        finally {
          mConnectionThreadWorking.set(false);
        }

      }
    });
    changeConnectionThread.setName("ChangeConnectionThread");
    changeConnectionThread.start();

  }


  /**
   * true if the current network is empty or a controller network
   * and the mode is export/import, so a non-controller Wi-Fi is needed
   */
  private boolean needConnectToNotControllerWifi(AppState state,
                                                 ModeType modeType,
                                                 String currentSsid,
                                                 boolean ignoreWifiState) {

    // Any current network that is not a controller's SSID ends the check with false. Example: on a
    // router SSID the result is false; with no SSID ("") in the ExportImport state the result is
    // true.
    if (!currentSsid.equals("") && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) {
      return false;
    }

    // The only caller passes ignoreWifiState = true, so Wi-Fi availability is never tested on that
    // path.
    if (!NetworkManager.isWiFiAvailable(AppCore.getContext()) && !ignoreWifiState) {
      return false;
    }
    else if (modeType == ModeType.EncryptExportImport || state == AppState.ExportImport) {
      return true;
    }

    return false;

  }


  /**
   * Clears the cancel flag and hands the switch to ImWiFiManager. Unlike the other routines, it
   * neither waits for a previous attempt nor sets mConnecting.
   */
  private void connectToNotControllerWifi() {

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToNotControllerWifi() ");

    mCurrentConnectionCanceled.set(false);

    ImWiFiManager.getInstance().connectToNotControllerWifi();

  }


  /**
   * In Decrypt mode the result is true even with an empty scan list. Otherwise the rules run in
   * order. A visible controller broadcasting a not-activated SSID is skipped, and so is an active
   * controller already reached or not needed by a mesh direct-connect task. A visible target is
   * accepted when it is explicitly requested or needed for a firmware update, config upload or
   * config download. The remaining checks stop when the target is already connected or connecting;
   * the last one allows a visible, not-yet-active controller that broadcasts an activated SSID.
   */
  private boolean needConnectToActiveControllerDirectly(ModeType modeType,
                                                        ControllerIdentifier connectionControllerIdentifier,
                                                        String connectionControllerMac,
                                                        String currentBssid,
                                                        String connectingMac,
                                                        String connectingSsid,
                                                        Set<NetInfo> availableNetsInfo, String currentSsid) {

    if (modeType == ModeType.Decrypt) {
      return true;
    }
    else if (availableNetsInfo.size() == 0) {
      // no available networks at all
      return false;
    }

    // The hardware string is needed to build the SSIDs the controller may broadcast, for the check
    // below and the connecting-SSID test further down.
    String hardwareOfControllerForSsidByMac = ControllersManager.getInstance().getHardwareOfControllerForSsidByMac(connectionControllerMac);

    // controller is visible with the SSID of a not activated controller
    if (!connectionControllerMac.equals("") &&
        ConnectorHelper.isWiFiWithMacAvailable(connectionControllerMac, availableNetsInfo) &&
        (ConnectorHelper.isWiFiWithSsidAvailable(ControllersSsidHelper.getSsidOfNotActivatedController_WithHardware(connectionControllerMac, hardwareOfControllerForSsidByMac), availableNetsInfo) ||
            ConnectorHelper.isWiFiWithSsidAvailable(ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(connectionControllerMac), availableNetsInfo))) {
      return false;
    }

    // Fetched again from ControllersManager rather than taken from the parameter; the parameter is
    // still used by the later isControllerActive checks.
    ControllerIdentifier connectingControllerIdentifier = ControllersManager.getInstance().getIdentifierOfControllerForDirectConnection();

    // A controller that is already active is left alone when its formatted MAC equals the BSSID
    // cached in ImWiFiManager, or when no mesh direct-connect task is pending.
    if (ControllersManager.getInstance().isControllerActive(connectingControllerIdentifier) &&
        (ControllersHelper.formatMac(connectionControllerMac).equals(ImWiFiManager.getInstance().getBssid()) ||
            !ControllersManager.getInstance().isMeshTaskDirectConnect())) {
      return false;
    }

    // try connect only if
    //  1) a particular controller is requested for direct connection
    //     or
    //  2) firmware update is needed
    //     or
    //  3) config uploading
    //     or
    //  4) config getting
    if (!connectingControllerIdentifier.isUndefined() &&
        ConnectorHelper.isWiFiWithMacAvailable(connectionControllerMac, availableNetsInfo)) {
      return true;
    }
    else if (ControllersManager.getInstance().isNeedFirmwareUpdate() &&
        ConnectorHelper.isWiFiWithMacAvailable(connectionControllerMac, availableNetsInfo)) {
      return true;
    }
    else if (ControllersManager.getInstance().isConfigUploading() &&
        ConnectorHelper.isWiFiWithMacAvailable(connectionControllerMac, availableNetsInfo)) {
      return true;
    }
    else if (ControllersManager.getInstance().isConfigGetting() &&
        ConnectorHelper.isWiFiWithMacAvailable(connectionControllerMac, availableNetsInfo)) {
      return true;
    }

    // already connected to this controller
    if (currentBssid.equals(connectionControllerMac)) {
      return false;
    }

    // already connecting to this controller
    if (connectingMac.equals(connectionControllerMac)) {
      return false;
    }
    // An attempt aimed at either of this controller's broadcast SSIDs also counts as already under
    // way.
    if (connectingSsid.equals(ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(connectionControllerMac))) {
      return false;
    }
    if (connectingSsid.equals(ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(connectionControllerMac, hardwareOfControllerForSsidByMac))) {
      return false;
    }

    // controller is active and we are connected to some network
    if (ControllersManager.getInstance().isControllerActive(connectionControllerIdentifier) && !currentSsid.equals("")) {
      return false;
    }

    // connect only to the network of an activated controller
    if (!connectionControllerMac.equals("")) {
      if (!ControllersManager.getInstance().isControllerActive(connectionControllerIdentifier) &&
          ConnectorHelper.isWiFiWithMacAvailable(connectionControllerMac, availableNetsInfo) &&
          ConnectorHelper.isSsidOfMacOfActivatedController(connectionControllerMac, availableNetsInfo)) {
        return true;
      }
    }

    return false;

  }


  /**
   * Stops the previous attempt first, then reads the BSSID again, since the phone may have moved
   * while that attempt ended. A visible controller is joined on its own network with a password
   * chosen by mode and system. Otherwise, outside Decrypt mode and with the home-network
   * preference on, the controller is reached through the network it was last on.
   */
  private void connectToControllerDirectly(ModeType modeType, ControllersSystem_v2 activeSystem, String connectionControllerMac, ControllerIdentifier connectionControllerIdentifier, String connectingMac, String connectingSsid) {

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerDirectly() controllerMac = " + connectionControllerMac + ", connectingMac = " + connectingMac + ", modeType = " + modeType);

    stopPrevConnectionAndWait();

    String currentBssid = NetworkManager.getWiFiBSSID(AppCore.getContext());
    // already connected to this controller
    if (currentBssid.equals(ControllersHelper.formatMac(connectionControllerMac))) {
      return;
    }

    // fall back to the last stored scan results if nothing is available now
    Set<NetInfo> availableNetsInfo = ImWiFiManager.getInstance().getAvailableNetsInfo();
    // If the live list is empty, the device's last stored scan results are used, so an empty
    // moment between scans does not block the attempt.
    if (availableNetsInfo.size() == 0) {
      availableNetsInfo = ImWiFiManager.getNetsInfoByLastStoredScanResultsAtDevice();
    }

    if (ConnectorHelper.isWiFiWithMacAvailable(connectionControllerMac, availableNetsInfo)) {

      String password = ConnectorHelper.getConnectionPasswordForControllerInItNetwork(modeType, activeSystem);

      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerDirectly() call connectToControllerNetwork()");
      connectToControllerNetwork(connectionControllerMac, password, connectingMac, connectingSsid);

    }
    else if (modeType != ModeType.Decrypt && PreferencesHelper.isConnectHomeNetwork()) {
      connectToHomeNetworkOfController(connectionControllerMac, connectionControllerIdentifier, availableNetsInfo);
    }

  }


  /**
   * Joins the network the controller was last on. The system home network is preferred when it
   * equals that network, is not already current and is visible. Example: home "A", controller's
   * previous "A", current "B" and A visible leads to connectToWiFi("A", system password). With
   * previous "C" visible instead, the call is connectToWiFi("C", the controller's stored
   * password). With no active system or an unknown controller, nothing happens.
   */
  private void connectToHomeNetworkOfController(String controllerMac, ControllerIdentifier controllerIdentifier, Set<NetInfo> availableNetsInfo) {

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToHomeNetworkOfController() controllerMac = " + controllerMac);

    stopPrevConnectionAndWait();

    ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();

    if (activeSystem == null) {
      return;
    }

    String homeNetworkSsid = activeSystem.getHomeNetworkSsid();

    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

    if (controller == null) {
      return;
    }

    String ssidOfNetworkForController = ConnectorHelper.getPrevHomeNetworkSsidOfController(controller);

    String currentSsid = NetworkManager.getWiFiSSID(AppCore.getContext());

    if (homeNetworkSsid.equals(ssidOfNetworkForController) &&
        !currentSsid.equals(homeNetworkSsid) &&
        ConnectorHelper.isWiFiWithSsidAvailable(homeNetworkSsid, availableNetsInfo)) {

      connectToWiFi(homeNetworkSsid, activeSystem.getHomeNetworkPassword());
      return;

    }

    if (ConnectorHelper.isWiFiWithSsidAvailable(ssidOfNetworkForController, availableNetsInfo)) {
      String password = ConnectorHelper.getPrevHomeNetworkPasswordOfController(controller);
      connectToWiFi(ssidOfNetworkForController, password);
    }

  }


  /**
   * Acts only for a system with an empty home SSID, in a controlling state, outside export/import.
   * The result is true when no system controller is connected or being connected and at least one
   * is visible. After the first handshake, it is additionally true only when the controller has no
   * previous home network, "" or "-". Any exception is logged and yields false.
   */
  private boolean needConnectToMesh(AppState state, NetState netState, ModeType modeType, boolean ignoreWifiState, String currentBssid, ControllersSystem_v2 activeSystem, Set<NetInfo> availableNetsInfo, String prevHomeNetworkSsidOfController, String connectingMac) {

    try {

      LinkedHashSet<String> controllersMacsOfActiveSystem = ControllersManager.getInstance().getMacsOfControllersOfActiveSystem();

      if (!AppState.isControllingState(state)) {
        return false;
      }

      if (modeType != ModeType.EncryptExportImport && state != AppState.ExportImport) {

        // The caller passes ignoreWifiState = true, so this condition always holds on that path.
        if (netState == NetState.WiFi || ignoreWifiState) {

          // system without home network (mesh of controllers)
          if (activeSystem.getHomeNetworkSsid().equals("")) {

            // already connected to a controller of the system
            if (ConnectorHelper.isConnectedToAnyController(currentBssid, controllersMacsOfActiveSystem)) {
              return false;
            }

            // already connecting to mesh-network
            if (ConnectorHelper.isConnectingToAnyController(connectingMac, controllersMacsOfActiveSystem)) {
              return false;
            }

            if (!ConnectorHelper.isAvailableAnyControllerNetwork(controllersMacsOfActiveSystem, availableNetsInfo)) {
              return false;
            }

            if (!mWasFirstHandshakeInSystemNetwork) {
              return true;
            }

            // controller has a previous home network
            if ((!prevHomeNetworkSsidOfController.equals("") && !prevHomeNetworkSsidOfController.equals("-"))) {
              return false;
            }

            return true;

          }

        }

      }

    }
    catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needConnectToMesh() Exception = " + e);
    }


    return false;

  }


  /**
   * Stops the previous attempt first. A one-controller system goes straight to
   * connectToControllerNetwork with that MAC. Larger systems go to connectToAnyControllerNetwork,
   * which picks a target itself.
   */
  private void connectToMesh(ControllersSystem_v2 activeSystem, Set<NetInfo> availableNetsInfo, String connectingMac, String connectingSsid) {

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToMesh() ");

    stopPrevConnectionAndWait();

    String password = activeSystem.getPasswordForConnection();

    Collection<String> controllersMac = ControllersManager.getInstance().getMacsOfControllersOfActiveSystem();

    if (controllersMac.size() == 1) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToMesh() call connectToControllerNetwork()");
      // The cast matches the LinkedHashSet type this getter is assigned to in needConnectToMesh.
      connectToControllerNetwork(((LinkedHashSet<String>)controllersMac).iterator().next(), password, connectingMac, connectingSsid);
    }
    else {
      connectToAnyControllerNetwork(controllersMac, password, availableNetsInfo);
    }

  }


  // step 1: check connecting condition
  private synchronized void connectToAnyControllerNetwork(Collection<String> macsOfMesh, String password, Set<NetInfo> availableNetsInfo) {

    // Synchronized on the instance, so it never runs at the same time as connectToWiFi. The target
    // is the active controller's MAC if there is one, otherwise the strongest visible mesh MAC.
    // Example: X at -70 and Y at -50 with no active controller sorts as [Y, X], so Y is chosen.
    String connectingMac;
    if (ImWiFiManager.getInstance().getConnectingMac() == null) {
      connectingMac = "";
    } else {
      connectingMac = ImWiFiManager.getInstance().getConnectingMac();
    }

    String connectedMac = NetworkManager.getWiFiBSSID(AppCore.getContext());


    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToAnyControllerNetwork() connectingMac = " + connectingMac + ", connectedMac = " + connectedMac);

    // already connecting to mesh network right now, do not change connecting network
    if (ConnectorHelper.isConnectingToAnyController(connectingMac, macsOfMesh)) {
      return;
    }

    if (ConnectorHelper.isConnectedToAnyController(connectedMac, macsOfMesh)) {
      return;
    }

    // step 2: prepare connecting
    stopPrevConnectionAndWait();

    // The list copy is what the RSSI sorting helper takes; the set itself is still used for the
    // availability checks.
    ArrayList<NetInfo> netsInfo = new ArrayList<>(availableNetsInfo);
    List<String> meshMacsSortedByRssi = ImWiFiManager.getControllersMacsSortedByRssi(netsInfo, macsOfMesh);
    Controller activeController = ControllersManager.getInstance().getActiveController();

    // active controller if there is one, otherwise the controller with the best rssi
    String macForConnecting = activeController == null ? (meshMacsSortedByRssi.size() == 0 ? "" : meshMacsSortedByRssi.get(0)) : activeController.getMAC();


    // step 3: register connecting
    mConnecting.set(true);

    // step 4: check possibility for connecting
    if (ConnectorHelper.isConnectedToAnyController(NetworkManager.getWiFiBSSID(AppCore.getContext()), meshMacsSortedByRssi)) {
      // already connected to some controller from current mesh, do nothing
      mConnecting.set(false);
      return;
    }

    if (!ConnectorHelper.isWiFiWithMacAvailable(macForConnecting, availableNetsInfo)) {
      // controller's network is not available
      mConnecting.set(false);
      return;
    }

    // connection may have been canceled meanwhile
    if (mCurrentConnectionCanceled.get()) {
      mConnecting.set(false);
      return;
    }
    // step 5: try connect
    connectToControllerNetworkOneAttempt(macForConnecting, password, availableNetsInfo);

    // step 6: waiting for connect
    waitingForConnectToControllerNetwork(macForConnecting);

    // step 7: check finish connecting
    if (!mCurrentConnectionCanceled.get() &&
        !ConnectorHelper.isConnectedToAnyController(NetworkManager.getWiFiBSSID(AppCore.getContext()), macsOfMesh)) {

      if (mCurrentConnectionCanceled.get()) {
        mConnecting.set(false);
        return;
      }

      mConnecting.set(false);

    }
    else {
      // connected or canceled
      mConnecting.set(false);
    }

  }


  /**
   * Clears the cancel flag, then skips when ImWiFiManager is already connecting to this MAC or to
   * one of its SSIDs. Otherwise it stops the previous attempt, notifies ControllersManager, starts
   * one attempt if the controller is visible and waits up to 130.5 s. mConnecting is cleared on
   * every exit from there on, and the calling thread is blocked for the whole wait.
   */
  private void connectToControllerNetwork(String controllerMac, String password, String connectingMac, String connectingSsid) {

    mCurrentConnectionCanceled.set(false);

    String formattedControllerMac = ControllersHelper.formatMac(controllerMac);

    // already connecting to this controller
    if (connectingMac.equals(formattedControllerMac)) {
      return;
    }

    String hardwareOfControllerForSsidByMac = ControllersManager.getInstance().getHardwareOfControllerForSsidByMac(controllerMac);

    // already connecting to the network of this controller by its SSID
    if (connectingSsid.equals(ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(controllerMac)) ||
        connectingSsid.equals(ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(controllerMac, hardwareOfControllerForSsidByMac))) {
      return;
    }

    stopPrevConnectionAndWait();

    ControllersManager.getInstance().onStartConnectToControllerNetwork(controllerMac);

    // A copy, so fallback results are added to this set and not to the one ImWiFiManager returned.
    Set<NetInfo> availableNetsInfo = new HashSet<>(ImWiFiManager.getInstance().getAvailableNetsInfo());

    if (availableNetsInfo.size() == 0) {
      availableNetsInfo.addAll(ImWiFiManager.getNetsInfoByLastStoredScanResultsAtDevice());
    }

    mConnecting.set(true);

    if (ConnectorHelper.isWiFiWithMacAvailable(controllerMac, availableNetsInfo) &&
        !ImWiFiManager.getInstance().getConnectingMac().equals(formattedControllerMac)) {

      // Asks ImWiFiManager to drop its current task before the new attempt; the attempt thread
      // then waits up to 3 s for the connecting MAC to clear.
      ImWiFiManager.getInstance().setConnectionTaskCanceled(true);

      // connection may have been canceled meanwhile
      if (mCurrentConnectionCanceled.get()) {
        mConnecting.set(false);
        return;
      }

      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerNetwork() call connectToControllerNetworkOneAttempt()");

      connectToControllerNetworkOneAttempt(controllerMac, password, availableNetsInfo);

    }

    // The wait runs even when no attempt was started here, for as long as ImWiFiManager reports a
    // connecting MAC.
    waitingForConnectToControllerNetwork(controllerMac);

    if (mCurrentConnectionCanceled.get()) {
      mConnecting.set(false);
      return;
    }

    if (ConnectorHelper.isConnectedToController(NetworkManager.getWiFiSSID(AppCore.getContext()), NetworkManager.getWiFiBSSID(AppCore.getContext()), controllerMac)) {
      mConnecting.set(false);
      return;
    }

    if (mCurrentConnectionCanceled.get()) {
      mConnecting.set(false);
      return;
    }

    availableNetsInfo = new HashSet<>(ImWiFiManager.getInstance().getAvailableNetsInfo());

    if (availableNetsInfo.size() == 0) {
      availableNetsInfo.addAll(ImWiFiManager.getNetsInfoByLastStoredScanResultsAtDevice());
    }

    mConnecting.set(false);

  }


  /**
   * Returns at once after starting ConnectToControllerOneAttemptThread, or without starting it if
   * ImWiFiManager is already connecting to this MAC. The thread cancels ImWiFiManager's current
   * task and polls every 5 ms, up to 3 s, for the connecting MAC to clear. Unless cancelled, it
   * then connects and waits.
   */
  private void connectToControllerNetworkOneAttempt(String controllerMac, String password, Set<NetInfo> availableNetsInfo) {
    String formattedControllerMac = ControllersHelper.formatMac(controllerMac);
    String preConnectedMac = ImWiFiManager.getInstance().getConnectingMac();
    if (preConnectedMac.equals(formattedControllerMac)) {
      return;
    }

    // Resolved on the caller's thread before the worker starts; the failure report below uses this
    // captured value.
    ControllerIdentifier controllerIdentifier = ControllersManager.getInstance().getIdentifierOfControllerByMacOfActiveSystem(controllerMac);
    DaemonThread connectionThread = new DaemonThread(new Runnable() {
      @Override
      public void run() {

        try {
          if (!ConnectorHelper.isWiFiWithMacAvailable(controllerMac, availableNetsInfo)) {
            return;
          }

          ImWiFiManager.getInstance().setConnectionTaskCanceled(true);

          long currentTime = System.currentTimeMillis();
          long timeout = currentTime + 3000L;

          // wait until the previous connecting task is stopped
          String currentConnectingMac = ImWiFiManager.getInstance().getConnectingMac();
          // Example: the old task clears its MAC after 200 ms, so the loop ends then; if the MAC
          // never clears, the loop ends after about 3000 ms.
          while (!currentConnectingMac.equals("") && timeout > currentTime && !mCurrentConnectionCanceled.get()) {

            Thread.sleep(5);

            currentTime = System.currentTimeMillis();
            currentConnectingMac = ImWiFiManager.getInstance().getConnectingMac();

          }

          if (mCurrentConnectionCanceled.get()) {
            return;
          }

          // After a timeout the old task may still be targeting another MAC; the new connect is
          // issued anyway and is skipped only for the same target.
          if (!currentConnectingMac.equals(ControllersHelper.formatMac(controllerMac))) {
            ImWiFiManager.getInstance().connectToControllerNetwork(password, controllerMac);

            waitingForConnectToControllerNetwork(controllerMac);

            if (!ConnectorHelper.isConnectedToController(NetworkManager.getWiFiSSID(AppCore.getContext()), NetworkManager.getWiFiBSSID(AppCore.getContext()), controllerMac)) {
              // Failure is reported only if, after the wait, the live SSID and BSSID do not match
              // this controller.
              ControllersManager.getInstance().onConnectingToControllerNetworkFailed(controllerIdentifier);
            }

          }

        }
        catch (Exception e) {
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerNetworkOneAttempt() Exception = " + e);
        }

      }

    });
    connectionThread.setName("ConnectToControllerOneAttemptThread");
    connectionThread.start();

  }


  /**
   * Only in IndividualControlling or ControllersAdding, and not in EncryptExportImport. The result
   * is true when the active controller is not yet marked active, no system controller is being
   * connected or is connected, and its MAC is visible. A controller that also broadcasts a
   * not-activated SSID is not chosen here. Exceptions give false.
   */
  private boolean needConnectToActiveControllerNetwork(AppState state, NetState netState, ModeType modeType, boolean ignoreWifiState, ControllersSystem_v2 activeSystem, ControllerIdentifier controllerIdentifier, Set<NetInfo> availableNetsInfo, String connectingMac, String currentBssid) {

    try {

      String controllerMac = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);

      if (state != AppState.IndividualControlling && state != AppState.ControllersAdding) {
        return false;
      }

      if (modeType == ModeType.EncryptExportImport) {
        return false;
      }

      if (netState != NetState.WiFi && !ignoreWifiState) {
        return false;
      }

      if (ControllersManager.getInstance().isControllerActive(controllerIdentifier)) {
        return false;
      }

      if (ConnectorHelper.isConnectingToAnyController(connectingMac, activeSystem.getControllersMac())) {
        return false;
      }

      if (ConnectorHelper.isConnectedToAnyController(currentBssid, activeSystem.getControllersMac())) {
        return false;
      }

      String hardwareOfControllerForSsidByMac = ControllersManager.getInstance().getHardwareOfControllerForSsidByMac(controllerMac);

      if (!controllerMac.equals("") &&
          ConnectorHelper.isWiFiWithMacAvailable(controllerMac, availableNetsInfo) &&
          (ConnectorHelper.isWiFiWithSsidAvailable(ControllersSsidHelper.getSsidOfNotActivatedController_WithHardware(controllerMac, hardwareOfControllerForSsidByMac), availableNetsInfo) ||
              ConnectorHelper.isWiFiWithSsidAvailable(ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(controllerMac), availableNetsInfo))) {
        return false;
      }

      return ConnectorHelper.isWiFiWithMacAvailable(controllerMac, availableNetsInfo);

    }
    catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needConnectToActiveControllerNetwork() Exception = " + e);
    }

    return false;

  }


  /**
   * Only in IndividualControlling after the first handshake. The result is true when the active
   * controller's previous home SSID is in the scan list; the caller then joins it with that
   * controller's stored password.
   */
  private boolean needConnectToPrevNetworkOfActiveController(AppState state, NetState netState, ModeType modeType, boolean ignoreWifiState, String ssidOfNetworkForController, Set<NetInfo> availableNetsInfo) {

    try {

      if (state != AppState.IndividualControlling) {
        return false;
      }

      if (modeType == ModeType.EncryptExportImport) {
        return false;
      }

      if (netState != NetState.WiFi && !ignoreWifiState) {
        return false;
      }

      if (!mWasFirstHandshakeInSystemNetwork) {
        return false;
      }

      return ConnectorHelper.isWiFiWithSsidAvailable(ssidOfNetworkForController, availableNetsInfo);

    }
    catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needConnectToPrevNetworkOfActiveController() Exception = " + e);
    }

    return false;

  }


  /**
   * Requires the home-network preference, a controlling-type state, ControllersAdding or
   * EncryptControlling mode, no export/import, and a non-empty, visible home SSID. In Cloud mode
   * the check continues even when the phone is already on the home SSID; connectToWiFi then
   * returns because the live SSID already matches.
   */
  private boolean needConnectToHomeNetwork(AppState state, NetState netState, ModeType modeType, boolean ignoreWifiState, String currentSsid, String currentBssid, ControllersSystem_v2 activeSystem, Set<NetInfo> availableNetsInfo, String prevSsid, String connectingSsid, String connectingMac, String activeControllerMac) {

    try {

      if (!PreferencesHelper.isConnectHomeNetwork()) {
        return false;
      }

      if (!AppState.isControllingState(state) && state != AppState.ControllersAdding && modeType != ModeType.EncryptControlling) {
        return false;
      }

      if (!(modeType == ModeType.EncryptExportImport || state == AppState.ExportImport)) {

        if (netState != NetState.WiFi && !ignoreWifiState) {
          return false;
        }

        // system has a home network
        if (!activeSystem.getHomeNetworkSsid().equals("")) {

          // not yet connected to the home network (in cloud mode always try)
          if (!activeSystem.getHomeNetworkSsid().equals(currentSsid) || modeType == ModeType.Cloud) {

            // home network is available
            if (ConnectorHelper.isWiFiWithSsidAvailable(activeSystem.getHomeNetworkSsid(), availableNetsInfo)) {

              // connected to the active controller
              if (currentBssid.equals(activeControllerMac)) {
                return false;
              }

              // connecting to the active controller
              if (!connectingMac.equals("") && connectingMac.equals(activeControllerMac)) {
                return false;
              }

              // already connecting to the home network
              if (activeSystem.getHomeNetworkSsid().equals(connectingSsid)) {
                return false;
              }

              if (!mWasFirstHandshakeInSystemNetwork) {
                return true;
              }

              // controller's previous network is not the home network
              if (!prevSsid.equals(activeSystem.getHomeNetworkSsid()) && !prevSsid.equals("-")) {
                return false;
              }

              return true;

            }

          }

        }

      }

    }
    catch (Exception e) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needConnectToHomeNetwork() Exception = " + e);
    }

    return false;

  }
  

  /**
   * Returns at once. mConnectingSsid removes duplicate calls for the same SSID, and a live SSID
   * that already matches ends the call early.
   */
  private synchronized void connectToWiFi(final String ssid, final String password) {

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToWiFi() ssid = " + ssid + ", mConnectingSsid = " + mConnectingSsid);

    if (mConnectingSsid.equals(ssid)) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToWiFi() RETURN, already connecting to this ssid");
      return;
    }
    if (NetworkManager.getWiFiSSID(AppCore.getContext()).equals(ssid)) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToWiFi() RETURN, already connected to this ssid");
      return;
    }

    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToWiFi() set mConnectingSsid = " + ssid);
    // Set before the thread starts, so a second call for the same SSID returns at the first check
    // even before this thread runs.
    mConnectingSsid = ssid;

    mCurrentConnectionCanceled.set(false);

    DaemonThread connectWiFiThread = new DaemonThread(new Runnable() {
      @Override
      public void run() {

        // Runs after the cancel flag was cleared above. stopPrevConnectionAndWait clears it again
        // at its end, so this loop is not ended by its own stop.
        stopPrevConnectionAndWait();

        mConnecting.set(true);

        // Each pass checks visibility, asks ImWiFiManager to connect, waits up to 20 s and sleeps
        // 50 ms. The loop has no overall limit: a visible network that keeps refusing is retried
        // about every 20.05 s until the live SSID matches, a cancel arrives or the SSID leaves the
        // scan list.
        while (!NetworkManager.getWiFiSSID(AppCore.getContext()).equals(ssid) && !mCurrentConnectionCanceled.get()) {

          Set<NetInfo> availableWifiNetworks = ImWiFiManager.getInstance().getAvailableNetsInfo();

          // Clears mConnectingSsid on this exit too, so a later call for the same SSID is not
          // taken as a duplicate.
          if (!ConnectorHelper.isWiFiWithSsidAvailable(ssid, availableWifiNetworks)) {
            mConnecting.set(false);
            mConnectingSsid = "";
            return;
          }

          if (!mCurrentConnectionCanceled.get()) {
            ImWiFiManager.getInstance().connectToHomeNetworkOfSystem(ssid, password);
          }

          waitingForConnectToNetworkWithSsid(ssid);

          if (mCurrentConnectionCanceled.get()) {
            break;
          }

          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToWiFi() finish, set mConnectingSsid =");
        // Cleared after success or cancellation, so the duplicate check does not block the next
        // call.
        mConnectingSsid = "";

        mConnecting.set(false);

      }
    });
    connectWiFiThread.setName("connectWiFiThread");
    connectWiFiThread.start();

  }


  /**
   * Polls every 50 ms until the BSSID matches the MAC, ImWiFiManager reports no connecting MAC,
   * 130.5 s pass, or cancel is raised. If the phone is already connected or nothing is connecting,
   * it returns without sleeping.
   */
  private void waitingForConnectToControllerNetwork(String controllerMac) {

    long timeoutTime = System.currentTimeMillis() + CONNECTING_CONTROLLER_NETWORK_TIMEOUT;

    boolean isConnectedToNetworkWithMac = ImWiFiManager.getInstance().isConnectedToWiFiWithMAC(controllerMac);

    while (!isConnectedToNetworkWithMac && !ImWiFiManager.getInstance().getConnectingMac().equals("") && timeoutTime > System.currentTimeMillis() && !mCurrentConnectionCanceled.get()) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      isConnectedToNetworkWithMac = ImWiFiManager.getInstance().isConnectedToWiFiWithMAC(controllerMac);
    }

  }


  /**
   * Polls the live SSID every 50 ms for up to 20 s, stopping early on a match or on cancel.
   */
  private void waitingForConnectToNetworkWithSsid(String ssid) {

    long timeoutTime = System.currentTimeMillis() + CONNECTING_NETWORK_TIMEOUT;

    String currentWiFiSsid = NetworkManager.getWiFiSSID(AppCore.getContext());
    boolean isEqualsSsid = currentWiFiSsid.equals(ssid);

    while (!isEqualsSsid && timeoutTime > System.currentTimeMillis() && !mCurrentConnectionCanceled.get()) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      currentWiFiSsid = NetworkManager.getWiFiSSID(AppCore.getContext());
      isEqualsSsid = currentWiFiSsid.equals(ssid);
    }

  }

  
  /**
   * Non-blocking stop used by cancelCurrentConnection and onStartAddControllers; the cancel is
   * raised later on the helper thread.
   */
  public void stopPrevConnection() {

    MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "stopPrevConnection() ");

    // executed in a separate thread so the caller is not blocked while waiting
    new DaemonThread(new Runnable() {
      @Override
      public void run() {

        stopPrevConnectionAndWait();

      }
    }).start();

  }


  /**
   * The connect routines, already on worker threads, stop the previous attempt this way before
   * they start their own: raised later by stopPrevConnection's helper thread, the cancel would
   * stop the attempt they have just started instead.
   */
  private void stopPrevConnectionAndWait() {

    // Cancel ends every polling loop in this class that checks it, and ImWiFiManager is told to
    // drop its own task.
    mCurrentConnectionCanceled.set(true);

    ImWiFiManager.getInstance().setConnectionTaskCanceled(true);

    // wait until the current connecting is finished
    waitingStopPrevConnection();
    // Cleared again so the caller's new attempt is not stopped. Other threads only see the cancel
    // while the wait above lasts.
    mCurrentConnectionCanceled.set(false);

  }


  /**
   * Polls every 10 ms for up to 3 s. If mConnecting stays true, for example during a connectToWiFi
   * retry loop that missed the cancel, it returns at the timeout and the caller continues anyway.
   */
  private void waitingStopPrevConnection() {

    long timeoutTime = System.currentTimeMillis() + 3000L;

    long currentTime = System.currentTimeMillis();

    while (mConnecting.get() && timeoutTime > currentTime) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      currentTime = System.currentTimeMillis();
    }

  }


  private void waitingStarted() {

    if (ControllersManager.getInstance().isStarted()) {
      return;
    }

    long timeoutTime = System.currentTimeMillis() + 2000;

    long currentTime = System.currentTimeMillis();

    mCurrentConnectionCanceled.set(false);
    while (!ControllersManager.getInstance().isStarted() && timeoutTime > currentTime && !mCurrentConnectionCanceled.get()) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      currentTime = System.currentTimeMillis();
    }

  }

  
}
