package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.components.UdpCommandHandler;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;

public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener
{
    private boolean isWaitingControllerSetHomeNetwork = false;

    /**
     * Last packet ids seen per controller. The entries are cleared when a controller leaves the
     * active set.
     */
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_CHANNELS_PACKET_IDS = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ControllerIdentifier, Integer> LAST_PARAMS_PACKET_IDS = new ConcurrentHashMap<>();

    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>();

    private final CopyOnWriteArraySet<ControllerIdentifier> CONTROLLERS_RECEIVED_CHANNELS = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();

    private final ConcurrentHashMap<ControllerIdentifier, LinkedHashSet<OnChannelsAndParamsChangeListener>> CONTROLLERS_CHANNELS_LISTENERS = new ConcurrentHashMap<>();


    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();


    /**
     * Commands 0xE6 counted per controller since the last E6 check. The checker drains this map
     * every second.
     */
    private final Map<ControllerIdentifier, Integer> COUNT_E6 = new HashMap<>();


    /**
     * Packet id of the sender of the latest server-relayed packet that parsed successfully.
     */
    private AtomicInteger udpPacketIdFromController = new AtomicInteger(0);

    private String activeSystemKey = "";
    private String homeNetworkSsid = "";

    private boolean isCheckE6ThreadWorking = false;
    private boolean needCheckE6ThreadWork = false;

    private boolean isCheckControllersStateThreadWorking = false;
    private boolean needCheckControllersStateThreadWork = false;

    private boolean updatingControllersFromDb = false;

    private boolean needNotifyOnFragmentTaskDone = true;


    /**
     * An unknown identifier is ignored silently. All UI fields are set before the single database
     * store.
     */
    public void saveAllUiParams(ControllerIdentifier controllerIdentifier, int channelsAtScreenList, int uiFlags, Map<Integer, String> uiParams)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        controller.setChannelsAtScreenList(channelsAtScreenList);
        controller.setUiFlags(uiFlags);
        ControllersHelper.setUiParameters(controller, uiParams);
        ControllersHelper.setSpeechStatus(controller, uiParams);

        storeControllerInDb(controller);
    }


    /**
     * A null controller is ignored. The log line is written before storing, so it appears even if
     * storing fails.
     */
    public void addOrUpdateController(Controller controller)
    {
        if (controller == null) return;

        MivoLinLogWriter.getInstance().addLog("ControllersManager addOrUpdateController() controller mac = " + controller.getMAC()
                + ", alias = " + controller.getAlias() + ", identifier = " + controller.getIdentifier()
                + ", systemKey = " + controller.getSystemKey());

        storeControllerAndUpdateCollectionLocalVariable(controller);
    }


    /**
     * Keeps the input order and drops duplicates and identifiers with no matching controller. The
     * cost is input size times controller count.
     */
    public ArrayList<ControllerIdentifier> leftExistControllersOnly(Collection<ControllerIdentifier> controllersIdentifiers)
    {
        ArrayList<ControllerIdentifier> existIdentifiers = new ArrayList<>();

        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            for (ControllerIdentifier curIdentifier : controllersIdentifiers)
            {
                for (Controller controller : ALL_ACTIVATED_CONTROLLERS)
                {
                    if (controller.getIdentifier().equals(curIdentifier))
                    {
                        if (!existIdentifiers.contains(curIdentifier))
                        {
                            existIdentifiers.add(curIdentifier);
                        }
                        break;
                    }
                }
            }
        }

        return existIdentifiers;
    }


    public void setNeedNotifyOnFragmentTaskDone(boolean needNotifyOnFragmentTaskDone)
    {
        this.needNotifyOnFragmentTaskDone = needNotifyOnFragmentTaskDone;
    }


    /**
     * Returns images of controllers in the given systems that also appear in filesName, without
     * duplicates and in the order the controllers are iterated. If nothing matches, the array is
     * empty.
     */
    public String[] leftFilesNameOfSystemsOnly(String[] filesName, Collection<String> systemsKeys)
    {
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();

        Set<String> filesNameSet = new HashSet<>();
        Collections.addAll(filesNameSet, filesName);

        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            for (Controller controller : ALL_ACTIVATED_CONTROLLERS)
            {
                if (systemsKeys.contains(controller.getSystemKey()) && filesNameSet.contains(controller.getImage()))
                {
                    linkedHashSet.add(controller.getImage());
                }
            }
        }

        String[] outputArray = new String[linkedHashSet.size()];

        int i = 0;
        Iterator<String> it = linkedHashSet.iterator();
        while (it.hasNext())
        {
            outputArray[i++] = it.next();
        }

        return outputArray;
    }



    /**
     * With no controllers loaded and no load in progress, it reloads from the database first. Any
     * exception while building the text is returned as the text instead of being thrown.
     */
    public String getCommonInfoForLog()
    {
        try
        {
            if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
            {
                if (!updatingControllersFromDb)
                {
                    updateControllersFromDb();
                }
            }

            Collection<Controller> controllers = getAllControllers();


            String stringToLog = "size = " + controllers.size();

            for (Controller controller : controllers)
            {
                stringToLog = stringToLog.concat("\n")
                        .concat("alias: ").concat(controller.getAlias())
                        .concat(", MAC = ").concat(controller.getMAC())
                        .concat(", type = ").concat(controller.getType().toString())
                        .concat(", firmware = ").concat(FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion()))
                        .concat(", id = ").concat(controller.getIdentifier().toString())
                ;
            }

            return stringToLog;
        }
        catch (Exception e)
        {
            return "getCommonInfoForLog Exception = " + e;
        }
    }



    /**
     * The guards run in order: server UDP must apply, the uid must be defined, the controller must
     * be known, and it must belong to the active system. The first failing guard logs and returns.
     */
    public void onReceiveControllerTaskByServerUdp(byte[] controllerUidBytes, byte[] dataBytesWoHeader)
    {
        if (!needHandleServerUdp())
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerTaskByServerUdp() RETURN, not server UDP controlling");
            return;
        }

        ControllerUid controllerUid = ControllerUidUtils.createUid(controllerUidBytes);

        if (ControllerUidUtils.isUidUndefined(controllerUid))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerTaskByServerUdp() RETURN, uid UNDEFINED, controllerUidBytes = " + Converter.bytesToHex(controllerUidBytes));
            return;
        }

        Controller controller = getControllerByUid(controllerUid);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerTaskByServerUdp() RETURN, controller == NULL, uid = " + controllerUid);
            return;
        }

        if (!controller.getSystemKey().equals(activeSystemKey))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveControllerTaskByServerUdp() RETURN, controller is not of active system, controller.getSystemKey() = " + controller.getSystemKey() + ", activeSystemKey = " + activeSystemKey);
            return;
        }

        handlePacketSendingDataFromControllerByServerUdp(controllerUidBytes, dataBytesWoHeader);
    }


    /**
     * Decides whether server-relayed packets are handled. A stored Internet connection type always
     * allows it. Otherwise an empty home SSID means no home network is known, so it refuses, and
     * being joined to the home SSID also refuses.
     */
    private boolean needHandleServerUdp()
    {
        // server handles only if no local connection
        if (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.Internet) return true;

        if (homeNetworkSsid.equals("")) return false;

        if (homeNetworkSsid.equals(ImWiFiManager.getInstance().getSsid())) return false;

        return true;
    }


    /**
     * A stored HomeNetwork connection type always allows local handling. When a home SSID is known
     * and the phone is on a different network, local handling is allowed only if that network is a
     * controller's SSID. With no home SSID it is allowed.
     */
    private boolean needHandleLocalUdp()
    {
        if (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork) return true;

        String currentSsid = ImWiFiManager.getInstance().getSsid();
        if (!homeNetworkSsid.equals("") && !homeNetworkSsid.equals(currentSsid))
        {
            if (!ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) return false;
        }


        return true;
    }



    /**
     * Handles one server-relayed packet in a fixed order: parse it, record the sender's packet id,
     * update the per-controller packet ids, resolve the controller by MAC, drop early 0xE6
     * commands, then dispatch. A parse IOException is logged and the packet is dropped, so the
     * stored sender packet id keeps its previous value.
     */
    private void handlePacketSendingDataFromControllerByServerUdp(byte[] controllerUidBytes, byte[] dataBytesWoHeader)
    {
        UDPPacket_v1 udpPacket_v = new UDPPacket_v1();
        udpPacket_v.setPacketType((byte) 4);
        udpPacket_v.setDirectControlSecretKey(getSecretKeyOfActiveSystem());
        udpPacket_v.setReceivedData(dataBytesWoHeader);

        try
        {
            udpPacket_v.handleReceivedDataWithoutHeaderAndCrc((byte) 4, (byte) 3, controllerUidBytes);
        }
        catch (IOException e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handlePacketSendingDataFromControllerByServerUdp() RETURN, Exception = " + e);
            return;
        }

        udpPacketIdFromController.set(udpPacket_v.getUdpPacketIdFromSender());

        String macFromByteArray = ControllersHelper.formatMac(udpPacket_v.getResponseMac());
        byte receivedCommandCode = udpPacket_v.getCommandCodeOfDataSending();

        updateUdpPacketId(udpPacket_v);

        ControllerIdentifier controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(macFromByteArray);

        // A 0xE6 command is dropped only when all three hold: it is 0xE6, the controller has no
        // handshake yet, and the phone is not joined to a controller's own SSID.
        if (receivedCommandCode == (byte) 0xE6 && !isControllerGotHandshake(controllerIdentifier) && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid()))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handlePacketSendingDataFromControllerByServerUdp() RETURN, there is not handshake yet, " +
                    "receivedCommandCode = " + String.format("%02X ", receivedCommandCode) + ", mac = " + macFromByteArray + ", controllerIdentifier = " + controllerIdentifier + ", connectedSsid = " + ImWiFiManager.getInstance().getSsid());
            return;
        }

        getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(controllerUidBytes);

        byte[] responseMac = new byte[4];
        UdpCommandHandler udpCommandHandler = getUdpHandler(receivedCommandCode);
        if (udpCommandHandler != null)
        {
            udpCommandHandler.handleCommand(new UdpCommandData(receivedCommandCode, udpPacket_v, responseMac));
        }
    }


    /**
     * True only when the received id is exactly one after the last: last 41 and received 42 gives
     * true, 43 gives false. At Integer.MAX_VALUE the addition wraps, so only Integer.MIN_VALUE
     * matches.
     */
    private boolean isLastPacket(int lastPacketIdTemp, int receivedPacketId)
    {
        return lastPacketIdTemp + 1 == receivedPacketId;
    }

    /**
     * Never returns null. An unknown uid or any exception yields an undefined identifier instead.
     */
    public ControllerIdentifier getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(byte[] senderUidBytes)
    {
        try
        {
            Controller curController = ControllersHelper.getControllerByUid(getControllersOfActiveSystem(), new ControllerUid(senderUidBytes));
            return curController == null ? ControllerIdentifierUtils.createUndefined() : curController.getIdentifier();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem() " +
                    "Exception = " + e + ", senderUid = " + (senderUidBytes == null ? "NULL" : Converter.bytesToHex(senderUidBytes)));
            return ControllerIdentifierUtils.createUndefined();
        }
    }


    /**
     * Returns null when no system exists for the identifier's system key.
     */
    public SecretKey getSecretKeyOfSystemOfController(ControllerIdentifier controllerIdentifier)
    {
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByKey(controllerIdentifier.systemKey);

        if (controllersSystem == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getSecretKeyOfSystemOfController() RETURN NULL, " +
                    "system == NULL, systemKey = " + controllerIdentifier.systemKey);
            return null;
        }

        return controllersSystem.getSecretKey();
    }


    /**
     * Returns a copy, so callers can iterate while listeners are added or removed. An identifier
     * with no listeners gets a new empty set.
     */
    private LinkedHashSet<OnChannelsAndParamsChangeListener> getChannelListeners(ControllerIdentifier controllerIdentifier)
    {
        LinkedHashSet<OnChannelsAndParamsChangeListener> channelsListenersOfController;
        synchronized (CONTROLLERS_CHANNELS_LISTENERS)
        {
            channelsListenersOfController = CONTROLLERS_CHANNELS_LISTENERS.get(controllerIdentifier);
        }

        return channelsListenersOfController == null ? new LinkedHashSet<OnChannelsAndParamsChangeListener>() : new LinkedHashSet<>(channelsListenersOfController);
    }


    private void onReceiveAccessTableTimeFromController(ControllerIdentifier controllerIdentifier, long accessTableTime)
    {
    }


    private void onReceiveConfigurationTimeFromController(ControllerIdentifier controllerIdentifier, long configurationTime)
    {
    }


    private void pingRouter()
    {
    }


    public boolean isAnyControllerOfActiveSystemWithServerUdpInsteadMqtt()
    {
        return true;
    }


    public boolean isWaitingControllerSetHomeNetwork()
    {
        return false;
    }


    public boolean useServerUdpInsteadMqtt(ControllerIdentifier controllerIdentifier)
    {
        return true;
    }


    /**
     * The map is copied, so later changes to the caller's map do not reach the container. The
     * argument must not be null.
     */
    public class ControlGroupDataContainerManyChannels
    {
        public ControllerIdentifier controllerIdentifier;
        public Map<Integer, Integer> channelsValuesByNumbers;


        ControlGroupDataContainerManyChannels(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsValuesByNumbers)
        {
            this.controllerIdentifier = controllerIdentifier;
            this.channelsValuesByNumbers = new HashMap<>();
            this.channelsValuesByNumbers.putAll(channelsValuesByNumbers);
        }
    }


    /**
     * Once per second, drops from the active set every controller that has stopped sending data or
     * that got a handshake but no channels within 3500 ms. It clears their entries in every
     * tracking map and re-sends a handshake as a ping to the ones that missed channels.
     */
    private class ControllersStateCheckerThread extends DaemonThread
    {
        @Override
        public void run()
        {
            // Returns at once while another run of this checker has the flag set.
            if (isCheckControllersStateThreadWorking) return;

            MivoLinLogWriter.getInstance().addLog("ControllersManager ControllersStateCheckerThread() start");

            isCheckControllersStateThreadWorking = true;

            while (needCheckControllersStateThreadWork)
            {
                final Set<ControllerIdentifier> identifiersToRemove = new HashSet<>();

                // The count is taken before any removal, so the disconnect callback below fires
                // only when the set goes from non-empty to empty, not on every pass while it stays
                // empty.
                int activeControllersCountBefore = ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size();

                Set<ControllerIdentifier> curActiveControllers;
                synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)
                {
                    curActiveControllers = new HashSet<>(ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM);
                }

                for (ControllerIdentifier curControllerIdentifier : curActiveControllers)
                {
                    Controller controller = getControllerByIdentifier(curControllerIdentifier);
                    // A controller that is no longer in the collection counts as timed out and is
                    // disabled like a silent one.
                    boolean isTimeWithoutDataOk = controller != null && !ControllersHelper.isTimeoutWithoutDataOfController(controller.getTimeOfLastReceivedData());
                    if (!isTimeWithoutDataOk)
                    {
                        setControllerState(curControllerIdentifier, NetworkDevice.State.Disable);
                        identifiersToRemove.add(curControllerIdentifier);
                    }
                }


                Set<ControllerIdentifier> notReceivedChannelsControllers = new HashSet<>();
                // Both handshake maps are merged into one snapshot. For an identifier present in
                // both, the UDP time wins because it is put last.
                Map<ControllerIdentifier, Long> controllersReceivedHandshake = new HashMap<>();
                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE)
                {
                    controllersReceivedHandshake.putAll(CONTROLLERS_RECEIVED_HANDSHAKE);
                }

                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP)
                {
                    controllersReceivedHandshake.putAll(CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP);
                }


                long currentTime = System.currentTimeMillis();

                //check not received channels
                for (ControllerIdentifier curControllerIdentifier : controllersReceivedHandshake.keySet())
                {
                    synchronized (CONTROLLERS_RECEIVED_CHANNELS)
                    {
                        Long mSecWhenHandshakeResponseReceived = controllersReceivedHandshake.get(curControllerIdentifier);

                        if (!CONTROLLERS_RECEIVED_CHANNELS.contains(curControllerIdentifier)
                                && mSecWhenHandshakeResponseReceived != null
                                && currentTime > (mSecWhenHandshakeResponseReceived + 3500L)
                        )
                        {
                            MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "ControllersStateCheckerThread() add not receive channels curIdentifier = " + curControllerIdentifier);
                            notReceivedChannelsControllers.add(curControllerIdentifier);
                        }
                    }
                }

                identifiersToRemove.addAll(notReceivedChannelsControllers);


                synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)
                {
                    ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.removeAll(identifiersToRemove);
                }

                synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK)
                {
                    for (ControllerIdentifier controllerIdentifier : identifiersToRemove)
                    {
                        IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.remove(controllerIdentifier);
                    }
                }


                if (activeControllersCountBefore > 0)
                {
                    if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0)
                    {
                        Control.getInstance().onDisconnectedFromAllControllersOfSystem();
                    }
                }


                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE)
                {
                    for (ControllerIdentifier controllerIdentifier : identifiersToRemove)
                    {
                        CONTROLLERS_RECEIVED_HANDSHAKE.remove(controllerIdentifier);
                    }
                }

                synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP)
                {
                    for (ControllerIdentifier controllerIdentifier : identifiersToRemove)
                    {
                        CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.remove(controllerIdentifier);
                    }
                }

                CONTROLLERS_RECEIVED_CHANNELS.removeAll(identifiersToRemove);

                for (ControllerIdentifier controllerIdentifier : identifiersToRemove)
                {
                    LAST_CHANNELS_PACKET_IDS.remove(controllerIdentifier);
                    LAST_PARAMS_PACKET_IDS.remove(controllerIdentifier);
                }

                // The pings are sent only after the old handshake, channel and packet-id entries
                // are cleared, so the new handshake is tracked from a clean state.
                for (ControllerIdentifier controllerIdentifier : notReceivedChannelsControllers)
                {
                    addHandshakeTaskAsPing(controllerIdentifier);
                }


                // The sleep is skipped once a stop was requested, so the loop ends without a final
                // delay. An interrupt is only logged and the loop continues.
                if (needCheckControllersStateThreadWork)
                {
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Reset after the loop so that a later thread can start the checks again.
            isCheckControllersStateThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager ControllersStateCheckerThread() finish");
        }
    }

    private class CommandsE6CheckerThread extends DaemonThread
    {
        @Override
        public void run()
        {
            // Returns at once while another run of this checker has the flag set.
            if (isCheckE6ThreadWorking) return;

            MivoLinLogWriter.getInstance().addLog("ControllersManager CommandsE6CheckerThread() start");

            isCheckE6ThreadWorking = true;

            while (needCheckE6ThreadWork)
            {
                checkE6Count();

                if (needCheckE6ThreadWork)
                {
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch (Exception ignored) {}
                }
            }

            isCheckE6ThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager CommandsE6CheckerThread() finish");
        }


        /**
         * Counts are copied and cleared under one lock, so each pass sees only the commands
         * counted since the previous pass. The callback then runs outside the lock.
         */
        private void checkE6Count()
        {
            Map<ControllerIdentifier, Integer> tempCountE6;
            synchronized (COUNT_E6)
            {
                tempCountE6 = new HashMap<>(COUNT_E6);
                COUNT_E6.clear();
            }


            for (ControllerIdentifier curIdentifier : tempCountE6.keySet())
            {
                Integer countValue = tempCountE6.get(curIdentifier);
                // The threshold is strict: 21 or more in one interval triggers the callback,
                // exactly 20 does not.
                boolean isTooMuchCommands = countValue != null && countValue > 20;

                if (isTooMuchCommands)
                {
                    Control.getInstance().onReceiveTooManyE6(curIdentifier);
                }
            }
        }
    }
}
