/*
 * Serializable control group that belongs to one system and holds items, each referring to channel
 * keys built from a controller-to-channels map. When an item is added, its channels are checked
 * against the group's type, and an empty Undefined group takes its type from the first item's
 * channels. Each new item gets an id from IDGenerator, computed from the ids already in use. The
 * removal methods lock both the group and its items list.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.imcontrollers.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.imcontrollers.utils.IDGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ControlGroup_v2 implements Serializable {

    private static final String TAG = "1m_ControlGroup";
    private static final String TAG_LOG = "c"+ ControlGroup_v2.class.getSimpleName() + " ";

    /**
     * Group key; together with systemKey it identifies the group in ControlGroupManager.
     */
    protected String key;
    protected String systemKey;
    protected ControlGroupType type;
    protected String name = "";
    protected ArrayList<ControlGroupItem_v2> items = new ArrayList<>();
    /**
     * Stays -1 until setPermissions is called.
     */
    protected int permissions = -1;

    public ControlGroup_v2(String groupKey, ControlGroupType type, String systemKey) {
        this.key = groupKey;
        this.type = type;
        this.systemKey = systemKey;
    }

    /**
     * With a defined type, the channels must match that type or nothing is added. An empty
     * Undefined group adopts the type derived from the channels, and if that is still Undefined,
     * or the group already has items, no item is added.
     */
    public void addItemByChannels(Map<Controller, ArrayList<Channel>> channelsOfItem) {

        if (ChannelsHelper.isAnyChannelIn(channelsOfItem)) {
            return;
        }

        if (type != ControlGroupType.Undefined) {
            if (!ControlGroupHelper.isChannelsOfControlGroupItemMatchGroupType(type, channelsOfItem)) {
                return;
            }
        }

        int newItemId = IDGenerator.createNewId(getOccupiedItemsIds());

        if (type == ControlGroupType.Undefined && items.size() == 0) {
            type = ControlGroupHelper.getGroupTypeByChannels(channelsOfItem);
        }

        if (type == ControlGroupType.Undefined) {
            return;
        }

        ControlGroupItem_v2 item = new ControlGroupItem_v2(
                newItemId,
                UniversalKeyHelper_ControllerIdentifier.getChannelsKeys(channelsOfItem),
                systemKey
        );

        items.add(item);
    }

    /**
     * Ids of the current items, given to IDGenerator.createNewId as the set already taken.
     */
    private Set<Integer> getOccupiedItemsIds() {
        Set<Integer> result = new HashSet<>();

        for (ControlGroupItem_v2 item : items) {
            result.add(item.getId());
        }

        return result;
    }

    /**
     * Returns the live list, so changes made through it affect the group.
     */
    public ArrayList<ControlGroupItem_v2> getItems() {
        return items;
    }

    /**
     * Swaps in a new list rather than clearing the old one, so a list obtained earlier from
     * getItems keeps its items.
     */
    public void removeAllItems() {
        items = new ArrayList<>();
    }

    public synchronized void removeItem(int itemId) {

        synchronized (items) {

            // Breaking right after the remove keeps the for-each iterator from advancing over the
            // changed list; only the first item with the id is removed.
            for (ControlGroupItem_v2 item : items) {
                if (item.getId() == itemId) {
                    items.remove(item);
                    break;
                }
            }

        }
    }

    public synchronized void removeItems(Collection<Integer> itemsIds) {

        synchronized (items) {

            // Matches are gathered first and removed in one removeAll after the loops; ids with no
            // item are skipped, and each id selects at most its first matching item.
            Set<ControlGroupItem_v2> itemsToRemove = new HashSet<>();

            for (int itemId : itemsIds) {
                for (ControlGroupItem_v2 currItem : items) {
                    if (currItem.getId() != itemId) {
                        continue;
                    }
                    itemsToRemove.add(currItem);
                    break;
                }
            }

            items.removeAll(itemsToRemove);
        }
    }

    public void setItems(ArrayList<ControlGroupItem_v2> items) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the group;
        // a null argument throws NullPointerException.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }


    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getPermissions() {
        return permissions;
    }


    public void setSystemKey(String systemKey) {
        this.systemKey = systemKey;
    }

    public String getSystemKey() {
        return systemKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ControlGroupType getType() {
        return type;
    }

    public void setType(ControlGroupType type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
