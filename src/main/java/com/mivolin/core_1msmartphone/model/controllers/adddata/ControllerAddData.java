/*
 * Groups what is needed to add a controller: a MAC string, two hash strings for the home network's
 * SSID and password, the plain network data and a controller identifier, all public and stored
 * without checks.
 */
package com.mivolin.core_1msmartphone.model.controllers.adddata;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

//данные для контроллера, чтобы подключить его к WiFi роутеру
public class ControllerAddData {

    public String mac;

    /**
     * These strings are stored exactly as passed; nothing here derives them from homeNetworkData,
     * so keeping the two consistent is up to the caller.
     */
    public String homeNetworkSsidHash;
    public String homeNetworkPasswordHash;

    public HomeNetworkData homeNetworkData;
    public ControllerIdentifier controllerIdentifier;

    public ControllerAddData(String mac, String homeNetworkSsidHash,
                             String homeNetworkPasswordHash,
                             HomeNetworkData homeNetworkData,
                             ControllerIdentifier controllerIdentifier) {
        this.mac = mac;
        this.homeNetworkSsidHash = homeNetworkSsidHash;
        this.homeNetworkPasswordHash = homeNetworkPasswordHash;
        this.homeNetworkData = homeNetworkData;
        this.controllerIdentifier = controllerIdentifier;
    }
}
