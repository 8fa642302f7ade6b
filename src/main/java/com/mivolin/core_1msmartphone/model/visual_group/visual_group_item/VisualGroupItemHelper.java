/*
 * Static helpers that read and rebuild lists of visual group items. The lookup methods turn items
 * into their controller identifiers and test membership with contains, which depends on
 * ControllerIdentifier.equals. swapItems and addItemToEnd return new lists and do not change the
 * order or size of the list passed in. The returned lists keep the numberForDisplay order that
 * VisualGroupItem.compareTo defines.
 */
package com.mivolin.core_1msmartphone.model.visual_group.visual_group_item;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class VisualGroupItemHelper {

    public static ArrayList<ControllerIdentifier> getControllersIdentifiersOfItems(Collection<VisualGroupItem> items) {

        // A null collection gives an empty list, so the contains checks below return false for it.
        if (items == null){
            return new ArrayList<>();
        }

        ArrayList<ControllerIdentifier> res = new ArrayList<>();
        for (VisualGroupItem item : items){
            res.add(item.controllerIdentifier);
        }

        return res;
    }

    public static boolean isItemsContainControllerIdentifier(Collection<VisualGroupItem> items, ControllerIdentifier controllerIdentifier) {
        // Builds the whole identifier list on every call, and
        // isItemsContainAnyControllerIdentifier repeats this once for each identifier it checks.
        Collection<ControllerIdentifier> controllerIdentifiers = getControllersIdentifiersOfItems(items);
        return controllerIdentifiers.contains(controllerIdentifier);
    }

    public static boolean isItemsContainAnyControllerIdentifier(Collection<VisualGroupItem> items, Collection<ControllerIdentifier> checkedControllerIdentifiers) {

        // Returns true on the first match. An empty checked collection returns false.
        for (ControllerIdentifier checkedCi : checkedControllerIdentifiers){
            if (isItemsContainControllerIdentifier(items, checkedCi)){
                return true;
            }
        }

        return false;
    }

    private static VisualGroupItem getVisualGroupItemByIndexInArrayList(ArrayList<VisualGroupItem> items, int index) {

        // An index that is too high returns null here. A negative index passes this check but
        // never matches in the loop, so it also ends in null.
        if (items == null || index >= items.size()){
            return null;
        }

        int i = 0;
        for (VisualGroupItem vgi : items){
            if (i == index){
                return vgi;
            }
            i++;
        }

        return null;
    }

    public static ArrayList<VisualGroupItem> swapItems(ArrayList<VisualGroupItem> items,
                                                       int from,
                                                       int to) {

        // создаем копию массива, чтобы не влиять на массив, который пришел
        ArrayList<VisualGroupItem> itemsNew = new ArrayList<>(items);

        VisualGroupItem vgiFrom = getVisualGroupItemByIndexInArrayList(itemsNew, from);
        VisualGroupItem vgiTo = getVisualGroupItemByIndexInArrayList(itemsNew, to);
        if (vgiFrom == null || vgiTo == null){
            // If either index is out of range, the original list itself is returned unchanged, not
            // a copy.
            return items;
        }

        // свапаем номера
        int tmpNumberForDisplay = vgiFrom.numberForDisplay;
        // Example: numbers 1, 2, 3 with from 0 and to 2 become 3, 2, 1, and sorting puts them back
        // in order 1, 2, 3, so the first and last items trade places.
        vgiFrom.numberForDisplay = vgiTo.numberForDisplay;
        vgiTo.numberForDisplay = tmpNumberForDisplay;

        // соблюдаем сортировку по номерам
        Collections.sort(itemsNew);

        return itemsNew;
    }

    public static ArrayList<VisualGroupItem> addItemToEnd(Collection<VisualGroupItem> items, ControllerIdentifier controllerIdentifier) {

        // The new number is one past the current maximum. Numbers 2 and 5 give 6, and an empty
        // collection gives 1.
        int maxNumberForDisplay = getMaxNumberForDisplay(items);
        VisualGroupItem vgiNew = new VisualGroupItem(controllerIdentifier, maxNumberForDisplay + 1);

        ArrayList<VisualGroupItem> itemsNew = new ArrayList<>(items);
        itemsNew.add(vgiNew);

        return itemsNew;
    }

    private static int getMaxNumberForDisplay(Collection<VisualGroupItem> items) {

        // Because the maximum starts at 0, items with zero or negative numbers never raise it.
        int max = 0;
        for (VisualGroupItem item : items) {
            if (item.numberForDisplay > max) {
                max = item.numberForDisplay;
            }
        }

        return max;
    }
}
