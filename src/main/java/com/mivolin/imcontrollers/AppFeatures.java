/*
 * Answers the core's feature queries for this app through one lazily created shared instance: it
 * names the IM vendor as its own, treats every non-null controller type as available and accepts
 * every vendor.
 */
package com.mivolin.imcontrollers;

import com.mivolin.core_1msmartphone.IAppFeatures;
import com.mivolin.core_1msmartphone.model.app_vendor.AppVendor;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;

public class AppFeatures implements IAppFeatures {
    private static AppFeatures mInstance = null;

    private AppFeatures() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static AppFeatures getInstance() {
        if (AppFeatures.mInstance == null)
            AppFeatures.mInstance = new AppFeatures();
        return AppFeatures.mInstance;
    }

    @Override
    public AppVendor getOwnVendor() {
        return AppVendor.IM;
    }

    @Override
    public boolean isControllerTypeAvailable(ControllerType controllerType) {
        // Null is the only controller type reported unavailable.
        return controllerType != null;
    }

    @Override
    public boolean isVendorAvailable(AppVendor appVendor) {
        return true;
    }
}
