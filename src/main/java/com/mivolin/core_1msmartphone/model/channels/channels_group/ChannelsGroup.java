/*
 * A named group of channels with a type, a key and a system key. The constructor starts it with an
 * empty channel list, an empty name and system key, and id 0, and callers fill these in.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

import java.util.ArrayList;

public class ChannelsGroup {
    public ArrayList<ChannelData> channels;
    public int idForGroupsData;
    public String key;
    public ChannelsGroupType type;
    public String name;
    public String systemKey;

    public ChannelsGroup (String key, ChannelsGroupType typeObj){
        idForGroupsData = 0;
        this.systemKey = "";
        this.name = "";

        this.channels = new ArrayList<>();

        this.key = key;
        this.type = typeObj;
    }

}
