/*
 * Maps control group items to controllers through their channel keys, using
 * UniversalKeyHelper_ControllerIdentifier to read, build and rewrite the controller part of a key.
 * Lookups take an item's controller from its first channel key only. The membership checks and the
 * rewrite instead match a controller fragment anywhere inside each key. The rewrite changes items
 * in place through setChannelsKeys.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.items;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ControlGroupItemHelper {
    /**
     * Collects into a HashSet, so identifiers equal under ControllerIdentifier's equals and
     * hashCode appear once. Items that yield an undefined identifier are skipped.
     */
    public static Set<ControllerIdentifier> getControllersIdentifiersOfItems(Collection<ControlGroupItem_v2> items)
    {
        Set<ControllerIdentifier> controllersIdentifiers = new HashSet<>();

        for (ControlGroupItem_v2 item : items)
        {
            ControllerIdentifier controllerIdentifier = getControllerIdentifierOfItem(item);
            if(controllerIdentifier.isUndefined()) continue;
            controllersIdentifiers.add(controllerIdentifier);
        }

        return controllersIdentifiers;
    }

    public static ControllerIdentifier getControllerIdentifierOfItem(ControlGroupItem_v2 item)
    {
        // Only the first channel key decides the controller; an item with no keys passes an empty
        // string to the parser.
        String firstChannelKey = (item.getChannelsKeys().size() == 0) ? "" : item.getChannelsKeys().get(0);
        return UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(firstChannelKey);
    }

    public static boolean isAnyItemOfController(Collection<ControlGroupItem_v2> items, ControllerIdentifier controllerIdentifier)
    {
        // Builds the controller part of a key without mode and MAC. The loops below return true on
        // the first key that contains it as a substring.
        String partOfKeyController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier);
        for (ControlGroupItem_v2 item : items)
        {
            for (String key : item.channelsKeys)
            {
                if(key.contains(partOfKeyController)) return true;
            }
        }
        return false;
    }

    public static boolean isAnyItemOfControllers(Collection<ControlGroupItem_v2> items, Collection<ControllerIdentifier> controllers)
    {
        for (ControllerIdentifier controller : controllers)
        {
            if(isAnyItemOfController(items, controller)) return true;
        }
        return false;
    }

    public static void replaceKeysByNewControllerIdentifier(Collection<ControlGroupItem_v2> items, ControllerIdentifier oldController, ControllerIdentifier controllerOld_new)
    {
        // Built once before the loop; keys not containing it are kept unchanged and in their
        // original positions.
        String partOfKeyController_old = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(oldController);

        for (ControlGroupItem_v2 item : items)
        {
            ArrayList<String> itemKeysNew = new ArrayList<>();
            for (String key : item.channelsKeys)
            {
                if(key.contains(partOfKeyController_old))
                    key = UniversalKeyHelper_ControllerIdentifier.replaceControllerIdentifierInKey(key, oldController, controllerOld_new);
                itemKeysNew.add(key);
            }

            // setChannelsKeys copies into the item's existing list, so references obtained earlier
            // from getChannelsKeys see the rewritten keys.
            item.setChannelsKeys(itemKeysNew);
        }
    }
}
