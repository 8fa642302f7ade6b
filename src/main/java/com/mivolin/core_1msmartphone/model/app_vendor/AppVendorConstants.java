/*
 * Package-private id values that the AppVendor constants are built from.
 */
package com.mivolin.core_1msmartphone.model.app_vendor;

class AppVendorConstants {
    static final int ID_Undefined = 0;
    static final int ID_1M = 6624;
    static final int ID_Plugmee = 15155;
}
