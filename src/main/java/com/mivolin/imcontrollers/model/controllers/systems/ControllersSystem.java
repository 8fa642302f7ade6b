/*
 * Holds one controller system's settings: id, name, description, user password, home network SSID
 * and password, a set of controller MAC strings, a permission bitmask and a secret key. The
 * constructor derives the key from the password through ControllersSystemsHelper and starts with
 * every permission granted. Later edits go through plain setters. The key changes only through
 * setSecretKey and is never recomputed from a new password. ControllersSystem_v2 wraps an instance
 * and forwards its calls to it.
 */
package com.mivolin.imcontrollers.model.controllers.systems;

import com.mivolin.imcontrollers.model.controllers.ControllersHelper;
import com.mivolin.imcontrollers.utils.Converter;

import java.io.Serializable;
import java.util.LinkedHashSet;

import javax.crypto.SecretKey;

public class ControllersSystem implements Serializable {
    private static final String TAG = "1m_ControllersSystem";
    private static final String TAG_LOG = "ControllersSystem ";

    private int id;
    private String name;
    private String description;
    private String password;
    private String homeNetworkPassword = "";
    private String homeNetworkSsid = "";
    private SecretKey secretKey;
    /**
     * Keeps insertion order and holds no duplicates; entries are stored in the form
     * ControllersHelper.formatMac returns.
     */
    private LinkedHashSet<String> controllersMac = new LinkedHashSet<>();
    private boolean isUserSetPassword;
    private int permissions;

    public ControllersSystem(int id, String name, String password){
        this.id = id;
        this.name = name;
        this.password = password;
        // May be null, because the helper returns null when key generation throws IOException.
        this.secretKey = ControllersSystemsHelper.createSecretKeyByPassword(password);
        this.permissions = ControllersPermissionsHelper.getAdminPermissions();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Returns the live set, so changes made through it skip formatMac.
     */
    public LinkedHashSet<String> getControllersMac() {
        return controllersMac;
    }

    public void addControllersMac(LinkedHashSet<String> controllersMac){
        for (String mac : controllersMac) {
            addControllerMac(mac);
        }
    }

    public void addControllerMac(String mac){
        controllersMac.add(ControllersHelper.formatMac(mac));
    }

    public void removeControllerMac(String mac){
        // The argument goes through formatMac, as in addControllerMac, so removal compares against
        // the stored form.
        controllersMac.remove(ControllersHelper.formatMac(mac));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Replaces only the string. secretKey stays derived from the constructor's password unless
        // setSecretKey is called.
        this.password = password;
    }

    public String getPasswordForConnection() {
        // Converts the key's encoded bytes with Converter, so it needs a non-null secretKey.
        String change = Converter.byteArrayToString(this.secretKey.getEncoded());
        return change;
    }

    public String getHomeNetworkPassword() {
        return homeNetworkPassword;
    }

    public void setHomeNetworkPassword(String homeNetworkPassword) {
        this.homeNetworkPassword = homeNetworkPassword;
    }

    public String getHomeNetworkSsid() {
        return homeNetworkSsid;
    }

    public void setHomeNetworkSsid(String homeNetworkSsid) {
        this.homeNetworkSsid = homeNetworkSsid;
    }

    public boolean isUserSetPassword() {
        return isUserSetPassword;
    }

    public void setUserSetPassword(boolean userSetPassword) {
        isUserSetPassword = userSetPassword;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        // Accepts any int; build the value with ControllersPermissionsHelper's set* methods.
        this.permissions = permissions;
    }
}
