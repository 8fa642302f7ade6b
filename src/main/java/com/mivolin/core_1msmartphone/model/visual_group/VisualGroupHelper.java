/*
 * Static helpers that work on collections of visual groups. They create new keys, names and
 * display numbers for new groups, pull keys, names and numbers out of collections, and filter
 * groups by system or by the controllers they contain. They also turn groups into UI rows.
 * Controller aliases for those rows are looked up through ControllersManager. Most methods return
 * an empty collection for null input and skip null entries, so callers can pass raw cache
 * contents.
 */
package com.mivolin.core_1msmartphone.model.visual_group;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.visual_group.ui.VisualGroupDataUi;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItem;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItemHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class VisualGroupHelper {

    private static final String TAG = "1m_c" + VisualGroupHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + VisualGroupHelper.class.getSimpleName() + " ";
    private static final int KEY_LENGTH = 6;



    /**
     * Builds a six-character random key. Each character is drawn from the 62 digits and Latin
     * letters listed below.
     */
    static String createKeyForVisualGroup() {
        String charsForKey = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        return StringHelper.generateRandomString(KEY_LENGTH, charsForKey);
    }


    /**
     * The next number is one more than the largest in use: groups numbered 0, 3 and 1 give 4. A
     * null or empty collection gives 0, so the first group of a system is numbered 0.
     */
    static int getNextNumberForDisplay(Collection<VisualGroup> groups) {
        if (groups == null || groups.size() == 0) return 0;

        return NumberHelper.getMaxValue(getNumbersForDisplayOfGroups(groups)) + 1;
    }

    public static ArrayList<Integer> getNumbersForDisplayOfGroups(Collection<VisualGroup> groups) {
        if (groups == null) return new ArrayList<>();

        ArrayList<Integer> numbers = new ArrayList<>();
        for (VisualGroup group : groups) {
            if (group == null) continue;
            numbers.add(group.numberForDisplay);
        }

        return numbers;
    }

    /**
     * Hands the localized base name and the names already in use to
     * StringHelper.getNextDefaultTitle, which derives the title for a new group.
     */
    static String createNextDefaultName(Collection<VisualGroup> groups) {


        String defaultName  = AppCore.getContext().getString(R.string.visual_group_default_name);
        ArrayList<String> namesOfGroups      = getNamesOfGroups(groups);
        return StringHelper.getNextDefaultTitle(defaultName, namesOfGroups);
    }

    /**
     * Groups that are null or have a null name are left out, so the result can be shorter than the
     * input.
     */
    public static ArrayList<String> getNamesOfGroups(Collection<VisualGroup> groups) {
        if (groups == null) return new ArrayList<>();

        ArrayList<String> names = new ArrayList<>();
        for (VisualGroup group : groups) {
            if (group == null) continue;
            if (group.name == null) continue;
            names.add(group.name);
        }

        return names;
    }

    /**
     * Collects the keys of groups whose systemKey equals the given one. Iteration order is kept
     * and duplicate keys collapse. Groups with a null key or a null systemKey are skipped.
     */
    public static LinkedHashSet<String> getKeysOfGroupsOfSystem(String systemKey, Collection<VisualGroup> groups) {
        if (groups == null) return new LinkedHashSet<>();

        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (VisualGroup group : groups) {
            if (group == null) continue;
            if (group.key == null) continue;
            if (group.systemKey == null) continue;
            if (!group.systemKey.equals(systemKey)) continue;

            keys.add(group.key);
        }

        return keys;
    }

    /**
     * Gives the same keys as getKeysOfGroups_ArrayList, but a repeated key appears once.
     */
    public static LinkedHashSet<String> getKeysOfGroups_Set(Collection<VisualGroup> groups) {
        if (groups == null) return new LinkedHashSet<>();

        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (VisualGroup group : groups) {
            if (group == null) continue;
            if (group.key == null) continue;
            keys.add(group.key);
        }

        return keys;
    }

    /**
     * Keeps duplicate keys and the collection's order.
     */
    public static ArrayList<String> getKeysOfGroups_ArrayList(Collection<VisualGroup> groups) {
        if (groups == null) return new ArrayList<>();

        ArrayList<String> keys = new ArrayList<>();
        for (VisualGroup group : groups) {
            if (group == null) continue;
            if (group.key == null) continue;
            keys.add(group.key);
        }

        return keys;
    }

    /**
     * Returns the first group whose key matches, or null if none does.
     */
    public static VisualGroup getVisualGroupByKey(Collection<VisualGroup> groups, String key) {
        if (groups == null) return null;
        if (key == null) return null;

        for (VisualGroup group : groups)
            if (group.key.equals(key)) return group;

        return null;
    }

    public static ArrayList<VisualGroupDataUi> createVisualGroupData(Collection<VisualGroup> visualGroups, String aliasesConnector) {
        if (visualGroups == null) return new ArrayList<>();

        ArrayList<VisualGroupDataUi> visualGroupDataUi = new ArrayList<>();
        for (VisualGroup visualGroup : visualGroups) {
            visualGroupDataUi.add(createVisualGroupDataUi(visualGroup, aliasesConnector));
        }

        return visualGroupDataUi;
    }

    /**
     * Packs the group's key, name and joined controller aliases into a single UI row.
     */
    private static VisualGroupDataUi createVisualGroupDataUi(VisualGroup visualGroup, String aliasesConnector) {

        String controllerAliases   = getControllersAliasesAsString(visualGroup.items, aliasesConnector);

        return new VisualGroupDataUi(visualGroup.key, visualGroup.name, controllerAliases);
    }

    /**
     * Resolves each item's controller through ControllersManager and skips identifiers that have
     * no controller. The connector goes only between aliases: aliases "A", "B" with ", " give "A,
     * B". With no items the result is "".
     */
    public static String getControllersAliasesAsString(Collection<VisualGroupItem> items, String aliasesConnector) {

        if (items == null || items.size() == 0) return "";
        String                  aliases     = "";

        for (VisualGroupItem item : items) {

            Controller  c     = ControllersManager.getInstance().getControllerByIdentifier(item.controllerIdentifier);
            if (c == null) continue;

            if (aliases.equals("")) aliases     = c.getAlias();
            else aliases     = aliases.concat(aliasesConnector).concat(c.getAlias());
        }

        return aliases;
    }

    /**
     * Walks the list counting positions. An index at or past the size returns null, and so does a
     * negative index, since the counter never equals it.
     */
    public static VisualGroup getVisualGroupByIndexInArrayList(ArrayList<VisualGroup> visualGroups, int index) {
        if (visualGroups == null) return null;
        if (index >= visualGroups.size()) return null;

        int i       = 0;
        for (VisualGroup group : visualGroups) {
            if (i == index) return group;
            i++;
        }

        return null;
    }

    /**
     * Collects the distinct system keys in first-seen order. Groups must be non-null here, and a
     * null systemKey is kept as an entry.
     */
    public static LinkedHashSet<String> getKeysOfSystemsOfGroups(Collection<VisualGroup> groups) {
        if (groups == null) return new LinkedHashSet<>();

        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (VisualGroup  group : groups) keys.add(group.systemKey);

        return keys;
    }

    /**
     * Keeps the groups whose systemKey appears in the given keys, in their original order. Either
     * argument null or empty gives an empty set.
     */
    public static LinkedHashSet<VisualGroup> getGroupsOfSystems(Collection<VisualGroup> allGroups, Collection<String> systemsKeysWithGroups) {
        if (allGroups == null || systemsKeysWithGroups == null)             return new LinkedHashSet<>();
        if (allGroups.size() == 0 || systemsKeysWithGroups.size() == 0)     return new LinkedHashSet<>();

        LinkedHashSet<VisualGroup> systemsGroups = new LinkedHashSet<>();

        for (VisualGroup group : allGroups) {
            if (systemsKeysWithGroups.contains(group.systemKey)) systemsGroups.add(group);
        }

        return systemsGroups;
    }

    /**
     * Returns the groups whose items contain at least one of the given identifiers. groups and its
     * entries must be non-null, since there is no null check.
     */
    public static LinkedHashSet<VisualGroup> getGroupsOgControllersOnly(Collection<VisualGroup> groups, Collection<ControllerIdentifier> identifiers) {

        LinkedHashSet<VisualGroup> controllerGroups    = new LinkedHashSet<>();

        for (VisualGroup group : groups) {
            if (VisualGroupItemHelper.isItemsContainAnyControllerIdentifier(group.items, identifiers)) controllerGroups.add(group);
        }

        return controllerGroups;
    }
}
