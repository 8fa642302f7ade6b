/*
 * Checked exception raised when packing a configuration fails for one controller. It carries that
 * controller's identifier and a numeric cause code, and getCauseExplanation turns a cause code
 * into a localized message.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public class PackConfigException extends Exception {
    public static final int CAUSE_CODE_UNDEFINED = -1;
    public static final int CAUSE_CODE_CONFIG_SIZE = 0;
    public static final int NOTIFICATION_ADDRESS_NOT_FOUND = 1;
    public static final int NOTIFICATION_ADDRESS_GROUP_NOT_FOUND = 2;
    public static final int CONTROLLER_NOT_SUPPORTED_COMMAND_MOBILE_CONNECTED_HOME_NETWORK = 3;

    private ControllerIdentifier mControllerIdentifier;
    private int mCauseCode;


    public PackConfigException(ControllerIdentifier controllerIdentifier, int causeCode) {
        mControllerIdentifier = controllerIdentifier;
        mCauseCode = causeCode;
    }

    public ControllerIdentifier getControllerIdentifier() {
        return mControllerIdentifier;
    }

    /**
     * Package-private, so only code in the pack package can read the cause code.
     */
    int getCauseCode() {
        return mCauseCode;
    }

    /**
     * Codes 0–3 map to string resources, which needs the AppCore context. CAUSE_CODE_UNDEFINED
     * (-1) and any other unlisted value fall through to an empty string.
     */
    public static String getCauseExplanation(int causeCode){
        switch (causeCode){
            case CAUSE_CODE_CONFIG_SIZE:
                return AppCore.getContext().getString(R.string.config_size_is_too_big);
            case NOTIFICATION_ADDRESS_NOT_FOUND:
                return AppCore.getContext().getString(R.string.config_pack_exception_notification_address_not_found);
            case NOTIFICATION_ADDRESS_GROUP_NOT_FOUND:
                return AppCore.getContext().getString(R.string.config_pack_exception_notification_address_group_not_found);
            case CONTROLLER_NOT_SUPPORTED_COMMAND_MOBILE_CONNECTED_HOME_NETWORK:
                return AppCore.getContext().getString(R.string.config_pack_exception_firmware_not_supported_command_mobile_connected_home_network);
        }
        return "";
    }

}
