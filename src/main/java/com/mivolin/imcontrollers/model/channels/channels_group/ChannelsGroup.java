package com.mivolin.imcontrollers.model.channels.channels_group;

import java.util.ArrayList;

/**
 * Класс, содержащий информацию о группе каналов
 */
public class ChannelsGroup {

    public int idForGroupsData = 0; //Идентификатор группы
    /**
     * name and systemKey start as "" rather than null. key and type are set only by the
     * constructor.
     */
    public String name = ""; //Имя выбранное пользователем
    public String key; //Уникальный идентификатор группы
    public ChannelsGroupType type;
    public ArrayList<ChannelData> channels = new ArrayList<>(); //Каналы, которые привязываем к группе
    public String systemKey = ""; //Ключ системы, к которой принадлежит группа

    public ChannelsGroup(String groupKey, ChannelsGroupType type) {
        this.key = groupKey;
        this.type = type;
    }
}
