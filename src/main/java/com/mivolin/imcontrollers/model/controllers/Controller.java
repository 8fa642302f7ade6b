/*
 * Extends the base network device with controller-only data: an identifier (uid, system key,
 * database id), home-network credentials kept both encrypted and decrypted, partner id, IP data,
 * timing values, screen display settings and a per-channel map of allowable values. The
 * constructor copies every base device field from a given NetworkDevice, and asNetworkDevice
 * copies them back out, so the two copy methods must stay in step. Getters derived from the
 * identifier return undefined or zero values when no identifier is set instead of failing.
 * Type-specific helpers are looked up by the device type on every call rather than stored.
 */
package com.mivolin.imcontrollers.model.controllers;

import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.imcontrollers.model.controllers.adddata.ControllerAddDataHelper;
import com.mivolin.imcontrollers.model.controllers.adddata.HomeNetworkData;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.imcontrollers.model.controllers.ip_data.IpData;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class Controller extends NetworkDevice implements Serializable{

    private static final String TAG = "1m_Controller";
    private static final String TAG_LOG = Controller.class.getSimpleName() + " ";

    /**
     * Maps channel numbers to their allowable values, in insertion order; it is only read or
     * written inside a lock on the map itself, and the getter hands out a copy, not this instance.
     */
    private final LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> ALLOWABLE_VALUES_OF_CHANNELS_STR = new LinkedHashMap<>();//словари каналов по их номерам

    private String mHomeNetworkSsidHash;//зашифрованное имя домашней сети этого контроллера
    private String mHomeNetworkPasswordHash;//зашифрованный пароль домашней сети этого контроллера
    /**
     * The constructor stores the hashes and this decrypted data exactly as given without checking
     * that they match; only updateHomeNetworkData derives all three from the same plaintext.
     */
    private HomeNetworkData mHomeNetworkData;//расшифрованные данные домашней сети контроллера
    private ControllerIdentifier mControllerIdentifier;

    private long mPartnerId;
    private String mMacNetInterface;

    /**
     * Stays 0 until setTimeOfLastReceivedData is called.
     */
    private long timeOfLastReceivedData = 0;//время получения последних данных от контроллера
    /**
     * Starts at Long.MIN_VALUE, not 0, so an unset value is distinguishable from a real zero time.
     */
    private long lastTimeInController = Long.MIN_VALUE;

    /**
     * Starts as an undefined IpData rather than null, but setIpData can still store null, which is
     * why setIsIpDynamic checks for it.
     */
    private IpData mIpData = IpData.createUndefined();
    private boolean mNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit = true;
    private int mChannelsAtScreenList = 1;//как отображать каналы в списке на экране
    private int mUiFlags = 0;//флаги отображения контроллера на экране


    /**
     * networkDevice must be non-null, since its getters are called to fill the base fields; the
     * controller-specific values are stored first, exactly as passed.
     */
    public Controller(NetworkDevice networkDevice, ControllerIdentifier controllerIdentifier, String homeNetworkSsidHash, String homeNetworkPasswordHash, HomeNetworkData homeNetworkData, long partnerId, String macNetInterface) {
        mHomeNetworkSsidHash = homeNetworkSsidHash;
        mHomeNetworkPasswordHash = homeNetworkPasswordHash;
        mHomeNetworkData = homeNetworkData;
        mControllerIdentifier = controllerIdentifier;

        mPartnerId = partnerId;
        mMacNetInterface = macNetInterface;

        fillDataOfNetworkDevice(networkDevice);
    }


    /**
     * Copies nineteen base fields; a new NetworkDevice field must be added here and in
     * fillDataToNetworkDevice, or it is lost when converting in either direction.
     */
    private void fillDataOfNetworkDevice(NetworkDevice netDevice){
        setStatus(netDevice.getStatus());
        setName(netDevice.getName());
        setSsid(netDevice.getSsid());
        setMAC(netDevice.getMAC());
        setCapabilities(netDevice.getCapabilities());
        setIpInMasterNetwork(netDevice.getIpInMasterNetwork());
        setAlias(netDevice.getAlias());
        setType(netDevice.getType());
        setImage(netDevice.getImage());
        setChannels(netDevice.getChannels());
        setParameters(netDevice.getParameters());
        setFirmwareVersion(netDevice.getFirmwareVersion());
        setSystemId(netDevice.getSystemId());
        setDescription(netDevice.getDescription());
        setPrevGateMacForConnectionToThisController(netDevice.getPrevGateMacForConnectionToThisController());
        setLastSuccessSecretKey(netDevice.getLastSuccessSecretKey());
        setState(netDevice.getState());
        setHomeNetworkStatus(netDevice.getHomeNetworkStatus());
        setNeedSendParameters(netDevice.isNeedSendParameters());
    }


    public String getHomeNetworkSsidHash() {
        return mHomeNetworkSsidHash;
    }

    public void setHomeNetworkSsidHash(String homeNetworkSsidHash) {
        mHomeNetworkSsidHash = homeNetworkSsidHash;
    }

    public String getHomeNetworkPasswordHash() {
        return mHomeNetworkPasswordHash;
    }

    public void setHomeNetworkPasswordHash(String homeNetworkPasswordHash) {
        mHomeNetworkPasswordHash = homeNetworkPasswordHash;
    }

    public HomeNetworkData getHomeNetworkData() {
        return mHomeNetworkData;
    }

    public void setHomeNetworkData(HomeNetworkData homeNetworkData) {
        mHomeNetworkData = homeNetworkData;
    }

    public ControllerIdentifier getIdentifier() {
        return mControllerIdentifier;
    }

    public void setIdentifier(ControllerIdentifier controllerIdentifier) {
        mControllerIdentifier = controllerIdentifier;
    }

    /**
     * With no identifier the system key is an empty string, never null.
     */
    public String getSystemKey() {
        return mControllerIdentifier == null ? "" : mControllerIdentifier.systemKey;
    }
    public ControllerUid getUid() {
        return mControllerIdentifier == null ? ControllerUidUtils.createUidUndefined() : mControllerIdentifier.uid;
    }
    //номер контроллера в системе
    public int getIdInSystem() {
        // Stays 0 when there is no identifier; otherwise it is the uid's number in the system
        // converted to int.
        int idInSystem = 0;
        if (mControllerIdentifier != null){
            idInSystem = getUid().getNumberInSystemAsInt();
        }
        return idInSystem;
    }
    public byte[] getIdOfCreatorOfIdentifier() {
        return mControllerIdentifier == null ? ControllerIdentifierUtils.getUndefinedIdOfCreator() : mControllerIdentifier.uid.getCreator();
    }
    public long getCreationTimeOfIdentifierAsLong() {
        return mControllerIdentifier == null ? 0 : mControllerIdentifier.uid.getCreationTimeAsLong();
    }
    public byte[] getCreationTimeOfIdentifierAsByteArray() {
        return mControllerIdentifier == null ? ControllerUidUtils.createUndefinedCreationTime() : mControllerIdentifier.uid.getCreationTimeAsByteArray();
    }
    public void setCreationTimeOfIdentifier(long creationTime) {
        // Without an identifier there is no uid to update, so the new creation time is dropped
        // silently.
        if(mControllerIdentifier == null){return;}
        mControllerIdentifier.uid.setCreationTime(creationTime);
    }
    public int getIdInDb() {
        // Returns -2 when there is no identifier.
        return mControllerIdentifier == null ? -2 : mControllerIdentifier.idInDb;
    }


    /**
     * True only when an identifier exists and its confirmed flag is set.
     */
    public boolean isIdentifierConfirmed() {
        return mControllerIdentifier != null && mControllerIdentifier.confirmed;
    }
    public boolean isEqualCreatorOfIdentifier(byte[] idOfCreator){
        // Arrays.equals compares byte by byte, so a null idOfCreator matches only a null creator,
        // and a missing identifier always gives false.
        return mControllerIdentifier != null && Arrays.equals(idOfCreator, mControllerIdentifier.uid.getCreator());//проверка создателя идентификатора
    }


    /**
     * Encrypts each value separately for the stored hashes and keeps the plaintext in a new
     * HomeNetworkData, so all three fields describe the same network afterwards.
     */
    void updateHomeNetworkData(String homeSsid, String homePasswd){
        mHomeNetworkSsidHash = ControllerAddDataHelper.encryptData(homeSsid);
        mHomeNetworkPasswordHash = ControllerAddDataHelper.encryptData(homePasswd);
        mHomeNetworkData = new HomeNetworkData(homeSsid, homePasswd);
    }


    /**
     * Only the base device fields are carried over; identifier, home network, IP data and the
     * other controller fields do not appear in the returned device.
     */
    public NetworkDevice asNetworkDevice() {
        NetworkDevice device = new NetworkDevice();
        fillDataToNetworkDevice(device);
        return device;
    }


    private void fillDataToNetworkDevice(NetworkDevice device){
        device.setStatus(getStatus());
        device.setName(getName());
        device.setSsid(getSsid());
        device.setMAC(getMAC());
        device.setCapabilities(getCapabilities());
        device.setIpInMasterNetwork(getIpInMasterNetwork());
        device.setAlias(getAlias());
        device.setType(getType());
        device.setImage(getImage());
        device.setChannels(getChannels());
        device.setParameters(getParameters());
        device.setFirmwareVersion(getFirmwareVersion());
        device.setSystemId(getSystemId());
        device.setDescription(getDescription());
        device.setPrevGateMacForConnectionToThisController(getPrevGateMacForConnectionToThisController());
        device.setLastSuccessSecretKey(getLastSuccessSecretKey());
        device.setState(getState());
        device.setHomeNetworkStatus(getHomeNetworkStatus());
        device.setNeedSendParameters(isNeedSendParameters());
    }


    public Channel getChannel(int channelNumber) {
        // Searches the current channel list on each call; the result depends on ChannelsHelper
        // when no channel has that number.
        return ChannelsHelper.getChannelByNumb(getChannels(), channelNumber);
    }


    public ControllersParameter getParam(int paramNumber) {
        // Argument order differs from getChannel: the number comes first, then the list.
        return ControllersParametersHelper.getParamByNumber(paramNumber, getParameters());
    }

    public long getTimeOfLastReceivedData() {
        return timeOfLastReceivedData;
    }

    public void setTimeOfLastReceivedData(long timeOfLastReceivedData) {
        this.timeOfLastReceivedData = timeOfLastReceivedData;
    }

    public long getLastTimeInController() {
        return lastTimeInController;
    }

    public void setLastTimeInController(long lastTimeInController) {
        this.lastTimeInController = lastTimeInController;
    }

    public IpData getIpData() {
        return mIpData;
    }

    public void setIpData(IpData ipData) {
        this.mIpData = ipData;
    }

    public void setIsIpDynamic(boolean isIpDynamic) {
        if(mIpData == null){return;}
        mIpData.setDynamic(isIpDynamic);
    }

    public  LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str(){
        synchronized(ALLOWABLE_VALUES_OF_CHANNELS_STR){
            // The copy holds the same ArrayList objects, so callers can add or remove map entries
            // freely but changing a list changes the controller's data.
            return new LinkedHashMap<>(ALLOWABLE_VALUES_OF_CHANNELS_STR);
        }
    }

    public void setAllowableValuesOfChannels_Str(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels_Str){
        synchronized(ALLOWABLE_VALUES_OF_CHANNELS_STR){
            // Clear and putAll run under one lock so readers never see a half-replaced map; a null
            // argument makes putAll throw after the clear, leaving the map empty.
            ALLOWABLE_VALUES_OF_CHANNELS_STR.clear();
            ALLOWABLE_VALUES_OF_CHANNELS_STR.putAll(allowableValuesOfChannels_Str);
        }
    }

    public boolean needRemoveWifiOfThisControllerAtPhoneAfterAppExit() {
        return mNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit;
    }

    public void setNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit(boolean needRemoveWifiOfThisControllerAtPhoneAfterAppExit) {
        this.mNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit = needRemoveWifiOfThisControllerAtPhoneAfterAppExit;
    }

    //помощник, соответствующий типу контроллера
    public ControllerHelperBase getHelper(){
        // The helper is chosen by the current device type, so changing the type changes which
        // helper is returned.
        return ControllersHelpersFactory.getHelper(getType());
    }
    public ControllerHelperRfIrBase getRfIrHelper(){return  ControllersHelpersFactory.getRfIrHelper(getType());}
    /**
     * Each call fetches the base helper again and asks it for its GSM sub-helper; the guard helper
     * below works the same way.
     */
    public GsmHelper getGsmHelper(){return ControllersHelpersFactory.getHelper(getType()).getGsmHelper();}
    public GuardHelper getGuardHelper(){return ControllersHelpersFactory.getHelper(getType()).getGuardHelper();}

    public long getPartnerId() {
        return mPartnerId;
    }

    public void setPartnerId(long partnerId) {
        this.mPartnerId = partnerId;
    }

    public String getMacNetInterface() {
        return mMacNetInterface;
    }

    public void setMacNetInterface(String macNetInterface) {
        this.mMacNetInterface = macNetInterface;
    }

    public int getChannelsAtScreenList() {
        return mChannelsAtScreenList;
    }

    public void setChannelsAtScreenList(int channelsAtScreenList) {
        this.mChannelsAtScreenList = channelsAtScreenList;
    }

    public int getUiFlags() {
        return mUiFlags;
    }

    public void setUiFlags(int uiFlags) {
        this.mUiFlags = uiFlags;
    }
}
