/*
 * Progress events of an import, from searching sources and answering requests through per-packet
 * receipt to overall success or failure, plus error reporting.
 */
package com.mivolin.core_1msmartphone.control.ui_listeners;

import java.util.Collection;

public interface UiImportListener {
    void onExportRequestAnswerReceived();
    void onImportSourcesSearchingFailed();
    /**
     * Success lists the imported source names.
     */
    void onImportSuccess(Collection<String> srcName);
    void onImportFailed();
    void onStartReceivingData(int packetsCount);
    void onStartImport();
    void onStartImportFailed(String srcName);
    void onReceivePacket(int packetNum);
    void onReceiveAllPackets();

    /**
     * The error code and the error type are passed as ints.
     */
    void notifyUserImportError(int errorCode, int errorType);
}
