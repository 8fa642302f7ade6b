package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.hardware.HardwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.partners.Partner;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.SecretKey;

/**
 * Hub that listens for Wi-Fi scans, UDP data, parameter, system, mode and control-group events and
 * keeps controller state for the single active system. It also queues encrypted service tasks for
 * those controllers.
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener
{
    private final DirectControlMode MODE;
    private ControllersSystem_v2 activeSystem;
    private String activeSystemKey = "";
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    /**
     * Both handshake maps are plain HashMaps. Every access must synchronize on the map itself, as
     * done in this class.
     */
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP = new HashMap<>();
    private final Map<ControllerIdentifier, Long> CONTROLLERS_RECEIVED_HANDSHAKE = new HashMap<>();
    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();
    /**
     * Service tasks wait here to be sent encrypted. Several threads may add to it, hence the
     * copy-on-write list.
     */
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    /**
     * This is a plain HashMap guarded by synchronizing on itself. Entries are written only in
     * EncryptControlling mode.
     */
    private final Map<ControllerIdentifier, byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();

    /**
     * Copies handshake values onto the controller and fills in missing defaults. Returns true if
     * any field was set. The jalousie parameters added for relays do not change the result.
     */
    private boolean updateControllerDataByHandshakeAnswerAndReturnWasAnyChange(Controller controller, NetworkDevice.Status homeNetworkStatus, byte[] ipAddress,
                                                                                NetworkDevice.Status status, ControllerType controllerType, int firmwareVersion, long partnerId)
    {
        boolean doUpdate = false;

        // The MAC is resolved from the IP only while the home network is connected. Otherwise the
        // stored MAC is left as is.
        if (homeNetworkStatus == NetworkDevice.Status.Connected)
        {


            String mac = NetworkManager.findMacForIP(ipAddress);
            if (!controller.getMacNetInterface().equals(mac))
            {
                controller.setMacNetInterface(mac);
                doUpdate = true;
            }

        }

        boolean needUpdateAlias = false;
        if (controller.getStatus() != status)
        {
            controller.setStatus(status);
            doUpdate = true;
        }

        if (controller.getHomeNetworkStatus() != homeNetworkStatus)
        {


            controller.setHomeNetworkStatus(homeNetworkStatus);
            doUpdate = true;
        }


        // This must be checked before setType below. Once the type is copied from the handshake it
        // is no longer Undefined, and the alias refresh for a newly typed controller would never
        // trigger.
        if ((controller.getType() == ControllerType.Undefined) && (status != NetworkDevice.Status.DirectControlWithPassword))
        {
            needUpdateAlias = true;
        }
        if (controller.getType() != controllerType)
        {

            controller.setType(controllerType);
            doUpdate = true;
        }
        // Home network data counts as unset when it is null, empty or "-". It is then filled with
        // the phone's current SSID, keeping any stored password, or "" when there is no data.
        // Failures are only logged, so the remaining updates still run.
        try
        {
            if ( (controller.getHomeNetworkData() == null) || (controller.getHomeNetworkData().mSsid.equals("")) || (controller.getHomeNetworkData().mSsid.equals("-")) )
            {
                doUpdate = true;
                controller.updateHomeNetworkData(NetworkManager.formatSsid(ImWiFiManager.getInstance().getSsid()),
                                                    controller.getHomeNetworkData() == null ? "" : controller.getHomeNetworkData().mPassword);
                doUpdate = true;
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager updateControllerDataByHandshakeAnswerAndReturnWasAnyChange() HomeNetworkData Exception = " + e);
        }


        // This runs after the type and status updates, so the default alias is built from the
        // updated controller.
        if ((controller.getAlias().equals("")) || (needUpdateAlias))
        {

            controller.setAlias(createDefaultAliasForControllerOfActiveSystem(controller));
            doUpdate = true;
        }

        if (firmwareVersion != controller.getFirmwareVersion())
        {

            controller.setFirmwareVersion(firmwareVersion);
            doUpdate = true;
        }

        String hardware = getHardwareOfControllerForSsidByMac(controller.getMAC());

        // if new SSID and not current activated SSID, then set SSID of activated controller
        if (!controller.getSsid().equals(ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(controller.getMAC(), hardware)) &&
                ControllersSsidHelper.isControllerWithActivatedSsidDEVICE1M(controller) && (controller.getStatus() != NetworkDevice.Status.Undefined) &&
                (controller.getStatus() != NetworkDevice.Status.NotConnected) && (controller.getStatus() != NetworkDevice.Status.NotActivated) && !ControllersSsidHelper.isSsidOfActivatedControllerWithNetworkDEVICE1M(controller.getSsid()) )
        {
            controller.setSsid(ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(controller.getMAC(), hardware));
            doUpdate = true;
        }

        // Default channels come from the handshake's type. Channel commands are created only when
        // a system is active.
        if ((controller.getChannels() == null) ||                                              // build default channels if there are no channels
                (controller.getChannels().size() == 0) )
        {
            controller.setChannels(ControllersChannelsBuilder.buildDefaultChannels(controllerType));
            if (activeSystem != null)
            {
                ChannelCommandsManager.getInstance().createCommands(activeSystemKey, controller);
            }
            doUpdate = true;
        }

        if ((controller.getParameters() == null) || (controller.getParameters().size() == 0))    // build parameters if empty
        {
            controller.setParameters(ControllerParametersBuilder.build(controllerType));
            doUpdate = true;
        }

        if (controller.getPartnerId() !=  partnerId)
        {
            controller.setPartnerId(partnerId);
            doUpdate = true;
        }

        createGuardZonesIfNecessary(controller);

        // Relays missing parameter 14 get the comfort parameter set added once. Later handshakes
        // find 14 and skip this.
        if ( (ControllersHelper.isRelay22(controller) || ControllersHelper.isRelay220(controller)) &&
            (ControllersParametersHelper.getParamByNumber(14, controller.getParameters()) == null) )            // add jalousie comfort parameters if parameter 14 is missing
        {
            ControllersParametersHelper.addParamsToController(controller, ControllerParametersBuilder.buildRelay22JalousieComfortParams());
        }

        // The IP is stored and compared in Arrays.toString form, with signed bytes. For example,
        // {192,168,1,10} becomes "[-64, -88, 1, 10]", so the stored text must be produced the same
        // way to compare equal.
        String ipStr = Arrays.toString(ipAddress);
        if (!controller.getIpInMasterNetwork().equals(ipStr))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager updateControllerDataByHandshakeAnswerAndReturnWasAnyChange() mac = " + controller.getMAC() + " call setIpInMasterNetwork = " + ipStr);
            controller.setIpInMasterNetwork(ipStr);
            doUpdate = true;
        }

        return doUpdate;
    }


    /**
     * Returns "" when there is no active system or the getter throws.
     */
    private String getHomeNetworkSsidOfActiveSystem()
    {
        String masterNetworkSsid = "";
        try
        {
            if (activeSystem != null)
            {
                masterNetworkSsid = activeSystem.getHomeNetworkSsid();
            }
        }
        catch (Exception e)
        {
            masterNetworkSsid = "";
            MivoLinLogWriter.getInstance().addLog("ControllersManager getHomeNetworkSsidOfActiveSystem() Exception = " + e);
        }
        return masterNetworkSsid;
    }

    /**
     * Returns "" when there is no active system or the getter throws.
     */
    private String getHomeNetworkPaswordOfActiveSystem()
    {
        String masterNetworkPassword = "";
        try
        {
            if (activeSystem != null)
            {
                masterNetworkPassword = activeSystem.getHomeNetworkPassword();
            }
        }
        catch (Exception e)
        {
            masterNetworkPassword = "";
            MivoLinLogWriter.getInstance().addLog("ControllersManager getHomeNetworkPaswordOfActiveSystem() Exception = " + e);
        }
        return masterNetworkPassword;
    }


    /**
     * Adopts a controller that answered but is not in the active system. Nothing changes if there
     * is no active system, the controller is null, or the add/remove permission is missing.
     */
    private void onGetDataFromUnknownControllerInActiveSystem(Controller controller, byte[] ipOfControllerInMasterNetwork)
    {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() activeSystem = " + (activeSystem == null ? "NULL" : activeSystem.getName()) +
                ", mac = " + (controller == null ? "NULL" : controller.getMAC()) + ", identifier = " + (controller == null ? "NULL" : controller.getIdentifier()));
        if (activeSystem == null)
        {
            return;
        }
        if (controller == null)
        {
            return;
        }
        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(getPermissionsOfActiveSystem()))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() RETURN, addRemoveControllers permission is not granted, permissions = " + getPermissionsOfActiveSystem());
            return;
        }

        ControllerIdentifier identifier = controller.getIdentifier();

        MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() call setEmptyMacAndSsidForActivatedControllersWithMacExceptActiveSystem(), mac = " + controller.getMAC() + ", identifier = " + identifier);
        // This must run before adding. It clears this MAC from the other systems, so the MAC ends
        // up in the active system only.
        setEmptyMacAndSsidForActivatedControllersWithMacExceptActiveSystem(controller.getMAC());             // set SSID and MAC = "" if controller with same MAC was added to another system before

        // add unknown controller to active system
        MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() call addControllerToActiveSystem(), identifier = " + identifier + ", mac = " + controller.getMAC());
        addControllerToActiveSystem(controller, controller.getMAC());

        // The controller is looked up again by MAC so the identifier sent to Control is the one
        // held by the active system after the add.
        Controller controllerOfActiveSystem = getControllerOfActiveSystemByMac(controller.getMAC());
        if (controllerOfActiveSystem != null)
        {
            identifier = controllerOfActiveSystem.getIdentifier();
            synchronized (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM)
            {
                ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.add(identifier);
            }
        }

        // Both handshake maps get the same timestamp for this controller.
        long time = System.currentTimeMillis();

        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE)
        {
            CONTROLLERS_RECEIVED_HANDSHAKE.put(controller.getIdentifier(), time);
        }

        synchronized (CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP)
        {
            CONTROLLERS_RECEIVED_HANDSHAKE_BY_UDP.put(controller.getIdentifier(), time);
        }

        // Home-network IPs are recorded only in EncryptControlling mode.
        if (MODE.getType() == ModeType.EncryptControlling)
        {
            synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK)
            {
                IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK.put(controller.getIdentifier(), ipOfControllerInMasterNetwork);
            }
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager onGetDataFromUnknownControllerInActiveSystem() call Control.getInstance().onAddUnknownControllerToActiveSystem(mac), identifier = " + identifier);
        Control.getInstance().onAddUnknownControllerToActiveSystem(identifier);
    }



    /**
     * Builds a controller from handshake data. The SSID prefix depends on the mode: Decrypt gives
     * STATION1M, any other mode gives DEVICE1M. The firmware decides whether the hardware version
     * is part of the SSID.
     */
    private Controller createControllerByHandshake(int firmwareVersion, int hardwareVersion, String macStr, long partnerId)
    {
        MivoLinLogWriter.getInstance().addLog("ControllersManager createControllerByHandshake() hardwareVersion = " + HardwareHelper.convertHardwareToString(hardwareVersion) +
                                                ", firmwareVersion = " + FirmwareHelper.getFirmwareVersionAsString(firmwareVersion)  + ", partner = " + Partner.getPartnerById(partnerId)
                                                + ", partnerId = " + partnerId);
        String ssid = "";
        if (MODE.getType() == ModeType.Decrypt)
        {
            ssid = "STATION1M";
        }
        else
        {
            ssid = "DEVICE1M";
        }

        if (FirmwareHelper.isFirmwareWithSsidWithHardware(firmwareVersion))
        {
            ssid = ControllersSsidHelper.createSsidWithHardware(ssid, macStr, hardwareVersion);
        }
        else
        {
            ssid = ControllersSsidHelper.createSsidWithoutHardware(ssid, macStr);
        }

        Controller controller = createNewEmptyControllerForActiveSystem(macStr, ssid);

        controller.setState(NetworkDevice.State.EnableUnchecked);
        controller.setType(ControllerType.getTypeByHardwareVersion(hardwareVersion));
        controller.setFirmwareVersion(firmwareVersion);
        controller.setPartnerId(partnerId);
        if (controller.getAlias().equals(""))
        {
            controller.setAlias(createDefaultAliasForControllerOfActiveSystem(controller));
        }

        // The active system's key is recorded as the last working key for the new controller.
        controller.setLastSuccessSecretKey(getSecretKeyOfActiveSystem());

        ControllersHelper.setHomeNetworkForController(controller, getHomeNetworkSsidOfActiveSystem(), getHomeNetworkPaswordOfActiveSystem());

        // In Decrypt mode the controller is only queued for adding. Any queued entry with the same
        // MAC is replaced, so there is at most one pending controller per MAC. In other modes it
        // is activated and stored at once.
        if (MODE.getType() == ModeType.Decrypt)
        {
            Controller controllerWithSameMac = ControllersHelper.getControllerByMac(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, controller.getMAC());
            if (controllerWithSameMac != null)
            {
                CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.remove(controllerWithSameMac);
            }
            CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM.add(controller);
        }
        else
        {
            synchronized (ALL_ACTIVATED_CONTROLLERS)
            {
                ALL_ACTIVATED_CONTROLLERS.add(controller);
            }
            MivoLinLogWriter.getInstance().addLog("ControllersManager createControllerByHandshake() call storeControllerAndUpdateCollectionLocalVariable() controller = " +
                    controller.getIdentifier() + ", alias = " + controller.getAlias());
            storeControllerAndUpdateCollectionLocalVariable(controller);
        }

        return controller;
    }

    /**
     * The device starts Disable. Its type is set here only when the SSID encodes hardware,
     * otherwise it keeps the device default.
     */
    private Controller createNewEmptyControllerForActiveSystem(String macStr, String ssid)
    {
        String mac = ControllersHelper.formatMac(macStr);
        NetworkDevice device = new NetworkDevice();
        device.setMAC(mac);
        device.setState(NetworkDevice.State.Disable);
        device.setSsid(ssid);
        if (ControllersSsidHelper.isSsidWithHardware(ssid))
        {
            device.setType(ControllersSsidHelper.getControllerTypeBySsid(ssid));
        }
        device.setName(ControllersHelper.getNetworkDeviceTitleForShowing(device));
        device.setAlias(createDefaultAliasForControllerOfActiveSystem(device));
        device.setLastSuccessSecretKey(getSecretKeyOfActiveSystem());

        // A fresh identifier is taken from the systems manager for every call, including repeats
        // for the same MAC.
        ControllerIdentifier identifier = ControllersSystemsManager.getInstance().createControllerIdentifierForNewControllerOfActiveSystem();

        MivoLinLogWriter.getInstance().addLog("ControllersManager createNewEmptyControllerForActiveSystem() call new Controller()");
        return new Controller(device, identifier, "-", "-", null, PartnerIdUtils.createDefault(), "00:00:00:00:00:00");
    }


    private void getSystemInfoOfController(ControllerIdentifier identifier)         // request system info of controller
    {
        sendServiceCommandByUdp(identifier, (byte) 1);
    }

    private void getSystemInfoOfAllControllerInMesh()
    {
        sendServiceCommandBroadcastInMesh((byte) 1);
    }

    /**
     * Queues the command rather than sending it. It is dropped silently if there is no active
     * system or no secret key.
     */
    private void sendServiceCommandByUdp(ControllerIdentifier identifier, byte serviceCommandCode)
    {
        if (activeSystem == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendServiceCommandByUdp() RETURN, activeSystem == NULL");
            return;
        }
        SecretKey secretKey = getSecretKeyOfActiveSystem();
        if (secretKey == null)
        {
            return;
        }
        // The task has no IP yet and an empty payload.
        ServiceTask task = new ServiceTask(identifier, getMacByControllerIdentifier(identifier), serviceCommandCode, secretKey, IpData.createUndefined(), new byte[0]);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
    }

    /**
     * A broadcast is only queued while a connected controller is known, because the mesh is
     * reached through it.
     */
    private void sendServiceCommandBroadcastInMesh(byte serviceCommandCode)
    {
        MivoLinLogWriter.getInstance().addLog("ControllersManager sendServiceCommandBroadcastInMesh() identifierOfConnectedController = " + identifierOfConnectedController);

        if (activeSystem == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendServiceCommandBroadcast() RETURN, activeSystem == NULL");
            return;
        }

        if (identifierOfConnectedController.isUndefined())
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendServiceCommandBroadcast() RETURN, identifierOfConnectedController is UNDEFINED");
            return;
        }

        SecretKey secretKey = getSecretKeyOfActiveSystem();

        if (secretKey == null)
        {
            return;
        }

        // The broadcast identifier pairs with the all-ones MAC. Removal of the task is requested
        // right after queuing, keyed by its command code, to allow time for answers.
        ServiceTask task = new ServiceTask(ControllerIdentifierUtils.createBroadcast(), "ff:ff:ff:ff:ff:ff", serviceCommandCode, secretKey, IpData.createUndefined(), new byte[0]);
        TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
        removeBroadcastTaskFromQueueWithDelayForWaitingAnswer(task.getCommandCode());
    }


}
