/*
 * Holds the content of one backup in public mutable fields: header values plus ordered sets of
 * records and nested voice-tag maps. BackupHelper filters it by system with
 * leftDataOfNeedfulSystemsOnly and copies it into ImportData with mapBackupDataToImportedData.
 * Every field starts empty rather than null, so those copies can run on a fresh instance.
 */
package com.mivolin.core_1msmartphone.model.backup;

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

public class BackupParsedData {

    /**
     * Header values, which keep 0, "" and 0 until something assigns them.
     * leftDataOfNeedfulSystemsOnly copies them, but mapBackupDataToImportedData does not.
     */
    public int version = 0;
    public String creator = "";
    public long timeOfCreation = 0;
    /**
     * LinkedHashSet keeps insertion order and drops any element equal to one it already holds, as
     * each element type's equals and hashCode decide.
     */
    public LinkedHashSet<ControllersSystem_v2> systems = new LinkedHashSet<>();
    public LinkedHashSet<VisualGroup> visualGroups = new LinkedHashSet<>();
    public LinkedHashSet<ScenarioNotification> notifications = new LinkedHashSet<>();
    public LinkedHashSet<ScenarioNotificationAddress> notificationsAddresses = new LinkedHashSet<>();
    public LinkedHashSet<ScenarioNotificationMessage> notificationsMessages = new LinkedHashSet<>();
    public LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
    public LinkedHashSet<ControllerAddData> controllersAddData = new LinkedHashSet<>();
    public LinkedHashSet<ControlGroup_v2> controlGroups = new LinkedHashSet<>();
    public LinkedHashSet<ChannelsGroup> channelsGroups = new LinkedHashSet<>();
    public LinkedHashSet<ChannelDataByControllerMac> channelsOfChannelsGroups = new LinkedHashSet<>();
    public LinkedHashSet<ChannelCommand_v2> channelCommands = new LinkedHashSet<>();
    /**
     * Voice tags per system key and per channels group key. LinkedHashMap keeps the order in which
     * keys were first added.
     */
    public LinkedHashMap<String, LinkedHashSet<String>> systemsVoiceTagsBySystemsKeys = new LinkedHashMap<>();
    public LinkedHashMap<String, LinkedHashSet<String>> channelsGroupsVoiceTagsByGroupKeys = new LinkedHashMap<>();

    /**
     * Per-controller voice tags keyed by MAC. The channel and param maps add an integer key, the
     * commands map adds a string key, and each ends in a set of tags.
     */
    public LinkedHashMap<String, LinkedHashSet<String>> controllersVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> controllersChannelsVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> controllersParamsVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, Map<String, LinkedHashSet<String>>> controllersCommandsVoiceTagsByMacs = new LinkedHashMap<>();

    /**
     * Three key levels: MAC, then an integer, then a string, and finally the tag set.
     */
    public LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersChannelsCommandsVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersParamsCommandsVoiceTagsByMacs = new LinkedHashMap<>();
    public LinkedHashMap<String, LinkedHashSet<String>> controlGroupsVoiceTags = new LinkedHashMap<>();
    /**
     * Keyed by an integer, then a string. leftDataOfNeedfulSystemsOnly filters it against the
     * already filtered channelCommands.
     */
    public LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> commonCommandsVoiceTags = new LinkedHashMap<>();

    /**
     * A plain HashMap, so unlike the other maps its iteration order is not insertion order.
     */
    public Map<String, String> controllersSequencesBySystemsKeys = new HashMap<>();

    /**
     * These four sets are filtered by system key alone in leftDataOfNeedfulSystemsOnly.
     */
    public LinkedHashSet<GuardZone> guardZones = new LinkedHashSet<>();
    public LinkedHashSet<Tariff> tariffs = new LinkedHashSet<>();
    public LinkedHashSet<SchedulerDay> schedulerDays = new LinkedHashSet<>();
    public LinkedHashSet<SchedulerTimeZone> schedulerTimeZones = new LinkedHashSet<>();
}
