package com.mivolin.core_1msmartphone.model.controllers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.network.udp.UDPReceiver;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.net.DatagramPacket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

    /**
     * Class ControllersManager provide control over controllers
     */
    public class ControllersManager
            implements WiFiScanListener,
            ReceivingUDPDataListener,
            ControllerParametersListener,
            IDirectControlListener,
            ControllersSystemListener,
            DirectControlModeListener,
            ControlGroupChannelsListener,
            ModelListener {

    /**
     * This single instance is passed as the listener for Wi-Fi scans.
     */
    private static ControllersManager controllersManager;

    private boolean needWorkActivationChannelHandler;

    private boolean needWorkHandlerOfReceivedUdpPackets;

    private boolean workingHandlerOfReceivedUdpPackets;

    private final CopyOnWriteArraySet<ControllerIdentifier> ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArrayList<DatagramPacket> RECEIVED_UDP_PACKETS = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<>();

    private boolean scanningForOnlyGetAvailableSSIDs = true;

    /**
     * Integer.MIN_VALUE means no import packet has been received yet.
     */
    private int prevReceivedImportPacketNumber = Integer.MIN_VALUE;

    private long lastImportDataTime = 0L;

    private boolean importCheckerThreadWorking = false;

    private boolean importCheckerThreadNeedWork = false;

    private ControllerIdentifier identifierOfControllerForAdding = ControllerIdentifierUtils.createUndefined();

    /**
     * Empty until channels are requested for activation; the waiter iterates over it.
     */
    private byte[] channelsNumbersModelForActivation = new byte[0];

    private long timeOfStartAddController = 0L;

    private Controller controllerForReactivation = null;

    private Context context = AppCore.getContext();

    /**
     * Checked by the activation waiter to end its wait early.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);


    private class SynchTaskThreadDecryptMode extends DaemonThread {


        private void onTaskSendingFailed_DecryptMode(ControllerTask task) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager onTaskSendingFailed_DecryptMode() onTaskSendingFailed_DecryptMode() task = " + String.format("%02X ", task.getCommandCode()) + ", udpPacketId = " + Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(), true)));

            // Fails and drops only the leading run of queued tasks for this controller; tasks
            // queued behind another controller's task stay in place.
            removeTasksForThisControllerFromQueueHeader(task.getControllerIdentifier());

            // -31: key setting command for decrypt mode
            if (task.getCommandCode() == -31) {

                // The UDP receiving thread is restarted only when no controller of the active
                // system is active.
                if (ACTIVE_CONTROLLERS_OF_ACTIVE_SYSTEM.size() == 0) {

                    UDPReceiver.getInstance().restartReceivingThread();
                }

                onFailedKeySettingTask_Decrypt(task.getControllerIdentifier());
            }
        }


        private void onFailedKeySettingTask_Decrypt(final ControllerIdentifier controllerIdentifier) {

            MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() controllerIdentifier = " + controllerIdentifier + ", identifierOfControllerForAdding = " + identifierOfControllerForAdding);

            // Recovery runs only for the controller currently being added; failures for any other
            // controller end here.
            if (!controllerIdentifier.equals(identifierOfControllerForAdding)) return;

            DaemonThread daemonThread = new DaemonThread(new Runnable() {
                @Override
                public void run() {


                    try {
                        // Waits 10 s before recovering. An interrupt only shortens the wait and
                        // the recovery still runs.
                        Thread.sleep(10000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }


                    Controller controller = ControllersManager.this.getControllerByIdentifier(controllerIdentifier);

                    // Falls back to the controller pending addition, since it may not be
                    // registered yet.
                    if (controller == null) controller = ControllersManager.this.getControllerForAddingToActiveSystem(controllerIdentifier);

                    if (controller == null) {

                        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() RETURN controller == NULL");

                        return;
                    }

                    MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call clearNetsInfo() and wifiOffOn(500)");

                    ImWiFiManager.getInstance().clearNetsInfo();

                    ImWiFiManager.getInstance().wifiOffOn(500);

                    // Set before the scan thread starts, so the flag is already in place when the
                    // scan reports back to this manager as its listener.
                    scanningForOnlyGetAvailableSSIDs = true;

                    new DaemonThread(new Runnable() {
                        @Override
                        public void run() {

                            NetworkManager.getAllAvailableWiFiSSID(context, ControllersManager.controllersManager);
                        }
                    }).start();

                    MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call waitScanResult() ");
                    // Blocks until scan results arrive; the SSID lookup below depends on them.
                    waitScanResult();

                    String ssid = ImWiFiManager.getInstance().getSsidByMacOfAvailableNetworks(controller.getMAC());

                    MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() mac = " +  controller.getMAC() + ", ssid = " + ssid);

                    Set<ControllerIdentifier> identifiersOfFailedAddControllers;
                    // If the controller still broadcasts an SSID of a not-activated controller,
                    // its identifier is reported as failed. Otherwise the empty set leads to a
                    // retry.
                    if (ControllersSsidHelper.isSsidOfNotActivatedController(ssid)) {

                        identifiersOfFailedAddControllers = new HashSet<>(Collections.singleton(controllerIdentifier));

                    } else {
                        identifiersOfFailedAddControllers = new HashSet<>();
                    }


                    // Empty set: the add or reactivation is retried and its start time is reset.
                    if (identifiersOfFailedAddControllers.size() == 0) {

                        timeOfStartAddController = System.currentTimeMillis();

                        if (controllerForReactivation == null) {

                            MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call addControllerToActiveSystem() mac = " +  controller.getMAC());

                            addControllerToActiveSystem(controllerIdentifier, controller.getMAC());

                        } else {

                            MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call onReactivateController() mac = " +  controller.getMAC());

                            onReactivateController(controller.getMAC());
                        }
                    }

                    // The outcome is always reported after any retry, with either an empty or a
                    // one-element set.
                    if (controllerForReactivation == null) {

                        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call onControllersAddingToSystemFinished() identifiersOfFailedAddControllers.size = " + identifiersOfFailedAddControllers.size());

                        Control.getInstance().onControllersAddingToSystemFinished(identifiersOfFailedAddControllers, controllerIdentifier);

                    } else {

                        MivoLinLogWriter.getInstance().addLog("ControllersManager onFailedKeySettingTask_Decrypt() call onFailReactivateController() identifiersOfFailedAddControllers.size = " + identifiersOfFailedAddControllers.size());

                        onFailReactivateController();
                    }

                }
            });
            daemonThread.start();
        }


        private void removeTasksForThisControllerFromQueueHeader(ControllerIdentifier controllerIdentifier) {

            // Locks the list so the head can't change between the scan and removeAll.
            synchronized (TASKS_FOR_SEND_DECRYPT_MODE) {

                Set<ControllerTask> tasksForRemoving = new HashSet<>();

                // Stops at the first task for a different controller, so only the head of the
                // queue is cleared. An empty queue removes nothing.
                for (ControllerTask curTask : TASKS_FOR_SEND_DECRYPT_MODE) {
                    if (!curTask.getControllerIdentifier().equals(controllerIdentifier)) {
                        break;
                    }
                    curTask.failed();
                    tasksForRemoving.add(curTask);
                }

                TASKS_FOR_SEND_DECRYPT_MODE.removeAll(tasksForRemoving);
            }

        }


        private void sendDecryptTaskIfPossible(final ControllerTask task) {

            boolean rightTimeForCurAttempt = ControllerTaskHelper.isTimeForNextAttemptSending(task);

            MivoLinLogWriter.getInstance().addLog("ControllersManager sendDecryptTaskIfPossible() task = " + String.format("%02X ", task.getCommandCode()) + ", isTimeForNextAttemptSending = " + rightTimeForCurAttempt);

            // Sends only when the task still needs sending, its retry time has come and its UDP
            // packet id is not -1.
            if (task.isNeedBeSent() && rightTimeForCurAttempt && task.getUdpPacketId() != -1) {

                // -32: UDP sockets are reinitialized before this command
                if (task.getCommandCode() == -32) {

                    // Sockets are closed before udpInit() so the reinitialised sockets replace
                    // them.
                    ControllersManager.this.closeUDPSockets();

                    MivoLinLogWriter.getInstance().addLog("ControllersManager sendDecryptTaskIfPossible() call udpInit()()");

                    ControllersManager.this.udpInit();
                }

                sendTaskToController(task, NetworkDevice.IP);
            }
        }

    }


    private class ActivationChannelWaiter extends DaemonThread {

        private ControllerIdentifier controllerIdentifier;

        private boolean resultHandled;


        void setControllerIdentifier(ControllerIdentifier controllerIdentifier) {
            this.controllerIdentifier = controllerIdentifier;
        }


        ControllerIdentifier getControllerIdentifier() {
            return controllerIdentifier;
        }


        void onResultHandled() {
            resultHandled = true;
        }


        @Override
        public void run() {

            MivoLinLogWriter.getInstance().addLog("ControllersManager ActivationChannelWaiter() start, controllerIdentifier = " + controllerIdentifier);

            // Waits up to 25 s, polling every 5 ms, for a result, a cancel or a stop request.
            int timeout = 25000;

            long maxTime = System.currentTimeMillis() + timeout;

            long curTime = System.currentTimeMillis();

            while (needWorkActivationChannelHandler
                    && !resultHandled
                    && !currentTaskCanceled.get()
                    && maxTime > curTime) {

                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                curTime = System.currentTimeMillis();
            }

            // If the handler was stopped, nothing is reported; only the finish is logged.
            if (needWorkActivationChannelHandler) {

                MivoLinLogWriter.getInstance().addLog("ControllersManager ActivationChannelWaiter() resultHandled = " + resultHandled + ", controllerIdentifier = " + controllerIdentifier);

                // Reached on timeout or cancel without a result.
                if (!resultHandled) {

                    onActivationChannelCommandFailed();
                }

                Controller controller = getControllerByIdentifier(controllerIdentifier);

                boolean channelsActivated = false;

                if (controller != null) {

                    for (ControllersParameter curParam : controller.getParameters()) {

                        if (curParam.getNumber() >= 0) {
                            MivoLinLogWriter.getInstance().addLog("ControllersManager ActivationChannelWaiter() curParam: number = " + curParam.getNumber() + ", value = " + curParam.getValue());
                        }
                    }

                    ControllerHelperRfIrBase rfIrBaseControllerHelper = controller.getRfIrHelper();

                    if (rfIrBaseControllerHelper != null) {

                        // Stays false when the controller or its RF/IR helper is missing. With a
                        // helper it is true only if every requested channel is activated, and also
                        // true when no channels were requested.
                        channelsActivated = true;

                        for (byte curUiChannelNumber : channelsNumbersModelForActivation) {

                            // Each model channel number is converted before the activation check.
                            int channelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(curUiChannelNumber);

                            boolean curActivated = rfIrBaseControllerHelper.isChannelActivated(controller.getParameters(), (byte) channelNumber);

                            if (!isChannelsActivationCommandDone((curActivated))) {
                                channelsActivated = false;
                            }
                        }
                    }
                }

                for (byte curChannelNumber : channelsNumbersModelForActivation) {

                    // Per-channel results are reported only when a result was handled. After a
                    // timeout, only the failure above is reported.
                    if (resultHandled) {
                        handleResultOfActivationChannelCommand(curChannelNumber, ((byte) (channelsActivated ? 1 : 0)));
                    }
                }
            }

            MivoLinLogWriter.getInstance().addLog("ControllersManager ActivationChannelWaiter() finish, controllerIdentifier = " + controllerIdentifier);
        }
    }


    private class ImportCheckerThread extends DaemonThread {

        @Override
        public void run() {

            // Returns at once if a checker is already running.
            if (importCheckerThreadWorking) return;

            int maxTimeForImport = 15000;

            MivoLinLogWriter.getInstance().addLog("ControllersManager ImportCheckerThread() start");

            importCheckerThreadWorking = true;

            boolean wasRestartUDPMobileReceiverThread = false;

            while (importCheckerThreadNeedWork) {


                // Restarts the mobile receiver once, when import data has been silent for more
                // than 1.5 s but less than 15 s. With the last data at t = 0, the restart happens
                // after t = 1500 ms and failure after t = 15000 ms.
                if (!wasRestartUDPMobileReceiverThread
                        && lastImportDataTime + maxTimeForImport > System.currentTimeMillis()
                        && lastImportDataTime + 1500 < System.currentTimeMillis()){

                    UDPReceiver.getInstance().restartReceivingThreadMobile();
                    wasRestartUDPMobileReceiverThread = true;
                }

                if (lastImportDataTime + maxTimeForImport < System.currentTimeMillis()) {

                    MivoLinLogWriter.getInstance().addLog("ControllersManager ImportCheckerThread() call onFailImport()");

                    onFailImport();

                    // Ends the loop so the failure is reported only once.
                    importCheckerThreadNeedWork = false;
                }

                // Skips the sleep when the loop is about to end.
                if (importCheckerThreadNeedWork) {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Resets to "no packet received" for the next import.
            prevReceivedImportPacketNumber = Integer.MIN_VALUE;

            importCheckerThreadWorking = false;

            MivoLinLogWriter.getInstance().addLog("ControllersManager ImportCheckerThread() finish");
        }
    }


    private class HandlerReceivedUdpPackets extends DaemonThread {

        @Override
        public void run() {

            MivoLinLogWriter.getInstance().addLog("ControllersManager HandlerReceivedUdpPackets() start");

            // A second handler returns at once; the start is logged before this check.
            if (workingHandlerOfReceivedUdpPackets) return;

            workingHandlerOfReceivedUdpPackets = true;

            while (needWorkHandlerOfReceivedUdpPackets) {

                if (RECEIVED_UDP_PACKETS.size() > 0) {

                    try {

                        // Packets are handled oldest first.
                        DatagramPacket datagramPacket = RECEIVED_UDP_PACKETS.get(0);

                        RECEIVED_UDP_PACKETS.remove(0);

                        // An exception from one packet is logged and the loop moves on to the
                        // next.
                        handleUDPPacket(datagramPacket);
                    } catch (Exception e) {

                        MivoLinLogWriter.getInstance().addLog("ControllersManager HandlerReceivedUdpPackets() Exception = " + e);
                    }
                }
            }

            workingHandlerOfReceivedUdpPackets = false;

            // Packets still queued when the handler stops are discarded.
            RECEIVED_UDP_PACKETS.clear();

            MivoLinLogWriter.getInstance().addLog("ControllersManager HandlerReceivedUdpPackets() finish");
        }
    }
}
