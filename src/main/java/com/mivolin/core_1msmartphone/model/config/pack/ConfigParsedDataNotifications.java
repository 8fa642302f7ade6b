/*
 * Four lists of raw byte records for notifications, addresses, address groups and messages. Each
 * list starts empty, not null.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

import java.util.ArrayList;

public class ConfigParsedDataNotifications {
    ArrayList<byte[]> notifications = new ArrayList<>();
    ArrayList<byte[]> notificationsAddresses = new ArrayList<>();
    ArrayList<byte[]> notificationsGroupsOfAddresses = new ArrayList<>();
    ArrayList<byte[]> notificationsMessages = new ArrayList<>();
}
