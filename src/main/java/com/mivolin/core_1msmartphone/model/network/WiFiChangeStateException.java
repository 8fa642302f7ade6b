/*
 * Checked exception carrying no message, cause or extra fields.
 */
package com.mivolin.core_1msmartphone.model.network;

public class WiFiChangeStateException extends Exception {

    public WiFiChangeStateException() {
        super();
    }
}
