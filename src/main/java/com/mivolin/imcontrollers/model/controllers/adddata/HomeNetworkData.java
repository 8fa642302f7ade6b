/*
 * Serializable pair of a home network SSID and password, kept in public fields exactly as given.
 */
package com.mivolin.imcontrollers.model.controllers.adddata;

import java.io.Serializable;

public class HomeNetworkData implements Serializable {

    public String mSsid;
    public String mPassword;

    public HomeNetworkData(String ssid, String password) {
        this.mSsid = ssid;
        this.mPassword = password;
    }
}
