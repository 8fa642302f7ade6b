/*
 * Serializable control group holding a key, a system key, a type, a name, a permission value and a
 * list of items that each carry channel keys. Adding channels assigns each new item an id not used
 * by the group's other items, and an Undefined type is settled from the channels of the first
 * item.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.IDGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ControlGroup_v2 implements Serializable {

    private static final String TAG_LOG = "c" + ControlGroup_v2.class.getSimpleName() + " ";
    private static final String TAG = "1m_ControlGroup";

    protected String key;
    protected String systemKey; // ключ системы, к которой относится группа
    protected ControlGroupType type;
    protected String name = "";
    protected ArrayList<ControlGroupItem_v2> items = new ArrayList<>();
    protected int permissions = -1; // -1 - нет данных

    public ControlGroup_v2(String key, ControlGroupType type, String systemKey) {
        this.key = key;
        this.type = type;
        this.systemKey = systemKey;
    }

    /**
     * Channels must suit the current type unless it is Undefined. While the group is empty and
     * Undefined, the type is derived from the channels, and if it is still Undefined after that,
     * no item is added.
     */
    public void addItemByChannels(Map<Controller, ArrayList<Channel>> channels){

        if (ChannelsHelper.isAnyChannelIn(channels)){
            return;
        }

        if (type != ControlGroupType.Undefined && !ControlGroupHelper.isChannelsOfControlGroupItemMatchGroupType(type, channels)) {
            return;
        }

        // The id is chosen by IDGenerator to avoid ids already held by items. It is computed
        // before the type is settled and is simply dropped when no item ends up being added.
        int newItemId = IDGenerator.createNewId(getOccupiedItemsIds());

        if ((type == ControlGroupType.Undefined) && (items.size() == 0)){ // при добавлении первого элемента в группу тип группы всегда Undefined

            type = ControlGroupHelper.getGroupTypeByChannels(channels);
        }

        if (type != ControlGroupType.Undefined){
            ControlGroupItem_v2 item = new ControlGroupItem_v2(newItemId, UniversalKeyHelper_ControllerIdentifier.getChannelsKeys(channels), systemKey);
            items.add(item);
        }
    }

    private Set<Integer> getOccupiedItemsIds(){

        Set<Integer> occupiedIds = new HashSet<>();

        for (ControlGroupItem_v2 item : items){

            occupiedIds.add(item.getId());
        }

        return occupiedIds;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect the group.
     */
    public ArrayList<ControlGroupItem_v2> getItems(){

        return items;
    }

    /**
     * Swaps in a new list rather than clearing, so a list obtained earlier from getItems keeps its
     * old items.
     */
    public void removeAllItems() {

        items = new ArrayList<>();
    }

    /**
     * Removes only the first item with this id. Returning right after remove stops iteration over
     * the modified list, which would otherwise throw ConcurrentModificationException.
     */
    synchronized public void removeItem(int id) {

        synchronized (items) {

            for (ControlGroupItem_v2 item : items) {

                int controlGroupItemId = item.getId();

                if (controlGroupItemId == id) {

                    items.remove(item);
                    return;
                }
            }
        }
    }

    /**
     * Matching items are collected first and removed after the loops, so the list is never changed
     * while it is being iterated. Ids with no item are ignored, and each id removes at most one
     * item.
     */
    synchronized public void removeItems(Collection<Integer> ids) {

        synchronized (items) {

            Set<ControlGroupItem_v2> itemsToRemove = new HashSet<>();

            for (int id : ids) {

                for (ControlGroupItem_v2 item : items) {

                    int controlGroupItemId = item.getId();

                    if (controlGroupItemId == id) {

                        itemsToRemove.add(item);
                        break;
                    }
                }
            }

            items.removeAll(itemsToRemove);
        }
    }

    /**
     * Copies into a new list, so later changes to the argument do not reach the group.
     */
    public void setItems(ArrayList<ControlGroupItem_v2> items){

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
