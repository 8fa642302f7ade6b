package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiChangeStateException;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the active system and active controller, and runs the handshake, export and decrypt worker
 * threads. It reacts to Wi-Fi scans, UDP data, mode changes and control group changes.
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {

    /////////// HANDSHAKE vars ///////////

    private ThreadHandshakeActiveController threadHandshakeActiveController;
    private ThreadHandshakeNotActiveController threadHandshakeNotActiveController;
    /**
     * Controllers of the active system that answered the handshake. Group sends reach only these.
     */
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    private boolean handshakeActiveControllerThreadStopping;
    private boolean handshakeNotActiveControllerThreadStopping;

    private boolean isHandshakeActiveControllerThreadWorking;
    private boolean needHandshakeActiveControllerThreadWork;

    private boolean isHandshakeNotActiveControllerThreadWorking;
    private boolean needHandshakeNotActiveControllerThreadWork;

    /**
     * Until this is set, setActiveController starts no status request.
     */
    private boolean startHandshakeInHomeNetworkFinished;

    /////////// HANDSHAKE vars ///////////


    ///////////// BROADCAST HANDSHAKE /////////////


    private final CopyOnWriteArrayList<DatagramPacket> RECEIVED_UDP_PACKETS = new CopyOnWriteArrayList<>();

    /**
     * Maps active controllers of the active system to their address bytes in the home network. In
     * setActiveController, a missing key means a status request is still needed.
     */
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    ///////////////////////////////////

    private boolean taskThreadExportModeNeedWork;
    private boolean taskThreadExportModeWorking;

    private boolean synchTaskThreadDecryptModeNeedWork;
    private boolean synchTaskThreadDecryptModeWorking;

    /**
     * Asks the thread to stop: it sets the stopping flag, clears the work flag and interrupts the
     * thread. It then polls the working flag every 100 ms for up to 3000 ms, about 30 checks.
     * After the timeout it returns even if the thread still reports working.
     */
    private void stopThreadHandshakeNotActiveController() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeNotActiveController() start");
        handshakeNotActiveControllerThreadStopping = true;
        needHandshakeNotActiveControllerThreadWork = false;
        if(threadHandshakeNotActiveController != null)
        {
            try {
                threadHandshakeNotActiveController.interrupt();
            }
            catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeNotActiveController() Exception = " + e);
            }
        }
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();
        while(
                isHandshakeNotActiveControllerThreadWorking &&
                        time_finish > time_current) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeNotActiveController() finish isHandshakeNotActiveControllerThreadWorking = " + isHandshakeNotActiveControllerThreadWorking);
        handshakeNotActiveControllerThreadStopping = false;
    }

    /**
     * Same stop sequence as for the not-active handshake thread: flags, interrupt, then a wait of
     * at most 3000 ms.
     */
    private void stopThreadHandshakeActiveController() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeActiveController() start");
        handshakeActiveControllerThreadStopping = true;
        needHandshakeActiveControllerThreadWork = false;
        if(threadHandshakeActiveController != null)
        {
            try {
                threadHandshakeActiveController.interrupt();
            }
            catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeActiveController() Exception = " + e);
            }
        }
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();
        while(
                isHandshakeActiveControllerThreadWorking &&
                        time_finish > time_current) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
        MivoLinLogWriter.getInstance().addLog("ControllersManager stopThreadHandshakeActiveController() finish isHandshakeActiveControllerThreadWorking = " + isHandshakeActiveControllerThreadWorking);
        handshakeActiveControllerThreadStopping = false;
    }

    ////////////////////////////////////////

    private void startExportImportModeTasksThreads() {
        // Packets from an earlier run are dropped before the export thread starts.
        RECEIVED_UDP_PACKETS.clear();
        startExportTaskSenderThread();
    }

    private void startExportTaskSenderThread() {
        taskThreadExportModeNeedWork = true;
        new TaskThreadExportMode().start();
    }

    /**
     * No interrupt is sent. The thread must see the cleared flag by itself, and the wait ends
     * after at most 3000 ms.
     */
    private void stopExportImportTasksThread() {
        taskThreadExportModeNeedWork = false;
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();
        while(taskThreadExportModeWorking && time_finish > time_current) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
    }

    private void startDecryptModeTasksThreads() {
        startDecryptModeSynchTaskThread();
    }

    private void startDecryptModeSynchTaskThread() {
        synchTaskThreadDecryptModeNeedWork = true;
        new SynchTaskThreadDecryptMode().start();
    }

    private void stopDecryptModeTasksThreads() {
        stopDecryptModeSynchTaskThread();
    }

    /**
     * Waits at most 3000 ms for the decrypt synch thread to report it has stopped.
     */
    private void stopDecryptModeSynchTaskThread() {
        synchTaskThreadDecryptModeNeedWork = false;
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();
        while(synchTaskThreadDecryptModeWorking && time_finish > time_current) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
    }

    ////////////////////////////////////////

    private long startTimeWaitingActiveControllerConnectToHomeNetwork = 0;
    private boolean wasStartedScanWiFiForActiveController = false;
    private String activeControllerPrevHomeNetworkSsid = "-";

    ////////////////////////////////////////


    ///////// BROADCAST HANDSHAKE ////////////

    private boolean isWaitingBroadcastHandshakeAnswers;



    ///////////// BROADCAST HANDSHAKE ///////////

    ////////////////////////////////////////

    private final DirectControlMode MODE;

    /////////// SYSTEM vars ////////////

    private Controller activeController;
    private ControllersSystem_v2 activeSystem;

    private String activeSystemKey = "";
    private String homeNetworkSsid = "";

    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
    private ControllerIdentifier identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();

    /////////// SYSTEM vars ////////////

    public String getAliasOfConnectedController() {
        String hostName = "";
        try {

            Controller controller = getControllerByIdentifier(identifierOfConnectedController);

            hostName = controller != null ? controller.getAlias() : hostName;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getAliasOfConnectedController() Exception e = " + e);
        }
        return hostName;
    }

    public Controller getActiveController() {
        return  activeController;
    }

    /**
     * Returns "" when there is no active controller or reading it throws.
     */
    public String getActiveControllerMac() {
        String mac = "";
        try {
            mac = activeController != null ? activeController.getMAC() : mac;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getActiveControllerMac() Exception e = " + e);
        }
        return mac;
    }

    public String getActiveControllerAlias() {
        String alias = "";
        try {
            alias = activeController != null ? activeController.getAlias() : alias;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getActiveControllerAlias() Exception e = " + e);
        }
        return alias;
    }

    /**
     * Never returns null: the undefined identifier stands for no active controller and for a
     * failed read.
     */
    public ControllerIdentifier getIdentifierOfActiveController() {
        try {
            return activeController == null ? ControllerIdentifierUtils.createUndefined() : activeController.getIdentifier();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getIdentifierOfActiveController() Exception = " + e);
        }
        return ControllerIdentifierUtils.createUndefined();
    }

    /**
     * When set, the waiting loops in setActiveController stop before their timeout.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    @Override
    public void setActiveController(ControllerIdentifier newActiveControllerIdentifier) {

        // While a request for this identifier is in progress, a repeat call with the same
        // identifier returns at once. The marker is set below and put back to undefined when a
        // request ends, so the same controller can be requested again later.
        if(identifierForSetActiveController.equals(newActiveControllerIdentifier)) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() RETURN, already try set this controller as active, identifierForSetActiveController = " + identifierForSetActiveController + ", newActiveControllerIdentifier = " + newActiveControllerIdentifier
            );
            return;
        }

        Controller controller = getControllerByIdentifier(newActiveControllerIdentifier);

        if(controller == null) {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() controller == NULL, newActiveControllerIdentifier = " + newActiveControllerIdentifier
            );
        }
        else {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() controller = " + controller.getAlias() + ", mac = " + controller.getMAC() + ", newActiveControllerIdentifier = " + newActiveControllerIdentifier
            );
        }

        Connector.getInstance().setNeedTryConnect(true);
        identifierForSetActiveController = newActiveControllerIdentifier;

        // An undefined identifier clears the active controller, and the Connector then
        // re-evaluates the connection.
        if(newActiveControllerIdentifier.isUndefined()) {
            activeController = null;
            identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
            Connector.getInstance().changeConnectionIfNecessary();
            return;
        }

        // Already active: nothing changes, only the in-progress marker is released.
        if(activeController != null && activeController.getIdentifier().equals(newActiveControllerIdentifier)) {
            identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager setActiveController() call waitingStarted()");

        waitingStarted();

        MivoLinLogWriter.getInstance().addLog("ControllersManager setActiveController() call waitingActiveSystemNull()");

        waitingActiveSystemNull();

        boolean isControllerOfActiveSystem = getSystemKeyByControllerIdentifier(newActiveControllerIdentifier).equals(activeSystemKey);

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager setActiveController() isControllerOfActiveSystem = " + isControllerOfActiveSystem
        );

        if(
                !isControllerOfActiveSystem
            )
        {
            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() activeSystem = " + (activeSystem == null ? "NULL" : "name = " + activeSystem.getName() + ", key = " + activeSystemKey) + " does not contain controller = " + newActiveControllerIdentifier
            );

            // The active system may switch only after this call, so its content is polled for up
            // to 3000 ms in 100 ms steps. The loop stops early if the current task is canceled. If
            // the controller's MAC is still not in the system, the request is dropped and the
            // marker cleared.
            long time_finish = System.currentTimeMillis() + 3000;
            long time_current = System.currentTimeMillis();

            String newActiveControllerMac = getMacByControllerIdentifier(newActiveControllerIdentifier);

            while(
                    !ControllersSystemsHelper.isSystemContainsController(activeSystem, newActiveControllerMac) &&
                            time_finish > time_current &&
                            !currentTaskCanceled.get()
                    ) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time_current = System.currentTimeMillis();
            }

            if(
                    !ControllersSystemsHelper.isSystemContainsController(activeSystem, newActiveControllerMac)
                )
            {
                MivoLinLogWriter.getInstance().addLog(
                        "ControllersManager setActiveController() RETURN, after waiting changing activeSystem, activeSystem = " + (activeSystem == null ? "NULL" : activeSystem.getName()) + " does not contain controller = " + newActiveControllerMac
                );
                identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
                return;
            }
        }

        // Looked up again after the waits, not taken from the lookup at the start, because the
        // controller list may have changed meanwhile.
        activeController = getControllerByIdentifier(newActiveControllerIdentifier);
        Control.getInstance().onActiveControllerChanged();

        if(activeController != null) {

            Control.getInstance().onControllerStateChanged(activeController, activeController.getState());

            MivoLinLogWriter.getInstance().addLog(
                    "ControllersManager setActiveController() set identifierOfControllerForDirectConnection = " + newActiveControllerIdentifier
            );

            setIdentifierOfControllerForDirectConnection(newActiveControllerIdentifier);

            // The user's own direct-connection choice is cleared only when a home network is
            // known.
            if (!homeNetworkSsid.equals("")) {
                setIdentifierForDirectConnectionFromUser(ControllerIdentifierUtils.createUndefined());
            }
        }

        ImWiFiManager manager = ImWiFiManager.getInstance();

        manager.updateNetsInfoByLastStoredScanResultsAtDevice();
        String ssid = manager.getSsid();

        // The device leaves controller networks for other networks only when all of these hold:
        // encrypted controlling mode, the user preference is on, and the active system has a home
        // SSID. The phone must also be on no network or on a controller's network, and no active
        // controller is set or its own Wi-Fi is not available.
        if(
                MODE.getType() == ModeType.EncryptControlling &&
                        PreferencesHelper.isConnectHomeNetwork() &&
                        activeSystem != null &&
                        !getHomeNetworkSsidOfActiveSystem().equals("") &&
                        (ssid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) &&
                        (
                            activeController == null ||
                            (
                                    !isWiFiOfControllerAvailable(activeController.getIdentifier())
                            )
                        )
            )
        {
            disableNetworksOfControllersAtDevice();
            try {
                ImWiFiManager.enableAllNetworksExceptNetworkDevices();
            } catch (WiFiChangeStateException e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager setActiveController() WiFiChangeStateException = " + e);
                // If the Wi-Fi change fails, the error goes to Control and the connection is not
                // re-evaluated.
                Control.getInstance().handleWiFiChangeStateException(e);
                return;
            }
        }

        Connector.getInstance().changeConnectionIfNecessary();

        // Resets the tracking of the active controller joining the home network. "-" stands for no
        // known previous home SSID.
        wasStartedScanWiFiForActiveController = false;
        activeControllerPrevHomeNetworkSsid = activeController != null && activeController.getHomeNetworkData() != null ? activeController.getHomeNetworkData().mSsid : "-";
        startTimeWaitingActiveControllerConnectToHomeNetwork = 0;

        // A status request is sent only for a controller not yet known. With a home network SSID,
        // known means it has an entry in the home-network IP map. Without one, it means it is in
        // the active-controllers set. No broadcast handshake may be awaiting answers, and the
        // first home-network handshake must have finished.
        if(
                (
                        ((activeSystem != null)
                                &&
                                ((!getHomeNetworkSsidOfActiveSystem().equals("")) && !IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.keySet().contains(newActiveControllerIdentifier)))
                        || (
                        (activeSystem != null)
                                &&
                                ((getHomeNetworkSsidOfActiveSystem().equals("")) && !ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(newActiveControllerIdentifier))
                )
                )
                        &&
                        (!isWaitingBroadcastHandshakeAnswers) && startHandshakeInHomeNetworkFinished
                )
        {
            // The status request runs on a daemon thread so this call does not block. The marker
            // is cleared only when that thread ends, so repeats for the same identifier are
            // ignored until then.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    waitingStarted();
                    // Checked again because the handshake threads may have added the controller
                    // after the check above.
                    if(!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(newActiveControllerIdentifier)) {
                        MivoLinLogWriter.getInstance().addLog(
                                "ControllersManager setActiveController() call getControllerStatus() newActiveControllerIdentifier = " + newActiveControllerIdentifier + ", " +
                                        "ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = " + ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM
                        );
                        getControllerStatus(newActiveControllerIdentifier);
                    }

                    identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
                }
            };
            new DaemonThread(action).start();
        }
        else {
            identifierForSetActiveController = ControllerIdentifierUtils.createUndefined();
        }

    }

    /**
     * Polls every 100 ms for up to 3000 ms until an active system exists, or until the current
     * task is canceled. A null system may remain afterwards, and callers handle that.
     */
    private void waitingActiveSystemNull()
    {
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();

        while(
                activeSystem == null &&
                        time_finish > time_current &&
                        !currentTaskCanceled.get()
                ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
    }


    private long groupControllingTaskSentByTime;

    private boolean groupControllingTaskSending = false;
    private boolean needSendGroupControllingTask = true;

    private Set<ControllerIdentifier> controllersIdentifiersOfControlGroupTask = new HashSet<>();

    @Override
    public void onControlGroupChannelValueChanged(
            String systemKey,
            String groupKey,
            int channelNumberInGroup,
            int channelValue
    ) {

        MivoLinLogWriter.getInstance().addLog(
                "ControllersManager " +
                        "onControlGroupChannelValueChanged() groupKey = " + groupKey + ", channelNumber = " + channelNumberInGroup + ", channelValue = " + channelValue
        );

        if(activeSystem != null && activeSystemKey.equals(systemKey)) {
        }
        else {
            return;
        }


        Control.getInstance().onControlActionFromUser();


        // A new value cancels the previous group send. The cleared need-flag stops its loop at the
        // next controller, and this call waits up to 3000 ms for it to finish.
        if(groupControllingTaskSending) {
            stopSendingPrevGroupControllingTask();
            waitingStopSendingPrevGroupControllingTask();
        }

        groupControllingTaskSending = true;

        needSendGroupControllingTask = true;

        controllersIdentifiersOfControlGroupTask = new HashSet<>();

        LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> controllersChannelIds = getControlGroupChannelsForOneChannel(systemKey, groupKey, channelNumberInGroup, channelValue);

        ControllerIdentifier identifier;

        // The need-flag is checked before each controller so that a newer call can cut this loop
        // short.
        for (Map.Entry<ControllerIdentifier, LinkedHashSet<Integer>> entry : controllersChannelIds.entrySet()) {

            if(!(needSendGroupControllingTask)) {
                break;
            }

            identifier = entry.getKey();

            // Only controllers known as active in the active system are sent to. The others are
            // skipped and are not recorded in the task set.
            if(ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(identifier)) {
            }
            else {
                continue;
            }


            controllersIdentifiersOfControlGroupTask.add(identifier);


            // Without a home network SSID, each send is preceded by a 100 ms pause.
            if(getHomeNetworkSsidOfActiveSystem().equals("")) {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ignored)
                {
                    ignored.printStackTrace();
                }
            }

            LinkedHashSet<Integer> channelNumberSet = entry.getValue();

            // The controller stays recorded in the task set even when it has no channels to send.
            if(channelNumberSet == null) {
                continue;
            }
            // Every channel mapped from the group channel gets the same value, and insertion order
            // is kept.
            LinkedHashMap<Integer, Integer> channelsValues = new LinkedHashMap<>();
            for (Integer channNumb :
                    channelNumberSet) {

                channelsValues.put(channNumb, channelValue);
            }
            sendChannelsValues(identifier, channelsValues, true);
        }

        groupControllingTaskSending = false;

    }

    /**
     * Reports completion once 2000 ms have passed since the last send time, polling every 50 ms.
     * For example, a send at 10000 ms completes at or after 12000 ms. The field is read on every
     * pass, so a later send pushes completion back.
     */
    private void setGroupControllingTaskCompletedWithDelay() {

        Runnable action = new Runnable() {
            @Override
            public void run() {
                long current_time = System.currentTimeMillis();
                while(groupControllingTaskSentByTime + 2000 > current_time) {

                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    current_time = System.currentTimeMillis();
                }
                Control.getInstance().onGroupControllingTaskCompleted();
            }
        };

        new DaemonThread(action).start();
    }


    private void stopSendingPrevGroupControllingTask() {
        needSendGroupControllingTask = false;

    }

    private void waitingStopSendingPrevGroupControllingTask() {
        long time_finish = System.currentTimeMillis() + 3000;
        long time_current = System.currentTimeMillis();

        while(groupControllingTaskSending && time_finish > time_current) {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ignored)
            {
                ignored.printStackTrace();
            }
            time_current = System.currentTimeMillis();
        }
    }

    /**
     * An unknown group yields an empty map, so nothing is sent. Relay impulse groups need the
     * value to pick channels, and the other types depend only on the channel number.
     */
    private LinkedHashMap<ControllerIdentifier, LinkedHashSet<Integer>> getControlGroupChannelsForOneChannel(String systemKey, String groupKey, int channelNumberInGroup, int channelValue) {

        ControlGroupManager manager = ControlGroupManager.getInstance();

        ControlGroup_v2 controlGroup = manager.getGroupByKey(systemKey, groupKey);

        if(controlGroup == null) {
            return new LinkedHashMap<>();
        }

        switch (controlGroup.getType()) {

            case RelayImpulse:
                return getControlGroupChannelsForOneChannel_Impulse(controlGroup, channelNumberInGroup, channelValue);

            default:
                return getControlGroupChannelsForOneChannel_Common(controlGroup, channelNumberInGroup);
        }
    }

}
