/*
 * A numbered group of items tied to one system id, where each item holds the ids of a set of
 * channels. addItemByChannels checks new channels against the group type with ControlGroupHelper.
 * For an empty Undefined group it first infers the type, and it gives each new item an id chosen
 * against the ids already in use. The removal methods lock both the group and its item list while
 * they search and remove.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem;
import com.mivolin.imcontrollers.utils.IDGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ControlGroup implements Serializable {

    private static final String TAG = "1m_ControlGroup";

    protected int id;

    protected String name = "";
    protected ControlGroupType type;
    protected ArrayList<ControlGroupItem> items = new ArrayList<>();

    protected int permissions = -1;

    protected int systemId;

    public ControlGroup(int id, ControlGroupType type, int systemId) {
        this.id = id;
        this.type = type;
        this.systemId = systemId;
    }

    public void addItemByChannels(ArrayList<Channel> channels) {
        // Items are added only when ChannelsHelper.isAnyChannelIn returns false for the channels.
        boolean canAdd = ChannelsHelper.isAnyChannelIn(channels) == false;
        if (canAdd) {
            // a group of a defined type only accepts channels matching that type
            if (this.type != ControlGroupType.Undefined && ControlGroupHelper.isChannelsOfControlGroupItemMatchGroupType(this.type, channels, systemId) == false) {
                canAdd = false;
            }
            if (canAdd) {
                Set<Integer> occupiedIds = getOccupiedItemsIds();
                // The group's existing item ids are passed so IDGenerator can choose the new id
                // against them.
                int newItemId = IDGenerator.createNewId(occupiedIds);
                // A group of Undefined type takes its type from the channels of its first item.
                // If the result is still Undefined, no item is added.
                if (this.type == ControlGroupType.Undefined && this.items.size() == 0) {
                    this.type = ControlGroupHelper.getGroupTypeByChannels(channels, this.systemId);
                }
                // An Undefined group that already has items gets no new item. An empty group whose
                // inferred type is still Undefined gets none either.
                if (this.type != ControlGroupType.Undefined) {
                    ControlGroupItem newItem = new ControlGroupItem(newItemId, ChannelsHelper.getChannelsIds(channels), this.systemId);
                    items.add(newItem);
                }
            }
        }
    }

    private Set<Integer> getOccupiedItemsIds() {

        Set<Integer> ids = new HashSet<>();

        for (ControlGroupItem item : items) {
            ids.add(item.getId());
        }

        return ids;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ControlGroupItem> getItems() {
        return items;
    }

    public void removeAllItems() {
        items = new ArrayList<>();
    }

    /**
     * Stops at the first match, so one item is removed per call and the loop ends before the
     * changed list is iterated further. An unknown id changes nothing.
     */
    public synchronized void removeItem(int itemId) {
        synchronized (items) {
            for (ControlGroupItem item : items) {
                if (item.getId() == itemId) {
                    items.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Matches are collected first and removed with a single removeAll after the loop, so the list
     * is never changed while it is iterated. Ids with no item are ignored, and repeated ids
     * collapse into the set.
     */
    public synchronized void removeItems(Collection<Integer> itemsIds) {
        synchronized (items) {
            Set<ControlGroupItem> itemsForRemove = new HashSet<>();
            for (int removedItemId : itemsIds) {
                for (ControlGroupItem item : items) {
                    if (item.getId() == removedItemId) {
                        itemsForRemove.add(item);
                        break;
                    }
                }
            }

            items.removeAll(itemsForRemove);
        }
    }

    public void setItems(ArrayList<ControlGroupItem> items) {
        // Copies into a new list, so later changes to the caller's list do not alter the group.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getPermissions() {
        return this.permissions;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public int getSystemId() {
        return this.systemId;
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

    public int getId() {
        return this.id;
    }
}
