/*
 * Helpers for channel allowable values. They find a value by position, build and parse string keys
 * of the form channel_position, and choose the tag to show for a value received on a channel. They
 * also compare two per-channel maps of values. The tag choice falls back to a generated default
 * tag whenever the received position and text do not match the stored list.
 */
package com.mivolin.core_1msmartphone.model.channels.allowable_values;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class ChannelAllowableValueUtils {
    private static final String TAG_LOG = "cChannelAllowableValueUtils ";
    private static final String TAG = "1m_cChannelAllowableValueUtils";
    private static final String KEY_DIVIDER = "_";

    /**
     * A linear scan that returns the first element whose position matches. A null collection or no
     * match gives null, and later duplicates at the same position are never reached.
     */
    public static ChannelAllowableValue getValueByPosition(Collection<ChannelAllowableValue> collection, int position) {
        if (collection == null) {
            return null;
        }
        for (ChannelAllowableValue tmpElem : collection) {
            if (tmpElem.position == position) {
                return tmpElem;
            }
        }
        return null;
    }

    /**
     * Joins channel and position with the divider; for example, channel 5 and position 12 give
     * "5_12". The two parse methods below split at the first divider.
     */
    public static String createKeyForValue(int channelNumber, int valuePosition) {
        return String.valueOf(channelNumber) + KEY_DIVIDER + String.valueOf(valuePosition);
    }

    public static int getChannelNumberFromKey(String key) {
        // A key without the divider gives -1 here, and substring(0, -1) then throws before the try
        // is reached. Only a non-numeric channel part is turned into -1.
        int dividerPosition = key.indexOf(KEY_DIVIDER);
        String channelNumberStr = key.substring(0, dividerPosition);
        try {
            // A parse failure is logged and reported as -1. For example, "ab_3" yields -1, while
            // "5_12" yields 5.
            return Integer.parseInt(channelNumberStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumberFromKey() Exception = " + e + ", key = " + key);
            return -1;
        }
    }

    public static int getPositionFromKey(String key) {
        int dividerPosition = key.indexOf(KEY_DIVIDER);
        // Everything after the first divider is the position. "5_12" gives 12, while "5_1_2" gives
        // "1_2", which fails to parse and yields -1. A key without a divider parses the whole key,
        // so "7" gives 7.
        String positionStr = key.substring(dividerPosition + 1);
        try {
            return Integer.parseInt(positionStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPositionFromKey() Exception = " + e + ", key = " + key);
            return -1;
        }
    }

    /**
     * Returns the stored tag only when the channel has a list, the list has an entry at this
     * position, and that entry's text equals valueStr. Any other case yields a default tag. A null
     * allowableValues map throws.
     */
    public static String getTagForReceivedAllowableValue(int channelNumber, int position, String valueStr,
                                                   LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues,
                                                   LinkedHashMap<Integer, String> channelDefaultTagValues) {
        ArrayList<ChannelAllowableValue> channelDefaultValues = allowableValues.get(channelNumber);
        if (channelDefaultValues == null) {
            return createDefaultTagForAllowableValue(channelNumber, position, channelDefaultTagValues);
        }
        ChannelAllowableValue tmpValueObj = ChannelAllowableValueUtils.getValueByPosition(channelDefaultValues, position);
        if (tmpValueObj == null) {
            return createDefaultTagForAllowableValue(channelNumber, position, channelDefaultTagValues);
        }
        String valueStrInDefaultData = tmpValueObj.valueStr;
        // The stored text is compared to the received text, so a null received valueStr falls to
        // the default tag, while a null stored text throws.
        if (!valueStrInDefaultData.equals(valueStr)) {
            return createDefaultTagForAllowableValue(channelNumber, position, channelDefaultTagValues);
        }
        return tmpValueObj.tag;
    }

    private static String createDefaultTagForAllowableValue(int channelNumber, int position,
                                                            LinkedHashMap<Integer, String> allowableDefaultTagValuesNotSelectedValues) {
        // The per-channel prefix takes priority over the app-wide resource string. The result is
        // the prefix, a space and the position; for example, prefix "Mode" and position 3 give
        // "Mode 3".
        String defaultTagPrefix = allowableDefaultTagValuesNotSelectedValues.get(channelNumber);
        if (defaultTagPrefix == null) {
            defaultTagPrefix = AppCore.getContext().getString(R.string.default_tag_value);
        }
        String defaultTag = defaultTagPrefix + " " + String.valueOf(position);
        return defaultTag;
    }

    /**
     * True only when both maps are non-null and have the same channel count, and each channel of
     * values1 has a same-size list in values2 whose entry at every position of values1 equals it.
     * List order is ignored because entries are matched by position. Every key of values1 must
     * give a non-null list in values2 and the sizes match, so the key sets end up identical.
     */
    public static boolean isEqual(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> values1,
                                  LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> values2) {
        if (values1 == null || values2 == null) {
            return false;
        }
        if (values1.size() != values2.size()) {
            return false;
        }
        Set channels1Set = values1.keySet();
        Iterator channels1Iterator = channels1Set.iterator();
        while(channels1Iterator.hasNext()){
            Integer tmpChannel = (Integer)channels1Iterator.next();
            ArrayList<ChannelAllowableValue> tmpValues1 = values1.get(tmpChannel);
            ArrayList<ChannelAllowableValue> tmpValues2 = values2.get(tmpChannel);
            if (tmpValues1 == null || tmpValues2 == null || tmpValues1.size() != tmpValues2.size()){
                return false;
            }
            for (ChannelAllowableValue tmpAllowableValue : tmpValues1){
                ChannelAllowableValue tmpValue2 = getValueByPosition(tmpValues2, tmpAllowableValue.position);
                if (tmpValue2 == null || !tmpValue2.equals(tmpAllowableValue)){
                    return false;
                }
            }
        }
        return true;
    }
}
