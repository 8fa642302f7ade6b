package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiImportListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.export_import.ExportHelper;
import com.mivolin.core_1msmartphone.model.export_import.ExportImportVersionUtils;
import com.mivolin.core_1msmartphone.model.export_import.ExportSettings;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ControllersManager implements
        WiFiScanListener
        ,ReceivingUDPDataListener

        , ControllerParametersListener
        , IDirectControlListener
        , ControllersSystemListener
        , DirectControlModeListener
        , ControlGroupChannelsListener
        , ModelListener

{

    private static Map<ControllerIdentifier, Byte> curConfigUpdatePacketAnswerResult = new HashMap<>();
    private static Byte curExportPacketAnswerResult = (byte) 0x00; //default value

    /** SCENARIOS_FROM_CONTROLLERS: HashMap<Key, Value>
     * Key - controllerIdentifier
     * Value - list of received config blocks
    * */

    private final HashMap<ControllerIdentifier, ArrayList<byte[]>> SCENARIOS_FROM_CONTROLLERS = new HashMap<>();

    private final Map<ControllerIdentifier,byte[]> IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK = new HashMap<>();


    private String activeSystemKey = "";

    private ControllersSystem_v2 activeSystem;

    /** Contains CommandTasks waiting for answer:
     * Upload Config
     * Get Config */
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();

    /** Contains CommandTasks for:
     * Export */
    private CopyOnWriteArrayList<ControllerTask> tasksExportModeForSending = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> tasksExportWaitingAnswer = new CopyOnWriteArrayList<>();

    /** Record packet number for data packet when import
     *  Packet are received in ascending order
     * */
    private int prevReceivedImportPacketNumber = Integer.MIN_VALUE;
    private boolean importedDataSaved = false;

    /** Record packet number for data packet when export
     *  Packet are sending in ascending order
     */
    private int curExportPacketNumber = 0;


    private Context context = AppCore.getContext();

    private boolean configGetting;
    private boolean allExportPacketsSent;
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);

    private boolean receiveAnyImportData;

    private boolean receiveExportRequest;
    private boolean receiveExportRequestAnswer;

    private byte[] exportDataRecipientIp;
    private byte[] importedDataWithoutLastPacket;

    private UiExportListener uiExportListener;
    private UiImportListener uiImportListener;

    private final DirectControlMode MODE;


    private void handleCommandUploadConfig(UDPPacket_v1 updPacket, byte[] senderAddress) {
        //Check - Active System or NOT
        if(activeSystem == null){
            return;
        }
        if(!isUpdPacketOfActiveSystem(updPacket)){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUploadConfig() updPacket of not active system");
            return;
        }

        ControllerIdentifier controllerIdentifier;

        //In the home network the controller is found by the sender IP, otherwise by the BSSID of the connected access point
        if ((!getHomeNetworkSsidOfActiveSystem().equals("") && ImWiFiManager.getInstance().getSsid().equals(getHomeNetworkSsidOfActiveSystem()))
            || (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork && NetworkManager.checkNetwork(context) != NetState.Disabled)) {
            byte[] ip = senderAddress;
            controllerIdentifier = getControllerIdInDbFromAvailableInHomeNetwork(ip);
        } else {
            String bssid = ImWiFiManager.getInstance().getBssid();
            controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(bssid);
        }

        if(controllerIdentifier.isUndefined()){
            byte[] senderUid = updPacket.getSenderUID();
            controllerIdentifier = getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(senderUid);

        }

        onReceiveDataFromController(controllerIdentifier);

        handleInfoOfController(controllerIdentifier, updPacket);

        final ControllerTask curTask = ControllerTaskHelper.getTaskTypeFromQueueByCommandCode(tasksEncryptModeWaitingAnswer, (byte) 0xEA, controllerIdentifier);
        if(curTask == null){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandUploadConfig() RETURN, controllerIdentifier = " + controllerIdentifier + ", curTask = NULL");
            return;
        }

        curTask.setConfirmed(true);

        byte answer = updPacket.getFirmwareAnswer();
        curConfigUpdatePacketAnswerResult.put(controllerIdentifier, answer);


    }

    private ControllerIdentifier getControllerIdInDbFromAvailableInHomeNetwork(byte[] ip) {
        Map<ControllerIdentifier,byte[]> ips;
        synchronized (IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK){
            ips = new HashMap<>(IPS_OF_ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM_IN_HOME_NETWORK);
        }
        Set keys = ips.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            ControllerIdentifier key = (ControllerIdentifier) iter.next();
            byte[] value = ips.get(key);
            if(Arrays.equals(ip, value)){

                return key;
            }
        }

        return ControllerIdentifierUtils.createUndefined();
    }

    private void handleCommandGetConfig(UDPPacket_v1 updPacket, byte[] senderAddress) {
        //Check - Active System or NOT
        if(activeSystem == null){
            return;
        }
        if(!isUpdPacketOfActiveSystem(updPacket)){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() updPacket of not active system");
            return;
        }

        if(!configGetting){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() RETURN, configGetting == FALSE");
            return;
        }

        ControllerIdentifier controllerIdentifier;

        //In the home network the controller is found by the sender IP, otherwise by the BSSID of the connected access point
        if ((!getHomeNetworkSsidOfActiveSystem().equals("") && ImWiFiManager.getInstance().getSsid().equals(getHomeNetworkSsidOfActiveSystem()))
                || (ConnectorHelper.getStoredConnectionType(activeSystemKey) == ConnectionType.HomeNetwork && NetworkManager.checkNetwork(context) != NetState.Disabled)) {
            byte[] ip = senderAddress;
            controllerIdentifier = getControllerIdInDbFromAvailableInHomeNetwork(ip);
        } else {
            String bssid = ImWiFiManager.getInstance().getBssid();
            controllerIdentifier = getIdentifierOfControllerByMacOfActiveSystem(bssid);
        }

        if(controllerIdentifier.isUndefined()){
            byte[] senderUid = updPacket.getSenderUID();
            controllerIdentifier = getControllerIdentifierOfUdpPacketBySenderUidOfActiveSystem(senderUid);
        }

        onReceiveDataFromController(controllerIdentifier);

        handleInfoOfController(controllerIdentifier, updPacket);

        final ControllerTask curTask = ControllerTaskHelper.getTaskTypeFromQueueByCommandCode(tasksEncryptModeWaitingAnswer, (byte) 0xEB, controllerIdentifier);
        if(curTask == null){
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() RETURN, controllerIdentifier = " + controllerIdentifier + ", curTask = NULL");
            return;
        }

        curTask.setConfirmed(true);

        byte packetNumber = (byte) updPacket.getPacketNumber();
        byte packetCount = (byte) updPacket.getPacketsCount();

        MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() packetNumber = " + packetNumber + ", packetCount = " + packetCount);
        if (packetNumber >= packetCount
            && packetNumber!=0//packetNumber = 0 and packetCount = 0 - the controller has no scenarios
        ) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() GetConfigFailed, packetNumber = " + packetNumber + ", packetCount = " + packetCount);
            onFailedGetConfigFromController(controllerIdentifier);
        } else {

            if(packetCount == 0){
                //packetNumber = 0 and packetCount = 0 - the controller has no scenarios
                onGetConfigFinished(controllerIdentifier);
                return;
            }

            byte[] configPart = updPacket.getConfigBlock();

            ArrayList<byte[]> configDataList = SCENARIOS_FROM_CONTROLLERS.get(controllerIdentifier);

            if (configDataList == null) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleCommandGetConfig() GetConfigFailed, receivedBlocks == NULL, controllerIdentifier = " + controllerIdentifier);
                onFailedGetConfigFromController(controllerIdentifier);
                return;
            }

            configDataList.add(configPart);

            if (isLastPacket(packetNumber, packetCount)) {
                onGetConfigFinished(controllerIdentifier);
            } else {
                sendCommandGetScenarioPacket(controllerIdentifier);
            }

        }

    }

    private void onGetConfigFinished(ControllerIdentifier controllerIdentifier) {
        configGetting = false;

        ControlScenarios.getInstance().onConfigGettingSuccess(controllerIdentifier, SCENARIOS_FROM_CONTROLLERS.get(controllerIdentifier));
    }

    private void handleCommandExportDataRequest(UDPPacket_v1 updPacket, byte[] mobileAddress) {

        if(MODE.getType() != ModeType.EncryptExportImport){
            return;
        }

        importedDataSaved = false;

        if (updPacket.isExportAnswer()) {
            handleExportRequestAnswer(updPacket);
        } else {
            handleExportRequest(updPacket, mobileAddress);
        }
    }

    private void handleExportRequestAnswer(final UDPPacket_v1 updPacket) {
        receiveExportRequestAnswer = true;

        byte answer = updPacket.getExportRequestAnswer();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportRequestAnswer() answer = " + Converter.byteToHex(answer));
        //0x02 and 0x03 report an unsupported protocol version
        String description = "";
        if (answer == 2 || answer == 3) {
            description = ExportImportVersionUtils.getDescriptionOfUnsupportedProtocolVersion_Answer(answer);
        }

        if (!description.equals("")) {
            if (uiExportListener != null) {
                uiExportListener.onReceiveFailedExportRequest(description);
            }
        }
    }

    private void handleExportRequest(final UDPPacket_v1 updPacket, byte[] mobileAddress) {

        if (!tasksExportModeForSending.isEmpty()) {
            stopExportImportTasksThread();

            onExportFailed();
            return;
        }

        receiveExportRequest = true;

        exportDataRecipientIp = mobileAddress;
        String mobileName = updPacket.getMobileDeviceData();

        final int protocolVersion = updPacket.getExportProtocolVersion();
        MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportRequest() protocolVersion = " + protocolVersion
            + ", MIN_SUPPORT_VERSION_FOR_EXPORT = 2"
            + ", MAX_SUPPORT_VERSION_FOR_EXPORT = 4"
        );

        if (ExportImportVersionUtils.isSupportedProtocolVersionForExport(protocolVersion)) {
            onReceiveExportRequestWithSupportedProtocolVersion(updPacket, mobileName, protocolVersion);
        } else {
            onReceiveExportRequestWithUnsupportedProtocolVersion(updPacket, protocolVersion);
        }
    }

    private void onReceiveExportRequestWithUnsupportedProtocolVersion(UDPPacket_v1 updPacket, int protocolVersion) {
        byte answer = ExportImportVersionUtils.getAnswerForCommandForUnsupportedProtocolVersion(protocolVersion);
        addAnswerExportToQueue((byte) 0xEC, updPacket.getPacketNumber(), answer);

        if (uiExportListener != null) {
            String description = ExportImportVersionUtils.getDescriptionOfUnsupportedProtocolVersion_Request(protocolVersion);
            uiExportListener.onReceiveFailedExportRequest(description);
        }
    }

    private void onReceiveExportRequestWithSupportedProtocolVersion(UDPPacket_v1 updPacket, String mobileDeviceData, int protocolVersion) {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onReceiveExportRequestWithSupportedProtocolVersion() mobileDeviceData = " + mobileDeviceData);

        if (uiExportListener != null) {
            uiExportListener.onExportRequestReceived(mobileDeviceData, protocolVersion);
        }

        byte answer = (byte) 0xFF;//0xFF = Success answer
        addAnswerExportToQueue((byte) 0xEC, updPacket.getPacketNumber(), answer);
    }

    @Override
    public void exportDataToAnotherMobile(ExportSettings exportSettings, ConfigPacker.IConfigPackerListener configPackListener) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager exportDataToAnotherMobile() protocolVersion = " + exportSettings.protocolVersion);

        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                if (ExportImportVersionUtils.isAvailableSeparateJsonExportImport(exportSettings.protocolVersion)) {
                    exportDataToAnotherMobile_SeparateJson(exportSettings.permissionsBySystemKey, exportSettings.controllersBySystemKey, configPackListener);
                } else {
                    exportDataToAnotherMobile_SingleJson(exportSettings.permissionsBySystemKey, configPackListener);
                }
            }
        }).start();

    }

    private void exportDataToAnotherMobile_SingleJson(
            Map<String, Integer> permissionsBySystemsKeys,
            ConfigPacker.IConfigPackerListener configPackerListener) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager exportDataToAnotherMobile_SingleJson() permissionsBySystemsKeys = " + permissionsBySystemsKeys);

        ArrayList<byte[]> packets = ExportHelper.getDataForExport(1024, permissionsBySystemsKeys, configPackerListener);
        int allPacketsCount = packets.size();

        if (uiExportListener != null) {
            uiExportListener.onStartSendingData(allPacketsCount);
        }

        tasksExportWaitingAnswer = new CopyOnWriteArrayList<>();
        currentTaskCanceled.set(false);

        sendExportData(packets);

    }

    private void exportDataToAnotherMobile_SeparateJson(Map<String, Integer> permissionsBySystemsKeys,
                                                        Map<String, LinkedHashSet<ControllerIdentifier>> controllersBySystemsKeys,
                                                        ConfigPacker.IConfigPackerListener configPackerListener) {

        MivoLinLogWriter.getInstance().addLog("ControllersManager exportDataToAnotherMobile_SeparateJson() permissionsBySystemsKeys = " + permissionsBySystemsKeys);



        ExportHelper.getInstance().createDataForExport(1024, permissionsBySystemsKeys, controllersBySystemsKeys, configPackerListener);

        int allPacketsCount = ExportHelper.getPacketsCountForSend(1024);

        if (uiExportListener != null) {
            uiExportListener.onStartSendingData(allPacketsCount);
        }

        tasksExportWaitingAnswer = new CopyOnWriteArrayList<>();
        currentTaskCanceled.set(false);

        startExportDataToMobile(allPacketsCount);

    }

    private void handleCommandExportData(final UDPPacket_v1 updPacket, byte[] mobileAddress) {
        if (updPacket.isExportAnswer()) {
            handleExportAnswer(updPacket);
        } else {
            handleExportSending(updPacket, mobileAddress);
        }
    }

    private void handleExportAnswer(final UDPPacket_v1 updPacket) {

        int receivedPacketNumber = updPacket.getPacketNumber();

        if (receivedPacketNumber != curExportPacketNumber) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportAnswer() RETURN, receivedPacketNumber = " + receivedPacketNumber + ", curExportPacketNumber = " + curExportPacketNumber);
            return;
        }

        ControllerIdentifier controllerIdentifier = ControllerIdentifierUtils.createUndefined();

        ControllerTask curTask = ControllerTaskHelper.getTaskTypeFromQueueByCommandCode(tasksExportWaitingAnswer, (byte) 0xED, controllerIdentifier);
        if (curTask == null) {
            return;
        }

        MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportAnswer() receivedPacketNumber = " + receivedPacketNumber + ", curExportPacketNumber = " + curExportPacketNumber + ", set curTask.setConfirmed(true)");

        curTask.setConfirmed(true);
        curExportPacketAnswerResult = updPacket.getExportAnswer();

        if (allExportPacketsSent) {
            ExportHelper.getInstance().onFinishExport();
        }

        if (allExportPacketsSent && uiExportListener != null) {
            if (curExportPacketAnswerResult == (byte) 0xFF) {
                uiExportListener.onExportSuccess();
            } else {
                MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportAnswer() call uiExportListener.onExportFailed()");
                uiExportListener.onExportFailed();
            }
        }

    }

    private void handleExportSending(final UDPPacket_v1 updPacket, byte[] mobileAddress) {
        exportDataRecipientIp = mobileAddress;

        int importPacketsCount = updPacket.getPacketsCount();
        int importPacketNumber = updPacket.getPacketNumber();
        if (importPacketsCount < 1
                || importPacketNumber < 0
                || importPacketNumber >= importPacketsCount
                || (long) (importPacketsCount - 1) * 1024 > Integer.MAX_VALUE) {
            addAnswerExportToQueue((byte) 0xED, importPacketNumber, (byte) 0x01);
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportSending() RETURN, receivedPacketNumber = " + importPacketNumber + ", getPacketsCount = " + importPacketsCount);
            return;
        }

        if(!receiveAnyImportData){
            onAnyImportDataReceived(updPacket.getPacketsCount());
        }

        int receivedPacketNumber = updPacket.getPacketNumber();

        if (receivedPacketNumber == prevReceivedImportPacketNumber) {
            addAnswerExportToQueue((byte) 0xED, receivedPacketNumber, (byte) 0xFF);
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportSending() RETURN, receivedPacketNumber = " + receivedPacketNumber + ", prevReceivedImportPacketNumber = " + prevReceivedImportPacketNumber);
            return;
        } else if ((receivedPacketNumber < prevReceivedImportPacketNumber) || (prevReceivedImportPacketNumber != Integer.MIN_VALUE && receivedPacketNumber > prevReceivedImportPacketNumber + 1)) {
            addAnswerExportToQueue((byte) 0xED, receivedPacketNumber, (byte) 0x01);
            MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportSending() RETURN, receivedPacketNumber = " + receivedPacketNumber + ", prevReceivedImportPacketNumber = " + prevReceivedImportPacketNumber);
            return;
        }

        prevReceivedImportPacketNumber = receivedPacketNumber;

        if (uiImportListener != null) {
            uiImportListener.onReceivePacket(receivedPacketNumber + 1);
        }

        //Init when receive first packet of import
        if (receivedPacketNumber == 0) {
            importedDataWithoutLastPacket = new byte[((updPacket.getPacketsCount()) - 1) * 1024];
        }


        addAnswerExportToQueue((byte) 0xED, receivedPacketNumber, (byte) 0xFF);

        MivoLinLogWriter.getInstance().addLog("ControllersManager handleExportSending() receivedPacketNumber = " + receivedPacketNumber + ", getPacketsCount = " + updPacket.getPacketsCount());

        byte sendingDataType = updPacket.getExportSendingDataType();
        byte[] sendingDataBlock = updPacket.getExportSendingData();
        switch (sendingDataType) {
            case 0x00: {
                int packetNumber = receivedPacketNumber;
                int packetsCount = updPacket.getPacketsCount();
                handleImportPacket_SingleJson(sendingDataType, sendingDataBlock, packetNumber, packetsCount);
                break;
            }
            case 0x01: {
                int packetNumber = receivedPacketNumber;
                int packetsCount = updPacket.getPacketsCount();
                handleImportPacket_SeparateJson(sendingDataBlock, packetNumber, packetsCount);
                break;
            }
        }

    }

}
