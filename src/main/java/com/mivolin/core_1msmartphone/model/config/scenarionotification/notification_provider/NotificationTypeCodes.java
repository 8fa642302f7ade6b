/*
 * Package-private byte codes used by NotificationProviderType to tag its constants; each value is
 * distinct, so getTypeByCode can map a stored code back to a single constant.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider;

/**
 * Целочисленные коды провайдеров уведомлений
 */
public class NotificationTypeCodes {

    static final byte UNDEFINED = -1;
    static final byte FIREBASE = 0;
    static final byte EMAIL = 1;
    static final byte SMS = 2;
    static final byte CALL = 3;
    static final byte VIBER = 4;
    static final byte TELEGRAM = 5;
    static final byte SKYPE = 6;
    static final byte FACEBOOK = 7;

    static final byte LOCAL_NET = -2;
}
