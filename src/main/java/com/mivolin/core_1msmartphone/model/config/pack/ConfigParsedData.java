/*
 * Package-private holder for what is read out of a packed configuration: the two header versions,
 * settings, notifications, scenario headers, and per-group lists of raw byte records and
 * controller MAC strings. No field is initialized, so every reference field stays null until it is
 * assigned.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

import java.util.ArrayList;

class ConfigParsedData {

    int configStructureVersion;
    long configVersion;
    ConfigParsedDataSettings groupSettingsData;
    ConfigParsedDataNotifications notificationsData;
    ArrayList<ConfigParsedDataScenario> groupScenariosData;
    ArrayList<byte[]> countersData;
    ArrayList<byte[]> groupStepsData;
    ArrayList<String> groupUseMacsOfControllers;
    ArrayList<String> groupChangeMacsOfControllers;
    ArrayList<byte[]> groupTimersData;
}
