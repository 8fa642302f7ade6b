/*
 * Holds the MQTT connected flag and notifies the listener only when the flag actually changes, so
 * repeated setConnected calls with the same value fire no callback. A null listener is allowed and
 * simply receives nothing.
 */
package com.mivolin.core_1msmartphone.model.controllers.mqtt;

public class ControllersMqttConnection
{
    private ControllersMqttConnectionListener listener;
    private boolean connected;

    public ControllersMqttConnection(ControllersMqttConnectionListener listener)
    {
        this.listener = listener;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setConnected(boolean connected)
    {
        boolean oldConnected = this.connected;
        this.connected = connected;
        if(oldConnected != this.connected && listener != null)
            if(connected)
                listener.onMqttConnected();
            else
                listener.onMqttDisconnected();
    }
}
