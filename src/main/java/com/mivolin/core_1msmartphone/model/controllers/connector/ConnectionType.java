/*
 * Lists the connection modes a controller can be set to, keyed by enum name; getTypeByKey maps any
 * unknown or null key to Undefined.
 */
package com.mivolin.core_1msmartphone.model.controllers.connector;

public enum ConnectionType {
    Undefined, // 0
    Auto, // 1
    HomeNetwork, // 2
    Internet; // 3

    public String getKey() {
        return this.toString();
    }

    public static ConnectionType getTypeByKey(String connectionTypeKey) {
        for (ConnectionType connectionType: ConnectionType.values()) {
            if (connectionType.getKey().equals(connectionTypeKey)) return connectionType;
        }
        return ConnectionType.Undefined;
    }
}
