/*
 * Copies a NetworkDevice into the core module's NetworkDevice class field by field, creating a new
 * core object on each call. Status, home network status, type, channels, parameters and state are
 * not copied. Only identity, address, naming, firmware, system id, description, gateway MAC,
 * secret key and the send-parameters flag are carried over.
 */
package com.mivolin.imcontrollers.model.controllers;

public class NetworkDeviceMapper {

    public static com.mivolin.core_1msmartphone.model.controllers.NetworkDevice mapForCore(NetworkDevice networkDevice) {
        com.mivolin.core_1msmartphone.model.controllers.NetworkDevice coreDevice = new com.mivolin.core_1msmartphone.model.controllers.NetworkDevice();
        coreDevice.setName(networkDevice.getName());
        coreDevice.setSsid(networkDevice.getSsid());
        // The MAC passed on is the already formatted value that setMAC stored.
        coreDevice.setMAC(networkDevice.getMAC());
        coreDevice.setCapabilities(networkDevice.getCapabilities());
        coreDevice.setIpInMasterNetwork(networkDevice.getIpInMasterNetwork());
        coreDevice.setAlias(networkDevice.getAlias());
        coreDevice.setImage(networkDevice.getImage());
        coreDevice.setFirmwareVersion(networkDevice.getFirmwareVersion());
        coreDevice.setSystemId(networkDevice.getSystemId());
        coreDevice.setDescription(networkDevice.getDescription());
        coreDevice.setPrevGateMacForConnectionToThisController(networkDevice.getPrevGateMacForConnectionToThisController());
        coreDevice.setLastSuccessSecretKey(networkDevice.getLastSuccessSecretKey());
        coreDevice.setNeedSendParameters(networkDevice.isNeedSendParameters());
        return coreDevice;
    }
}
