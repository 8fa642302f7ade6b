/*
 * MQTT manager operations for the UI: request a controller's channel values and query connection
 * state.
 */
package com.mivolin.core_1msmartphone.model.controllers.mqtt;

public interface IControllersMqttManagerUi
{
    void getChannelsValuesOfController(String controllerIdUuid);
    boolean isConnecting();
    boolean isWork();
    boolean isConnectedAndNotStopping();
}
