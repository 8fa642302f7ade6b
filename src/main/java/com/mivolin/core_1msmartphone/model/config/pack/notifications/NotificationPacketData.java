/*
 * Holds the result of packing the notifications of one controller: the controller, the
 * notification keys included and the packed bytes.
 */
package com.mivolin.core_1msmartphone.model.config.pack.notifications;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.List;

// Вспомогательный класс для записи & чтения данных об упакованной выгрузке Уведомлений в контроллер
public class NotificationPacketData {

    public ControllerIdentifier controllerIdentifier;

    public List<String> notificationsKeys;

    /**
     * The signature, notification, address, address group and message blocks, joined in that
     * order.
     */
    public byte[] packedDataNotifications;

    public NotificationPacketData(ControllerIdentifier controllerIdentifier,
                                  List<String> notificationsKeys,
                                  byte[] packedDataNotifications) {
        this.controllerIdentifier = controllerIdentifier;
        this.notificationsKeys = notificationsKeys;
        this.packedDataNotifications = packedDataNotifications;
    }
}
