/*
 * Checked exception type marking a WiFi security failure.
 */
package com.mivolin.core_1msmartphone.model.network;

public class WiFiSecurityException extends Exception {
}
