/*
 * Builds the list of notices to show before a firmware update for a set of controllers. createInfo
 * asks createInfoOfController about each controller, and that method picks a builder by controller
 * type. Only the four bridge types in the switch have a builder, and it returns a notice only
 * while the controller's firmware is not reported newer than a fixed version. Text and image come
 * from app resources through the AppCore context.
 */
package com.mivolin.core_1msmartphone.model.controllers.firmware.update_info;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;

import java.util.ArrayList;
import java.util.Collection;

public class FirmwareUpdateInfoUtils {

    /**
     * Version threshold, compared as a string; controllers whose firmware the helper reports as
     * newer than this get no notice.
     */
    private static final String VERSION_SONOFF_RF_BRIDGE_R2_DISCONNECT_GPIO4_GPIO5_FROM_USB = "0.9.0.0";

    public static ArrayList<FirmwareUpdateInfo> createInfo(Collection<Controller> controllers) {
        ArrayList<FirmwareUpdateInfo> updateInfoList = new ArrayList<>();

        for (Controller controller: controllers) {
            FirmwareUpdateInfo updateInfo = createInfoOfController(controller);
            // Controllers that need no notice yield null and are left out, so an empty input or no
            // matching controllers gives an empty list.
            if (updateInfo != null) {
                updateInfoList.add(updateInfo);
            }
        }

        return updateInfoList;
    }

    private static FirmwareUpdateInfo createInfoOfController(Controller controller) {
        if (controller == null) {
            return null;
        }

        ControllerType controllerType = controller.getType();
        // Needed before the switch, because switching on a null enum throws NullPointerException;
        // types not listed in the switch also leave the result null.
        if (controllerType == null) {
            return null;
        }

        FirmwareUpdateInfo updateInfo = null;
        switch (controllerType) {
            case SonoffRfBridge:
            case SonoffRfBridgeHttp:
            case SonoffRfBridgeIr:
            case RfBridgeAlarm_1M:
                int firmwareVersion = controller.getFirmwareVersion();
                updateInfo = createInfo_RfBridge(firmwareVersion);
                break;
        }

        return updateInfo;
    }

    private static FirmwareUpdateInfo createInfo_RfBridge(int firmwareVersionValue) {
        String firmwareVersion = FirmwareHelper.getFirmwareVersionAsString(firmwareVersionValue);
        if (FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersion, VERSION_SONOFF_RF_BRIDGE_R2_DISCONNECT_GPIO4_GPIO5_FROM_USB)) {
            return null;
        }

        String textBeforeImage = AppCore.getContext().getString(R.string.sonoff_rf_bridge_r2_disconnect_gpio4_gpio5_from_usb_text);
        Drawable imageOfRfBridge = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.rf_bridge_r2_cut_gpio4_gpio5);

        // Title and trailing text are empty; only the text before the image and the image itself
        // carry content.
        FirmwareUpdateInfo updateInfo = new FirmwareUpdateInfo("", textBeforeImage, imageOfRfBridge, "");

        return updateInfo;
    }
}
