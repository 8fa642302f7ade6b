/*
 * Maps each vendor constant to a numeric id from AppVendorConstants; getVendorById scans values()
 * and falls back to Undefined when no id matches.
 */
package com.mivolin.core_1msmartphone.model.app_vendor;

public enum AppVendor {
    Undefined(AppVendorConstants.ID_Undefined),
    IM(AppVendorConstants.ID_1M),
    Plugmee(AppVendorConstants.ID_Plugmee);

    int mId;

    private AppVendor(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static AppVendor getVendorById(int id) {
        for (AppVendor vendor : values()) {
            if (vendor.mId == id) {
                return vendor;
            }
        }
        return Undefined;
    }
}
