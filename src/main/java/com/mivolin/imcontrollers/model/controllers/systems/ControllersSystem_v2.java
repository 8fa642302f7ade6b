/*
 * Extends a ControllersSystem by composition. The wrapped object keeps the original fields, and
 * each matching getter and setter here forwards to it. The extra values live in this class: a key
 * string, a flags bitmask, longitude and latitude, a time zone, a connection type key and a home
 * network mask string. The wrapped object is held by reference, so edits made through either it or
 * this wrapper show up in both. Unlike the wrapped class, this one does not implement
 * Serializable.
 */
package com.mivolin.imcontrollers.model.controllers.systems;

import com.mivolin.imcontrollers.model.controllers.connector.ConnectionType;

import java.util.LinkedHashSet;

import javax.crypto.SecretKey;

public class ControllersSystem_v2 {
    private ControllersSystem mSystem_v1;
    /**
     * By ControllersSystemFlagsUtils, zero means daylight time off, location for home area off and
     * device times hidden. Because that bit is inverted, it also means the home network mask is
     * found automatically.
     */
    private int mFlags = ControllersSystemFlagsUtils.DEFAULT_VALUE_FLAGS;
    private String mKey;
    private float mLongitude;
    private float mLatitude;
    private String mTimeZone = "";
    /**
     * Stored as the key string of a ConnectionType, starting with the Auto entry's key.
     */
    private String mConnectionType = ConnectionType.Auto.getKey();
    private String mNetMaskConnectionHomeNetwork = "";

    /**
     * Neither argument is checked. Every forwarding method dereferences system, so it must be
     * non-null.
     */
    public ControllersSystem_v2(ControllersSystem system, String key) {
        this.mSystem_v1 = system;
        this.mKey = key;
    }

    /**
     * Returns the same wrapped instance, not a copy.
     */
    public ControllersSystem getSystem_v1(){
        return this.mSystem_v1;
    }

    public String getKey(){
        return this.mKey;
    }

    public void setKey(String key){
        this.mKey = key;
    }

    public String getName(){
        return this.mSystem_v1.getName();
    }

    public void setName(String name){
        this.mSystem_v1.setName(name);
    }

    public SecretKey getSecretKey(){
        return this.mSystem_v1.getSecretKey();
    }

    public void setSecretKey(SecretKey secretKey){
        this.mSystem_v1.setSecretKey(secretKey);
    }

    public void addControllersMac(LinkedHashSet<String> controllersMac){
        this.mSystem_v1.addControllersMac(controllersMac);
    }

    public void addControllerMac(String mac){
        this.mSystem_v1.addControllerMac(mac);
    }

    public void removeControllerMac(String mac){
        this.mSystem_v1.removeControllerMac(mac);
    }

    public String getDescription() {
        return this.mSystem_v1.getDescription();
    }

    public void setDescription(String description) {
        this.mSystem_v1.setDescription(description);
    }

    public String getPassword() {
        return this.mSystem_v1.getPassword();
    }

    public void setPassword(String password) {
        this.mSystem_v1.setPassword(password);
    }

    public String getPasswordForConnection() {
        return this.mSystem_v1.getPasswordForConnection();
    }

    public String getHomeNetworkPassword() {
        return this.mSystem_v1.getHomeNetworkPassword();
    }

    public void setHomeNetworkPassword(String homeNetworkPassword) {
        this.mSystem_v1.setHomeNetworkPassword(homeNetworkPassword);
    }

    public String getHomeNetworkSsid() {
        return this.mSystem_v1.getHomeNetworkSsid();
    }

    public void setHomeNetworkSsid(String homeNetworkSsid) {
        this.mSystem_v1.setHomeNetworkSsid(homeNetworkSsid);
    }

    public boolean isUserSetPassword() {
        return this.mSystem_v1.isUserSetPassword();
    }

    public void setUserSetPassword(boolean userSetPassword) {
        this.mSystem_v1.setUserSetPassword(userSetPassword);
    }

    public int getPermissions() {
        return this.mSystem_v1.getPermissions();
    }

    public void setPermissions(int permissions) {
        this.mSystem_v1.setPermissions(permissions);
    }

    /*
    Extension for system version 2
     */

    public void setLongitude(float longitude) {
        // Both coordinates are 0.0f until set, so an unset location reads as 0, 0.
        this.mLongitude = longitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        this.mLatitude = latitude;
    }

    public int getFlags() {
        return mFlags;
    }

    /**
     * Replaces the whole bitmask. Change single flags with ControllersSystemFlagsUtils'
     * package-private set methods and pass the result here.
     */
    public void setFlags(int flags) {
        this.mFlags = flags;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String flags) {
        this.mTimeZone = flags;
    }

    public String getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(String mConnectionType) {
        // Not checked against ConnectionType; any string is kept.
        this.mConnectionType = mConnectionType;
    }

    public String getNetMaskConnectionTypeHomeNetwork() {
        return mNetMaskConnectionHomeNetwork;
    }

    public void setNetMaskConnectionTypeHomeNetwork(String mNetMaskConnectionHomeNetwork) {
        // A plain string with no format check, empty by default.
        this.mNetMaskConnectionHomeNetwork = mNetMaskConnectionHomeNetwork;
    }
}
