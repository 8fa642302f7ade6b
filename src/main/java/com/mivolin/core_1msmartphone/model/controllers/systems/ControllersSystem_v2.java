/*
 * Wraps a ControllersSystem and adds a string key, location, a flags int, a time zone, a
 * connection type and a home network net mask. Name, password, secret key, description, home
 * network data and permissions are not stored here; those accessors read or write the wrapped
 * object, so wrappers sharing one ControllersSystem see each other's changes. getControllersMac
 * instead asks ControllersManager for the controllers under this wrapper's key, while the add and
 * remove MAC methods edit the wrapped object's own set. A MAC added here therefore appears in
 * getControllersMac only if ControllersManager lists that controller under the key.
 */
package com.mivolin.core_1msmartphone.model.controllers.systems;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;

import java.util.LinkedHashSet;

import javax.crypto.SecretKey;

public class ControllersSystem_v2 {

    /**
     * Must be non-null: the delegating accessors call it without a check.
     */
    private ControllersSystem mSystem_v1;
    private String mKey;

    private float mLongitude;
    private float mLatitude;
    /**
     * Bits here are read and written through ControllersSystemFlagsUtils; 0 means icons shown and
     * automatic net mask on, with the other options off.
     */
    private int mFlags = ControllersSystemFlagsUtils.DEFAULT_VALUE_FLAGS;
    private String mTimeZone = "";
    /**
     * Stores the ConnectionType key string, not the enum, starting with the Auto type's key.
     */
    private String mConnectionType = ConnectionType.Auto.getKey();
    private String mNetMaskConnectionHomeNetwork = "";

    /**
     * Neither the wrapped system nor the key is checked here.
     */
    public ControllersSystem_v2(ControllersSystem system, String key) {
        mSystem_v1 = system;
        mKey = key;
    }

    public ControllersSystem getSystem_v1() {
        return mSystem_v1;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Changing the key changes which controllers getControllersMac finds, since that lookup goes
     * by key.
     */
    public void setKey(String key) {
        mKey = key;
    }

    public String getName() {
        return mSystem_v1.getName();
    }

    public void setName(String name) {
        mSystem_v1.setName(name);
    }

    public SecretKey getSecretKey() {
        return mSystem_v1.getSecretKey();
    }

    public void setSecretKey(SecretKey secretKey) {
        mSystem_v1.setSecretKey(secretKey);
    }

    public LinkedHashSet<String> getControllersMac() {
        // Rebuilt on each call from ControllersManager, so it reflects registered controllers, not
        // the wrapped object's MAC set.
        LinkedHashSet<Controller> controllers = ControllersManager.getInstance().
                getControllersOfSystem(mKey);

        LinkedHashSet<String> controllersMacs = ControllersHelper.getControllersMacs(controllers);
        return controllersMacs;
    }

    /**
     * Edits the wrapped object's MAC set, which getControllersMac here does not read.
     */
    public void addControllersMac(LinkedHashSet<String> controllersMac) {
        mSystem_v1.addControllersMac(controllersMac);
    }

    public void addControllerMac(String mac) {
        mSystem_v1.addControllerMac(mac);
    }

    public void removeControllerMac(String mac) {
        mSystem_v1.removeControllerMac(mac);
    }

    public String getDescription() {
        return mSystem_v1.getDescription();
    }

    public void setDescription(String description) {
        mSystem_v1.setDescription(description);
    }

    public String getPassword() {
        return mSystem_v1.getPassword();
    }

    public void setPassword(String password) {
        mSystem_v1.setPassword(password);
    }

    public String getPasswordForConnection() {
        // Derived from the wrapped system's secret key, not from getPassword.
        return mSystem_v1.getPasswordForConnection();
    }

    public String getHomeNetworkPassword() {
        return mSystem_v1.getHomeNetworkPassword();
    }

    public void setHomeNetworkPassword(String homeNetworkPassword) {
        mSystem_v1.setHomeNetworkPassword(homeNetworkPassword);
    }

    public String getHomeNetworkSsid() {
        return mSystem_v1.getHomeNetworkSsid();
    }

    public void setHomeNetworkSsid(String homeNetworkSsid) {
        mSystem_v1.setHomeNetworkSsid(homeNetworkSsid);
    }

    public boolean isUserSetPassword() {
        return mSystem_v1.isUserSetPassword();
    }

    public void setUserSetPassword(boolean userSetPassword) {
        mSystem_v1.setUserSetPassword(userSetPassword);
    }

    public int getPermissions() {
        return mSystem_v1.getPermissions();
    }

    public void setPermissions(int permissions) {
        // Stored on the wrapped ControllersSystem, so every holder of that object sees the new
        // bits.
        mSystem_v1.setPermissions(permissions);
    }


    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        // Replaces all bits at once; to change one option, pass in the result of a
        // ControllersSystemFlagsUtils setter applied to getFlags.
        mFlags = flags;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public String getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(String connectionType) {
        // Any string is stored as given; the default holds a ConnectionType key.
        mConnectionType = connectionType;
    }

    public String getNetMaskConnectionTypeHomeNetwork() {
        return mNetMaskConnectionHomeNetwork;
    }

    public void setNetMaskConnectionTypeHomeNetwork(String mask) {
        mNetMaskConnectionHomeNetwork = mask;
    }

}
