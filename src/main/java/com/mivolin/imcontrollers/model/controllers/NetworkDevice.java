/*
 * Holds what the app knows about one controller: its Wi-Fi identity (SSID, MAC, capabilities), its
 * address in the master network, type, alias, image, firmware and system ids, the channels and
 * parameters for its type, and its connection status and state. Status values pair a key with a
 * localized title read from app resources. Both the Status enum and each new NetworkDevice
 * therefore need App.getContext() to be usable when they are first created. Calling setType fills
 * the channel and parameter lists from their builders, but only while those lists are still empty.
 */
package com.mivolin.imcontrollers.model.controllers;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllerParametersBuilder;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKey;

public class NetworkDevice implements Serializable {

    public static final String TAG = "1m_NetworkDevice";
    public static final String TAG_LOG = "NetworkDevice ";

    /**
     * Access points whose SSID begins with this prefix are treated as controllers by
     * isSsidOfNetworkDevice.
     */
    public static final String SSID_PREFIX = "STATION1M";
    public static final String PASSWORD = "station1m";
    /**
     * Same address as IP_STRING in byte form, so the two constants must be changed together.
     */
    public static final byte[] IP = {(byte) 192, (byte) 168, (byte) 254, (byte) 1};
    public static final String IP_STRING = "192.168.254.1";
    public static final int PORT = 80;

    public static final String BROADCAST_MAC = "ff:ff:ff:ff:ff:ff";

    /**
     * Each status pairs a localized title, returned by toString, with a fixed key that
     * getStatusByKey matches. The key, not the title, is what stays the same across languages.
     */
    public enum Status implements Serializable {
        Connected(R.string.NetDevices_Status_Connected, "Connected"),
        WrongPassword(R.string.NetDevices_Status_WrongPassword, "WrongPassword"),
        APNotFound(R.string.NetDevices_Status_APNotFound, "APNotFound"),
        ConnectFailed(R.string.NetDevices_Status_ConnectFailed, "ConnectFailed"),
        NotConnected(R.string.NetDevices_Status_NotConnected, "NotConnected"),
        // not activated and not connected
        NotActivated(R.string.controllers_Status_not_activated, "Not_activated"),
        // not activated but direct control with password
        DirectControlWithPassword(R.string.controllers_Status_DirectControl_with_password, "Direct_Control_with_password"),
        // not activated but direct control, home network not be defined
        HomeNetworkUndefined(R.string.controllers_Status_DirectControl_home_network_undefined, "Direct_Control_home_network_undefined"),
        Undefined(R.string.NetDevices_Status_Undefined, "Undefined");

        private String title;
        private String key;

        Status(int resourcesId, String key) {
            // Resolved once when the enum is loaded, so the title keeps the language in effect at
            // that moment. App.getContext() must already return a context by then.
            this.title = App.getContext().getResources().getString(resourcesId);
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return title;
        }

        /**
         * Linear search by key that returns Undefined for an unknown key. For example, "Connected"
         * gives Connected, but "connected" gives Undefined because equals is case-sensitive. The
         * key must not be null, because equals is called on it.
         */
        public static Status getStatusByKey(String key) {

            for (Status status : values()) {
                if (key.equals(status.getKey())) {
                    return status;
                }
            }

            return Undefined;
        }

    }

    private Status status = Status.Undefined;
    private Status homeNetworkStatus = Status.Undefined;

    private String name;
    private String mac;
    private String capabilities;
    private String ssid;
    private String alias = "";
    private ControllerType type = ControllerType.Undefined;
    private String image = "";
    private ArrayList<Channel> channels = new ArrayList<>();
    private ArrayList<ControllersParameter> parameters = new ArrayList<>();
    private int firmwareVersion = -1;
    private int systemId = -1;
    private Set<Integer> groupsIds = new HashSet<>();
    private String description;
    private String prevGateMacForConnectionToThisController = "";
    private SecretKey lastSuccessSecretKey;
    private State state = State.Disable;
    /**
     * Defaults to the text of R.string.undefined rather than null, so constructing a device also
     * needs the App context.
     */
    private String ipInMasterNetwork = App.getContext().getResources().getString(R.string.undefined);
    private boolean needSendParameters;

    public NetworkDevice() {

    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMAC() {
        return mac;
    }

    public void setMAC(String mac) {
        // Stores the result of ControllersHelper.formatMac, so getMAC returns that form rather
        // than the raw argument.
        this.mac = ControllersHelper.formatMac(mac);
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getIpInMasterNetwork() {
        return ipInMasterNetwork;
    }

    public void setIpInMasterNetwork(String ipInMasterNetwork) {
        this.ipInMasterNetwork = ipInMasterNetwork;
    }

    public static boolean isSsidOfNetworkDevice(String ssid) {
        // indexOf(...) == 0 means the SSID starts with SSID_PREFIX. A null ssid throws
        // NullPointerException.
        return ssid.indexOf(SSID_PREFIX) == 0;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public ControllerType getType() {
        return type;
    }

    public void setType(ControllerType type) {
        // Default channels and parameters are built only while the lists are empty. A second call
        // with a different type changes the type but keeps the lists built for the first one,
        // unless setChannels or setParameters emptied them first.
        this.type = type;
        if (channels.size() == 0) {
            initChannels(type);
        }
        if (parameters.size() == 0) {
            initParameters(type);
        }
    }

    private void initChannels(ControllerType type) {
        this.channels = ControllersChannelsBuilder.buildDefaultChannels(type);
    }

    private void initParameters(ControllerType type) {
        this.parameters = ControllerParametersBuilder.build(type);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the live list, so changes made by the caller change this device.
     */
    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public ArrayList<ControllersParameter> getParameters() {
        return parameters;
    }

    public void setParameters(ArrayList<ControllersParameter> parameters) {
        this.parameters = parameters;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrevGateMacForConnectionToThisController() {
        return prevGateMacForConnectionToThisController;
    }

    public void setPrevGateMacForConnectionToThisController(String prevGateMacForConnectionToThisController) {
        this.prevGateMacForConnectionToThisController = prevGateMacForConnectionToThisController;
    }

    public SecretKey getLastSuccessSecretKey() {
        return lastSuccessSecretKey;
    }

    public void setLastSuccessSecretKey(SecretKey lastSuccessSecretKey) {
        this.lastSuccessSecretKey = lastSuccessSecretKey;
    }

    public enum State implements Serializable {
        EnableUnchecked, EnableChecked, Disable, Updating
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Status getHomeNetworkStatus() {
        return homeNetworkStatus;
    }

    public void setHomeNetworkStatus(Status homeNetworkStatus) {
        this.homeNetworkStatus = homeNetworkStatus;
    }

    public boolean isNeedSendParameters() {
        return needSendParameters;
    }

    public void setNeedSendParameters(boolean needSendParameters) {
        this.needSendParameters = needSendParameters;
    }
}
