/*
 * Progress events of an export: request outcome, start of sending with packet count, each sent
 * packet, and final success or failure.
 */
package com.mivolin.core_1msmartphone.control.ui_listeners;

public interface UiExportListener {
    void onReceiveFailedExportRequest(String message);
    void onExportRequestWaitingFailed();
    void onExportRequestReceived(String srcName, int packetsCount);
    void onStartSendingData(int packetsCount);
    void onExportFailed();
    void onSentExportPacket(int packetNum);
    void onExportSuccess();
}
