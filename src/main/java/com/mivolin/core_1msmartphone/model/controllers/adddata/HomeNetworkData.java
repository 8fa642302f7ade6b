package com.mivolin.core_1msmartphone.model.controllers.adddata;

import java.io.Serializable;

//данные по WiFi сети для контроллера, чтобы он к ней подключился
public class HomeNetworkData implements Serializable {

    //имя домашней WIFI сети с виду
    public String mSsid;

    //Пароль от WIFI сети
    public String mPassword;

    public HomeNetworkData(String ssid, String password) {
        this.mSsid = ssid;
        this.mPassword = password;
    }
}
