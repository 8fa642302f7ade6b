/*
 * Runs the router Wi-Fi sniffer way of adding controllers. The packet builder turns the system
 * key, home network credentials and the phone's IP into a list of byte arrays. These go to
 * RouterWifiSnifferDataSender with a 10 second timeout and this object as callback. The UI is told
 * that adding started and receives this object as its cancel hook: cancel stops the sender, and a
 * timeout is reported to the UI stored when sending began. A failure while building or starting
 * the send gets a fail notice.
 */
package com.mivolin.core_1msmartphone.control.add_controller;

import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IUiTaskCallback;
import com.mivolin.core_1msmartphone.model.controllers.adding.ControllersAddingRouterWifiSnifferPacketBuilder;
import com.mivolin.core_1msmartphone.model.controllers.adding.RouterWifiSnifferDataSender;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

import javax.crypto.SecretKey;

class AddControllerRouterWifiSniffer implements IUiTaskCallback, RouterWifiSnifferDataSender.IRouterWifiSnifferDataSenderCallback {

    private static final String TAG_LOG = "cAddControllerRouterWifiSniffer ";
    private static final String TAG = "1m_cAddControllerRouterWifiSniffer";

    /**
     * Set only in startSendActivationData and read by onStopSendByTimeout; each new start replaces
     * it.
     */
    private MainUiControllersListener mUi;

    /**
     * 10000 ms, that is 10 seconds, is passed to startSend as the send timeout.
     */
    private static final int TIMEOUT_SEND_DATA_MILLISECOND = 10000;
    private static AddControllerRouterWifiSniffer mInstance;

    static AddControllerRouterWifiSniffer getInstance() {
        if (mInstance == null) {
            mInstance = new AddControllerRouterWifiSniffer();
        }
        return mInstance;
    }

    private AddControllerRouterWifiSniffer() {
    }

    /**
     * The send is started inside this try block, so an exception from the builder or from starting
     * the send ends in the same fail notice.
     */
    void startAddControllers(SecretKey secretKey, String systemHomeNetworkSsid, String systemHomeNetworkPassword, int[] intAppIp, MainUiControllersListener ui) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startAddControllers() start");
        try {
            ArrayList<byte[]> arrActivationData =
                    ControllersAddingRouterWifiSnifferPacketBuilder.createAddData(secretKey, systemHomeNetworkSsid, systemHomeNetworkPassword, intAppIp);
            startSendActivationData(arrActivationData, ui);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startAddControllers() Exception = " + e);
            notifyUiAddingFail(ui);
        }
    }

    private void startSendActivationData(ArrayList<byte[]> arrActivationData, MainUiControllersListener ui) {
        // Stored before sending starts so that the timeout callback has a UI to notify.
        mUi = ui;
        notifyUiStartControllersAddingRouterWifiSniffer(ui);

        RouterWifiSnifferDataSender.getInstance().startSend(arrActivationData, TIMEOUT_SEND_DATA_MILLISECOND, this);
    }

    private void notifyUiStartControllersAddingRouterWifiSniffer(MainUiControllersListener ui) {
        try {
            // Passing this lets the UI cancel through onCancelTaskFromUi. With a null UI the
            // NullPointerException is caught and only logged.
            ui.notifyUserStartControllersAddingRouterWifiSniffer(this);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUiStartControllersAddingRouterWifiSniffer() Exception = " + e);
        }
    }

    private void notifyUiAddingFail(MainUiControllersListener ui) {
        try {
            ui.notifyUserFailControllersAddingRouterWifiSniffer();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUiAddingFail() Exception = " + e);
        }
    }

    /**
     * Cancelling only stops the sender; the UI gets no notice from here.
     */
    @Override
    public void onCancelTaskFromUi() {
        stopAddControllers();
    }

    private void stopAddControllers() {
        RouterWifiSnifferDataSender.getInstance().stopSend();
    }

    @Override
    public void onStopSendByTimeout() {
        try {
            // If no start ever set mUi, the NullPointerException here is caught by the catch below
            // and logged.
            mUi.notifyUserStopAddControllerRouterWifiSnifferByTimeout();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopSendByTimeout() Exception = " + e);
        }
    }
}
