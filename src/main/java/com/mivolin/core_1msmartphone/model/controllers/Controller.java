/*
 * Extends the base network device record with the controller's identity, encrypted and plain
 * home-network credentials, IP data, partner id and several runtime and UI values. The constructor
 * copies every base field from a given NetworkDevice through the inherited setters, and
 * asNetworkDevice copies them back into a new NetworkDevice, so the two copy routines must list
 * the same fields. Identity getters read through mControllerIdentifier and return fixed fallbacks
 * when it is null. Channel, parameter and helper lookups delegate to helper classes keyed by
 * number or controller type, and the allowable-values map is guarded by its own lock.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddDataHelper;
import com.mivolin.core_1msmartphone.model.controllers.adddata.HomeNetworkData;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class Controller extends NetworkDevice implements Serializable {
    private static final String TAG = "1m_Controller";
    private static final String TAG_LOG = "Controller ";

    /**
     * May be null; every getter that reads through it checks for null and returns a fallback, and
     * setCreationTimeOfIdentifier then does nothing.
     */
    private ControllerIdentifier mControllerIdentifier;
    /**
     * Set through updateHomeNetworkData to the result of ControllerAddDataHelper.encryptData; the
     * constructor and setter store whatever they are given.
     */
    private String mHomeNetworkSsidHash;
    private String mHomeNetworkPasswordHash;
    private HomeNetworkData mHomeNetworkData;
    /**
     * Keyed by Integer and insertion-ordered, so copies keep the order the setter received; it is
     * final because it also serves as the lock for its getter and setter.
     */
    private final LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> ALLOWABLE_VALUES_OF_CHANNELS_STR = new LinkedHashMap<>();
    /**
     * Stays 0 until setTimeOfLastReceivedData is called.
     */
    private long timeOfLastReceivedData = 0;
    // служебное
    private long lastTimeInController = Long.MIN_VALUE;
    /**
     * Starts as an undefined IpData instead of null; only setIpData can make it null, which
     * setIsIpDynamic checks for.
     */
    private IpData mIpData = IpData.createUndefined();
    // служебное - удалять ли wifi сеть этого контроллера на смартфоне
    // при выходе из приложения
    private boolean mNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit = true;

    private long mPartnerId; // id партнера, который имеет права на этот контроллер
    private String mMacNetInterface;

    /**
     * Defaults to 1.
     */
    private int mChannelsAtScreenList = 1; // сколько каналов с кнопками - на экране списка контроллеров

    // самые быстро нужные ui_flags
    private int mUiFlags = 0;

    /**
     * The implicit super() runs NetworkDevice's field initializers first, and the copy below then
     * overwrites them. Object fields of the source, including its channel and parameter lists, are
     * taken by reference, so later changes to those lists are seen through both objects.
     */
    public Controller(NetworkDevice networkDevice,
                      ControllerIdentifier controllerIdentifier,
                      String homeNetworkSsidHash,
                      String homeNetworkPasswordHash,
                      HomeNetworkData homeNetworkData,
                      long partnerId,
                      String macNetInterface){
        mHomeNetworkSsidHash = homeNetworkSsidHash;
        mHomeNetworkPasswordHash = homeNetworkPasswordHash;
        mHomeNetworkData = homeNetworkData;
        mControllerIdentifier = controllerIdentifier;
        mPartnerId = partnerId;
        mMacNetInterface = macNetInterface;
        fillDataOfNetworkDevice(networkDevice);
    }

    /**
     * setType runs before setChannels and setParameters: on this fresh object both lists are
     * empty, so setType first builds defaults for the type, and the next two setters replace them
     * with the source's lists. setMAC runs the source MAC through ControllersHelper.formatMac once
     * more.
     */
    private void fillDataOfNetworkDevice(NetworkDevice networkDevice){
        setStatus(networkDevice.getStatus());
        setName(networkDevice.getName());
        setSsid(networkDevice.getSsid());
        setMAC(networkDevice.getMAC());
        setCapabilities(networkDevice.getCapabilities());
        setIpInMasterNetwork(networkDevice.getIpInMasterNetwork());
        setAlias(networkDevice.getAlias());
        setType(networkDevice.getType());
        setImage(networkDevice.getImage());
        setChannels(networkDevice.getChannels());
        setParameters(networkDevice.getParameters());
        setFirmwareVersion(networkDevice.getFirmwareVersion());
        setSystemId(networkDevice.getSystemId());
        setDescription(networkDevice.getDescription());
        setPrevGateMacForConnectionToThisController(networkDevice.getPrevGateMacForConnectionToThisController());
        setLastSuccessSecretKey(networkDevice.getLastSuccessSecretKey());
        setState(networkDevice.getState());
        setHomeNetworkStatus(networkDevice.getHomeNetworkStatus());
        setNeedSendParameters(networkDevice.isNeedSendParameters());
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

    public void setIdentifier(ControllerIdentifier identifier) {
        mControllerIdentifier = identifier;
    }

    // start  ==============  geters  from mControllerIdentifier =====================================

    public String getSystemKey(){
        // Empty string when there is no identifier.
        return mControllerIdentifier == null ?
                "" :
                mControllerIdentifier.systemKey;
    }

    public ControllerUid getUid(){
        // Without an identifier this returns an undefined uid from ControllerUidUtils instead of
        // null.
        return mControllerIdentifier == null ?
                ControllerUidUtils.createUidUndefined() :
                mControllerIdentifier.uid;
    }

    public int getIdInSystem(){
        // 0 without an identifier; otherwise the uid's number in the system as an int.
        return mControllerIdentifier == null ?
                0 :
                getUid().getNumberInSystemAsInt();
    }

    public byte[] getIdOfCreatorOfIdentifier(){
        // Falls back to the undefined creator id from ControllerIdentifierUtils when there is no
        // identifier.
        return mControllerIdentifier == null ?
                ControllerIdentifierUtils.getUndefinedIdOfCreator() :
                mControllerIdentifier.uid.getCreator();
    }

    public long getCreationTimeOfIdentifierAsLong(){
        // 0 without an identifier.
        return mControllerIdentifier == null ?
                0 :
                mControllerIdentifier.uid.getCreationTimeAsLong();
    }

    public byte[] getCreationTimeOfIdentifierAsByteArray(){
        return mControllerIdentifier == null ?
                ControllerUidUtils.createUndefinedCreationTime() :
                mControllerIdentifier.uid.getCreationTimeAsByteArray();
    }

    /**
     * Silently ignored without an identifier; otherwise it changes the uid inside the identifier
     * object, so every holder of that identifier sees the new time.
     */
    public void setCreationTimeOfIdentifier(long time){
        if (mControllerIdentifier == null) return;
        mControllerIdentifier.uid.setCreationTime(time);
    }

    public int getIdInDb(){
        // -2 when there is no identifier.
        return mControllerIdentifier == null ?
                -2 :
                mControllerIdentifier.idInDb;
    }

    public boolean isIdentifierConfirmed(){
        // false when there is no identifier.
        return (mControllerIdentifier == null) ?
                false :
                mControllerIdentifier.confirmed;
    }

    // end geters  from mControllerIdentifier =======================

    public boolean isEqualCreatorOfIdentifier(byte[] idOfCreator){
        // False without an identifier. Otherwise compares contents with Arrays.equals, so two
        // distinct arrays with the same bytes match, and a null argument matches only a null
        // creator.
        return (mControllerIdentifier != null) && (Arrays.equals(idOfCreator, mControllerIdentifier.uid.getCreator()));
    }

    /**
     * Package-private; replaces all three home-network fields together, storing both strings
     * through ControllerAddDataHelper.encryptData and the plain values in a new HomeNetworkData,
     * so the encrypted and plain forms stay in step.
     */
    void updateHomeNetworkData(String ssid, String password){
        mHomeNetworkSsidHash = ControllerAddDataHelper.encryptData(ssid);
        mHomeNetworkPasswordHash = ControllerAddDataHelper.encryptData(password);
        mHomeNetworkData = new HomeNetworkData(ssid, password);
    }

    /**
     * Returns only the base fields; identifier, IP data, home-network data, partner id and the UI
     * values are not carried over. Lists and other object fields are shared by reference with this
     * controller.
     */
    public NetworkDevice asNetworkDevice(){
        NetworkDevice networkDevice = new NetworkDevice();
        fillDataToNetworkDevice(networkDevice);
        return networkDevice;
    }

    /**
     * Mirrors fillDataOfNetworkDevice field for field and in the same order, again with setType
     * before the lists; a field added to one method must be added to the other or it is lost in
     * that direction.
     */
    private void fillDataToNetworkDevice(NetworkDevice networkDevice){
        networkDevice.setStatus(getStatus());
        networkDevice.setName(getName());
        networkDevice.setSsid(getSsid());
        networkDevice.setMAC(getMAC());
        networkDevice.setCapabilities(getCapabilities());
        networkDevice.setIpInMasterNetwork(getIpInMasterNetwork());
        networkDevice.setAlias(getAlias());
        networkDevice.setType(getType());
        networkDevice.setImage(getImage());
        networkDevice.setChannels(getChannels());
        networkDevice.setParameters(getParameters());
        networkDevice.setFirmwareVersion(getFirmwareVersion());
        networkDevice.setSystemId(getSystemId());
        networkDevice.setDescription(getDescription());
        networkDevice.setPrevGateMacForConnectionToThisController(getPrevGateMacForConnectionToThisController());
        networkDevice.setLastSuccessSecretKey(getLastSuccessSecretKey());
        networkDevice.setState(getState());
        networkDevice.setHomeNetworkStatus(getHomeNetworkStatus());
        networkDevice.setNeedSendParameters(isNeedSendParameters());
    }

    public Channel getChannel(int channelNumb){
        // Searches the current channel list through ChannelsHelper; what comes back when no
        // channel has that number is decided there.
        return ChannelsHelper.getChannelByNumb(getChannels(), channelNumb);
    }

    public ControllersParameter getParam(int paramNumb){
        // The helper takes the number first and the list second, the reverse of the ChannelsHelper
        // call in getChannel.
        return ControllersParametersHelper.getParamByNumber(paramNumb, getParameters());
    }

    // служебное
    public long getTimeOfLastReceivedData() {
        return timeOfLastReceivedData;
    }
    // служебное
    public void setTimeOfLastReceivedData(long timeOfLastReceivedData) {
        this.timeOfLastReceivedData = timeOfLastReceivedData;
    }

    // служебное
    public long getLastTimeInController() {
        return lastTimeInController;
    }
    // служебное
    public void setLastTimeInController(long lastTimeInController) {
        this.lastTimeInController = lastTimeInController;
    }

    public IpData getIpData() {
        return mIpData;
    }

    /**
     * Stores the reference; a null here makes setIsIpDynamic a no-op.
     */
    public void setIpData(IpData ipData) {
        mIpData = ipData;
    }

    public void setIsIpDynamic(boolean isDynamic) {
        if (mIpData == null) return;
        // Changes the stored IpData object in place rather than replacing it.
        mIpData.setDynamic(isDynamic);
    }

    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // The copy is made under the lock, so callers can iterate or change the returned map
        // without affecting this controller, but its ArrayList values are the same objects as
        // inside.
        synchronized (ALLOWABLE_VALUES_OF_CHANNELS_STR) {
            return new LinkedHashMap<>(ALLOWABLE_VALUES_OF_CHANNELS_STR);
        }
    }

    public void setAllowableValuesOfChannels_Str(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels) {
        // Clear and putAll run under the same lock as the getter, so a reader never copies the map
        // between the two steps. Entries are copied, but their lists are stored by reference.
        synchronized (ALLOWABLE_VALUES_OF_CHANNELS_STR) {
            ALLOWABLE_VALUES_OF_CHANNELS_STR.clear();
            ALLOWABLE_VALUES_OF_CHANNELS_STR.putAll(allowableValuesOfChannels);
        }
    }

    public boolean needRemoveWifiOfThisControllerAtPhoneAfterAppExit() {
        // Defaults to true.
        return mNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit;
    }

    public void setNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit(boolean need) {
        this.mNeedRemoveWifiOfThisControllerAtPhoneAfterAppExit = need;
    }

    public ControllerHelperBase getHelper(){
        // The helper is looked up from the current type on each call, so after setType the next
        // call returns the helper for the new type.
        return ControllersHelpersFactory.getHelper(getType());
    }

    public ControllerHelperRfIrBase getRfIrHelper(){
        return ControllersHelpersFactory.getRfIrHelper(getType());
    }

    public GsmHelper getGsmHelper(){
        // Goes through the same type-based helper as getHelper and returns its GSM helper;
        // getGuardHelper below does the same for the guard helper.
        return ControllersHelpersFactory.getHelper(getType()).getGsmHelper();
    }

    public GuardHelper getGuardHelper(){
        return ControllersHelpersFactory.getHelper(getType()).getGuardHelper();
    }

    public long getPartnerId() {
        return mPartnerId;
    }

    public void setPartnerId(long partnerId) {
        mPartnerId = partnerId;
    }

    public String getMacNetInterface() {
        return mMacNetInterface;
    }

    public void setMacNetInterface(String macNetInterface) {
        mMacNetInterface = macNetInterface;
    }

    public int getChannelsAtScreenList() {
        return mChannelsAtScreenList;
    }

    public void setChannelsAtScreenList(int channelsAtScreenList) {
        mChannelsAtScreenList = channelsAtScreenList;
    }

    public int getUiFlags() {
        return mUiFlags;
    }

    public void setUiFlags(int uiFlags) {
        mUiFlags = uiFlags;
    }
}
