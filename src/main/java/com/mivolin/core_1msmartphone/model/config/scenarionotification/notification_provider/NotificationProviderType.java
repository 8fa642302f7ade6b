/*
 * Lists the notification delivery channels, each with a byte code from NotificationTypeCodes and a
 * display title read from Android string resources, and resolves a stored key or code back to a
 * constant. Unknown keys or codes map to Undefined rather than null.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

/**
 * Типы провайдеров уведомлений
 */
public enum NotificationProviderType implements Serializable {

    Undefined(R.string.undefined, NotificationTypeCodes.UNDEFINED),
    Firebase(R.string.notification_provider_type_firebase, NotificationTypeCodes.FIREBASE),
    Email(R.string.notification_provider_type_email, NotificationTypeCodes.EMAIL),
    Sms(R.string.notification_provider_type_sms, NotificationTypeCodes.SMS),
    Call(R.string.notification_provider_type_call, NotificationTypeCodes.CALL);

    private String mKey;
    private String mTitle;
    private byte mCode;

    NotificationProviderType(int titleID, byte code) {
        // The key is the constant's name, for example "Sms", so getTypeByKey matches stored keys
        // against names.
        this.mKey = toString();
        // Titles are read once, when the enum is initialised, so AppCore must already have a
        // context at that point and the stored text does not change afterwards.
        mTitle = AppCore.getContext().getResources().getString(titleID);
        mCode = code;
    }

    public static NotificationProviderType getTypeByKey(String key) {
        NotificationProviderType[] types = NotificationProviderType.values();
        for (NotificationProviderType type : types) {
            // A null key matches nothing and gives Undefined.
            if (type.getKey().equals(key))
                return type;
        }
        return Undefined;
    }

    public static NotificationProviderType getTypeByCode(int code) {
        NotificationProviderType[] types = NotificationProviderType.values();
        for (NotificationProviderType type : types) {
            if (type.getCode() == code)
                return type;
        }
        return Undefined;
    }

    public String getKey() {return mKey;}
    public String getTitle() {return mTitle;}
    public byte getCode() {
        return mCode;
    }
}
