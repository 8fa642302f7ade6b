/*
 * Callback receiving the full list of WiFi scan results.
 */
package com.mivolin.core_1msmartphone.model.network;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WiFiScanListener {
    void onAllWiFiNetworksScanned(List<ScanResult> scanResultList);
}
