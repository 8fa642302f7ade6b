/*
 * Converts visual group items to JSON objects that hold a "controller" string and a display
 * "number", and back. The controller identifier travels as a string key made by
 * UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac. It is parsed
 * back with getControllerIdentifierFromKey from the same helper, so both sides depend on that
 * helper's key format. Items that fail to convert are logged and dropped.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItem;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonVisualGroupItemsHelper {

    private static final String TAG = "1m_cJsonVisualGroupItemsHelper";
    private static final String TAG_LOG = "cJsonVisualGroupItemsHelper ";

    static JSONArray getJsonArrayOfItems(Collection<VisualGroupItem> itemsList){
        // A null collection yields an empty array. Unconvertible items are omitted, so the array
        // can be shorter than the input.
        if (itemsList == null) return new JSONArray();
        JSONArray jsonArray = new JSONArray();
        for (VisualGroupItem item : itemsList){
            JSONObject itemJsonObject = getJsonOfItem(item);
            if (itemJsonObject != null) jsonArray.put(itemJsonObject);
        }
        return jsonArray;
    }

    static JSONObject getJsonOfItem(VisualGroupItem item){
        JSONObject jsonObject = new JSONObject();
        try {
            String controllerJsonStr = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(item.controllerIdentifier);
            jsonObject.put("controller", controllerJsonStr);
            jsonObject.put("number", item.numberForDisplay);
            return jsonObject;
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfItem() Exception = " + e);
            return null;
        }
    }

    static ArrayList<VisualGroupItem> getItemsFromJsonArray(JSONArray itemsJsonArray){
        ArrayList<VisualGroupItem> items = new ArrayList<>();
        // The outer catch covers failures outside the per-item handling, such as a null
        // itemsJsonArray, and then returns an empty list; the inner catch skips only the bad item.
        // The ArrayList keeps both order and duplicates.
        try {
            for (int i = 0; i < itemsJsonArray.length(); i++){
                try {
                    JSONObject itemJsonObject = itemsJsonArray.getJSONObject(i);
                    VisualGroupItem item = getItemFromJson(itemJsonObject);
                    if (item != null) items.add(item);
                } catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemsFromJsonArray() Exception = " + e);
                }
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemsFromJsonArray() itemsJsonArray = " + itemsJsonArray + ", Exception = " + e);
            return new ArrayList<>();
        }

        return items;
    }

    private static VisualGroupItem getItemFromJson(JSONObject itemJson){
        try {
            // Both "controller" and "number" are required. A missing one, or a controller key the
            // helper cannot parse, returns null, and the caller drops the item.
            String controllerJsonStr = itemJson.getString("controller");
            ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerJsonStr);
            int number = itemJson.getInt("number");
            return new VisualGroupItem(controllerIdentifier, number);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemFromJson() itemJson = " + itemJson + ", Exception = " + e);
            return null;
        }
    }


}
