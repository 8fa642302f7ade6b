/*
 * Copies each element of a JSON array, in index order, into a new list of strings through
 * optString.
 */
package com.mivolin.core_1msmartphone.model.json;

import java.util.ArrayList;

import org.json.JSONArray;

class JsonUtils {

    static ArrayList<String> convertJsonArrayToArrayList_String(JSONArray jsonArray) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(jsonArray.optString(i));
        }
        return result;
    }
}
