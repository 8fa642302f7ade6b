/*
 * Singleton that turns home-network status reports for a controller into user notifications, at
 * most once per controller identifier for each of two problems: wrong password and access point
 * not found. onReceiveHomeNetworkStatus picks the branch. The handle method logs the report and
 * records the identifier in its set, and the notify method calls the callback. The two sets are
 * only ever added to here, so a repeat report for the same identifier stays silent for the life of
 * the instance.
 */
package com.mivolin.imcontrollers.model.controllers.home_network_status;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.NetworkDevice;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.HashSet;
import java.util.Set;

public class HomeNetworkStatusHandler {
    private static final String TAG = "1m_c" + HomeNetworkStatusHandler.class.getSimpleName();
    private static final String TAG_LOG = "c" + HomeNetworkStatusHandler.class.getSimpleName() + " ";
    /**
     * Created lazily by getInstance and kept for the process, together with the notified sets
     * below.
     */
    private static HomeNetworkStatusHandler mInstance;

    /**
     * Identifiers already notified of a wrong password; matching relies on ControllerIdentifier
     * equals and hashCode.
     */
    private Set<ControllerIdentifier> mIdentifiersOfAlreadyNotified_FailedPassword = new HashSet<>();
    private Set<ControllerIdentifier> mIdentifiersOfAlreadyNotified_SsidNotFound = new HashSet<>();

    private HomeNetworkStatusHandler() {

    }

    public static synchronized HomeNetworkStatusHandler getInstance() {
        if (mInstance == null) {
            mInstance = new HomeNetworkStatusHandler();
        }
        return mInstance;
    }

    public void onReceiveHomeNetworkStatus(Controller controller, NetworkDevice.Status status,
                                           IHomeNetworkStatusHandlerCallback callback) {
        // A null controller or null status is ignored, and any status other than the two below
        // does nothing.
        if (controller == null || status == null) { return; }

        if (status == NetworkDevice.Status.WrongPassword) {
            handleWrongPassword(controller, callback);
        } else if (status == NetworkDevice.Status.APNotFound) {
            handleSsidNotFound(controller, callback);
        }
    }

    /////////////////////////////////////////// WRONG PASSWORD ////////////////////////////////////////////////////////////

    private void handleWrongPassword(Controller controller, IHomeNetworkStatusHandlerCallback callback) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleWrongPassword() controller = " + controller.getAlias()
                + ", identifier = " + controller.getIdentifier());

        // The identifier is recorded before notifying, so even a null or throwing callback uses up
        // the one notification, and a later report with a working callback stays silent.
        if (mIdentifiersOfAlreadyNotified_FailedPassword.contains(controller.getIdentifier())) return;
        mIdentifiersOfAlreadyNotified_FailedPassword.add(controller.getIdentifier());

        notifyUserWrongPassword(controller.getAlias(), callback);
    }

    private void notifyUserWrongPassword(String controllerAlias, IHomeNetworkStatusHandlerCallback callback) {
        if (callback == null) { return; }

        // Exceptions from the callback are logged and not rethrown to the caller of
        // onReceiveHomeNetworkStatus.
        try {
            callback.notifyUserWrongPassword(controllerAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserWrongPassword() Exception = " + e);
        }
    }

    //////////////////////////////// AccessPoint NOT FOUND ////////////////////////////////////////////////

    private void handleSsidNotFound(Controller controller, IHomeNetworkStatusHandlerCallback callback) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleSsidNotFound() controller = " + controller.getAlias()
                + ", identifier = " + controller.getIdentifier());

        if (mIdentifiersOfAlreadyNotified_SsidNotFound.contains(controller.getIdentifier())) return;
        mIdentifiersOfAlreadyNotified_SsidNotFound.add(controller.getIdentifier());

        notifyUserSsidNotFound(controller.getAlias(), callback);
    }

    private void notifyUserSsidNotFound(String controllerAlias, IHomeNetworkStatusHandlerCallback callback) {
        if (callback == null) { return; }

        try {
            callback.notifyUserSsidNotFound(controllerAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserSsidNotFound() Exception = " + e);
        }
    }


    /**
     * Receives the controller alias, passed as controllerName, once per identifier and problem.
     */
    public interface IHomeNetworkStatusHandlerCallback {
        void notifyUserWrongPassword(String controllerName);
        void notifyUserSsidNotFound(String controllerName);
    }
}
