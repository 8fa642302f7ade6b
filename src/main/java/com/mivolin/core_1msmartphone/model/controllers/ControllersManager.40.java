package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.UiExportListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareUpdater;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.BlockEntitiesTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetConfigTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.GetParametersTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.SetChannelsTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.StatisticsTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.UpdateFirmwareTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central controller-communication object, and a listener for Wi-Fi scans, incoming UDP data,
 * parameters, systems, direct control and control groups. It holds separate task queues for
 * encrypt, decrypt and export modes, each worked by its own daemon thread loop.
 */
public class ControllersManager implements WiFiScanListener, ReceivingUDPDataListener, ControllerParametersListener,
        IDirectControlListener, ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener,
        ModelListener {
    private Controller activeController;
    private boolean configGetting;
    private byte[] exportDataRecipientIp;
    private boolean gettingStatistics;
    private boolean needFirmwareUpdate;
    private boolean synchTaskThreadDecryptModeNeedWork;
    private boolean synchTaskThreadDecryptModeWorking;
    private boolean taskThreadExportModeNeedWork;
    private boolean taskThreadExportModeWorking;
    private DatagramSocket udpSocket;
    private DatagramSocket udpSocketMobile;
    private UiExportListener uiExportListener;
    /**
     * The queues are CopyOnWriteArrayList because the sending loops iterate them while other
     * threads add and remove tasks; each for-loop walks a snapshot and never throws
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<>();
    private String activeSystemKey = "";
    private CopyOnWriteArrayList<ControllerTask> tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> tasksExportModeForSending = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> tasksExportWaitingAnswer = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> answersForControllerCommand = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ControllerTask> answersForExportCommand = new CopyOnWriteArrayList<>();
    /**
     * Integer.MIN_VALUE means no import packet has been seen yet; the export thread resets it to
     * this at every start.
     */
    private int prevReceivedImportPacketNumber = Integer.MIN_VALUE;
    private String homeNetworkSsid = "";
    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
    private boolean groupControllingTaskSending = false;
    private Set<ControllerIdentifier> controllersIdentifiersOfControlGroupTask = new HashSet<>();
    private Set<String> notControllersSsids = new HashSet<>();
    private ControllerIdentifier identifierOfControllerForDirectConnection = ControllerIdentifierUtils.createUndefined();
    /**
     * The UI is told curExportPacketNumber + 1, so a value of 0 is reported as packet 1.
     */
    private int curExportPacketNumber = 0;
    private Context context = AppCore.getContext();

    private class TaskThreadEncryptMode extends DaemonThread {

        private ControllerTask getFirstTaskOfActiveController() {
            return ControllersManager.this.activeController == null ? null
                    : ControllerTaskHelper.getFirstTaskOfController(ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE,
                    ControllersManager.this.activeController);
        }

        /**
         * Another thread can empty the list between the size check and get(0); the catch turns
         * that into a null result instead of an exception.
         */
        private ControllerTask getFirstTaskFromQueue() {
            ControllerTask task = null;
            try {
                if (ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE.size() != 0) {
                    task = (ControllerTask) ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE.get(0);
                }
            } catch (Exception e) {}
            return task;
        }

        /**
         * A null or empty list does nothing. Broadcast tasks are never dropped here, even when
         * failed. Failed tasks are collected first so that each one gets its failure handling
         * before being removed from this list and both waiting-answer lists.
         */
        private void removeFailedTasks(CopyOnWriteArrayList<ControllerTask> list) {
            if (list != null && list.size() != 0) {
                Set set = new HashSet<>();
                for (ControllerTask task : list) {
                    if (task.isFailed() && !task.getControllerIdentifier().isBroadcast()) {
                        set.add(task);
                        ControllersManager.this.removeTaskFromPendingFragmentTasks(task.getCommandCode(),
                                task.getControllerIdentifier());
                    }
                }
                for (ControllerTask task : (Set<ControllerTask>) set) {
                    onTaskSendingFailed(task);
                }
                if (set.size() > 0) {
                    list.removeAll(set);
                    ControllersManager.this.tasksEncryptModeWaitingAnswer.removeAll(set);
                    ControllersManager.this.tasksExportWaitingAnswer.removeAll(set);
                }
            }
        }

        /**
         * Failure handling runs in a fixed order. The task leaves the waiting list and the pending
         * fragments, the queue head for the same controller is cleared, and its MAC leaves the key
         * set. The type-specific callbacks below run after that.
         */
        private void onTaskSendingFailed(ControllerTask task) {
            MivoLinLogWriter.getInstance()
                    .addLog("ControllersManager TaskThreadEncryptMode() onTaskSendingFailed() udpPacketId = "
                    + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true)));
            ControllersManager.this.tasksEncryptModeWaitingAnswer.remove(task);
            ControllersManager.this.removeTaskFromPendingFragmentTasks(task.getCommandCode(),
                    task.getControllerIdentifier());
            ControllersManager.this.removeTasksForThisControllerFromQueueHeader_Encrypt(task.getControllerIdentifier());
            String macByControllerIdentifier = ControllersManager.this.getMacByControllerIdentifier(task.getControllerIdentifier());
            ControllersManager.this.removeControllerFromKeySetControllers(ControllersHelper.formatMac(macByControllerIdentifier));
            if (task instanceof SetChannelsTask && ((SetChannelsTask) task).isGroupControlling()) {
                ControllersManager.this.controllersIdentifiersOfControlGroupTask.remove(task.getControllerIdentifier());
                // The group is reported complete only once no group sending is in progress and the
                // last controller of the group has dropped out, by failure or otherwise.
                if (!ControllersManager.this.groupControllingTaskSending
                        && ControllersManager.this.controllersIdentifiersOfControlGroupTask.size() == 0) {
                    Control.getInstance().onGroupControllingTaskCompleted();
                }
            }
            // Only GetParametersTask and ServiceTask failures disable a controller, and only if
            // that controller has not reported its channels.
            if (!ControllersManager.this.isControllerGetChannels(task.getControllerIdentifier())
                    && (task instanceof GetParametersTask || task instanceof ServiceTask)) {
                MivoLinLogWriter.getInstance()
                        .addLog("ControllersManager onTaskSendingFailed() set setControllerState(Disable), commandCode = "
                        + String.format("%02X ", Byte.valueOf(task.getCommandCode())) + ", packetId = "
                        + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true))
                        + ", controllerIdentifier = " + task.getControllerIdentifier());
                ControllersManager.this.setControllerState(task.getControllerIdentifier(), NetworkDevice.State.Disable);
            }
            // The statistics and config failure callbacks fire only while the matching fetch is in
            // progress.
            if (task instanceof StatisticsTask && ControllersManager.this.gettingStatistics) {
                ControllersManager.this.onStatisticsReceivedFailed(task.getControllerIdentifier());
            }
            if (task instanceof GetConfigTask && ControllersManager.this.configGetting) {
                ControllersManager.this.onFailedGetConfigFromController(task.getControllerIdentifier());
            }
            if (task instanceof UpdateFirmwareTask) {
                FirmwareUpdater.getInstance().onTaskFailed(task.getControllerIdentifier());
            }
            if (task instanceof BlockEntitiesTask) {
                ControllersManager.this.onFailSendBlockEntitiesTask((BlockEntitiesTask) task);
            }
        }

        /**
         * Each answer is sent once with no retry or confirmation. The list is then replaced by a
         * new empty one instead of being cleared.
         */
        private void sendAnswersForControllersCommands() {
            for (Iterator iterator = ControllersManager.this.answersForControllerCommand.iterator(); iterator.hasNext();) {
                ControllerTask task = (ControllerTask) iterator.next();
                sendAnswerForControllerCommand(task);
            }
            ControllersManager.this.answersForControllerCommand = new CopyOnWriteArrayList<>();
        }

        private void sendAnswerForControllerCommand(ControllerTask task) {
            byte[] controllerIp = ControllersManager.this.getControllerIpForSendingData(task.getControllerIdentifier());
            ControllersManager.this.sendTaskToController(task, controllerIp);
        }

        private void sendAllTasksOfSystemControllersIfPossible(ControllersSystem_v2 system) {
            if (system == null) {
                return;
            }
            int sendingPossible;
            // Because && binds tighter than ||, this is a list of alternatives. Sending is
            // possible if the current SSID equals the system's non-empty home SSID, or a home SSID
            // is known and the network is not disabled, or the phone is on one of the system
            // controllers' networks, or a task with code -25 is queued, or the stored connection
            // type is HomeNetwork and the network is not disabled.
            if (!system.getHomeNetworkSsid().equals("")
                    && ImWiFiManager.getInstance().getSsid().equals(system.getHomeNetworkSsid())
                    || !ControllersManager.this.homeNetworkSsid.equals("")
                    && NetworkManager.checkNetwork(ControllersManager.this.context) != NetState.Disabled
                    || ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(system)
                    || ControllerTaskHelper.isTaskTypeInQueue(ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE,
                    (byte) -25) || ConnectorHelper.getStoredConnectionType(ControllersManager.this.activeSystemKey)
                    == ConnectionType.HomeNetwork
                    && NetworkManager.checkNetwork(ControllersManager.this.context) != NetState.Disabled) {
                sendingPossible = 1;
            } else {
                sendingPossible = 0;
            }
            if (ControllersSystemsHelper.isConnectedToNetworkOfOneOfSystemController(system)) {
                ControllersManager.this.onConnectedToSomeControllerNetwork();
            }
            // Sockets are created lazily, only when sending is possible and either socket is
            // missing. Sending still needs udpSocket to be non-null after udpInit().
            if (sendingPossible != 0 && (ControllersManager.this.udpSocket == null || ControllersManager.this.udpSocketMobile == null)) {
                MivoLinLogWriter.getInstance()
                        .addLog("ControllersManager sendAllTasksOfSystemControllersIfPossible() call udpInit()()");
                ControllersManager.this.udpInit();
            }
            // Exceptions are logged and swallowed so one bad send does not stop the caller's loop.
            if (ControllersManager.this.udpSocket != null && sendingPossible != 0) {
                try {
                    sendAllTasksIfPossible();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance()
                            .addLog("ControllersManager sendAllTasksOfSystemControllersIfPossible() Exception = " + e);
                }
            }
        }

        /**
         * Walks a snapshot of the encrypt queue and sends every task that is due. Tasks whose
         * address resolves to ERROR_BROADCAST_IP are skipped unless that controller uses server
         * UDP instead of MQTT.
         */
        private void sendAllTasksIfPossible() {
            for (ControllerTask task : ControllersManager.this.TASKS_FOR_SEND_ENCRYPT_MODE) {
                if (canSendTask(task)) {
                    byte[] controllerIp = ControllersManager.this.getControllerIpForSendingData(task.getControllerIdentifier());
                    if (Arrays.equals(controllerIp, NetworkManager.ERROR_BROADCAST_IP)
                            && !ControllersManager.this.useServerUdpInsteadMqtt(task.getControllerIdentifier())) {
                        continue;
                    }
                    // A handshake already received from this controller confirms the handshake task
                    if (task.getCommandCode() == -32
                            && ControllersManager.this.isControllerGetHandshake(task.getControllerIdentifier())) {
                        task.setConfirmed(true);
                        continue;
                    }
                    ControllersManager.this.sendTaskToController(task, controllerIp);
                    // A task needing confirmation is added to the waiting list only if no matching
                    // task is already there, so resends do not create duplicates.
                    if (task.isNeedConfirm()
                            && !ControllerTaskHelper.isSameTask(ControllersManager.this.tasksEncryptModeWaitingAnswer,
                            task)) {
                        ControllersManager.this.tasksEncryptModeWaitingAnswer.add(task);
                    }
                }
            }
        }

        /**
         * A packet id of -1 blocks sending. While a firmware update is pending, only command codes
         * -23 and -32 may go out.
         */
        private boolean canSendTask(ControllerTask task) {
            boolean timeForNextAttemptSending = ControllerTaskHelper.isTimeForNextAttemptSending(task);
            return task.isNeedBeSent() && timeForNextAttemptSending && task.getUdpPacketId() != -1
                    && (!ControllersManager.this.needFirmwareUpdate || task.getCommandCode() == -23
                    || task.getCommandCode() == -32);
        }
    }

    private class TaskThreadExportMode extends DaemonThread {
        TaskThreadExportMode() {
            Thread.currentThread().setPriority(10);
        }

        /**
         * A second start returns at once while the first loop is still marked as working. The loop
         * runs until taskThreadExportModeNeedWork is cleared.
         */
        @Override
        public void run() {
            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadExportMode() start");
            if (ControllersManager.this.taskThreadExportModeWorking) {
                return;
            }
            ControllersManager.this.taskThreadExportModeWorking = true;
            // Each export session starts again from the no-import-packet-yet value.
            ControllersManager.this.prevReceivedImportPacketNumber = Integer.MIN_VALUE;
            while (ControllersManager.this.taskThreadExportModeNeedWork) {
                ControllersManager manager = ControllersManager.this;
                // Finished tasks are removed before the head is chosen, so only an unfinished task
                // is considered for sending.
                manager.removeDoneTasks(manager.tasksExportModeForSending);
                sendAnswersForExportCommands();
                ControllerTask firstExportTask = getFirstExportTask();
                if (firstExportTask != null) {
                    sendExportTaskIfPossible(firstExportTask);
                }
                try {
                    // A 5 ms pause keeps the loop from spinning on the CPU while still sending
                    // export packets with little delay.
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // On exit the export queue, the export answers and tasksEncryptModeWaitingAnswer are
            // all replaced with empty lists.
            ControllersManager.this.taskThreadExportModeWorking = false;
            ControllersManager.this.tasksExportModeForSending = new CopyOnWriteArrayList<>();
            ControllersManager.this.tasksEncryptModeWaitingAnswer = new CopyOnWriteArrayList<>();
            ControllersManager.this.answersForExportCommand = new CopyOnWriteArrayList<>();
            MivoLinLogWriter.getInstance().addLog("ControllersManager TaskThreadExportMode() finish");
        }

        private ControllerTask getFirstExportTask() {
            ControllerTask task = null;
            try {
                return ControllersManager.this.tasksExportModeForSending != null
                        && ControllersManager.this.tasksExportModeForSending.size() != 0
                        ? (ControllerTask) ControllersManager.this.tasksExportModeForSending.get(0) : task;
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager getFirstExportTask() Exception = " + e);
                return null;
            }
        }

        private void sendAnswersForExportCommands() {
            for (Iterator iterator = ControllersManager.this.answersForExportCommand.iterator(); iterator.hasNext();) {
                ControllerTask task = (ControllerTask) iterator.next();
                sendExportTask(task, ControllersManager.this.exportDataRecipientIp);
            }
            ControllersManager.this.answersForExportCommand = new CopyOnWriteArrayList<>();
        }

        /**
         * Every send, resends included, takes a fresh UDP packet id from the counter kept for the
         * createOtherMobile() identifier. A null task is ignored.
         */
        private void sendExportTask(ControllerTask task, byte[] recipientIp) {
            if (task == null) {
                return;
            }
            task.setUdpPacketId(ControllersManager.this.increaseAndReturnUdpPacketIdForMacByIdentifierOfConnectedController(ControllerIdentifierUtils.createOtherMobile()));
            byte[] commandDataForSending = task.getCommandDataForSending();
            int dataLength = task.getDataLength();
            UDPPacket_v1 packet = new UDPPacket_v1();
            packet.setDataLength(dataLength);
            MivoLinLogWriter.getInstance()
                    .addLog("ControllersManager sendExportTask() commandCode = "
                    + String.format("%02X ", Byte.valueOf(task.getCommandCode())) + ", udpPacketId = "
                    + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true)) + ", ip = "
                    + Arrays.toString(recipientIp));
            // The task is put on the waiting-answer list before the packet goes out, so an answer
            // that comes back quickly can still find it.
            ControllersManager.this.tasksExportWaitingAnswer.add(task);
            ControllersManager manager = ControllersManager.this;
            manager.sendUDPCommand(manager.getKeyOfActiveSystem(), task.getControllerIdentifier(), recipientIp, (byte) 4,
                    commandDataForSending, packet, true);
            task.hasBeenSent();
            if (ControllersManager.this.uiExportListener != null) {
                ControllersManager.this.uiExportListener.onSentExportPacket(ControllersManager.this.curExportPacketNumber
                        + 1);
            }
            MivoLinLogWriter.getInstance()
                    .addLog("ControllersManager sendExportTask() call task.hasBeenSent(), task = "
                    + String.format("%02X ", Byte.valueOf(task.getCommandCode())) + ", udpPacketId = "
                    + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true))
                    + ", curExportPacketNumber = " + ControllersManager.this.curExportPacketNumber);
        }

        /**
         * Only the queue head is handled per pass. It is sent only when it still needs sending and
         * its next-attempt time has come.
         */
        private void sendExportTaskIfPossible(ControllerTask task) {
            boolean timeForNextAttemptSending = ControllerTaskHelper.isTimeForNextAttemptSending(task);
            if (task.isNeedBeSent() && timeForNextAttemptSending) {
                sendExportTask(task, ControllersManager.this.exportDataRecipientIp);
            }
        }
    }

    /**
     * Works the decrypt queue one head task at a time, every 200 ms. On exit the queue is cleared.
     */
    private class SynchTaskThreadDecryptMode extends DaemonThread {
        @Override
        public void run() {
            MivoLinLogWriter.getInstance().addLog("ControllersManager SynchTaskThreadDecryptMode() start");
            if (ControllersManager.this.synchTaskThreadDecryptModeWorking) {
                return;
            }
            ControllersManager.this.synchTaskThreadDecryptModeWorking = true;
            while (ControllersManager.this.synchTaskThreadDecryptModeNeedWork) {
                ControllersManager manager = ControllersManager.this;
                manager.removeDoneTasks(manager.TASKS_FOR_SEND_DECRYPT_MODE);
                String ssid = ImWiFiManager.getInstance().getSsid();
                // The connected-controller identifier is kept only while the phone is on the SSID
                // of a not-activated controller. Otherwise it is reset to undefined.
                if (ssid.equals("") || !ControllersSsidHelper.isSsidOfNotActivatedController(ssid)) {
                    ControllersManager.this.identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();
                }
                ControllerTask task;
                if (ControllersManager.this.TASKS_FOR_SEND_DECRYPT_MODE.size() == 0) {
                    task = null;
                } else {
                    task = (ControllerTask) ControllersManager.this.TASKS_FOR_SEND_DECRYPT_MODE.get(0);
                }
                if (task != null) {
                    ControllerIdentifier controllerIdentifier = task.getControllerIdentifier();
                    // The direct-connection target follows the controller of the current head
                    // task.
                    if (!ControllersManager.this.identifierOfControllerForDirectConnection.equals(controllerIdentifier)) {
                        MivoLinLogWriter.getInstance()
                                .addLog("ControllersManager SynchTaskThreadDecryptMode() set identifierOfControllerForDirectConnection = "
                                + controllerIdentifier);
                        ControllersManager.this.setIdentifierOfControllerForDirectConnection(controllerIdentifier);
                    }
                    String macByControllerIdentifier = ControllersManager.this.getMacByControllerIdentifier(task.getControllerIdentifier());
                    if (task.isFailed()) {
                        // When a task with code -32 fails, that controller's SSID without the
                        // hardware part is added to notControllersSsids.
                        if (task.getCommandCode() == -32) {
                            String ssidOfNotActivatedController_WithoutHardware = ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(macByControllerIdentifier);
                            ControllersManager.this.notControllersSsids.add(ssidOfNotActivatedController_WithoutHardware);
                            MivoLinLogWriter.getInstance()
                                    .addLog("ControllersManager SynchTaskThreadDecryptMode() notControllersSsids add "
                                    + ssidOfNotActivatedController_WithoutHardware);
                        }
                        onTaskSendingFailed_DecryptMode(task);
                    }
                    // Tasks are sent only while the phone is on the Wi-Fi network with this
                    // controller's MAC. Otherwise the socket is closed and every controller of the
                    // active system is set to disabled, but only if a socket was open.
                    if (ImWiFiManager.getInstance().isConnectedToWiFiWithMAC(macByControllerIdentifier)) {
                        sendDecryptTaskIfPossible(task);
                    } else if (ControllersManager.this.udpSocket != null) {
                        ControllersManager.this.closeUDPSocket();
                        MivoLinLogWriter.getInstance()
                                .addLog("ControllersManager SynchTaskThreadDecryptMode() call setDisableAllControllersOfActiveSystem()");
                        ControllersManager.this.setDisableAllControllersOfActiveSystem();
                    }
                }
                // A connection change is requested only when no connection attempt is in progress,
                // that is, when both the connecting MAC and the connecting SSID are empty.
                if (ImWiFiManager.getInstance().getConnectingMac().equals("")
                        && ImWiFiManager.getInstance().getConnectingSsid().equals("")) {
                    Connector.getInstance().changeConnectionIfNecessary();
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ControllersManager.this.synchTaskThreadDecryptModeWorking = false;
            ControllersManager.this.TASKS_FOR_SEND_DECRYPT_MODE.clear();
            MivoLinLogWriter.getInstance().addLog("ControllersManager SynchTaskThreadDecryptMode() finish");
        }
    }
}
