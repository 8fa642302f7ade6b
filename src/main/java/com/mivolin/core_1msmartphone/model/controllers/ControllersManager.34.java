package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.SecretKey;

public class ControllersManager
        implements WiFiScanListener,
        ReceivingUDPDataListener,
        ControllerParametersListener,
        IDirectControlListener,
        ControllersSystemListener,
        DirectControlModeListener,
        ControlGroupChannelsListener,
        ModelListener
{
    private ControllersSystem_v2 activeSystem;
    /**
     * These are copy-on-write sets, so iteration sees a snapshot even while other threads add or
     * remove entries.
     */
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    /**
     * The stored reading is read back only for the active controller on the home network. A
     * missing entry means no reading.
     */
    private final HashMap<ControllerIdentifier, Integer> WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK = new HashMap<>();
    /**
     * These fields start as undefined identifiers rather than null, so isUndefined() and equals()
     * can be called on them without null checks.
     */
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
    private ControllerIdentifier identifierOfControllerForDirectConnection = ControllerIdentifierUtils.createUndefined();

    //'true' while controllers are being read from the dB
    private boolean updatingControllersFromDb = false;
    private final DirectControlMode MODE;

    /**
     * Without an active system the answer is always false. Otherwise only the change-parameters
     * permission of the active system decides.
     */
    public boolean canChangeParamsOfControllersOfActiveSystem()
    {
        if (ControllersSystemsManager.getInstance().getActiveSystem() == null)
            return false;

        int systemPermissions = getPermissionsOfActiveSystem();
        if (ControllersPermissionsHelper.isChangeControllersParamPermission(systemPermissions))
            return true;

        return false;
    }



    /**
     * A null or empty argument returns an empty set at once, without waiting for a database read.
     */
    public LinkedHashSet<String> getKeysOfUniqueCommandsOfControllersAndItsChannelsAndParams(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        if (controllerIdentifiers == null || controllerIdentifiers.size() == 0)
            return new LinkedHashSet<>();

        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        // The wait happens only while the set is empty and a database read is in progress. A
        // non-empty set is used as it is, even if a read is still running.
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }
        // The copy is made under the set's lock, so the helpers below work on a snapshot that
        // later changes to the set cannot alter.
        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            controllers.addAll(ALL_ACTIVATED_CONTROLLERS);
        }

        LinkedHashSet<Controller> requestedControllers = ControllersHelper.getControllersByIdentifiers(controllers, controllerIdentifiers);
        return ControllersHelper.getUniqueCommandsOfControllersAndItsChannelsAndParams(requestedControllers);
    }

    /**
     * This follows the same waiting and snapshot rules as the set variant above. Only the helper
     * that builds the result differs.
     */
    public LinkedHashMap<String, String> getKeysOfUniqueCommandsOfControllersAndItsChannelsAndParamsWithItsUniversalKeys (Collection<ControllerIdentifier> controllerIdentifiers)
    {
        if (controllerIdentifiers == null || controllerIdentifiers.size() == 0)
            return new LinkedHashMap<>();

        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }
        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            controllers.addAll(ALL_ACTIVATED_CONTROLLERS);
        }

        LinkedHashSet<Controller> requestedControllers = ControllersHelper.getControllersByIdentifiers(controllers, controllerIdentifiers);
        return ControllersHelper.getUniqueCommandsOfControllersAndItsChannelsAndParamsWithUniversalKeys(requestedControllers);
    }

    /**
     * An unknown controller reports speech as disabled.
     */
    public boolean isSpeechEnable(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return false;

        boolean res = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        return res;
    }

    /**
     * An unknown controller yields an empty list, so callers can iterate without a null check.
     */
    public ArrayList<String> getSpeechTagsForNewChannelsValues(ControllerIdentifier controllerIdentifier, ArrayList<Channel> channelsWithNewValues, Map<Integer, Integer> hexColorMap_ChannelNumb_Value)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
        {
            return new ArrayList<>();
        }

        ArrayList<String> speechTags = ControllersHelper.getSpeechTagsForNewChannelsValues(controller, channelsWithNewValues, hexColorMap_ChannelNumb_Value);

        return speechTags;
    }

    /**
     * An unknown controller yields "", as does getSpeechTagDisconnected below.
     */
    public String getSpeechTagConnected(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return "";

        return ControllersHelper.getSpeechTagConnected(controller);
    }

    public String getSpeechTagDisconnected(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return "";

        return ControllersHelper.getSpeechTagDisconnected(controller);
    }


    /**
     * Unlike the other lookups, this one starts a database read itself when the set is still empty
     * after waiting. The controllersSystem argument must not be null.
     */
    public LinkedHashSet<Controller> getControllersOfSystem(ControllersSystem_v2 controllersSystem)
    {
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }

        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            updateControllersFromDb();
        }

        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            return ControllersHelper.getControllersOfSystemBySystemKey(ALL_ACTIVATED_CONTROLLERS, controllersSystem.getKey());
        }
    }

    /**
     * The result contains each key's controllers, sorted by id within that system, in the order
     * the keys are given. A controller reached twice appears only once, and systemKeys must not be
     * null.
     */
    public LinkedHashSet<Controller> getControllersOfSystems(Collection<String> systemKeys)
    {
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }

        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        for (String systemKey : systemKeys)
        {
            LinkedHashSet<Controller> controllersOfSystem = getControllersOfSystem(systemKey);
            controllers.addAll(controllersOfSystem);
        }

        return controllers;
    }

    /**
     * This uses the unsorted lookup because sorting cannot change the count.
     */
    public int getCountOfControllersOfSystem(String systemKey)
    {
        return getControllersOfSystem_Unsorted(systemKey).size();
    }

    public LinkedHashSet<Controller> getControllersOfSystem(String systemKey)
    {
        LinkedHashSet<Controller> controllersBySystemKey = getControllersOfSystem_Unsorted(systemKey);
        LinkedHashSet<Controller> sortedControllersBySystemKey = ControllersHelper.sortControllersByIdInSystem(controllersBySystemKey);
        return sortedControllersBySystemKey;
    }

    private LinkedHashSet<Controller> getControllersOfSystem_Unsorted(String systemKey)
    {
        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }

        LinkedHashSet<Controller> controllersOfSystem = null;

        synchronized (ALL_ACTIVATED_CONTROLLERS)
        {
            controllersOfSystem = ControllersHelper.getControllersOfSystemBySystemKey(ALL_ACTIVATED_CONTROLLERS, systemKey);
        }

        return controllersOfSystem;
    }

    public int getCountOfControllersInActiveSystem()
    {
        return getControllersOfActiveSystem().size();
    }

    /**
     * With no active system, or if the lookup throws, the result is an empty set, never null.
     */
    public LinkedHashSet<Controller> getControllersOfActiveSystem()
    {
        if (activeSystem == null)
            return new LinkedHashSet<>();

        if (ALL_ACTIVATED_CONTROLLERS.size() == 0)
        {
            if (updatingControllersFromDb)
            {
                waitForUpdatingControllersFromDb();
            }
        }

        try
        {
            LinkedHashSet<Controller> controllersOfSystem;
            synchronized (ALL_ACTIVATED_CONTROLLERS)
            {
                controllersOfSystem = ControllersHelper.getControllersOfSystemBySystemKey(ALL_ACTIVATED_CONTROLLERS, activeSystem.getKey());
            }
            return controllersOfSystem;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersOfActiveSystem() Exception = " + e);
            return new LinkedHashSet<>();
        }
    }

    /**
     * The early return means getControllersOfActiveSystem is not consulted when no system is
     * active.
     */
    public LinkedHashSet<String> getMacsOfControllersOfActiveSystem()
    {
        if (activeSystem == null)
            return new LinkedHashSet<>();

        LinkedHashSet<Controller> controllersOfSystem = getControllersOfActiveSystem();
        return ControllersHelper.getControllersMacs(controllersOfSystem);
    }

    /**
     * Only SSIDs recognised as controller SSIDs are looked up. The MAC is derived from the SSID
     * and searched only among the active system's controllers.
     */
    public String getAliasOfControllerOfActiveSystemBySsid(String controllerSsid)
    {
        try
        {
            boolean res = ControllersSsidHelper.isSsidOfControllerWithAnyStatus(controllerSsid);
            if (!res)
                return "";

            String mac = ControllersSsidHelper.getControllerMacBySsid(controllerSsid);
            Controller controller = getControllerOfActiveSystemByMac(mac);

            return (controller != null) ? controller.getAlias() : "";
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerAliasByMac() Exception = " + e);
            return "";
        }
    }

    public String getAliasOfControllerOfActiveSystemByMac(String macAddr)
    {
        try
        {
            Controller controller = getControllerOfActiveSystemByMac(macAddr);
            return (controller != null) ? controller.getAlias() : "";
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerAliasByMac() Exception = " + e);
            return "";
        }
    }

    /**
     * Unknown controllers and null aliases are skipped, so the result can be shorter than the
     * input and positions may not line up with it.
     */
    public ArrayList<String> getControllersAlias(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        ArrayList<String> aliases = new ArrayList<>();

        for (ControllerIdentifier cIdentifier : controllerIdentifiers)
        {
            Controller controller = getControllerByIdentifier(cIdentifier);
            if (controller != null && controller.getAlias() != null)
            {
                aliases.add(controller.getAlias());
            }
        }

        return aliases;
    }

    /**
     * Identifiers of unknown controllers are skipped, so they are not reported as lacking scenario
     * support.
     */
    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersWithFirmwareWithoutScenarios(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        LinkedHashSet<ControllerIdentifier> controllerIdentifiersWithFirmwareVersionWithoutScenarios = new LinkedHashSet<>();

        for (ControllerIdentifier cIdentifier : controllerIdentifiers)
        {
            Controller controller = getControllerByIdentifier(cIdentifier);
            if (controller == null)
                continue;

            boolean isFirmwareWithScenarios = FirmwareHelper.isFirmwareWithScenarios(controller.getFirmwareVersion());
            if (!isFirmwareWithScenarios)
            {
                controllerIdentifiersWithFirmwareVersionWithoutScenarios.add(cIdentifier);
            }
        }

        return controllerIdentifiersWithFirmwareVersionWithoutScenarios;
    }

    /**
     * Unknown controllers are skipped here too. Only known controllers whose firmware lacks
     * sunrise and sunset scenarios are returned.
     */
    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersWithFirmwareWithoutSunriseSunset(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        LinkedHashSet<ControllerIdentifier> controllerIdentifiersWithFirmwareVersionWithoutSunriseSunset = new LinkedHashSet<>();

        for (ControllerIdentifier cIdentifier : controllerIdentifiers)
        {
            Controller controller = getControllerByIdentifier(cIdentifier);
            if (controller == null)
                continue;

            boolean isFirmwareWithScenariosWithSunriseSunset = FirmwareHelper.isFirmwareWithScenariosWithSunriseSunset(controller.getFirmwareVersion());
            if (!isFirmwareWithScenariosWithSunriseSunset)
            {
                controllerIdentifiersWithFirmwareVersionWithoutSunriseSunset.add(cIdentifier);
            }
        }

        return controllerIdentifiersWithFirmwareVersionWithoutSunriseSunset;
    }

    /**
     * Undefined identifiers are never reported, even though they are not in the active set. Input
     * order is kept and duplicates collapse.
     */
    public LinkedHashSet<ControllerIdentifier> getIdentifiersOfNotConnectedControllers(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        LinkedHashSet<ControllerIdentifier> controllerIdentifiersOfNotConnectedControllers = new LinkedHashSet<>();

        for (ControllerIdentifier cIdentifier : controllerIdentifiers)
        {
            if ((!cIdentifier.isUndefined()) && (!ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.contains(cIdentifier)))
            {
                controllerIdentifiersOfNotConnectedControllers.add(cIdentifier);
            }
        }

        return controllerIdentifiersOfNotConnectedControllers;
    }

    /**
     * An unknown controller is logged and reported as incorrect, without consulting channel rules.
     */
    public boolean isValueCorrectOfChannel(ControllerIdentifier controllerIdentifier, int channelNumber, String value)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isValueCorrectOfChannel() RETURN false, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return false;
        }

        boolean isCorrect = ControllersHelper.isValueCorrectOfChannel(controller, channelNumber, value);

        return isCorrect;
    }

    /**
     * An unknown controller is answered with true and logged, unlike isValueCorrectOfChannel,
     * which answers false.
     */
    public boolean isValueOfControllerHasTextTypeForInputByUser(ControllerIdentifier controllerIdentifier, byte valueByte)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isValueOfControllerHasTextTypeForInputByUser() RETURN true, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return true;
        }

        boolean res = ControllersHelper.isValueOfControllerHasTextTypeForInputByUser(controller.getType(), valueByte);
        return res;
    }

    public ControllersSystem_v2 getActiveSystem()
    {
        return activeSystem;
    }

    public String getAliasOfControllerByUid(
            ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        String alias = "";
        if (controller != null)
            alias = controller.getAlias();
        return alias;
    }

    /**
     * Unknown controllers contribute "", so the result always has one entry per input. For
     * example, 3 identifiers with 1 unknown still give 3 aliases.
     */
    public ArrayList<String> getAliasesOfControllers(Collection<ControllerIdentifier> controllerIdentifiers)
    {
        ArrayList<String> aliases = new ArrayList<>();
        for (ControllerIdentifier identifier : controllerIdentifiers)
        {
            String alias = getAliasOfController(identifier);
            aliases.add(alias);
        }
        return aliases;
    }

    public String getAliasOfController(
            ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        String alias = "";
        if (controller != null)
            alias = controller.getAlias();
        return alias;
    }

    /**
     * With no active system, or if anything throws, the answer is false. Otherwise it is true as
     * soon as one controller's network is not available.
     */
    private boolean isNetworkOfAnyControllerOfActiveSystemAbsent()
    {
        if (activeSystem == null)
            return false;
        try
        {
            LinkedHashSet<Controller> activeSystemControllers = getControllersOfActiveSystem();

            for (Controller activeSystemController : activeSystemControllers)
            {
                ControllerIdentifier controllerIdentifier = activeSystemController.getIdentifier();
                if (!isWiFiOfControllerAvailable(controllerIdentifier))
                {
                    return true;
                }
            }

            return false;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isNetworkOfAnyControllerOfActiveSystemAbsent() Exception = " + e);
            return false;
        }
    }

    /**
     * A packet belongs to the active system only when its direct-control key encodes to the same
     * bytes as the active system's key. A packet without a key is rejected before any comparison.
     */
    private boolean isUpdPacketOfActiveSystem(UDPPacket paket)
    {
        SecretKey paketSecretKey = paket.getDirectControlSecretKey();
        if (paketSecretKey == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isUpdPacketOfActiveSystem() RETURN, secretKey == NULL");
            return false;
        }
        byte[] paketSecretKeyBytes = paketSecretKey.getEncoded();

        byte[] activeSystemSecretKeyBytes;
        // A failure while fetching the active system's key is logged and replaced with an empty
        // array, so the comparison still runs instead of throwing.
        try
        {
            SecretKey activeSystemSecretKey = getSecretKeyOfActiveSystem();
            activeSystemSecretKeyBytes = (activeSystemSecretKey == null) ? new byte[]{ } : activeSystemSecretKey.getEncoded();
        } catch (Exception e)
        {
            activeSystemSecretKeyBytes = new byte[]{ };
            MivoLinLogWriter.getInstance().addLog("ControllersManager isUpdPacketOfActiveSystem() Exception = " + e);
        }

        boolean res = Arrays.equals(paketSecretKeyBytes, activeSystemSecretKeyBytes);
        return res;
    }



    /**
     * An undefined identifier returns "" without a lookup.
     */
    private String getSystemKeyByControllerIdentifier(ControllerIdentifier controllerIdentifier)
    {
        if (controllerIdentifier.isUndefined())
            return "";

        Controller controller = getControllerByIdentifier(controllerIdentifier);

        return (controller != null) ? controller.getSystemKey() : "";
    }



    /**
     * The field is assigned before the connector is asked to re-evaluate, so anything it reads
     * back during that call sees the new target.
     */
    private void setIdentifierOfControllerForDirectConnection(ControllerIdentifier identifier)
    {
        identifierOfControllerForDirectConnection = identifier;
        Connector.getInstance().changeConnectionIfNecessary();
    }

    public String getControllerAlias(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);
        String alias = "";
        if (controller != null)
        {
            alias = controller.getAlias();
        }
        return alias;
    }

    public boolean isControllerFirmwareWithStatistics(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);

        boolean isControllerFirmwareWithStatistics = (controller != null) && FirmwareHelper.isFirmwareWithStatistics(controller.getFirmwareVersion());

        return isControllerFirmwareWithStatistics;
    }

    /**
     * An unknown controller, an unknown channel number or any exception yields "".
     */
    public String getChannelName(ChannelData channelData)
    {
        try
        {
            Controller controller = getControllerByIdentifier(channelData.controllerIdentifier);
            if (controller == null)
                return "";

            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelData.channelNumber);

            String channelName = (channel != null) ? channel.getName() : "";
            return channelName;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager getChannelName() Exception = " + e);
            return "";
        }
    }

    /**
     * An unknown controller or any exception counts as not an input channel. isOutChannel and
     * isVirtualChannel follow the same rule.
     */
    public boolean isInChannel(ChannelData channelData)
    {
        try
        {
            Controller controller = getControllerByIdentifier(channelData.controllerIdentifier);
            if (controller == null)
                return false;

            boolean res = ControllersHelper.isInChannel(controller, channelData.channelNumber);
            return res;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isInChannel() Exception = " + e);
            return false;
        }
    }

    public boolean isOutChannel(ChannelData channelData)
    {
        try
        {
            Controller controller = getControllerByIdentifier(channelData.controllerIdentifier);
            if (controller == null)
                return false;

            boolean res = ControllersHelper.isOutChannel(controller, channelData.channelNumber);
            return res;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isOutChannel() Exception = " + e);
            return false;
        }
    }

    public boolean isVirtualChannel(ChannelData channelData)
    {
        try
        {
            Controller controller = getControllerByIdentifier(channelData.controllerIdentifier);
            if (controller == null)
                return false;

            boolean res = controller.getHelper().isVirtualChannel(channelData.channelNumber);
            return res;
        }catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager isVirtualChannel() Exception = " + e);
            return false;
        }
    }

    /**
     * Long.MIN_VALUE marks an unknown controller, so it cannot be mistaken for a real time.
     */
    public long getLastTimeInController(ControllerIdentifier controllerIdentifier)
    {
        Controller controller = getControllerByIdentifier(controllerIdentifier);

        long time = (controller == null) ? Long.MIN_VALUE : controller.getLastTimeInController();

        return time;
    }

    /**
     * When a controller is connected, both it and the data source must have firmware that reports
     * controller time in answers. With no connected controller, only the source's firmware
     * decides.
     */
    private boolean canGetTimeInControllerFromAnswer(ControllerIdentifier controllerId)
    {
        if (!identifierOfConnectedController.isUndefined())
        {
            Controller connectedController = getControllerByIdentifier(identifierOfConnectedController);
            boolean canGetTimeInControllerFromAnswerOfController_1 = canGetTimeInControllerFromAnswer(connectedController);
            if (!canGetTimeInControllerFromAnswerOfController_1)
                return false;
        }

        Controller controller = getControllerByIdentifier(controllerId);
        boolean canGetTimeInControllerFromAnswerOfController_2 = canGetTimeInControllerFromAnswer(controller);

        return canGetTimeInControllerFromAnswerOfController_2;
    }

    /**
     * A null controller counts as unable to report time.
     */
    private boolean canGetTimeInControllerFromAnswer(Controller controller)
    {
        boolean canGetTimeInControllerFromAnswer = (controller != null) && FirmwareHelper.isFirmwareWithTimeInControllerInAnswer(controller.getFirmwareVersion());

        return canGetTimeInControllerFromAnswer;
    }

    /**
     * Mesh here means the phone has joined a network whose SSID is a controller SSID. Data then
     * counts as relayed whenever its source differs from the directly connected controller.
     */
    private boolean isMeshConnectionByAnotherController(ControllerIdentifier identifierOfDataSource)
    {
        boolean isMeshConnection = isMeshConnection();
        if (isMeshConnection)
        {
            return !identifierOfConnectedController.equals(identifierOfDataSource);
        }

        return false;
    }

    private boolean isMeshConnection()
    {
        String ssid = ImWiFiManager.getInstance().getSsid();

        boolean isMeshConnection = ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid);

        return isMeshConnection;
    }

    /**
     * On a mesh connection the Wi-Fi level is never taken from answers. Otherwise it depends on
     * the controller's firmware, and an unknown controller gives false.
     */
    private boolean canGetWiFiLevelInControllerFromAnswer(ControllerIdentifier controllerId)
    {
        boolean isMeshNetwork = isMeshConnection();
        if (isMeshNetwork)
        {
            return false;
        }

        Controller controller = getControllerByIdentifier(controllerId);
        boolean canGetWiFiLevelFromControllerFirmware = (controller != null) && FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(controller.getFirmwareVersion());

        return canGetWiFiLevelFromControllerFirmware;
    }

    /**
     * A mesh path is expected only on a mesh connection, and never for the directly connected
     * controller itself. Beyond that, the source's firmware decides.
     */
    private boolean canGetMeshPathFromAnswer(ControllerIdentifier controllerId)
    {
        boolean isMeshConnection = isMeshConnection();
        if (!isMeshConnection)
        {
            return false;
        }

        if (controllerId.equals(identifierOfConnectedController))
        {
            return false;
        }

        Controller controller = getControllerByIdentifier(controllerId);
        boolean canGetMeshPathFromControllerFirmware = (controller != null) && FirmwareHelper.isFirmwareWithMeshPathInUdpPacket(controller.getFirmwareVersion());

        return canGetMeshPathFromControllerFirmware;
    }

    /**
     * The mesh and home-network cases read the level from different sources, so the branch is
     * chosen from the phone's current SSID.
     */
    public int getWiFiLevelInActiveController()
    {
        boolean isMeshConnection = isMeshConnection();
        if (isMeshConnection)
        {
            return getWiFiLevelInActiveController_Mesh();
        } else
        {
            return getWiFiLevelInActiveController_HomeNetwork();
        }
    }

    /**
     * Every failed precondition returns Integer.MIN_VALUE, so callers can treat that single value
     * as "no level". The order is: defined identifier, controller active, controller known,
     * firmware that reports the level, then a stored reading.
     */
    private int getWiFiLevelInActiveController_HomeNetwork()
    {
        ControllerIdentifier activeControllerIdentifier = getIdentifierOfActiveController();
        if (activeControllerIdentifier.isUndefined())
            return Integer.MIN_VALUE;

        boolean isActiveControllerConnected = isControllerActive(activeControllerIdentifier);
        if (!isActiveControllerConnected)
            return Integer.MIN_VALUE;

        Controller activeController = getControllerByIdentifier(activeControllerIdentifier);
        if (activeController == null)
            return Integer.MIN_VALUE;

        boolean isFirmwareWithWiFiLevelInActiveController = ( FirmwareHelper.isFirmwareWithWiFiLevelInControllerInUdpPacket(activeController.getFirmwareVersion()) );
        if (!isFirmwareWithWiFiLevelInActiveController)
            return Integer.MIN_VALUE;

        int wiFiLevelInActiveController = Integer.MIN_VALUE;
        try
        {
            // A controller with no stored reading keeps the Integer.MIN_VALUE default rather than
            // returning 0.
            Integer wiFiLevelInActiveController_integer = WIFI_LEVEL_IN_CONTROLLER_HOME_NETWORK.get(activeControllerIdentifier);
            if (wiFiLevelInActiveController_integer != null)
            {
                wiFiLevelInActiveController = wiFiLevelInActiveController_integer;
            }
        } catch (Exception e)
        { }

        return wiFiLevelInActiveController;
    }
}
