/*
 * Groups the values handed along when a controller is added: its MAC, the two strings named as
 * home network SSID and password hashes, the HomeNetworkData and the controller's identifier.
 * Fields are public and mutable, and the constructor sets them without checks or copies.
 */
package com.mivolin.imcontrollers.model.controllers.adddata;

import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;

public class ControllerAddData {

    public String mac;
    public String homeNetworkSsidHash;
    public String homeNetworkPasswordHash;
    public HomeNetworkData homeNetworkData;
    public ControllerIdentifier controllerIdentifier;

    public ControllerAddData(String mac, String homeNetworkSsidHash, String homeNetworkPasswordHash, HomeNetworkData homeNetworkData, ControllerIdentifier controllerIdentifier) {
        this.mac = mac;
        this.homeNetworkSsidHash = homeNetworkSsidHash;
        this.homeNetworkPasswordHash = homeNetworkPasswordHash;
        this.homeNetworkData = homeNetworkData;
        this.controllerIdentifier = controllerIdentifier;
    }
}
