/*
 * Drives the flow that replaces a known controller with another, not yet activated controller of
 * the same type, as one shared instance between a view and ControllersManager. start looks up the
 * controller and either ends at once or asks the view to begin a scan. ControllersManager reports
 * back through the on... methods, and the user's choice comes in through
 * reactivateControllerByThisOne. The view, the controller being replaced and the reactivating flag
 * are shared by all calls and are cleared together by stop, so a new start overwrites whatever an
 * earlier flow left.
 */
package com.mivolin.core_1msmartphone.control.reactivate_controller;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ControllerReactivater {

    private static final String TAG = "1m_cControllerReactivater";
    private static final String TAG_LOG = "cControllerReactivater ";

    /**
     * Lives for the whole process; getInstance is synchronized, so concurrent first calls still
     * create only one.
     */
    private static ControllerReactivater mInstance;

    public static synchronized ControllerReactivater getInstance(){
        if(mInstance == null){
            mInstance = new ControllerReactivater();
        }
		
        return mInstance;
    }
	
    private ControllerReactivater(){}
    
    /**
     * Set by start and nulled by stop; every view notification checks it first, so once stop has
     * run no view is called.
     */
    private IReactivaterControllerView mView;
    /**
     * The controller to be replaced; both the scan and the activation read its identifier.
     */
    private Controller mController;
    /**
     * True from reactivateControllerByThisOne until success or failure is reported;
     * onFailReactivation only ends the flow while it is set.
     */
    private boolean mReactivating;
        
    /**
     * Must be called first, because it sets the view and controller that every later call uses. If
     * the identifier matches no controller, the view is told and stop(false) ends the flow, so the
     * view still gets onFinishReactivationController(false).
     */
    public void start(IReactivaterControllerView view, ControllerIdentifier controllerIdentifier) {
        mView = view;
        
        mController = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        
        if (mController == null) {
            // контроллер не найден по идентификатору
            notifyUserControllerNotFound();
            stop(false);
        } else {
            // контроллер найден, теперь ищем не активированные контроллеры нужного типа
            startScanNotActivatedControllerWithType(mController.getType());
        }
    }
    
    private void notifyUserControllerNotFound() {
        if (mView == null){
            return;
        }
        
        // Exceptions thrown by the view are logged and not passed on, so a failing view cannot
        // break the flow.
        try{
            mView.notifyUserControllerNotFound();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserControllerNotFound() Exception = " + e);
        }
    }
    
    private void startScanNotActivatedControllerWithType(ControllerType controllerType) {
        if (mView == null){
            return;
        }
        
        try{
            mView.startScanNotActivatedControllersWithType(controllerType);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startScanNotActivatedControllerWithType() Exception = " + e);
        }        
    }

    /**
     * Called from the UI to start the scan. ControllersManager's non-controller SSIDs and
     * ImWiFiManager's network info are reset first, and WiFi is switched on if it is not
     * available.
     */
    public void tryScanFreeControllersFromUi() {
        ControllersManager.getInstance().resetNotControllersSsids();
        ImWiFiManager.getInstance().clearNetsInfo();
        
        if (!NetworkManager.isWiFiAvailable(AppCore.getContext())) {
            NetworkManager.turnOnWiFi(AppCore.getContext());
        }
        
        // The scan runs inside a DaemonThread, so this method returns as soon as it is started.
        DaemonThread thread = new DaemonThread(new Runnable(){

            @Override
            public void run() {
                    ControllersManager.getInstance().scanControllersForReactivateController(mController.getIdentifier());
            }
        });
        
        thread.start();
    }

    public void onScanControllersStarted() {
        if (mView == null){
            return;
        }
        
        // Only a NullPointerException from the view is caught here; any other exception reaches
        // the caller.
        try{
            mView.onStartScanControllers();
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onScanControllersStarted() Exception = " + e);
        }        
    }

    /**
     * Ends the same way as an unknown identifier in start: the view is told, then the flow stops
     * as failed.
     */
    public void onCurrentControllerNotFound() {
        notifyUserControllerNotFound();
        stop(false);
    }

    public void onControllersScanned(Collection<Controller> controllers, final boolean isAvailableNotActivateControllersWithOtherHardware) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onControllersScanned() controllers.size = " + controllers + ", isAvailableNotActivateControllersWithOtherHardware = " + isAvailableNotActivateControllersWithOtherHardware);
        
        // The collection is copied before the thread starts, keeping its order and dropping
        // duplicates, so the thread works on a fixed set.
        final LinkedHashSet<Controller> tmpControllers = new LinkedHashSet<>(controllers);
        
        DaemonThread thread = new DaemonThread(new Runnable(){

            @Override
            public void run() {
                if (mView == null){
                    return;
                }
                
                try{
                    // There are three outcomes by count. With 0 found, one of two absent notices
                    // is sent, depending on whether controllers with other hardware exist. Exactly
                    // 1 is shown directly. 2 or more go to the view for the user to pick.
                    if (tmpControllers.size() == 0) {
                        if (isAvailableNotActivateControllersWithOtherHardware) {
                            // других контроллеров данного типа не найдено, но найдены контроллеры с другим аппаратным оформлением
                            mView.notifyControllersForReactivateAbsentButPresentControllersWithOtherHardware();
                        } else {
                            // других контроллеров данного типа не найдено
                            mView.notifyControllersForReactivateAbsent();
                        }
                    } else if (tmpControllers.size() == 1) {
                        Controller scanedController = tmpControllers.iterator().next();
                        mView.showControllerForReactivate(scanedController);
                    } else {
                        mView.selectControllerForReactivate(tmpControllers);
                    }
                    
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onControllersScanned() Exception = " + e);
                } 
            }});
        
        thread.start();        
    }

    public void reactivateControllerByThisOne(final ControllerIdentifier controllerIdentifier) {
        // Set before the view is told and before the activation thread starts, so a failure
        // reported by that thread finds it set.
        mReactivating = true;
        
        if (mView != null){
            try{
                mView.onStartActivateControllerInsteadAnotherOne();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "reactivateControllerByThisOne() ");
            }
        }
        
        DaemonThread th = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // The Connector is told to try connecting before the activation request gets the
                // old identifier and then the chosen one.
                Connector.getInstance().setNeedTryConnect(true);

                ControllersManager.getInstance().activateNewControllerInsteadOldController(mController.getIdentifier(), controllerIdentifier);
            }
        });
        th.start();
    }

    /**
     * A success always ends the flow and reports success to the view.
     */
    public void onSuccessReactivation() {
        mReactivating = false;
        
        stop(true);
    }

    public void onFailReactivation() {
        // A failure only ends the flow while a reactivation is running. For example, a failure
        // with no earlier reactivateControllerByThisOne just clears the flag and leaves the view
        // untouched.
        if (mReactivating){
            stop(false);
        }
        
        mReactivating = false;
    }
    
    /**
     * Order matters: the view is notified before clearInnerObjects nulls mView, otherwise the
     * finish callback would be skipped.
     */
    private void stop(boolean succeded) {
        notifyViewOnFinishReactivation(succeded);
        ControllersManager.getInstance().clearControllerForReactivation();
        clearInnerObjects();
    }
    
    private void notifyViewOnFinishReactivation(boolean success){
        if(mView == null){
            return;
        }
        
        try{
            mView.onFinishReactivationController(success);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyViewOnFinishReactivation() Exception = " + e);
        }
    }

    /**
     * Resets to the state before start; getInstance keeps returning this object, so the next start
     * begins from empty fields.
     */
    private void clearInnerObjects() {
        mView = null;
        mController = null;
        mReactivating = false;
    }
}
