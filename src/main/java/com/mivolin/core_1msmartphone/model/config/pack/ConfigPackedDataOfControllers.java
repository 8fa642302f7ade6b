/*
 * Holds the result of packing a configuration for each controller: lists of packed byte chunks,
 * notification packet data and exception codes, all keyed by controller identifier. The
 * constructor copies each input map into a map of its own, so later changes to the caller's maps
 * don't reach this object. The lists, arrays and values inside are shared, not copied.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

import com.mivolin.core_1msmartphone.model.config.pack.notifications.NotificationPacketData;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigPackedDataOfControllers {
    private Map<ControllerIdentifier, ArrayList<byte[]>> mPackedDataForControllers = new HashMap<>();
    private Map<ControllerIdentifier, NotificationPacketData> mPackedDataOfNotifications;
    private LinkedHashMap<ControllerIdentifier, Integer> mExceptionCodes;


    /**
     * Passing null for any map throws NullPointerException from putAll. The exception codes go
     * into a LinkedHashMap, so their iteration follows the order of the input map.
     */
    ConfigPackedDataOfControllers(Map<ControllerIdentifier, ArrayList<byte[]>> packedDataForControllers, Map<ControllerIdentifier, NotificationPacketData> packedDataOfNotifications, LinkedHashMap<ControllerIdentifier, Integer> exceptionCodes) {
        mPackedDataForControllers.putAll(packedDataForControllers);
        mPackedDataOfNotifications = new HashMap<>();
        mPackedDataOfNotifications.putAll(packedDataOfNotifications);
        mExceptionCodes = new LinkedHashMap<>();
        mExceptionCodes.putAll(exceptionCodes);
    }

    /**
     * All three getters return the internal maps themselves, so a caller who modifies a returned
     * map changes this object.
     */
    public Map<ControllerIdentifier, ArrayList<byte[]>> getPackedDataForControllers() {
        return mPackedDataForControllers;
    }

    public Map<ControllerIdentifier, NotificationPacketData> getPackedDataOfNotifications() {
        return mPackedDataOfNotifications;
    }

    public LinkedHashMap<ControllerIdentifier, Integer> getExceptionCodesByControllersIdInDb() {
        return mExceptionCodes;
    }
}
