/*
 * A serializable control group holding an ordered list of ControlGroupItem entries. Each item is
 * built from a list of channels and gets an id that is unique within the group. The group's type
 * may start as Undefined, in which case it is fixed from the channels of the first item added;
 * later items are accepted only when ControlGroupHelper confirms their channels match that type.
 * removeAllItems and setItems swap in a new list, so a list obtained earlier from getItems no
 * longer reflects the group.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem;
import com.mivolin.core_1msmartphone.utils.IDGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ControlGroup implements Serializable {
    private static final String TAG = "1m_ControlGroup";

    protected int id;
    protected ControlGroupType type;
    protected int systemId;
    protected String name = "";
    protected ArrayList<ControlGroupItem> items = new ArrayList<>();
    /**
     * Stays -1 until setPermissions is called.
     */
    protected int permissions = -1;

    public ControlGroup(int id, ControlGroupType groupType, int systemId){
        this.id = id;
        this.type = groupType;
        this.systemId = systemId;
    }

    /**
     * Rejected outright when ChannelsHelper.isAnyChannelIn returns true. For example, an Undefined
     * group with no items takes its type from these channels. Nothing is added if that derived
     * type is still Undefined, or if the group is Undefined but already has items. The item id is
     * chosen by IDGenerator from the ids already in use.
     */
    public void addItemByChannels(ArrayList<Channel> channels) {
        boolean channelsValid = true;
        if (ChannelsHelper.isAnyChannelIn(channels)){
            channelsValid = false;
        } else if (type != ControlGroupType.Undefined) {
            channelsValid = ControlGroupHelper.isChannelsOfControlGroupItemMatchGroupType(type, channels, systemId);
        }

        if (!channelsValid) return;

        int itemId = IDGenerator.createNewId(getOccupiedItemsIds());

        if ((type == ControlGroupType.Undefined) && (items.size() == 0)) {
            type = ControlGroupHelper.getGroupTypeByChannels(channels, systemId);
        }
        if (type != ControlGroupType.Undefined) {
            items.add(new ControlGroupItem(itemId, ChannelsHelper.getChannelsIds(channels), systemId));
        }
    }

    private Set<Integer> getOccupiedItemsIds() {
        Set<Integer> result = new HashSet<>();
        for (ControlGroupItem item: items) {
            result.add(item.getId());
        }
        return result;
    }

    public ArrayList<ControlGroupItem> getItems(){
        return items;
    }

    public void removeAllItems(){
        items = new ArrayList<>();
    }

    public synchronized void removeItem(int itemId){
        synchronized (items) {
            for (ControlGroupItem item : items) {
                if (item.getId() == itemId) {
                    // Breaking right after remove is required, because continuing the for-each
                    // over the modified list would throw ConcurrentModificationException.
                    items.remove(item);
                    break;
                }
            }
        }
    }

    public synchronized void removeItems(Collection<Integer> itemIds) {
        synchronized (items) {
            // Matches are collected first and then removed with a single removeAll after the
            // iteration, so the list is never modified during the for-each. Ids that are not found
            // are ignored.
            Set<ControlGroupItem> removeItems = new HashSet<>();
            for (int itemId : itemIds) {
                for (ControlGroupItem item : items) {
                    if (item.getId() == itemId) {
                        removeItems.add(item);
                        break;
                    }
                }
            }
            items.removeAll(removeItems);
        }
    }

    public void setItems(ArrayList<ControlGroupItem> newItems){
        // Copies into a fresh list, so later changes to newItems do not affect the group.
        items = new ArrayList<>();
        items.addAll(newItems);
    }

    public void setPermissions(int permissions){
        this.permissions = permissions;
    }

    public int getPermissions(){
        return permissions;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public int getSystemId() {
        return systemId;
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

    public void setType(ControlGroupType controlGroupType) {
        this.type = controlGroupType;
    }

    public int getId() {
        return id;
    }
}
