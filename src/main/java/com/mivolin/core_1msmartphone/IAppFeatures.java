/*
 * Answers which vendors and controller types this app supports, and names the vendor it belongs
 * to.
 */
package com.mivolin.core_1msmartphone;

import com.mivolin.core_1msmartphone.model.app_vendor.AppVendor;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;

public interface IAppFeatures
{
    boolean isVendorAvailable(AppVendor vendor);
    boolean isControllerTypeAvailable(ControllerType controllerType);
    AppVendor getOwnVendor();

}
