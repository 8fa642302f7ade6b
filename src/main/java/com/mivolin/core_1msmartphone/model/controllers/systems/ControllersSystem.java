/*
 * Serializable record of one controller system. It holds the id, name, description, password, home
 * network SSID and password, whether the user set the password, a set of controller MAC strings, a
 * SecretKey and a permissions bit set. The key is derived from the password once, in the
 * constructor; setPassword only replaces the string, and the key changes only through
 * setSecretKey. getPasswordForConnection turns the key's encoded bytes into a string, so it
 * follows the key, not the stored password. New systems start with admin permissions, every bit
 * set.
 */
package com.mivolin.core_1msmartphone.model.controllers.systems;

import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.io.Serializable;
import java.util.Iterator;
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
    private boolean isUserSetPassword;
    /**
     * Keeps insertion order and drops duplicates; every entry added through the add methods goes
     * through ControllersHelper.formatMac first.
     */
    private LinkedHashSet<String> controllersMac = new LinkedHashSet<>();
    private SecretKey secretKey;
    private int permissions;

    public ControllersSystem(int id, String name, String password) {
        this.id = id;
        this.name = name;
        this.password = password;

        // The key and the password string can diverge later, since no setter here re-derives the
        // key.
        secretKey = ControllersSystemsHelper.createSecretKeyByPassword(password);

        // getAdminPermissions is -1, so every permission check passes until setPermissions changes
        // it.
        permissions = ControllersPermissionsHelper.getAdminPermissions();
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
     * Hands out the set itself, so entries the caller adds directly skip formatMac.
     */
    public LinkedHashSet<String> getControllersMac() {
        return controllersMac;
    }

    /**
     * Each MAC goes through addControllerMac, so all of them are formatted; an empty set adds
     * nothing.
     */
    public void addControllersMac(LinkedHashSet<String> controllersMac) {
        Iterator<String> i = controllersMac.iterator();
        while (i.hasNext()) {
            String mac = i.next();
            addControllerMac(mac);
        }
    }

    public void addControllerMac(String mac) {
        // Formatting before the add means two spellings that formatMac turns into the same string
        // are stored once.
        controllersMac.add(ControllersHelper.formatMac(mac));
    }

    public void removeControllerMac(String mac) {
        // The argument is formatted the same way so it matches what addControllerMac stored.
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
        // Leaves secretKey untouched; callers that need a new key must call setSecretKey.
        this.password = password;
    }

    public String getPasswordForConnection() {
        // Reads the current secretKey, so it needs a non-null key.
        return Converter.byteArrayToString(secretKey.getEncoded());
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
        this.permissions = permissions;
    }
}
