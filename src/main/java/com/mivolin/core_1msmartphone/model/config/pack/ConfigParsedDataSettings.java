/*
 * Parsed settings group holding the UTC offset in minutes and the raw sunrise/sunset bytes.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

class ConfigParsedDataSettings {
    int timeZoneUtcOffset_Minutes;
    byte[] sunriseSunsetData;
}
