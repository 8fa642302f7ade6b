/*
 * Turns reported home-network failures of a controller into at most one user notification per
 * controller and per failure kind. A single shared instance from getInstance keeps two sets of
 * controller identifiers, one for wrong-password reports and one for SSID-not-found reports.
 * onReceiveHomeNetworkStatus routes each status to the matching handler. The handler logs the
 * report, checks and records the identifier, then passes the alias to the caller's callback.
 * Nothing in this class removes identifiers, so repeated reports stay silent while the instance
 * lives.
 */
package com.mivolin.core_1msmartphone.model.controllers.home_network_status;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.HashSet;
import java.util.Set;

public class HomeNetworkStatusHandler {

    private static final String TAG = "1m_c" + HomeNetworkStatusHandler.class.getSimpleName();
    private static final String TAG_LOG = "c" + HomeNetworkStatusHandler.class.getSimpleName() + " ";

    /**
     * Identifiers whose wrong-password notice was already issued; as a HashSet, membership relies
     * on ControllerIdentifier's equals and hashCode.
     */
    private Set<ControllerIdentifier> mIdentifiersOfAlreadyNotified_FailedPassword = new HashSet<>();
    private Set<ControllerIdentifier> mIdentifiersOfAlreadyNotified_SsidNotFound = new HashSet<>();

    private static HomeNetworkStatusHandler mInstance;

    private HomeNetworkStatusHandler() {
    }

    /**
     * Lazily creates the one instance; synchronized so two first calls cannot each create their
     * own.
     */
    public static synchronized HomeNetworkStatusHandler getInstance() {

        if (mInstance == null) {
            mInstance = new HomeNetworkStatusHandler();
        }

        return mInstance;
    }

    public void onReceiveHomeNetworkStatus(Controller controller, NetworkDevice.Status status, IHomeNetworkStatusHandlerCallback callback) {

        if (controller == null) {
            return;
        }

        if (status == null) {
            return;
        }

        // Only these two statuses lead to any action; any other status returns without logging or
        // notifying, as does a null controller or status.
        if (status == NetworkDevice.Status.WrongPassword) {

            handleWrongPassword(controller, callback);

        } else if (status == NetworkDevice.Status.APNotFound) {

            handleSsidNotFound(controller, callback);
        }
    }

    private void handleWrongPassword(Controller controller, IHomeNetworkStatusHandlerCallback callback) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleWrongPassword() " + "controller = " + controller.getAlias() + ", identifier = " + controller.getIdentifier());

        if (mIdentifiersOfAlreadyNotified_FailedPassword.contains(controller.getIdentifier())) {

            return;
        }

        // The identifier is recorded before notifying, so a null callback or one that throws still
        // counts as notified, and the next wrong-password report for this controller is dropped.
        mIdentifiersOfAlreadyNotified_FailedPassword.add(controller.getIdentifier());

        notifyUserWrongPassword(controller.getAlias(), callback);
    }

    private void notifyUserWrongPassword(String alias, IHomeNetworkStatusHandlerCallback callback) {

        if (callback != null) {

            // An Exception thrown by the callback is logged and swallowed, so it does not
            // propagate back to the caller of onReceiveHomeNetworkStatus.
            try {
                callback.notifyUserWrongPassword(alias);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserWrongPassword() Exception = " + e);
            }
        }
    }

    private void handleSsidNotFound(Controller controller, IHomeNetworkStatusHandlerCallback callback) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleSsidNotFound() " + "controller = " + controller.getAlias() + ", identifier = " + controller.getIdentifier());

        if (mIdentifiersOfAlreadyNotified_SsidNotFound.contains(controller.getIdentifier())) {

            return;
        }

        mIdentifiersOfAlreadyNotified_SsidNotFound.add(controller.getIdentifier());

        notifyUserSsidNotFound(controller.getAlias(), callback);
    }

    private void notifyUserSsidNotFound(String alias, IHomeNetworkStatusHandlerCallback callback) {

        if (callback != null) {

            try {
                callback.notifyUserSsidNotFound(alias);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserSsidNotFound() Exception = " + e);
            }
        }
    }

    /**
     * Implemented by the caller to show the two messages; each method receives only the controller
     * alias.
     */
    public interface IHomeNetworkStatusHandlerCallback {

        void notifyUserWrongPassword(String alias);
        void notifyUserSsidNotFound(String alias);
    }
}
