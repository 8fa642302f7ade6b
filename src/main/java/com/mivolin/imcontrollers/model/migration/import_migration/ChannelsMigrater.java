package com.mivolin.imcontrollers.model.migration.import_migration;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * Мигратор для каналов
 */
public class ChannelsMigrater {
    /**********	КОНСТАНТЫ	******************************************************************/

    private static final String TAG = "1m_cChannelsMigrater";
    private static final String TAG_LOG = "cChannelsMigrater ";

    private static final String SYSTEM_ID = "systemId";
    private static final String SYSTEM_KEY = "systemKey";
    private static final String CHANNEL_ID = "channelId";

    private static final String DIVIDER = "_";



    /**********	МЕТОДЫ	STATIC	**************************************************************/

    /** Создать ключи к каналам, которые содержат token-ключ системы, нужно заменить его на universal-ключ
     */
    public static ArrayList<String> createTempChannelsKeys(String tempSystemKey, ArrayList<Integer> channelsIds) {
        if (channelsIds == null) return new ArrayList<>();

        ArrayList<String> channelsKeys = new ArrayList<>();
        for (Integer id : channelsIds) {
            // A null element in channelsIds throws NullPointerException when unboxed to int.
            channelsKeys.add(createTempChannelKey(tempSystemKey, id));
        }
        return channelsKeys;
    }

    /** Создать временный ключ для system, в котором используется token-ключ system
     */
    public static String createTempSystemKey(int systemId) {
        // Example: systemId 5 gives "systemId5"; isTempSystemKey and getSystemKeyFromTempSystemKey
        // rely on this exact prefix.
        return SYSTEM_ID + systemId;
    }

    /** Является ли key токеном System'ы
     */
    public static boolean isTempSystemKey(String key) {
        // True only when the key starts with "systemId"; a null key throws NullPointerException.
        return key.indexOf(SYSTEM_ID) == 0;
    }

    /** Создать временный ключ для каналов System'ы
     */
    public static String createTempChannelKey(String tempSystemKey, int channelId) {
        // Example: ("systemId5", 12) gives "systemKey_systemId5_channelId_12_". The trailing
        // divider is required because getChannelIdFromTempKey reads the id up to the next "_".
        return SYSTEM_KEY + DIVIDER + tempSystemKey + DIVIDER + CHANNEL_ID + DIVIDER + channelId + DIVIDER;
    }

    /** Содержит ли channelKey channelId
     */
    public static boolean isChannelKeyContainsChannelId(String channelKey) {
        // Matches "channelId_" anywhere in the key, not only after the "systemKey_" prefix.
        return channelKey.contains(CHANNEL_ID + DIVIDER);
    }

    /** Получить systemKey из временного ключа устройства.
     * Временные ключи могут содержать token-ключ системы, нужно его заменить на universal-ключ
     */
    public static String getSystemKeyFromTempKey(String tempKey,
                                                 Map<Integer, String> systemsKeysByIds) {
        // если это не временный ключ
        if (tempKey.indexOf(SYSTEM_KEY + DIVIDER) != 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemKeyFromTempKey() RETURN tempKey = " + tempKey);
            return tempKey;
        }

        // Drops the leading "systemKey_". The system part then runs to the next "_", so an
        // embedded system key must not contain "_". A key with no further "_" makes substring
        // throw.
        tempKey = tempKey.substring(tempKey.indexOf(DIVIDER) + 1);
        String tempKeyOfSystem = tempKey.substring(0, tempKey.indexOf(DIVIDER));
        // This is already a real system key and is returned as is; only "systemId<n>" parts are
        // resolved through the map.
        if (tempKeyOfSystem.indexOf(SYSTEM_ID) != 0) {
            return tempKeyOfSystem;
        } else {
            return getSystemKeyFromTempSystemKey(tempKeyOfSystem, systemsKeysByIds);
        }
    }

    /** Получить token-ключ system по ключу временному
     */
    public static String getSystemKeyFromTempSystemKey(
            String tempKeyOfSystem, Map<Integer, String> systemsKeysByIds) {
        String systemIdPart = tempKeyOfSystem.substring(SYSTEM_ID.length());
        int systemId = 0;
        try {
            // A non-numeric suffix, or one outside int range, lands in the catch and yields an
            // empty key.
            systemId = Integer.parseInt(systemIdPart);
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemKeyFromTempSystemKey() Exception = " + exc);
            return "";
        }
        String systemKey = systemsKeysByIds.get(systemId);
        if (systemKey == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemKeyFromTempSystemKey() " +
                    "RETURN, systemKey == NULL, " +
                    "systemId = " + systemId +
                    ", systemsKeysByIds = " + systemsKeysByIds +
                    ", tempKeyOfSystem = " + tempKeyOfSystem
            );
            return "";
        }
        return systemKey;
    }

    /**
     * Получить id канала по временному ключу канала
     * @param tempKey - если это временный ключ канала, в котором содержится token-ключ
     */
    public static int getChannelIdFromTempKey(String tempKey) {
        // если это не ключ канала
        if (tempKey.indexOf(SYSTEM_KEY + DIVIDER) != 0) return ChannelsHelper.ID_UNDEFINED;
        // если это уникальный ключ
        if (!tempKey.contains(CHANNEL_ID + DIVIDER)) return ChannelsHelper.ID_UNDEFINED;

        // Skips past "channelId_" (the name length plus one divider). Example:
        // "systemKey_systemId5_channelId_12_" leaves "12_", and "12" is parsed.
        tempKey = tempKey.substring(tempKey.indexOf(CHANNEL_ID + DIVIDER) + CHANNEL_ID.length() + 1);
        final String KEY_PART_CHANNEL = tempKey.substring(0, tempKey.indexOf(DIVIDER));
        try {
            return Integer.parseInt(KEY_PART_CHANNEL);
        } catch (Exception exc) {
            return ChannelsHelper.ID_UNDEFINED;
        }
    }

}
