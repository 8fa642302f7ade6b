package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ChannelsSettingsCommand;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ExportRequestTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ExportSendingTask;
import com.mivolin.core_1msmartphone.model.export_import.ExportHelper;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiChangeStateException;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.network.udp.UDPReceiver;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

public class ControllersManager implements WiFiScanListener,
        ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener,
        DirectControlModeListener, ControlGroupChannelsListener, ModelListener
{
    /**
     * Queue of commands waiting to be sent in encrypted mode. It is a CopyOnWriteArrayList, so
     * daemon threads can add to it while another thread iterates over a snapshot.
     */
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();

    private String activeSystemKey = "";

    private static ControllersManager controllersManager;

    private final DirectControlMode MODE;

    private ModeType prevModeType = ModeType.Undefined;

    /**
     * Not final, because onExportFailed() replaces it with a new empty list. sendExportPacket()
     * clears it so that only one export packet is ever pending.
     */
    private CopyOnWriteArrayList<ControllerTask> tasksExportModeForSending = new CopyOnWriteArrayList<>();

    private Context context = AppCore.getContext();

    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();

    private ControllerIdentifier controllerIdentifierForActivationChannel = ControllerIdentifierUtils.createUndefined();

    private boolean configGetting = false;
    private boolean configUploading = false;
    private boolean gettingStatistics = false;

    /**
     * Holds -1 until the first activation command is queued. After that it keeps the code of the
     * most recent one.
     */
    private byte commandTypeForActivationChannel = -1;

    private byte[] channelsNumbersModelForActivation = new byte[0];

    /**
     * Queues one channel activation command for a controller. It returns without queueing when the
     * active system has no key or the controller is unknown. The target, the model channel numbers
     * and the command code are stored in fields before the command is queued.
     */
    private void sendChannelActivationCommand(ControllerIdentifier controllerIdentifier, byte[] channelsNumbersUi,
                                              boolean activate, boolean activateFast, byte[] dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded,
                                              byte[] dataOfTypesOfGroups, ChannelsGroupType groupType)
    {
        // UI channel numbers are mapped one by one to model numbers. The result has the same
        // length and order as the input, so an empty input gives an empty array.
        byte[] channelsNumbersModel = new byte[channelsNumbersUi.length];

        for(int i = 0; i < channelsNumbersUi.length; i++)
        {
            channelsNumbersModel[i] = (byte) ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelsNumbersUi[i]);
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelActivationCommand() controllerIdentifier = " +
        controllerIdentifier + ", channelsNumbersUi = " + Arrays.toString(channelsNumbersUi) + ", channelsNumbersModel = " +
        Arrays.toString(channelsNumbersModel) + ", activate = " + activate);

        SecretKey SECRET_KEY = getSecretKeyOfActiveSystem();

        if(SECRET_KEY == null)
        {
            return;
        }

        Controller controller = getControllerByIdentifier(controllerIdentifier);

        if(controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelActivationCommand() RETURN" +
            ", controller == NULL, controllerIdentifier = " + controllerIdentifier);

            return;
        }

        byte commandCode = ChannelsSettingsCommand.getCommandCodeOfActivationCommand(activate, activateFast);

        byte[] activationData = ChannelsSettingsCommand.createActivationData(activate, groupType);

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelActivationCommand() controllerMac = " +
        ControllersHelper.formatMac(controller.getMAC()) + ", activationData = " + Converter.bytesToHex(activationData)
        + ", dataOfTypesOfGroups = " + Converter.bytesToHex(dataOfTypesOfGroups));

        controllerIdentifierForActivationChannel = controllerIdentifier;

        // A copy, so the stored numbers stay independent of the array handed to the new command.
        channelsNumbersModelForActivation = channelsNumbersModel.clone();

        commandTypeForActivationChannel = commandCode;

        // Runs before the new command is added, so the removal cannot drop the command queued
        // below.
        removeTasksForThisControllerFromQueueHeader_Encrypt(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendChannelActivationCommand() " +
        "dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded = "
        + Converter.bytesToHex(dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded)
        + ", dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded.length = " + dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded.length);

        ChannelsSettingsCommand cmd = new ChannelsSettingsCommand(controllerIdentifier, controller.getMAC(), commandCode,
        dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded, dataOfTypesOfGroups, channelsNumbersModel, SECRET_KEY, activationData);

        TASKS_FOR_SEND_ENCRYPT_MODE.add(cmd);
    }

    /**
     * Blocking. It returns true at once when the controller is active and either the phone is on
     * the home network of the active system or server UDP is used. It returns false only when the
     * controller is unknown, or when its Wi-Fi is absent and no home SSID is stored.
     */
    private boolean connectToControllerNetworkOrToHomeNetworkAndSendHandshake(ControllerIdentifier controllerIdentifier, int taskType)
    {
        if(isControllerActive(controllerIdentifier))
        {
            if(isConnectedToHomeNetworkOfActiveSystem() || useServerUdpInsteadMqtt(controllerIdentifier))
            {
                return true;
            }
        }

        Controller controller = getControllerByIdentifier(controllerIdentifier);

        if(controller == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() RETURN false, controller == NULL, controllerIdentifier = " +
            controllerIdentifier);

            Control.getInstance().onStatisticsGotFailed(controllerIdentifier);

            return false;
        }

        String controllerMac = ControllersHelper.formatMac(controller.getMAC());

        //if WiFi of controller available and it is not connected to this controller --> need to connect
        if(!identifierOfConnectedController.equals(controllerIdentifier) && isWiFiOfControllerAvailable(controllerIdentifier))
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() set identifierOfControllerForDirectConnection = " +
            controllerIdentifier);

            setIdentifierOfControllerForDirectConnection(controllerIdentifier);

            Connector.getInstance().changeConnectionIfNecessary();

            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() before waitingForConnectToControllerNetwork()");

            // The cancel flag is cleared before the wait starts, so a cancel left over from an
            // earlier task does not carry into this one.
            currentTaskCanceled.set(false);

            Control.getInstance().onStartWaitingConnectToControllerNetwork(controllerIdentifier);

            waitingForConnectToControllerNetwork(controllerMac);

            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
            "after waitingForConnectToControllerNetwork(), ImWiFiManager.getInstance().getBssid() = " +
            ImWiFiManager.getInstance().getBssid());

            // Success is judged by comparing the current BSSID with the formatted controller MAC.
            // formatMac() must therefore produce the same text form that getBssid() returns.
            if(ImWiFiManager.getInstance().getBssid().equals(controllerMac))
            {
                // Only these three task types set a flag before the status request. Any other type
                // requests the status without setting one.
                switch (taskType)
                {
                    case -21:
                    {
                        configGetting = true;

                        break;
                    }

                    case -22:
                    {
                        configUploading = true;

                        break;
                    }

                    case -17:
                    {
                        gettingStatistics = true;

                        break;
                    }
                }

                MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
                "call getControllerStatus() mac = " + controllerMac);

                getControllerStatus(controllerIdentifier);

                Control.getInstance().onStopWaitingConnectToControllerNetwork();
            }
            else
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
                "call waitUserSelectControllerForConnection() mac = " + controllerMac);

                Control.getInstance().onStopWaitingConnectToControllerNetwork();

                Control.getInstance().onFailedConnectToControllerNetwork(controllerIdentifier);
            }
        }
        else if(!getHomeNetworkSsidOfActiveSystem().equals("") && !getHomeNetworkSsidOfActiveSystem().equals(ImWiFiManager.getInstance().getSsid())
                && isWiFiWithSsidAvailable(getHomeNetworkSsidOfActiveSystem())
                && !identifierOfConnectedController.equals(controllerIdentifier))
        {
            Connector.getInstance().changeConnectionIfNecessary();

            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
            "before waitingConnectedHomeNetwork()");

            waitingConnectedHomeNetwork(getHomeNetworkSsidOfActiveSystem());

            MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
            "after waitingConnectedHomeNetwork(), call sendBroadcastUdpHandshake()");

            sendBroadcastUdpHandshake();
        }
        else
        {
            // With neither the controller's Wi-Fi nor a stored home SSID, there is no network left
            // to try, so the dialog is closed and the user is told.
            if(!isWiFiOfControllerAvailable(controllerIdentifier) && getHomeNetworkSsidOfActiveSystem().equals(""))
            {
                Control.getInstance().stopDialog();

                MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
                "call Control.getInstance().controllerNetworkIsAbsent()");

                Control.getInstance().controllerNetworkIsAbsent(controller);

                return false;
            }

            // The broadcast handshake is sent only for a stored HomeNetwork connection on an
            // enabled network. The method still returns true when nothing is sent.
            if(ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork)
            {
                if(NetworkManager.checkNetwork(context) != NetState.Disabled)
                {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager connectToControllerNetworkOrToHomeNetworkAndSendHandshake() " +
                    "ConnectionType.HomeNetwork call sendBroadcastUdpHandshake()");

                    sendBroadcastUdpHandshake();
                }
            }
        }

        return true;
    }

    /**
     * Resends the export request every 2 s for up to 120 s, which is about 60 sends. It stops
     * early when an answer arrives or the task is cancelled.
     */
    private void startSendingExportRequestsThread()
    {
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                UDPReceiver.getInstance().restartReceivingThreadMobile();

                UDPReceiver.getInstance().addReceivingDataListenerMobile(controllersManager);

                // Both flags are reset before the loop, so an answer from an earlier session does
                // not end this one.
                receiveAnyImportData = false;

                receiveExportRequestAnswer = false;

                long timeToWait = 120000;

                long waitTill = System.currentTimeMillis() + timeToWait;

                currentTaskCanceled.set(false);

                while(!receiveExportRequestAnswer && !currentTaskCanceled.get())
                {
                    // The deadline is checked before each send, so no request goes out after the
                    // 120 s window.
                    if (waitTill <= System.currentTimeMillis())
                    {
                        break;
                    }

                    sendExportRequest();

                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                if(receiveExportRequestAnswer)
                {
                    onExportRequestAnswerReceived();
                }
                else
                {
                    onExportRequestFailed();
                }
            }
        }).start();
    }

    private void onExportRequestAnswerReceived()
    {
        if(uiImportListener != null)
        {
            uiImportListener.onExportRequestAnswerReceived();
        }
    }

    private void onExportRequestFailed()
    {
        if(uiImportListener != null)
        {
            uiImportListener.onImportSourcesSearchingFailed();
        }
    }

    /**
     * A missing export/import key ends the import through onFailImport(). Otherwise a fresh
     * request is queued and the packet counter restarts at 0.
     */
    private void sendExportRequest()
    {
        SecretKey exportImportKey = Security.getExportImportSecretKey();

        if(exportImportKey == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendExportRequest() exportImportKey = NULL" +
            ", call onFailImport()");

            onFailImport();
        }
        else
        {
            String modelOfDevice = DeviceHelper.getBrand() + " " + DeviceHelper.getModel();

            // A new packet id is created for every request, including each 2 s resend.
            createNewUdpPacketIdForIdInDb(ControllerIdentifierUtils.createOtherMobile());

            ExportRequestTask exportRequestTask = new ExportRequestTask(modelOfDevice, exportImportKey);

            exportRequestTask.setControllerIdentifier(ControllerIdentifierUtils.createOtherMobile());

            curExportPacketNumber = 0;

            tasksExportModeForSending.add(exportRequestTask);
        }
    }

    private void onFailImport()
    {
        ImportHelper.getInstance().onFinishReceiveImportData();

        if(uiImportListener != null)
        {
            uiImportListener.onImportFailed();
        }
    }

    @Override
    public void setUiImportListener(UiImportListener uiImportListener)
    {
        this.uiImportListener = uiImportListener;
    }

    @Override
    public void removeUiImportListener()
    {
        this.uiImportListener = null;
    }

    /**
     * Switches to EncryptExportImport mode and drops the current Wi-Fi connection. When the phone
     * is left on no network or on a controller network, other saved networks are enabled. It then
     * waits up to 20 s, polling every 50 ms, for any SSID.
     */
    @Override
    public void startExportMode()
    {
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager startExportMode() call setModeType(ModeType.EncryptExportImport)");

                setModeType(ModeType.EncryptExportImport);

                stopWiFiConnection();

                String currentSsid = ImWiFiManager.getInstance().getSsid();

                if(currentSsid.equals("") || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid))
                {
                    try
                    {
                        ImWiFiManager.enableAllNetworksExceptNetworkDevices();
                    }
                    catch (WiFiChangeStateException e)
                    {
                        MivoLinLogWriter.getInstance().addLog("ControllersManager startExportMode() WiFiChangeStateException = " + e);

                        Control.getInstance().handleWiFiChangeStateException(e);
                    }
                }

                long timeToWait = 20000;

                long waitTill = System.currentTimeMillis() + timeToWait;

                long currTime = System.currentTimeMillis();

                currentTaskCanceled.set(false);

                while(ImWiFiManager.getInstance().getSsid().equals("") &&
                        waitTill > currTime && !currentTaskCanceled.get())
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    currTime = System.currentTimeMillis();
                }

                // Still no SSID after the wait or a cancel, so it is reported as a failed wait for
                // the export request.
                if(ImWiFiManager.getInstance().getSsid().equals(""))
                {
                    if(uiExportListener != null)
                        uiExportListener.onExportRequestWaitingFailed();
                }
                else
                {
                    startWaitingExportRequestThread();
                }
            }
        }).start();
    }

    /**
     * Restarts both receiving threads, then polls every 10 ms for up to 120 s until an export
     * request is flagged as received.
     */
    private void startWaitingExportRequestThread()
    {
        new DaemonThread(new Runnable()
        {
            @Override
            public void run()
            {
                UDPReceiver.getInstance().restartReceivingThread();

                UDPReceiver.getInstance().restartReceivingThreadMobile();

                UDPReceiver.getInstance().addReceivingDataListenerMobile(controllersManager);

                receiveExportRequest = false;

                currentTaskCanceled.set(false);

                long timeToWait = 120000;

                long waitTill = System.currentTimeMillis() + timeToWait;

                long currTime = System.currentTimeMillis();

                while(!receiveExportRequest && !currentTaskCanceled.get())
                {
                    if (waitTill <= currTime)
                    {
                        break;
                    }

                    currTime = System.currentTimeMillis();

                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // A cancelled wait ends quietly. The failure callback fires only on timeout.
                if(!receiveExportRequest && !currentTaskCanceled.get())
                {
                    onExportRequestWaitingFailed();
                }
            }
        }).start();
    }

    private void onExportRequestWaitingFailed()
    {
        if(uiExportListener != null)
        {
            uiExportListener.onExportRequestWaitingFailed();
        }
    }

    private void sendExportData(ArrayList<byte[]> packets)
    {
        sendDbDataToAnotherMobile(packets);
    }

    /**
     * Sends the packets in order and stops at the first packet that fails, which has already
     * reported the failure, or on cancel. The loop variable shadows the field, and
     * sendCurExportPacket() copies it into the field.
     */
    private void sendDbDataToAnotherMobile(ArrayList<byte[]> packets)
    {
        int packetsCount = packets.size();

        boolean sendingSuccess = true;

        for(int curExportPacketNumber = 0; curExportPacketNumber < packetsCount; curExportPacketNumber++)
        {
            if(currentTaskCanceled.get() || !sendingSuccess)
            {
                break;
            }

            byte[] curPacket = packets.get(curExportPacketNumber);

            sendingSuccess = sendCurExportPacket((byte) 0,
                            curExportPacketNumber, packetsCount, curPacket);

        }
    }

    /**
     * Up to 10 attempts, each waiting up to 1.5 s, so at most about 15 s per packet. The receiving
     * thread is restarted before the 2nd and 5th attempts. An answer of -1 counts as delivered.
     */
    private boolean sendCurExportPacket(byte commandCode, int curExportPacketNumber, int packetsCount, byte[] data)
    {
        this.curExportPacketNumber = curExportPacketNumber;

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCurExportPacket() curExportPacketNumber = " +
        this.curExportPacketNumber + ", packetsCount = " + packetsCount);

        byte attempt = 0;

        while(attempt < 10 && !currentTaskCanceled.get())
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendCurExportPacket() attempt = " + attempt);

            attempt++;

            if(attempt == 2 || attempt == 5)
            {
                UDPReceiver.getInstance().restartReceivingThreadMobile();
            }

            // Cleared before each send, so an answer left from the previous packet or attempt is
            // not taken for this one.
            curExportPacketAnswerResult = null;

            sendExportPacket(commandCode, curExportPacketNumber, packetsCount, data);

            // True only on the last index; with packetsCount 5, packet 4 sets it.
            allExportPacketsSent = curExportPacketNumber == packetsCount - 1;

            waitingExportPacketAnswer();

            // The null check comes first because comparing a null Byte with -1 unboxes it and
            // throws NullPointerException.
            if(curExportPacketAnswerResult != null && curExportPacketAnswerResult == -1)
            {
                MivoLinLogWriter.getInstance().addLog("ControllersManager sendCurExportPacket() sent success");

                return true;
            }
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager sendCurExportPacket() curExportPacketAnswerResult = " +
        curExportPacketAnswerResult + ", call onExportFailed()");

        onExportFailed();

        return false;
    }

    /**
     * Pulls packets from ExportHelper until it returns a failed-packet marker, a send fails, or
     * the task is cancelled. onFinishExport() is called on every exit.
     */
    private void startExportDataToMobile(int packetsCount)
    {
        int curPacketNumber = 0;

        byte[] nextPacket;

        boolean sendingSuccess = false;

        // A do-while, so one packet is always pulled, even when the task is already cancelled.
        do
        {
            nextPacket = ExportHelper.getInstance().getNextPacketForSend();

            if(!ExportHelper.isFailedPacket(nextPacket))
            {
                sendingSuccess = sendCurExportPacket((byte) 1, curPacketNumber,
                packetsCount, nextPacket);

                // Counts only packets actually handed to sendCurExportPacket(), so numbering stays
                // contiguous from 0.
                curPacketNumber++;
            }
        }
        while(!ExportHelper.isFailedPacket(nextPacket) && sendingSuccess && !currentTaskCanceled.get());

        ExportHelper.getInstance().onFinishExport();
    }

    /**
     * Replaces any pending export task with this packet, so a retry never leaves two copies of it
     * queued.
     */
    private void sendExportPacket(byte commandCode, int curExportPacketNumber, int packetsCount, byte[] data)
    {
        SecretKey exportImportKey = Security.getExportImportSecretKey();

        if(exportImportKey == null)
        {
            MivoLinLogWriter.getInstance().addLog("ControllersManager sendExportPacket() exportImportKey = NULL");

            onFailImport();
        }
        else
        {
            ExportSendingTask exportSendingTask = new ExportSendingTask(curExportPacketNumber,
            packetsCount, commandCode, data, exportImportKey);

            exportSendingTask.setControllerIdentifier(ControllerIdentifierUtils.createOtherMobile());

            tasksExportModeForSending.clear();

            tasksExportModeForSending.add(exportSendingTask);

            MivoLinLogWriter.getInstance().addLog("ControllersManager sendExportPacket() " +
            "exportSendingTask has been added, tasksExportModeForSending.size = " + tasksExportModeForSending.size());
        }
    }

    /**
     * Polls every 5 ms for up to 1.5 s. It also stops early when the mode is no longer
     * EncryptExportImport.
     */
    private void waitingExportPacketAnswer()
    {
        long timeToWait = 1500;

        long waitTill = System.currentTimeMillis() + timeToWait;

        long currTime = System.currentTimeMillis();

        currentTaskCanceled.set(false);

        while(curExportPacketAnswerResult == null && waitTill > currTime
                && !currentTaskCanceled.get() && MODE.getType() == ModeType.EncryptExportImport)
        {
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            currTime = System.currentTimeMillis();
        }
    }

    private void onExportFailed()
    {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onExportFailed() ");

        ExportHelper.getInstance().onFinishExport();

        // A new empty list rather than clear(), so no export task is left pending after a failure.
        tasksExportModeForSending = new CopyOnWriteArrayList<>();

        if(uiExportListener != null)
        {
            uiExportListener.onExportFailed();
        }
    }

    /**
     * Records the current mode so that it can be compared with or returned to later.
     */
    public void saveCurrentModeTypeAsPrevModeType()
    {
        prevModeType = MODE.getType();
    }

    private int curExportPacketNumber = 0;

    private UiExportListener uiExportListener;

    private UiImportListener uiImportListener;

    private boolean allExportPacketsSent;

    /**
     * Static and boxed. null means no answer yet, and -1 means the peer acknowledged the current
     * packet.
     */
    private static Byte curExportPacketAnswerResult = 0;

    private boolean receiveExportRequest;

    private boolean receiveAnyImportData;

    private boolean receiveExportRequestAnswer;

    /**
     * Shared between the caller's thread and the daemon threads. Each wait loop checks it between
     * sleeps.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);
}
