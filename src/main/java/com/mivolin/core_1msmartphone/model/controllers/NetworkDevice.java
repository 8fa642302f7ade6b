/*
 * Holds the base description of a device found on the network: connection and home-network status,
 * names, SSID, MAC, security capabilities, type, channels, parameters, firmware and system ids,
 * the last working secret key and an activity state. Public constants give the SSID prefix, a host
 * address in string and byte form, port, broadcast MAC and a password string; the address is read
 * from app resources once, when the class loads. Setting the type fills empty channel and
 * parameter lists with that type's defaults, and setMAC stores every value through
 * ControllersHelper.formatMac. The nested Status and State enums describe connection status and
 * activity state.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKey;

public class NetworkDevice implements Serializable {
    public static final String TAG = "1m_NetworkDevice";
    public static final String TAG_LOG = "NetworkDevice ";

    /**
     * isSsidOfNetworkDevice tests network names against this prefix.
     */
    public static final String SSID_PREFIX = "STATION1M";
    /**
     * The same address as IP_STRING in byte form, both read from the controller_ap_host setting.
     */
    public static final byte[] IP = Converter.getIpByteArrayFromString(AppCore.getContext().getString(R.string.controller_ap_host));
    public static final int PORT = 80;
    public static final String BROADCAST_MAC = "ff:ff:ff:ff:ff:ff";
    /**
     * Like IP, this is evaluated once at class load and needs AppCore's context to be ready at
     * that moment.
     */
    public static final String IP_STRING = AppCore.getContext().getString(R.string.controller_ap_host);
    public static final String PASSWORD = "station1m";

    /**
     * Undefined until a setter changes it.
     */
    private Status status = Status.Undefined;  // статус подключения

    private String name;  // Имя контроллера
    private String ssid;  // SSID контроллера
    private String mac;   // MAC контроллера
    private String capabilities;  // Тип защиты сети для алгоритма подключения
    // на телефоне к сети контроллера по его SSID

    // IP контроллера в сети, к которой подключен смартфон
    private String ipInMasterNetwork = AppCore.getContext().getResources().getString(R.string.undefined);

    private String alias = "";
    // тип

    private ControllerType type = ControllerType.Undefined;
    // картинка
    private String image = "";
    // каналы
    private ArrayList<Channel> channels = new ArrayList<>();
    // параметры
    private ArrayList<ControllersParameter> parameters = new ArrayList<>();
    // версия прошивки
    private int firmwareVersion = -1;
    // id системы в дополнение к mac
    private int systemId = -1;
    // описание контроллера
    private String description;
    // set id групп, к которым принадлежит данный контроллер
    private Set<Integer> groupsIds = new HashSet<>();
    // MAC предыдущего шлюза для подключения к этому контроллеру
    private String prevGateMacForConnectionToThisController = "";
    // Последний успешный ключ шифрования для связи с контроллером
    private SecretKey lastSuccessSecretKey;
    // состояние контроллера
    private State state = State.Disable;
    // статус контроллера в Home Network - наличие доступа
    private Status homeNetworkStatus = Status.Undefined;
    // если нужно отправить параметры в контроллер из БД, т.е они не отправлены еще
    private boolean needSendParameters;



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
        // Stores the result of ControllersHelper.formatMac, not the raw argument, so getMAC may
        // return a different string from the one passed in.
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

    public static boolean isSsidOfNetworkDevice(String ssid){
        // indexOf is 0 only for a match at the very start, so "STATION1M_01" is true while
        // "MY_STATION1M" and "station1m_01" are false; a null ssid throws NullPointerException.
        return (ssid.indexOf(NetworkDevice.SSID_PREFIX) == 0);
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
        // Defaults are built only while a list is empty: a device that already has channels or
        // parameters keeps them even when the type changes. Copying code therefore sets the type
        // before the lists, so the lists it sets afterwards replace the defaults.
        this.type = type;
        if (channels.size() == 0) {
            initChannels(type);
        }
        if (parameters.size() == 0) {
            initParameters(type);
        }
    }

    private void initChannels(ControllerType type){
        // Replaces the list with a new one built for the type, dropping any previous list object.
        channels = ControllersChannelsBuilder.buildDefaultChannels(type);
    }

    private void initParameters(ControllerType type){
        parameters = ControllerParametersBuilder.build(type);
    }

    public String getImage(){
        return image;
    }

    public void setImage(String image){
        this.image = image;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        // Stores the reference without copying, and getChannels returns that same live list;
        // setParameters and getParameters behave the same way.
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

    /**
     * Each constant has a localized title resolved when the enum loads and a fixed key that does
     * not always match its name, e.g. NotActivated has the key "Not_activated"; getKey and
     * getStatusByKey convert between the two.
     */
    public enum Status implements Serializable {
        Connected(R.string.NetDevices_Status_Connected, "Connected"),
        WrongPassword(R.string.NetDevices_Status_WrongPassword, "WrongPassword"),
        APNotFound(R.string.NetDevices_Status_APNotFound, "APNotFound"),
        ConnectFailed(R.string.NetDevices_Status_ConnectFailed, "ConnectFailed"),
        NotConnected(R.string.NetDevices_Status_NotConnected, "NotConnected"),
        // статусы для home network
        NotActivated(R.string.controllers_Status_not_activated, "Not_activated"),
        DirectControlWithPassword(R.string.controllers_Status_DirectControl_with_password, "Direct_Control_with_password"),
        // home network не определена
        HomeNetworkUndefined(R.string.controllers_Status_DirectControl_home_network_undefined, "Direct_Control_home_network_undefined"),
        Undefined(R.string.NetDevices_Status_Undefined, "Undefined");

        private String title;
        private String key;

        Status(int stringId, String key) {
            title = AppCore.getContext().getResources().getString(stringId);
            this.key = key;
        }

        public String getKey(){
            return key;
        }

        @Override
        public String toString() {
            return this.title;
        }

        public static Status getStatusByKey(String key) {
            // Linear search using key.equals, so a null key throws NullPointerException; an
            // unknown key, including the constant name "NotActivated" rather than its key
            // "Not_activated", returns Undefined.
            for (Status status : Status.values()) {
                if (key.equals(status.getKey())) {
                    return status;
                }
            }
            return Undefined;
        }
    }

    // состояние контроллера
    public enum State implements Serializable {
        EnableUnchecked, // включено, но связь еще не проверялась
        EnableChecked, // включено, c ним есть связь
        Disable, // не активировано
        Updating // поиск и обновление настроек
    }
}
