/*
 * Receives MQTT connection state changes; ControllersMqttConnection itself calls only connected
 * and disconnected.
 */
package com.mivolin.core_1msmartphone.model.controllers.mqtt;

public interface ControllersMqttConnectionListener
{
    void onMqttStartConnecting();
    void onMqttConnected();
    void onMqttDisconnected();
}
