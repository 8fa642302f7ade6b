/*
 * Converts visual groups to and from org.json structures. Writing maps each group to an object
 * with key, type code, name, number and items, and drops any group that fails. Reading walks an
 * array of system objects and takes each system's key and its "visual_groups" array. Each entry
 * becomes a VisualGroup tagged with that system key. Failures at every level are logged and
 * skipped, never thrown, so bad input gives partial output. Results go into LinkedHashSets, which
 * keep insertion order and keep only one of any groups that are equal under VisualGroup's equals
 * and hashCode. Item lists are handled by JsonVisualGroupItemsHelper.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupType;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItem;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonVisualGroupsHelper {

    private static final String TAG = "1m_c" + "JsonVisualGroupsHelper";
    private static final String TAG_LOG = "c" + "JsonVisualGroupsHelper ";

    /**
     * Null input gives an empty array, not null, so a caller can always put the result into a
     * parent object.
     */
    static JSONArray getJsonArrayOfVisualGroups(Collection<VisualGroup> visualGroups) {
        if (visualGroups == null) {
            return new JSONArray();
        }

        JSONArray result = new JSONArray();
        for (VisualGroup visualGroup : visualGroups) {
            // A group whose conversion threw comes back as null and is left out, so the array can
            // be shorter than the input.
            JSONObject jo = getJsonOfVisualGroup(visualGroup);
            if (jo != null) {
                result.put(jo);
            }

        }

        return result;
    }

    /**
     * The system key is not written; the reader takes it from the enclosing system object instead.
     * Any exception, including one from a null group or a null type, is logged and the method
     * returns null.
     */
    static JSONObject getJsonOfVisualGroup(VisualGroup visualGroup) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("key", visualGroup.key);
            jo.put("type", visualGroup.type.getCode());
            jo.put("name", visualGroup.name);
            jo.put("number", visualGroup.numberForDisplay);
            jo.put("items", JsonVisualGroupItemsHelper.getJsonArrayOfItems(visualGroup.items));

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfNotifications() Exception = " + e);
            return null;
        }

        return jo;
    }

    /**
     * systemsJa must not be null, because length() is called outside the try. An element that is
     * not an object or fails to parse is logged and skipped. The groups of all systems are merged
     * into one ordered set.
     */
    public static LinkedHashSet<VisualGroup> getVisualGroupsFromSystemsJsonArray(JSONArray systemsJa) {
        LinkedHashSet<VisualGroup> result = new LinkedHashSet<>();
        for (int i = 0; i < systemsJa.length(); i++) {
            try {
                JSONObject systemJo = systemsJa.getJSONObject(i);
                Collection<VisualGroup> visualGroups = getVisualGroupsFromSystemJson(systemJo);
                if (visualGroups != null) {
                    result.addAll(visualGroups);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemsFromJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    /**
     * Returns null, not an empty collection, when the system key is empty or anything throws; the
     * caller treats null as nothing to add.
     */
    private static Collection<VisualGroup> getVisualGroupsFromSystemJson(JSONObject systemJo) {
        try {
            String systemKey = JsonSystemsHelper.getSystemKeyFromJson(systemJo);
            if (systemKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVisualGroupsFromSystemJson() RETURN NULL, systemKey is empty");
                return null;

            }

            // org.json's getJSONArray throws when the key is missing or is not an array, and that
            // exception lands in the catch below.
            JSONArray visualGroupsJa = systemJo.getJSONArray("visual_groups");
            if (visualGroupsJa == null) return null;

            return getVisualGroupsFromVisualGroupsJsonArrays(systemKey, visualGroupsJa);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVisualGroupsFromSystemJson() RETURN NULL, Exception = " + e);

        }

        return null;
    }

    /**
     * Each entry is converted on its own, so one malformed group does not drop its siblings.
     */
    private static Collection<VisualGroup> getVisualGroupsFromVisualGroupsJsonArrays(String systemKey, JSONArray visualGroupsJa) {
        Collection<VisualGroup> result = new LinkedHashSet<>();
        for (int i = 0; i < visualGroupsJa.length(); i++) {
            try {
                JSONObject visualGroupJo = visualGroupsJa.getJSONObject(i);
                VisualGroup visualGroup = getVisualGroupFromJson(systemKey, visualGroupJo);
                if (visualGroup != null) {
                    result.add(visualGroup);
                }

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVisualGroupsFromVisualGroupsJsonArrays() Exception = " + e);
            }
        }

        return result;
    }

    /**
     * All five fields are read before anything is built. A missing or mistyped field, such as a
     * non-numeric "type" or "number" or an absent "items", throws and discards the whole group,
     * and the offending JSON is logged.
     */
    private static VisualGroup getVisualGroupFromJson(String systemKey, JSONObject visualGroupJo) {
        VisualGroupType type;
        String key;
        String name;
        int number;
        ArrayList<VisualGroupItem> itemArrayList;

        try {
            type = VisualGroupType.getTypeByCode(visualGroupJo.getInt("type"));
            key = visualGroupJo.getString("key");
            name = visualGroupJo.getString("name");
            number = visualGroupJo.getInt("number");

            itemArrayList = JsonVisualGroupItemsHelper.getItemsFromJsonArray(visualGroupJo.getJSONArray("items"));

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVisualGroupFromJson() RETURN NULL, visualGroupJson = " + visualGroupJo + ", Exception = " + e);
            return null;
        }

        // The constructor takes systemKey third, between key and name, which is not the order of
        // the JSON keys.
        return new VisualGroup(type, key, systemKey, name, number, itemArrayList);
    }




}
