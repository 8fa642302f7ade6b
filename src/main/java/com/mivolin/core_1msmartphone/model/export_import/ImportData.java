/*
 * Holds, in public mutable fields, every kind of entity read from an imported file: systems,
 * visual groups, tariffs, scheduler data, notifications, controller data, voice tags and guard
 * zones. Each field starts as an empty collection, so readers never meet null unless a field is
 * reassigned. Linked sets and maps keep insertion order. The sets also drop duplicates according
 * to each element type's equals and hashCode.
 */
package com.mivolin.core_1msmartphone.model.export_import;

import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelDataByControllerMac;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddData;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ImportData {

    /**
     * An element equal to one already present is silently ignored, so import order is kept but
     * repeats collapse.
     */
    public LinkedHashSet<ControllersSystem_v2> systems = new LinkedHashSet<>();
    public LinkedHashSet<VisualGroup> visualGroups = new LinkedHashSet<>();
    public LinkedHashSet<Tariff> tariffs = new LinkedHashSet<>();
    public LinkedHashSet<SchedulerDay> schedulerDays = new LinkedHashSet<>();
    public LinkedHashSet<SchedulerTimeZone> schedulerTimeZones = new LinkedHashSet<>();
    public LinkedHashSet<ScenarioNotification> notifications = new LinkedHashSet<>();
    public LinkedHashSet<ScenarioNotificationAddress> notificationsAddresses = new LinkedHashSet<>();
    public LinkedHashSet<ScenarioNotificationMessage> notificationsMessages = new LinkedHashSet<>();

    //Controllers data
    public LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
    public LinkedHashSet<ControllerAddData> controllersAddData = new LinkedHashSet<>();
    public LinkedHashSet<ControlGroup_v2> controlGroups = new LinkedHashSet<>();
    public LinkedHashSet<ChannelsGroup> channelsGroups = new LinkedHashSet<>();
    /**
     * One entry per channel data item, each tied to a controller MAC as its type indicates.
     */
    public LinkedHashSet<ChannelDataByControllerMac> channelsOfChannelsGroups = new LinkedHashSet<>();
    public LinkedHashSet<ChannelCommand_v2> commands = new LinkedHashSet<>();

    //Tags
    public LinkedHashMap<String, LinkedHashSet<String>> systemsVoiceTagsBySystemsKeys = new LinkedHashMap<>();
    public LinkedHashMap<String, LinkedHashSet<String>> controllersVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, LinkedHashSet<String>> channelsGroupsVoiceTagsByGroupKeys = new LinkedHashMap<>();
    /**
     * Outer key is a controller MAC and inner key is an integer channel number. The inner map type
     * is left to whoever fills it, so its order is not guaranteed here.
     */
    public LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> controllersChannelsVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> controllersParamsVoiceTagsByMacs = new LinkedHashMap<>();
    /**
     * The inner String key identifies a command for that MAC and maps to that command's tag set.
     */
    public LinkedHashMap<String, Map<String, LinkedHashSet<String>>> controllersCommandsVoiceTagsByMacs = new LinkedHashMap<>();
    /**
     * Three levels: MAC, then integer channel number, then command key, then tag set. The next
     * field has the same shape for params.
     */
    public LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersChannelsCommandsVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersParamsCommandsVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, LinkedHashSet<String>> controlGroupsVoiceTags = new LinkedHashMap<>();
    /**
     * Unlike the other tag maps, the outer key is an integer rather than a MAC or system key.
     */
    public LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> commonCommandsVoiceTags = new LinkedHashMap<>();

    /**
     * A plain HashMap, so iteration order here is not the insertion order that the other fields
     * keep.
     */
    public Map<String, String> controllersSequencesBySystemsKeys = new HashMap<>();

    //Guards
    public LinkedHashSet<GuardZone> guardZones = new LinkedHashSet<>();

}
