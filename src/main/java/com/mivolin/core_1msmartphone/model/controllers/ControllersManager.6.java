package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.ModelListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlMode;
import com.mivolin.core_1msmartphone.model.controllers.mode.DirectControlModeListener;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTaskHelper;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HandshakeTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.WiFiScanListener;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

public class ControllersManager implements WiFiScanListener,ReceivingUDPDataListener, ControllerParametersListener, IDirectControlListener,
                                            ControllersSystemListener, DirectControlModeListener, ControlGroupChannelsListener, ModelListener {


    private final CopyOnWriteArraySet<Controller> ALL_ACTIVATED_CONTROLLERS = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<Controller> CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM = new CopyOnWriteArraySet<>();


    private ControllersSystem_v2 activeSystem;
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_ENCRYPT_MODE = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ControllerTask> TASKS_FOR_SEND_DECRYPT_MODE = new CopyOnWriteArrayList<>();

    private NetworkDevice.Status curControllerStatus;
    private String curControllerMacForStatus = "";
    private boolean isWaitingBroadcastHandshakeAnswers;


    private ControllerIdentifier identifierOfConnectedController = ControllerIdentifierUtils.createUndefined();

    private Set<String> notControllersSsids = new HashSet<>();
    private boolean needSendAndHandleControllersTask = true;
    private NetworkDevice curControllerData;
    /**
     * This flag is atomic because the wait loops read it while another thread may set it.
     */
    private AtomicBoolean currentTaskCanceled = new AtomicBoolean(false);
    private final DirectControlMode MODE;

    /**
     * The database write runs on its own thread and is not awaited. The in-memory set is updated
     * before the save completes, and save failures are only logged.
     */
    private synchronized void storeControllersInDbAndUpdateCollectionLocalVariable(final Collection<Controller> CC){
        try {


            storeControllersInDb(CC);
            updateControllersInLocalVariable(CC);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager storeControllersInDbAndUpdateCollectionLocalVariable() Exception = " + e);
        }
    }

    private synchronized void storeControllerAndUpdateCollectionLocalVariable(final Controller c){
        try {
            storeControllerInDb(c);
            updateControllerInLocalVariable(c);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersManager storeControllerAndUpdateCollectionLocalVariable() Exception = " + e);
        }
    }

    private void updateControllersInLocalVariable(Collection<Controller> CC){
        // Locking the set makes each remove-then-add pair a single step for any other block that
        // locks the same set. Any entry with the same identifier is replaced by the new object.
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
            for (Controller c : CC) {
                Controller ouldController = ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, c.getIdentifier());
                if (ouldController != null) {
                    ALL_ACTIVATED_CONTROLLERS.remove(ouldController);
                }


                ALL_ACTIVATED_CONTROLLERS.add(c);
            }
        }
    }

    private void  updateControllerInLocalVariable(Controller c){
        synchronized (ALL_ACTIVATED_CONTROLLERS) {
                Controller ouldController = ControllersHelper.getControllerByIdentifier(ALL_ACTIVATED_CONTROLLERS, c.getIdentifier());
                if (ouldController != null) {
                    ALL_ACTIVATED_CONTROLLERS.remove(ouldController);
                }
                ALL_ACTIVATED_CONTROLLERS.add(c);
        }
    }


    private synchronized void storeControllerInDb(final Controller c){
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try{
                    ControllersDbManager.getInstance().saveControllers(Collections.singleton(c));
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager storeControllerInDb() Exception = " +e);
                }
            }
        });
        t.start();
    }

    private synchronized void storeControllersInDb(final Collection<Controller> C){
        // The collection is copied before the background thread starts, so later changes to the
        // caller's collection do not alter what gets saved.
        final LinkedHashSet<Controller> localControllers = new LinkedHashSet<>(C);
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ControllersDbManager.getInstance().saveControllers(localControllers);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager storeControllersInDb() Exception = " +e);
                }
            }
        });
        t.start();
    }

    private void getControllersStatus(LinkedHashSet<Controller> CONTROLLERS){
        if(CONTROLLERS == null){
            return;
        }
        final LinkedHashSet<Controller> controllers = CONTROLLERS;
        // Status requests block for up to 8 s or 40 s each, so they run on a daemon thread rather
        // than on the caller's thread.
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                disconnectFromControllerNetworkOfAnotherSystemIfNecessary();
                if(MODE.getType() == ModeType.EncryptControlling){
                    getControllersStatus_Encrypt(controllers);
                }else {
                    getControllersStatus_Decrypt(controllers);
                }
            }
        });
        t.start();
    }


    private void getControllersStatus_Decrypt(LinkedHashSet<Controller> CONTROLLERS) {

        for(Controller c : CONTROLLERS){

            Controller ouldController = getControllerByIdentifier(c.getIdentifier());
            if(ouldController != null){
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersStatus_Decrypt() CONTINUE, already exist controller = "+c.getIdentifier());
                continue;
            }

            curControllerData = null;

            NetworkDevice.Status cStatus = NetworkDevice.Status.Undefined;
            // A controller that is neither Disable nor Updating keeps its stored status. Only
            // those two states trigger a blocking status request.
            if(c.getState() != NetworkDevice.State.Disable && c.getState() != NetworkDevice.State.Updating) {
                cStatus = c.getStatus();
            }else {
                cStatus = getControllerStatus(c.getIdentifier());
            }

            // An Undefined result drops queued decrypt tasks, clears the direct-connection target
            // and cancels the Wi-Fi connection.
            if(cStatus == NetworkDevice.Status.Undefined){
                TASKS_FOR_SEND_DECRYPT_MODE.clear();

                        MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersStatus_Decrypt() set identifierOfControllerForDirectConnection = UNDEFINED");
                        setIdentifierOfControllerForDirectConnection(ControllerIdentifierUtils.createUndefined());
                        stopWiFiConnection();

            }

            c.setStatus(cStatus);
            // The Disable state is set before listeners are told, so they read the new state.
            if(cStatus == NetworkDevice.Status.Undefined){
                c.setState(NetworkDevice.State.Disable);
                Control.getInstance().onControllerStateChanged(c, c.getState());
            }

            boolean curControllerInRange = false;
            // Any exception here is logged and the controller is treated as not in range.
            try{
                if(curControllerData != null && curControllerData.getMAC().equals(c.getMAC())){
                    curControllerInRange = true;
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersStatus_Decrypt() Exception = " + e);
            }

            if(curControllerInRange) {
                try {

                    c.setType(curControllerData.getType());
                    c.setAlias(curControllerData.getAlias());
                    ControllersHelper.updateController(CONTROLLERS_FOR_ADDING_TO_ACTIVE_SYSTEM, c);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllersStatus_Decrypt() Exception = " + e);
                }
            }

            curControllerData = null;
        }
    }

    private void stopWiFiConnection() {
        ImWiFiManager.getInstance().setConnectionTaskCanceled(true);
        Connector.getInstance().cancelCurrentConnection();
    }

    private void getControllersStatus_Encrypt(LinkedHashSet<Controller> CONTROLLERS){
        for(Controller c : CONTROLLERS){
            // Only controllers of the active system are considered.
            if(!ControllersSystemsHelper.isSystemContainsController(activeSystem, c.getMAC())){
                continue;
            }
            if(!identifierOfConnectedController.isUndefined()){
                getControllerStatus(identifierOfConnectedController);
            }else{
                // With no connected controller, only the first controller whose Wi-Fi is available
                // is queried, and the loop stops there.
                if(isWiFiOfControllerAvailable(c.getIdentifier())) {
                    getControllerStatus(c.getIdentifier());
                    break;
                }
            }
        }
    }

    private NetworkDevice.Status getControllerStatus(final ControllerIdentifier controllerIdentifier){

            if(controllerIdentifier.isUndefined()){
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() RETURN Undefined, controllerIdentifier == UNDEFINED");
                return NetworkDevice.Status.Undefined;
            }

            // In every mode except Decrypt, no status request is made while broadcast handshake
            // answers are awaited.
            if(MODE.getType() != ModeType.Decrypt){
                if(isWaitingBroadcastHandshakeAnswers){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() isWaitingBroadcastHandshakeAnswers = true, RETURN UNDEFINED");
                    return NetworkDevice.Status.Undefined;
                }
            }

            // The mode is captured before setModeType() may change it. Later checks therefore
            // still see Undefined, which the condition below accepts, and Undefined counts as
            // encrypt mode.
            final ModeType modeType = MODE.getType();
            if(modeType == ModeType.Undefined){
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() prev MODE = Undefined, call setModeType(ModeType.EncryptControlling)");
                setModeType(ModeType.EncryptControlling);
            }

            if(activeSystem != null && (modeType == ModeType.Undefined || modeType == ModeType.EncryptControlling  || modeType == ModeType.Decrypt)){

                Controller controller = getControllerByIdentifier(controllerIdentifier);
                if(AppCore.getState() == AppState.ControllersAdding || MODE.getType() == ModeType.Decrypt){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() set identifierOfControllerForDirectConnection = " + controllerIdentifier);
                    setIdentifierOfControllerForDirectConnection(controllerIdentifier);
                }else {
                    if (controller != null && controller.getIdentifier().equals(getIdentifierOfActiveController())) {
                        if(getControllerOfActiveSystemByMac(controller.getMAC()) != null) {
                            String ssid = ImWiFiManager.getInstance().getAvailableSsidByMac(controller.getMAC());
                            // A direct connection is targeted only when the MAC maps to a
                            // non-empty available SSID.
                            if (!ssid.equals("")) {
                                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() set identifierOfControllerForDirectConnection = " + controllerIdentifier);
                                setIdentifierOfControllerForDirectConnection(controllerIdentifier);
                            }
                        }
                    }
                }

                Connector.getInstance().changeConnectionIfNecessary();

                final boolean encryptMode = modeType != ModeType.Decrypt;
                final Collection<ControllerTask> tasks = encryptMode ? TASKS_FOR_SEND_ENCRYPT_MODE : TASKS_FOR_SEND_DECRYPT_MODE;
                // Decrypt mode empties its queue first, so the duplicate check below can only
                // reject in encrypt mode.
                if(!encryptMode){
                    tasks.clear();
                }

                // If a task of this type is already queued for the same controller, a second one
                // is not added.
                if(ControllerTaskHelper.isTaskSameTypeOfController(tasks, controllerIdentifier, (byte) -32)){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() handshakeTask for this controller is in queue already, return Undefined, TASKS_FOR_SEND_ENCRYPT_MODE.size = "+TASKS_FOR_SEND_ENCRYPT_MODE.size());
                    return NetworkDevice.Status.Undefined;
                }

                String controllerMAC = getMacByControllerIdentifier(controllerIdentifier);
                // Decrypt mode skips MACs whose derived SSID is recorded in notControllersSsids.
                if(!encryptMode && notControllersSsids.contains(ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(controllerMAC))){
                    MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() return Undefined, because this is not 1-M Devices ssid = "+ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(controllerMAC));
                    return NetworkDevice.Status.Undefined;
                }

                // Status is reset before the task is queued, so a value left from an earlier
                // controller cannot end the wait early. The MAC field is what the wait loop uses
                // to derive the SSID it checks.
                curControllerStatus = NetworkDevice.Status.Undefined;
                this.curControllerMacForStatus = controllerMAC;

                /*
                  create new udpPacketId for current controller
                 */
                createNewUdpPacketIdForIdInDb(controllerIdentifier);

                // The key is only taken in encrypt mode with an active system. In all other cases
                // the task gets null.
                final SecretKey secretKey = encryptMode && activeSystem != null ? getSecretKeyOfActiveSystem() : null;

                // Checked after curControllerMacForStatus is set and the packet id is created. An
                // empty MAC still returns Undefined without queuing a task.
                if(controllerMAC.equals("")){
                    return NetworkDevice.Status.Undefined;
                }


                // In Decrypt mode, controllers that already belong to the active system get no
                // handshake.
                if(modeType == ModeType.Decrypt && activeSystem != null){
                    if(ControllersSystemsHelper.isSystemContainsController(activeSystem, controllerMAC)) {
                        return NetworkDevice.Status.Undefined;
                    }
                }


                MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersManager", "getControllerStatus() call new HandshakeTask() controllerIdentifier = "+controllerIdentifier);
                HandshakeTask task = new HandshakeTask(controllerIdentifier,
                        controllerMAC, encryptMode, secretKey);
                if (encryptMode) {
                    TASKS_FOR_SEND_ENCRYPT_MODE.add(task);
                } else {
                    TASKS_FOR_SEND_DECRYPT_MODE.add(task);
                }

                waitingResponseFromControllerForStatusRequest();
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() controller = " + controllerMAC + ", controllerIdentifier = " + controllerIdentifier + ", curControllerStatus = " + curControllerStatus);
                // Cleared after the wait so later polls do not derive an SSID from this
                // controller's MAC.
                this.curControllerMacForStatus = "";
                return curControllerStatus;
            }else {
                MivoLinLogWriter.getInstance().addLog("ControllersManager getControllerStatus() modeType = " + modeType + ", activeSystem = " + (activeSystem != null ? activeSystem.getName() : "NULL") + ", RETURN UNDEFINED");
                return NetworkDevice.Status.Undefined;
            }

    }

    private void waitingForConnectToControllerNetwork(String mac){
        // Polls every 100 ms for up to 60000 ms. The wait also ends early if the current task is
        // cancelled.
        long timeForTryConnect = System.currentTimeMillis() + 60000;
        boolean isConnectedToThisNetwork = ImWiFiManager.getInstance().isConnectedToWiFiWithMAC(mac);
        while (true){
            if(timeForTryConnect <= System.currentTimeMillis() || currentTaskCanceled.get()){
                break;
            }
            if(isConnectedToThisNetwork){
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // sleep() clears the interrupt flag when it throws. The interrupt is only printed
                // and polling continues until the deadline.
                e.printStackTrace();
            }
            isConnectedToThisNetwork = ImWiFiManager.getInstance().isConnectedToWiFiWithMAC(mac);
        }
    }

    private void waitingResponseFromControllerForStatusRequest(){
        // Clears any earlier cancel so that a cancel from a previous request cannot end this wait
        // at once.
        currentTaskCanceled.set(false);
        // The deadline depends on the mode. Decrypt waits up to 40000 ms and every other mode
        // waits 8000 ms. Each pass sleeps 10 ms, so Decrypt is roughly 4000 polls.
        long timeForAnswer = MODE.getType() == ModeType.Decrypt ? 40000 : 8000;
        long timeForTryConnect = System.currentTimeMillis() + timeForAnswer;
        // The first check uses the time read here. After that, the time is refreshed only after
        // each sleep.
        long currentTime = System.currentTimeMillis();
        while (true){
            // The loop never changes curControllerStatus itself, so this exit depends on another
            // thread replacing the Undefined that getControllerStatus() stored before queuing the
            // handshake task.
            if(timeForTryConnect <= currentTime || currentTaskCanceled.get() || curControllerStatus != NetworkDevice.Status.Undefined){
                break;
            }

            String controllerSsid = ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(curControllerMacForStatus);

            // Stops waiting once this MAC's derived SSID is recorded in notControllersSsids.
            if(notControllersSsids.contains(controllerSsid)){
                break;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTime = System.currentTimeMillis();
        }
    }

    /**
     * Clears needSendAndHandleControllersTask for the duration of a backup restore.
     * onFinishRestoreSystemsFromBackup() sets it back to true.
     */
    public void onStartRestoreSystemsFromBackup() {
        needSendAndHandleControllersTask = false;
    }

    public void onFinishRestoreSystemsFromBackup() {
        MivoLinLogWriter.getInstance().addLog("ControllersManager onFinishRestoreSystemsFromBackup() ");
        needSendAndHandleControllersTask = true;
    }
}
