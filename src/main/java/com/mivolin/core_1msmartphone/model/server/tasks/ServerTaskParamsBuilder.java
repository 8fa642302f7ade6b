/*
 * Collects the values each server task needs into an Object[] indexed by that task's PARAM_NUMBER
 * constants, ready for ServerTaskFactory.createTask. Mobile-info values come from the
 * own-smartphone record in SmartphonesManager and from DeviceHelper.
 */
package com.mivolin.core_1msmartphone.model.server.tasks;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

/**
 * параметры для задачи
 */
public class ServerTaskParamsBuilder {
    private static final String TAG = "1m_" + "cServerTaskParamsBuilder";
    private static final String TAG_LOG = "cServerTaskParamsBuilder ";

    public static Object[] buildParams_Ping() {
        // Ping takes no parameters, so this array has length zero.
        Object[] params = new Object[ServerTaskPing.PARAMS_COUNT];
        return params;
    }

    public static Object[] buildParams_MobileInfo() {
        Smartphone ownSmartphone = SmartphonesManager.getInstance().getOwnSmartphone();

        // MAC адрес - если сохраненный пустой или не совпадает, берем с самого устройства
        String mac = ownSmartphone.getMac();
        // The hardware MAC is normalized to uppercase hex with colons removed, and the stored
        // value is compared in that form.
        String macHW = DeviceHelper.getDeviceMacAsString(AppCore.getContext()).replace(":", "").toUpperCase();
        // The hardware MAC wins when the stored one is missing, the all-zero string or different.
        // The record is then updated, so later calls take the stored value.
        if (mac == null || mac.equals("000000000000") || !mac.equals(macHW)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "buildParams_MobileInfo() RETURN NULL, macHW = " + macHW);
            SmartphonesManager.getInstance().updateMacOwnSmartphone(macHW);
            mac = macHW;
        }

        // Array length and slot positions come from ServerTaskMobileInfo, which reads each slot
        // back by the same constants.
        Object[] params = new Object[ServerTaskMobileInfo.PARAMS_COUNT];
        params[ServerTaskMobileInfo.PARAM_NUMBER_UID] = ownSmartphone.getUid();
        params[ServerTaskMobileInfo.PARAM_NUMBER_MAC] = mac;
        // Five bytes, which fill bytes 1 to 5 of the six-byte OS version block.
        params[ServerTaskMobileInfo.PARAM_NUMBER_OS_VERSION] = DeviceHelper.getAndroidVersion_ByteArray_5Bytes();
        params[ServerTaskMobileInfo.PARAM_NUMBER_MODEL] = ownSmartphone.getModel();
        params[ServerTaskMobileInfo.PARAM_NUMBER_ALIAS] = ownSmartphone.getDescription();
        params[ServerTaskMobileInfo.PARAM_NUMBER_LANGUAGE] = DeviceHelper.getLocale();
        params[ServerTaskMobileInfo.PARAM_NUMBER_SYSTEMS_KEYS] = ownSmartphone.getSystemsKeys();
        params[ServerTaskMobileInfo.PARAM_NUMBER_FCM_ID] = ownSmartphone.getFcm();

        return params;
    }
}
