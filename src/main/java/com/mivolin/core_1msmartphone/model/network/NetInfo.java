/*
 * Mutable record of a network's ssid, mac, rssi (default -100) and last update time.
 */
package com.mivolin.core_1msmartphone.model.network;

public class NetInfo {

    public String ssid = "";
    public String mac = "";
    public int rssi = -100;
    public long timeOfLastUpdate = 0;
}
