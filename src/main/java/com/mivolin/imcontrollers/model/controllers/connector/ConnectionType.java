/*
 * Lists the ways a controller can be reached, each keyed by its constant name.
 */
package com.mivolin.imcontrollers.model.controllers.connector;

public enum ConnectionType {

    Undefined,
    Auto,
    HomeNetwork,
    Internet;

    /**
     * Matches keys case-sensitively against the names. A null or unknown key gives Undefined,
     * since equals is called on getKey's result.
     */
    public static ConnectionType getTypeByKey(String key) {

        for (ConnectionType type : ConnectionType.values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }

        return Undefined;
    }

    public String getKey() {
        return this.toString();
    }
}
