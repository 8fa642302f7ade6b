/*
 * Builds and parses the temporary text keys that stand in for systems and channels while imported
 * data still names them by numeric id. A temp system key is the prefix systemId followed by the
 * id. A temp channel key embeds a system key and a channel id between underscores. The parsers
 * pull those parts back out, and a temp system key is resolved to a real key through a
 * caller-supplied id-to-key map.
 */
package com.mivolin.core_1msmartphone.model.migration.import_migration;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Map;

public class ChannelsMigrater {

    private static final String TAG_LOG = "cChannelsMigrater ";

    private static final String SYSTEM_ID = "systemId";
    private static final String SYSTEM_KEY = "systemKey";
    private static final String CHANNEL_ID = "channelId";
    private static final String DIVIDER = "_";

    @SuppressWarnings("unused")
    private static final String TAG = "1m_cChannelsMigrater";

    public static ArrayList<String> createTempChannelsKeys(String systemKey, ArrayList<Integer> channelsIds) {
        // A null id list gives an empty list rather than null.
        if (channelsIds == null) return new ArrayList<>();
        ArrayList<String> tempChannelsKeys = new ArrayList<>();
        for (Integer curChannelId : channelsIds) {
            tempChannelsKeys.add(createTempChannelKey(systemKey, curChannelId));
        }
        return tempChannelsKeys;
    }

    public static String createTempSystemKey(int systemId) {
        // For example, id 7 gives systemId7.
        return SYSTEM_ID + systemId;
    }

    public static boolean isTempSystemKey(String key) {
        return (key.indexOf(SYSTEM_ID) == 0);
    }

    // Format: systemKey_<systemKey>_channelId_<channelId>_
    public static String createTempChannelKey(String systemKey, int channelId) {
        // For example, systemKey abc and channelId 5 give systemKey_abc_channelId_5_.
        return SYSTEM_KEY + DIVIDER + systemKey + DIVIDER + CHANNEL_ID + DIVIDER + channelId + DIVIDER;
    }

    public static boolean isChannelKeyContainsChannelId(String channelKey) {
        return channelKey.contains(CHANNEL_ID + DIVIDER);
    }

    public static String getSystemKeyFromTempKey(String tempChannelKey, Map<Integer, String> systemsKeysByIds) {
        String systemKeyWithDivider = SYSTEM_KEY + DIVIDER;
        // Keys without the systemKey_ prefix are returned unchanged, so a key that is already
        // final passes straight through.
        if (tempChannelKey.indexOf(systemKeyWithDivider) != 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemKeyFromTempKey() RETURN tempKey = " + tempChannelKey);
            return tempChannelKey;
        }

        // Drops everything through the first underscore, then keeps the text up to the next one,
        // so systemKey_abc_channelId_5_ yields abc.
        tempChannelKey = tempChannelKey.substring(tempChannelKey.indexOf(DIVIDER) + 1);
        tempChannelKey = tempChannelKey.substring(0, tempChannelKey.indexOf(DIVIDER));
        // A segment that itself starts with systemId, as in systemKey_systemId7_channelId_5_, is a
        // temp system key and is resolved to the real key stored for id 7.
        if (tempChannelKey.indexOf(SYSTEM_ID) != 0) {
            return tempChannelKey;
        } else {
            return getSystemKeyFromTempSystemKey(tempChannelKey, systemsKeysByIds);
        }
    }

    public static String getSystemKeyFromTempSystemKey(String keyOfSystem, Map<Integer, String> systemsKeysByIds) {
        // Removes as many leading characters as the systemId prefix has, without checking that
        // they match it, so systemId7 leaves 7.
        String systemIdStr = keyOfSystem.substring(SYSTEM_ID.length());
        int systemId;
        try {
            systemId = Integer.parseInt(systemIdStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "getSystemKeyFromTempSystemKey() Exception = " + e);
            // A remainder that is not an integer gives an empty string, which callers treat as no
            // match.
            return "";
        }
        String systemKey = systemsKeysByIds.get(systemId);
        if (systemKey != null) {
            return systemKey;
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "getSystemKeyFromTempSystemKey() RETURN, systemKey == NULL, "
                    + "systemId = " + systemId + ", systemsKeysByIds = " + systemsKeysByIds
                    + ", tempKeyOfSystem = " + keyOfSystem);
            // An id missing from the map also gives an empty string, the same result as a parse
            // failure.
            return "";
        }
    }

    public static int getChannelIdFromTempKey(String tempChannelKey) {
        String systemKeyWithDivider = SYSTEM_KEY + DIVIDER;
        String channelIdWithDivider = CHANNEL_ID + DIVIDER;
        if (tempChannelKey.indexOf(systemKeyWithDivider) != 0 || !tempChannelKey.contains(channelIdWithDivider)) {
            return ChannelsHelper.ID_UNDEFINED;
        }

        // Keeps the text after channelId_ up to the next underscore, so systemKey_abc_channelId_5_
        // yields 5.
        tempChannelKey = tempChannelKey.substring(tempChannelKey.indexOf(channelIdWithDivider) + channelIdWithDivider.length());
        tempChannelKey = tempChannelKey.substring(0, tempChannelKey.indexOf(DIVIDER));

        try {
            return Integer.parseInt(tempChannelKey);
        } catch (Exception e) {
            return ChannelsHelper.ID_UNDEFINED;
        }
    }
}
