/*
 * Defines the fixed set of address kinds. Each kind carries a key equal to its constant name, a
 * localized title read once from Android resources, and a numeric code from
 * ScenarioNotificationAddressTypeCodes, and it can be looked up by key or by code.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

//type of the address.
//Types of addresses vary depending on the notification provider
public enum ScenarioNotificationAddressType implements Serializable {

    //keys are fixed, do not change them!

    Undefined  (R.string.undefined,                                           ScenarioNotificationAddressTypeCodes.UNDEFINED),
    ThisDevice (R.string.notification_address_type_this_device,               ScenarioNotificationAddressTypeCodes.THIS_DEVICE),
    AllDevices (R.string.notification_address_type_all_devices,               ScenarioNotificationAddressTypeCodes.ALL_DEVICES),
    PhoneNumberManualInput(R.string.notification_address_type_phone_number_manual_input, ScenarioNotificationAddressTypeCodes.PHONE_NUMBER_MANUAL_INPUT),
    PhoneNumberAllStored  (R.string.notification_address_type_phone_number_all_stored,   ScenarioNotificationAddressTypeCodes.PHONE_NUMBER_ALL_STORED),
    CustomSmartphone      (R.string.notification_address_type_custom_smartphone,         ScenarioNotificationAddressTypeCodes.CUSTOM_SMARTPHONE);

    private String mKey;
    private String mTitle;
    private int mCode;

    ScenarioNotificationAddressType(int title_resID, int code) {
        //key is the name of the constant
        this.mKey = toString();

        // The title is resolved once, when the enum is initialised, so the context must be
        // available before the first use and a later locale change is not reflected.
        mTitle = AppCore.getContext().getResources().getString(title_resID);

        this.mCode = code;
    }

    /**
     * An unknown or null key gives Undefined.
     */
    public static ScenarioNotificationAddressType getTypeByKey(String key) {
        for (ScenarioNotificationAddressType type: ScenarioNotificationAddressType.values()) {
            if (type.getKey().equals(key))
                return type;
        }
        return Undefined;
    }

    /**
     * For example, 4 gives PhoneNumberAllStored; unknown codes and -2 both give Undefined.
     */
    public static ScenarioNotificationAddressType getTypeByCode(int code) {
        for (ScenarioNotificationAddressType type: ScenarioNotificationAddressType.values()) {
            if (type.getCode()==code)
                return type;
        }
        return Undefined;
    }

    public String getKey(){
        return mKey;
    }

    public String getTitle(){
        return mTitle;
    }

    public int getCode(){
        return mCode;
    }
}
