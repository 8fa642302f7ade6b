/*
 * Serializable holder for one notification address: its key, type, stored value, title, system key
 * and provider. getValue returns a fixed marker instead of the stored value for the Undefined,
 * ThisDevice and AllDevices types. getRawValue always returns what was stored.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;

import java.io.Serializable;

public class ScenarioNotificationAddress implements Serializable {
    private ScenarioNotificationAddressType mType;
    private String mKey;
    private String mValue;
    private String mTitle;
    private String mSystemKey;
    private NotificationProviderType mProvider;

    /**
     * Markers that getValue returns for the ThisDevice and AllDevices types in place of the stored
     * value.
     */
    private final static String ADDRESS_COMMON_THIS_DEVICE = "0";
    private final static String ADDRESS_COMMON_ALL_DEVICES = "-1";
    /**
     * Public marker that getValue returns for the Undefined type.
     */
    public final static String ADDRESS_UNDEFINED = "";


    public ScenarioNotificationAddress(String key, ScenarioNotificationAddressType type, String value,
                                       String title, String systemKey, NotificationProviderType provider) {
        this.mKey = key;
        this.mType = type;
        this.mValue = value;
        this.mTitle = title;
        this.mSystemKey = systemKey;
        this.mProvider = provider;
    }

    public String getValue() {
        // Only types other than Undefined, ThisDevice and AllDevices return the stored value, so a
        // value set on those three never shows through getValue.
        switch (mType){
            case Undefined:
                return ADDRESS_UNDEFINED;
            case ThisDevice:
                return ADDRESS_COMMON_THIS_DEVICE;
            case AllDevices:
                return ADDRESS_COMMON_ALL_DEVICES;
            default:
                return mValue;
        }
    }

    public String getRawValue() {
        // Returns the stored value regardless of type, for code that needs what was actually
        // saved.
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public ScenarioNotificationAddressType getType() {
        return mType;
    }

    public void setType(ScenarioNotificationAddressType type) {
        this.mType = type;
    }

    public String getKey() {
        return mKey;
    }

    public void setSystemKey(String systemKey) {
        this.mSystemKey = systemKey;
    }

    public String getSystemKey() {
        return mSystemKey;
    }

    public NotificationProviderType getProvider() {
        return mProvider;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setProvider(NotificationProviderType provider) {
        this.mProvider = provider;
    }
}
