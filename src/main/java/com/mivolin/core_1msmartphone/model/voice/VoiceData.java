/*
 * Keeps an in-memory copy of the voice-control data that VoiceDBManager stores: systems,
 * controllers, control groups, channels groups, channels, parameters, commands and the spoken tags
 * attached to them. Each tag points to its owner through a master type and master id, and each
 * command is individual (bound to one entity), common (master id ID_UNDEFINED, shared by every
 * entity of a master type) or an app-control command. init() loads every set and then derives, per
 * system, the tags that identify a single command or a single entity, plus the tags of app
 * commands. Readers reload a missing set lazily through the init*IfNecessary helpers, which wait
 * for a running init() instead of starting a second one. Write paths go to the database first and
 * then reload tags, and some of them recompute the derived tag sets on a daemon thread.
 */
package com.mivolin.core_1msmartphone.model.voice;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.app_commands.VoiceAppCommandType;
import com.mivolin.core_1msmartphone.model.voice.app_commands.VoiceAppCommandsHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Every member is static, so the class works as one process-wide cache. The loaded sets are
 * swapped for fresh ones on reload. The one exception is commands, which
 * createNewIndividualVoiceCommand appends to in place; that is why several command scans copy the
 * set or catch ConcurrentModificationException.
 */
public class VoiceData {

    /**
     * Master id stored on common and app commands, which belong to no single entity. getMasterId
     * also returns it when no entity matches, and callers read that as "not found".
     */
    public static final int ID_UNDEFINED = -1;


    /**
     * Channel or parameter number meaning "none". getMasterType resolves to a controller only when
     * both numbers equal this value.
     */
    public static final int NUMBER_UNDEFINED = -1;
    /**
     * MASTER_TYPE_UNDEFINED is the master type under which the shared on, off and stop common
     * commands are stored; getCorrectedMasterTypeForCommonCommand and
     * getMasterTypeForCommonCommand map those three keys to it.
     */
    static final int MASTER_TYPE_UNDEFINED = 0;
    public static final int MASTER_TYPE_SYSTEM = 1;
    public static final int MASTER_TYPE_CONTROLLER = 2;
    public static final int MASTER_TYPE_CONTROL_GROUP = 3;
    public static final int MASTER_TYPE_CHANNEL = 4;
    public static final int MASTER_TYPE_PARAM = 5;
    public static final int MASTER_TYPE_COMMAND = 6;
    public static final int MASTER_TYPE_CHANNELS_GROUP = 7;
    /**
     * Master type that getMasterTypeForCommonCommand returns for keys VoiceAppCommandsHelper
     * reports as app commands, so getCommonCommandByKey looks for app commands under this type.
     */
    static final int MASTER_TYPE_APPLICATION = -1;

    private static final String TAG = "1m_cVoiceData";
    private static final String TAG_LOG = "cVoiceData ";


    /**
     * A null set means "not loaded yet": each reader first calls the matching init*IfNecessary
     * helper and then checks for null again, because the load can time out or return null.
     */
    private static LinkedHashSet<VoiceSystem> systems = null;
    private static LinkedHashSet<VoiceController> controllers = null;
    private static LinkedHashSet<VoiceControlGroup> controlGroups = null;
    private static LinkedHashSet<VoiceChannelsGroup> channelsGroups = null;
    private static LinkedHashSet<VoiceChannel> channels = null;
    private static LinkedHashSet<VoiceParam> params = null;
    private static LinkedHashSet<VoiceCommand> commands = null;
    private static LinkedHashSet<VoiceTag> tags = null;

    /**
     * Values compared against VoiceCommand.getType(): individual commands belong to one entity,
     * common ones are shared per master type, and app-control ones drive the application itself.
     */
    static final int COMMAND_TYPE_INDIVIDUAL = -1;
    public static final int COMMAND_TYPE_COMMON = -2;

    static final int COMMAND_TYPE_APP_CONTROL = -10;

    /**
     * Keys of the on, off and stop commands, taken from the enum constant names so they match the
     * keys that ChannelCommand_v2.getType().toString() produces elsewhere in this class.
     */
    private static final String COMMON_COMMAND_ON_KEY = ChannelCommandType.OutOn.toString();
    private static final String COMMON_COMMAND_OFF_KEY = ChannelCommandType.OutOff.toString();
    private static final String COMMON_COMMAND_STOP_KEY = ChannelCommandType.OutStop.toString();

    private static final String APP_COMMAND_CLOSE_KEY = VoiceAppCommandType.AppClose.toString();

    /**
     * These three keys are treated as valid for controllers, channels and parameters alike. They
     * are therefore stored once under MASTER_TYPE_UNDEFINED, and they are removed from the
     * per-type key lists in getVoiceTagsOfAllCommonCommandsByMasterType.
     */
    public static final LinkedHashSet<String> COMMON_COMMANDS_KEYS = new LinkedHashSet<>(Arrays.asList(
            COMMON_COMMAND_ON_KEY, COMMON_COMMAND_OFF_KEY, COMMON_COMMAND_STOP_KEY));

    /**
     * Keys of commands that act on the application rather than on a device.
     */
    public static final LinkedHashSet<String> APP_COMMANDS_KEYS = new LinkedHashSet<>(Collections.singletonList(APP_COMMAND_CLOSE_KEY));

    /**
     * System key mapped to the command tags whose value occurs exactly once among that system's
     * entities and commands. updateUniqueVoiceTags fills it and
     * getUniqueVoiceTagsOfCommandsOfEntitiesOfSystemAndOfCommandsOfApp reads it; both hold this
     * map's monitor.
     */
    private static final LinkedHashMap<String, LinkedHashSet<VoiceTag>>
            UNIQUE_VOICE_TAGS_OF_COMMANDS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY = new LinkedHashMap<>();

    /**
     * System key mapped to the unique tags of controllers, control groups, active out channels and
     * active out parameters. It is rebuilt together with the command map above and read by
     * getUniqueVoiceTagsOfEntitiesOfSystem under the same monitor.
     */
    private static final LinkedHashMap<String, LinkedHashSet<VoiceTag>>
            UNIQUE_VOICE_TAGS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY = new LinkedHashMap<>();

    /**
     * Tags whose owner is an app-control command, independent of any system.
     * updateVoiceTagsOfCommandsOfApp replaces its contents under the set's monitor, and
     * getVoiceTagsOfCommandsOfApp hands out copies.
     */
    private static final LinkedHashSet<VoiceTag> VOICE_TAGS_OF_COMMANDS_OF_APP = new LinkedHashSet<>();

    /**
     * Set to false when init() starts and to true once every set and both derived maps are built,
     * so isInit() reports a completed full load.
     */
    private static boolean isInit = false;

    /**
     * Set while init() runs. init() checks it to refuse a second concurrent run, and the
     * init*IfNecessary helpers use it to wait via waitInitialising instead of loading their set
     * again.
     */
    private static boolean isInitialising = false;

    /**
     * When false, updateUniqueVoiceTags returns at once and the unique-tag maps keep their last
     * contents. Callers switch it through setNeedUpdateUniqueVoiceTags.
     */
    private static boolean needUpdateUniqueVoiceTags = true;

    /**
     * A second call made while a load is running logs and returns without waiting; the caller then
     * sees isInit() false until the first run finishes.
     */
    public static void init() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() start");
        if (isInitialising()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() RETURN, already initialising");
            return;
        }
        // Clearing isInit before loading lets callers of isInit() see that the data is being
        // rebuilt rather than treat the old sets as complete.
        isInit = false;
        isInitialising = true;
        // Entity and command sets are loaded before tags because the tag-derived steps below
        // resolve tag owners against them.
        systems = getSystemsFromDB();
        controllers = getControllersFromDB();
        controlGroups = getControlGroupsFromDB();
        channelsGroups = getChannelsGroupsFromDB();
        channels = getChannelsFromDB();
        params = getParamsFromDB();
        commands = getCommandsFromDB();
        // Tags must be loaded here. If tags were still null, updateVoiceTagsOfCommandsOfApp would
        // call initTagsIfNecessary, see isInitialising true and wait the full 5 seconds, because
        // this same thread is the one doing the initialising.
        updateTags();
        updateVoiceTagsOfCommandsOfApp();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() call updateUniqueVoiceTags()");
        // This runs while isInitialising is still true. A null systems set therefore makes
        // updateUniqueVoiceTags log and return instead of calling init() again recursively.
        updateUniqueVoiceTags();
        // Both flags change only after the derived maps are built, so waiters in waitInitialising
        // resume with tags and unique-tag maps already filled.
        isInit = true;
        isInitialising = false;
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() finish");
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isInitialising() {
        return isInitialising;
    }

    public static void updateVoiceTagsOfCommandsOfApp() {
        // Clearing and refilling under the set's monitor keeps two concurrent refreshes from
        // interleaving and leaving the app tags duplicated or half filled.
        synchronized (VOICE_TAGS_OF_COMMANDS_OF_APP) {
            VOICE_TAGS_OF_COMMANDS_OF_APP.clear();
            VOICE_TAGS_OF_COMMANDS_OF_APP.addAll(createVoiceTagsOfCommandsOfApp());
        }
    }

    /**
     * Keeps the tags owned by a command whose type is COMMAND_TYPE_APP_CONTROL. Each owner lookup
     * goes through getVoiceCommandById, which copies and scans all commands, so the cost grows
     * with tags times commands. Tags whose command id no longer exists are skipped.
     */
    private static LinkedHashSet<VoiceTag> createVoiceTagsOfCommandsOfApp() {
        initTagsIfNecessary();
        if (tags == null) return new LinkedHashSet<>();

        final LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();

        for (VoiceTag tag : VoiceData.tags) {
            if (tag.getMasterType() == MASTER_TYPE_COMMAND) {
                VoiceCommand command = getVoiceCommandById(tag.getMasterID());
                if (command == null) continue;
                if (command.getType() == COMMAND_TYPE_APP_CONTROL) {
                    result.add(tag);
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds both per-system maps: unique command tags and unique entity tags. With systems null
     * and no load running, it calls init(), and init() calls this method again. That inner call
     * fills the maps, and this call then builds them a second time once init() returns.
     */
    public static void updateUniqueVoiceTags() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateUniqueVoiceTags() start, needUpdateUniqueVoiceTags = " + needUpdateUniqueVoiceTags);

        // Guards the whole rebuild, including the lazy init() below; while the flag is false, even
        // an unloaded cache stays unloaded here.
        if (!needUpdateUniqueVoiceTags) return;

        if (systems == null && !isInitialising()) {
            init();
            // init() runs on this thread, so by the time it returns isInitialising is false and
            // this wait ends at once. It only matters when init() returned early because another
            // thread was loading.
            waitInitialising();
        }
        // Still null after the attempt means another thread is mid-load or the database returned
        // no systems; the maps then keep their previous contents.
        if (systems == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateUniqueVoiceTags() RETURN, systems == NULL");
            return;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateUniqueVoiceTags() systems.size = " + systems.size());
        // Each map is cleared and refilled under its own monitor, so readers that lock the same
        // map see either the old complete content or the new one, never a partly filled map.
        synchronized (UNIQUE_VOICE_TAGS_OF_COMMANDS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY) {
            UNIQUE_VOICE_TAGS_OF_COMMANDS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.clear();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateUniqueVoiceTags() after UNIQUE_VOICE_TAGS_OF_COMMANDS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.clear()");
            for (VoiceSystem system : systems) {
                UNIQUE_VOICE_TAGS_OF_COMMANDS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.put(system.getKey(), createUniqueVoiceTagsOfCommandsOfEntitiesOfSystem(system.getKey()));
            }
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateUniqueVoiceTags() after createUniqueVoiceTagsOfCommandsOfEntitiesOfSystem()");

        synchronized (UNIQUE_VOICE_TAGS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY) {
            UNIQUE_VOICE_TAGS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.clear();
            for (VoiceSystem system : systems) {
                UNIQUE_VOICE_TAGS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.put(system.getKey(), createUniqueVoiceTagsOfNotCommandsEntitiesOfSystem(system.getKey()));
            }
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateUniqueVoiceTags() finish");
    }

    /**
     * Gathers candidate tags from two sources: individual commands of the system that are unique
     * among themselves, and the tags of common commands for the keys ControllersSystemsManager
     * reports as unique in the system. A candidate is kept only if its value counts exactly once
     * across all entity and command tags of the system. For example, an individual command tag
     * "lamp" is dropped when a channel of the same system is also called "lamp", because the count
     * is 2.
     */
    private static LinkedHashSet<VoiceTag> createUniqueVoiceTagsOfCommandsOfEntitiesOfSystem(String systemKey) {
        final LinkedHashSet<VoiceTag> individualCommandsOfEntities =
                getUniqueVoiceTagsOfAllIndividualCommandsOfSystem(systemKey);
        final LinkedHashSet<VoiceTag> commonCommands =
                getUniqueVoiceTagsOfCommonCommands(
                        ControllersSystemsManager.getInstance().getKeysOfUniqueCommandsOfSystemAndItsChildEntities(systemKey));
        final LinkedHashMap<String, Integer> countOfEachVoiceTagOfAllEntitiesOfSystem =
                getCountOfEachVoiceTagOfAllEntitiesOfSystem(systemKey);
        final LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();

        for (VoiceTag voiceTag : individualCommandsOfEntities) {
            // A null count means the value was never counted for this system, for example because
            // its owner is not an active out channel, so it is not kept.
            if (countOfEachVoiceTagOfAllEntitiesOfSystem.get(voiceTag.getValue()) != null &&
                    countOfEachVoiceTagOfAllEntitiesOfSystem.get(voiceTag.getValue()) == 1) {
                result.add(voiceTag);
            }
        }

        // Common command tags are counted once per entity that supports the key. A common "turn
        // on" tag in a system where two controllers accept that key counts 2 and is dropped, while
        // with exactly one supporting entity and no other use of the value it counts 1 and is
        // kept.
        for (VoiceTag voiceTag : commonCommands) {
            if (countOfEachVoiceTagOfAllEntitiesOfSystem.get(voiceTag.getValue()) != null &&
                    countOfEachVoiceTagOfAllEntitiesOfSystem.get(voiceTag.getValue()) == 1) {
                result.add(voiceTag);
            }
        }
        return result;
    }

    /**
     * Same count-equals-one filter as above, applied to tags of controllers, control groups,
     * active out channels and active out parameters. A value that matches a command tag in the
     * same system is therefore excluded too.
     */
    private static LinkedHashSet<VoiceTag> createUniqueVoiceTagsOfNotCommandsEntitiesOfSystem(String systemKey) {
        final LinkedHashMap<String, Integer> countOfEachVoiceTagOfAllEntitiesOfSystem =
                getCountOfEachVoiceTagOfAllEntitiesOfSystem(systemKey);
        final LinkedHashSet<VoiceTag> allNotCommandsEntities = getUniqueVoiceTagsOfAllNotCommandsEntitiesOfSystem(systemKey);
        final LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();

        for (VoiceTag voiceTag : allNotCommandsEntities) {
            if (countOfEachVoiceTagOfAllEntitiesOfSystem.get(voiceTag.getValue()) != null &&
                    countOfEachVoiceTagOfAllEntitiesOfSystem.get(voiceTag.getValue()) == 1) {
                result.add(voiceTag);
            }
        }
        return result;
    }

    /**
     * Unknown keys map to an empty set rather than being left out, so the result has one entry per
     * distinct key passed in. HashMap does not keep the input order.
     */
    static Map<String, Set<String>> getSystemsVoiceTagsBySystemsKeys(Collection<String> systemsKeys) {
        final Map<String, Set<String>> systemsVoiceTags = new HashMap<>();
        for (String systemKey : systemsKeys) {
            systemsVoiceTags.put(systemKey, getSystemVoiceTagsBySystemKey(systemKey));
        }
        return systemsVoiceTags;
    }

    /**
     * Resolves the key to the cached VoiceSystem and reads the tags owned by its id under
     * MASTER_TYPE_SYSTEM.
     */
    private static Set<String> getSystemVoiceTagsBySystemKey(String systemKey) {
        VoiceSystem system = getSystemByKey(systemKey);
        return system == null ? new HashSet<String>() :
                getVoiceTags(MASTER_TYPE_SYSTEM, system.getId());
    }

    /**
     * Same per-key pattern for control groups: each key maps to its tag values, or to an empty set
     * when the group is not cached.
     */
    static Map<String, Set<String>> getControlGroupsVoiceTags(Set<String> groupsKeys) {
        Map<String, Set<String>> controlGroupsVoiceTags = new HashMap<>();
        for (String groupKey : groupsKeys) {
            controlGroupsVoiceTags.put(groupKey, getControlGroupVoiceTag(groupKey));
        }
        return controlGroupsVoiceTags;
    }

    private static Set<String> getControlGroupVoiceTag(String groupKey) {
        VoiceControlGroup group = getControlGroupByKey(groupKey);
        if (group == null) return new LinkedHashSet<>();
        return getVoiceTags(MASTER_TYPE_CONTROL_GROUP, group.getId());
    }

    /**
     * Uses ControllerIdentifier.equals through getControllerByIdentifier, so identifiers equal by
     * value share one entry; a controller with no voice record maps to an empty set.
     */
    static Map<ControllerIdentifier, Set<String>> getControllersVoiceTags(Set<ControllerIdentifier> identifiers) {
        final Map<ControllerIdentifier, Set<String>> controllersVoiceTags = new HashMap<>();
        for (ControllerIdentifier controllerIdentifier : identifiers) {
            controllersVoiceTags.put(controllerIdentifier, getControllerVoiceTag(controllerIdentifier));
        }
        return controllersVoiceTags;
    }

    private static Set<String> getControllerVoiceTag(ControllerIdentifier controllerIdentifier) {
        VoiceController controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return new HashSet<>();
        return getVoiceTags(MASTER_TYPE_CONTROLLER, controller.getId());
    }

    /**
     * Channel numbers are only meaningful with the controller identifier, because
     * getChannelByNumber matches both the number and the identifier.
     */
    static Map<Integer, Set<String>> getChannelsVoiceTags(ControllerIdentifier controllerIdentifier, Set<Integer> channelsNumbers) {
        final Map<Integer, Set<String>> channelsVoiceTags = new HashMap<>();
        for (int channelNumber : channelsNumbers) {
            channelsVoiceTags.put(channelNumber, getChannelVoiceTag(controllerIdentifier, channelNumber));
        }
        return channelsVoiceTags;
    }

    private static Set<String> getChannelVoiceTag(ControllerIdentifier controllerIdentifier, int channelNumber) {
        VoiceChannel channel = getChannelByNumber(controllerIdentifier, channelNumber);
        return channel == null ? new LinkedHashSet<String>() :
                getVoiceTags(MASTER_TYPE_CHANNEL, channel.getId());
    }

    static Map<Integer, Set<String>> getParamsVoiceTags(ControllerIdentifier controllerIdentifier, Set<Integer> paramsNumbers) {
        final Map<Integer, Set<String>> paramsVoiceTags = new HashMap<>();
        for (int paramNumber : paramsNumbers) {
            paramsVoiceTags.put(paramNumber, getParamVoiceTag(controllerIdentifier, paramNumber));
        }
        return paramsVoiceTags;
    }

    private static Set<String> getParamVoiceTag(ControllerIdentifier controllerIdentifier, int paramNumber) {
        VoiceParam param = getParamByNumber(controllerIdentifier, paramNumber);
        return param == null ? new HashSet<String>() :
                getVoiceTags(MASTER_TYPE_PARAM, param.getId());
    }

    /**
     * Each command key maps to the union of the group's own individual command tags and the
     * controller-level common command tags for that key.
     */
    static Map<String, Set<String>> getCommandsVoiceTagsOfControlGroup(String groupKey, Set<String> commandsKeys) {
        final Map<String, Set<String>> commandsVoiceTags = new HashMap<>();
        for (String commandKey : commandsKeys) {
            commandsVoiceTags.put(commandKey, getCommandVoiceTagOfControlGroup(groupKey, commandKey));
        }
        return commandsVoiceTags;
    }

    /**
     * getCommandOfControlGroup passes an undefined controller identifier with the group key, and
     * getMasterType checks the control group key before the controller, so the lookup resolves to
     * MASTER_TYPE_CONTROL_GROUP. The common part comes from controller-level or
     * MASTER_TYPE_UNDEFINED common commands, because groups store no common commands of their own.
     * The HashSet merges values present in both parts.
     */
    private static Set<String> getCommandVoiceTagOfControlGroup(String groupKey, String commandKey) {
        final Set<String> commandVoiceTag = new HashSet<>();
        VoiceCommand command = getCommandOfControlGroup(groupKey, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }
        command = getCommonCommandOfControllerByKey(commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }
        return commandVoiceTag;
    }

    /**
     * The IndividualOnly variants return just the tags stored on the entity's own individual
     * command and leave out the shared common command tags that the non-IndividualOnly variants
     * add.
     */
    public static Map<String, Set<String>> getCommandsVoiceTagsOfControllerChannelIndividualOnly(ControllerIdentifier controllerIdentifier, int channelNumber, Set<String> commandsKeys) {
        final Map<String, Set<String>> commandsVoiceTags = new HashMap<>();
        for (String commandKey : commandsKeys) {
            commandsVoiceTags.put(commandKey, getCommandVoiceTagOfControllerChannelIndividualOnly(controllerIdentifier, channelNumber, commandKey));
        }
        return commandsVoiceTags;
    }

    public static Map<String, Set<String>> getCommandsVoiceTagsOfControllerParamIndividualOnly(ControllerIdentifier controllerIdentifier, int paramNumber, Set<String> commandsKeys) {
        final Map<String, Set<String>> commandsVoiceTags = new HashMap<>();
        for (String commandKey : commandsKeys) {
            commandsVoiceTags.put(commandKey, getCommandVoiceTagOfControllerParamIndividualOnly(controllerIdentifier, paramNumber, commandKey));
        }
        return commandsVoiceTags;
    }

    public static Map<String, Set<String>> getCommandsVoiceTagsOfControllerIndividualOnly(ControllerIdentifier controllerIdentifier, Set<String> commandsKeys) {
        final Map<String, Set<String>> commandsVoiceTags = new HashMap<>();
        for (String commandKey : commandsKeys) {
            commandsVoiceTags.put(commandKey, getCommandVoiceTagOfControllerIndividualOnly(controllerIdentifier, commandKey));
        }
        return commandsVoiceTags;
    }

    /**
     * Tags of the controller's own individual command only; an absent individual command gives an
     * empty set.
     */
    private static Set<String> getCommandVoiceTagOfControllerIndividualOnly(ControllerIdentifier controllerIdentifier, String commandKey) {
        final Set<String> commandVoiceTag = new HashSet<>();
        VoiceCommand command = getCommandOfController(controllerIdentifier, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }
        return commandVoiceTag;
    }

    static Map<String, Set<String>> getCommandsVoiceTagsOfController(ControllerIdentifier controllerIdentifier, Set<String> commandsKeys) {
        final Map<String, Set<String>> commandsVoiceTags = new HashMap<>();
        for (String commandKey : commandsKeys) {
            commandsVoiceTags.put(commandKey, getCommandVoiceTagOfController(controllerIdentifier, commandKey));
        }
        return commandsVoiceTags;
    }

    /**
     * Union of the controller's individual command tags and the common command tags found by
     * getCommonCommandOfControllerByKey, which also accepts the shared on, off and stop commands.
     */
    private static Set<String> getCommandVoiceTagOfController(ControllerIdentifier controllerIdentifier, String commandKey) {
        final Set<String> commandVoiceTag = new HashSet<>();
        VoiceCommand command = getCommandOfController(controllerIdentifier, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }
        command = getCommonCommandOfControllerByKey(commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }
        return commandVoiceTag;
    }

    /**
     * Channel variant of the per-key map: each key maps to the channel's individual tags plus the
     * matching common command tags.
     */
    static Map<String, Set<String>> getCommandsVoiceTagsOfControllerChannels(ControllerIdentifier controllerIdentifier, int channelNumber, Set<String> commandsKeys) {
        final Map<String, Set<String>> commandsVoiceTags = new HashMap<>();
        for (String commandKey : commandsKeys) {
            commandsVoiceTags.put(commandKey, getCommandVoiceTagOfControllerChannel(controllerIdentifier, channelNumber, commandKey));
        }
        return commandsVoiceTags;
    }

    private static Set<String> getCommandVoiceTagOfControllerChannelIndividualOnly(ControllerIdentifier controllerIdentifier, int channelNumber, String commandKey) {
        final Set<String> commandVoiceTag = new HashSet<>();
        VoiceCommand command = getCommandOfControllerChannel(controllerIdentifier, channelNumber, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }
        return commandVoiceTag;
    }

    private static Set<String> getCommandVoiceTagOfControllerParamIndividualOnly(ControllerIdentifier controllerIdentifier, int paramNumber, String commandKey) {
        final Set<String> commandVoiceTag = new HashSet<>();
        VoiceCommand command = getCommandOfControllerParam(controllerIdentifier, paramNumber, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }
        return commandVoiceTag;
    }

    /**
     * The common command is resolved through getMasterTypeForCommonCommand. For a key such as
     * OutOn that yields MASTER_TYPE_UNDEFINED; for other channel keys it yields
     * MASTER_TYPE_CHANNEL. An app-command key yields MASTER_TYPE_APPLICATION.
     */
    private static Set<String> getCommandVoiceTagOfControllerChannel(ControllerIdentifier controllerIdentifier, int channelNumber, String commandKey) {
        final Set<String> commandVoiceTag = new HashSet<>();
        VoiceCommand command = getCommandOfControllerChannel(controllerIdentifier, channelNumber, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }

        // An empty control group key and NUMBER_UNDEFINED for the parameter make getMasterType
        // pick the channel branch when the controller is defined.
        command = getCommonCommandByKey(controllerIdentifier, "", channelNumber, NUMBER_UNDEFINED, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }

        return commandVoiceTag;
    }

    static Map<String, Set<String>> getCommandsVoiceTagsOfControllerParams(ControllerIdentifier controllerIdentifier, int paramNumber, Set<String> commandsKeys) {
        final Map<String, Set<String>> commandsVoiceTags = new HashMap<>();
        for (String commandKey : commandsKeys) {
            commandsVoiceTags.put(commandKey, getCommandVoiceTagOfControllerParam(controllerIdentifier, paramNumber, commandKey));
        }
        return commandsVoiceTags;
    }

    /**
     * Parameter twin of the channel method above: individual tags plus the common command found
     * with the channel number set to NUMBER_UNDEFINED, so getMasterType resolves to
     * MASTER_TYPE_PARAM.
     */
    private static Set<String> getCommandVoiceTagOfControllerParam(ControllerIdentifier controllerIdentifier, int paramNumber, String commandKey) {
        final Set<String> commandVoiceTag = new HashSet<>();
        VoiceCommand command = getCommandOfControllerParam(controllerIdentifier, paramNumber, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }

        command = getCommonCommandByKey(controllerIdentifier, "", NUMBER_UNDEFINED, paramNumber, commandKey);
        if (command != null) {
            commandVoiceTag.addAll(getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }

        return commandVoiceTag;
    }

    /**
     * A null key and an unknown system both give an empty set and a log line. The result keeps the
     * order in which the tags were loaded.
     */
    public static LinkedHashSet<String> getVoiceTagsOfSystem(String systemKey) {
        if (systemKey == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfSystem() systemKey is NULL");
            return new LinkedHashSet<>();
        }
        VoiceSystem system = getSystemByKey(systemKey);
        if (system == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfSystem() system is NULL");
            return new LinkedHashSet<>();
        }

        return getVoiceTags(MASTER_TYPE_SYSTEM, system.getId());
    }

    public static LinkedHashSet<String> getVoiceTagsOfControlGroup(String groupKey) {
        if (groupKey == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfControlGroup() groupKey is NULL");
            return new LinkedHashSet<>();
        }
        VoiceControlGroup group = getControlGroupByKey(groupKey);
        if (group == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfControlGroup() group is NULL");
            return new LinkedHashSet<>();
        }

        return getVoiceTags(MASTER_TYPE_CONTROL_GROUP, group.getId());
    }

    /**
     * The identifier must not be null, because isUndefined() is called on it before any check; an
     * undefined identifier gives an empty set without touching the cache.
     */
    public static LinkedHashSet<String> getVoiceTagsOfController(ControllerIdentifier controllerIdentifier) {
        if (controllerIdentifier.isUndefined()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfController() controllerUid = " + controllerIdentifier);
            return new LinkedHashSet<>();
        }
        VoiceController controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfController() controller is NULL");
            return new LinkedHashSet<>();
        }

        return getVoiceTags(MASTER_TYPE_CONTROLLER, controller.getId());
    }

    public static LinkedHashSet<String> getVoiceTagsOfControllerChannel(ControllerIdentifier controllerIdentifier, int channelNumber) {
        if (controllerIdentifier.isUndefined()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfControllerChannel() controllerUid = " + controllerIdentifier);
            return new LinkedHashSet<>();
        }
        VoiceChannel channel = getChannelByNumber(controllerIdentifier, channelNumber);
        if (channel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfControllerChannel() channel is NULL");
            return new LinkedHashSet<>();
        }

        return getVoiceTags(MASTER_TYPE_CHANNEL, channel.getId());
    }

    /**
     * Unlike the channel variant, an unknown parameter returns an empty set without a log line.
     */
    public static LinkedHashSet<String> getVoiceTagsOfControllerParam(ControllerIdentifier controllerIdentifier, int paramNumber) {
        if (controllerIdentifier.isUndefined()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfControllerParam() controllerUid = " + controllerIdentifier);
            return new LinkedHashSet<>();
        }
        VoiceParam param = getParamByNumber(controllerIdentifier, paramNumber);
        if (param == null) {
            return new LinkedHashSet<>();
        }

        return getVoiceTags(MASTER_TYPE_PARAM, param.getId());
    }

    /**
     * Finds the voice tags of the individual command for a device command. The controller, control
     * group, channel and parameter are all parsed from the command's universal key, and the
     * command type name is the voice key. A controller unknown to ControllersManager gives an
     * empty set. Only COMMAND_TYPE_INDIVIDUAL commands can match, because
     * getIndividualCommandByKey filters on that type.
     */
    public static LinkedHashSet<String> getVoiceTagsOfCommand_Individual(ChannelCommand_v2 command) {
        final ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(command.getKey());
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return new LinkedHashSet<>();

        // When the command key is one of the controller's own command keys,
        // ChannelsHelper.CHANNEL_NUMBER_UNDEFINED is passed for both numbers instead of the
        // numbers parsed from the key.
        final LinkedHashSet<String> controllerCommandsKeys = controller.getHelper().getCommandsKeysOfController();
        final String commandKey = command.getType().toString();

        VoiceCommand individualCommand = getIndividualCommandByKey(
                controllerIdentifier,
                UniversalKeyHelper_ControllerIdentifier.getControlGroupKeyFromKey(command.getKey()),
                controllerCommandsKeys.contains(commandKey) ? ChannelsHelper.CHANNEL_NUMBER_UNDEFINED :
                        UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(command.getKey()),
                controllerCommandsKeys.contains(commandKey) ? ChannelsHelper.CHANNEL_NUMBER_UNDEFINED :
                        UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(command.getKey()),
                commandKey
        );

        return individualCommand == null ? new LinkedHashSet<String>() :
                getVoiceTags(MASTER_TYPE_COMMAND, individualCommand.getId());
    }

    /**
     * Lists the master types under which common commands are stored, in this order.
     * MASTER_TYPE_CONTROL_GROUP is absent because group common commands are folded into
     * MASTER_TYPE_CONTROLLER by getCorrectedMasterTypeForCommonCommand. The double-brace form
     * creates an anonymous ArrayList subclass on each call.
     */
    private static ArrayList<Integer> getMasterTypesOfCommonCommands() {
        return new ArrayList<Integer>() {{
            add(MASTER_TYPE_UNDEFINED);
            add(MASTER_TYPE_CONTROLLER);
            add(MASTER_TYPE_CHANNEL);
            add(MASTER_TYPE_PARAM);
        }};
    }

    /**
     * The result is keyed by master type, then by command key, and holds the tag values of that
     * type's common command for each key.
     */
    public static Map<Integer, Map<String, LinkedHashSet<String>>> getVoiceTagsOfAllCommonCommands() {
        Map<Integer, Map<String, LinkedHashSet<String>>> result = new HashMap<>();
        for (int masterType : getMasterTypesOfCommonCommands()) {
            result.put(masterType, getVoiceTagsOfAllCommonCommandsByMasterType(masterType));
        }
        return result;
    }

    public static Map<String, LinkedHashSet<String>> getVoiceTagsOfAllCommonCommandsOfController() {
        return getVoiceTagsOfAllCommonCommandsByMasterType(MASTER_TYPE_CONTROLLER);
    }

    /**
     * Picks the candidate keys per master type. MASTER_TYPE_UNDEFINED takes the three shared keys.
     * Controller, channel and parameter take the keys of that entity kind across all controller
     * types, minus the shared keys, which are stored once under MASTER_TYPE_UNDEFINED. Any other
     * type keeps the empty set and yields an empty map.
     */
    private static Map<String, LinkedHashSet<String>> getVoiceTagsOfAllCommonCommandsByMasterType(int masterType) {
        Map<String, LinkedHashSet<String>> result = new HashMap<>();

        Set<String> allCommandsKeys = new HashSet<>();
        switch (masterType) {

            case MASTER_TYPE_UNDEFINED:
                allCommandsKeys.addAll(COMMON_COMMANDS_KEYS);
                break;

            case MASTER_TYPE_CONTROLLER:
                allCommandsKeys = ControllersHelper.getAllCommandsKeysOfControllerOfAllControllerTypes();
                allCommandsKeys.removeAll(COMMON_COMMANDS_KEYS);
                break;

            case MASTER_TYPE_CHANNEL:
                allCommandsKeys = ControllersHelper.getAllCommandsKeysOfChannelsOfAllControllerTypes();
                allCommandsKeys.removeAll(COMMON_COMMANDS_KEYS);
                break;

            case MASTER_TYPE_PARAM:
                allCommandsKeys = ControllersHelper.getAllCommandsKeysOfParametersOfAllControllerTypes();
                allCommandsKeys.removeAll(COMMON_COMMANDS_KEYS);
                break;
        }
        for (String commandKey : allCommandsKeys) {
            VoiceCommand command = getVoiceCommonCommand(masterType, commandKey);
            // A missing common command triggers fillDefaultValuesForCommonCommands and a single
            // retry. If the command is still absent, the key is left out of the result rather than
            // mapped to an empty set. The refill can run once for every missing key in the loop.
            if (command == null) {
                VoiceDBManager.getInstance().fillDefaultValuesForCommonCommands();
                command = getVoiceCommonCommand(masterType, commandKey);
                if (command == null) continue;
            }
            result.put(commandKey, getVoiceTags(MASTER_TYPE_COMMAND, command.getId()));
        }
        return result;
    }

    /**
     * Scans every non-individual command with each key and collects the tags of the common command
     * behind it. The first tag seen with a value goes into the result. When a value is seen again,
     * it moves from handledUniqueVoiceTags into notUniqueVoiceTagsValues, but the tag added on
     * first sight stays in the result. createUniqueVoiceTagsOfCommandsOfEntitiesOfSystem then
     * filters the result by its count-equals-one rule.
     */
    private static LinkedHashSet<VoiceTag> getUniqueVoiceTagsOfCommonCommands(Collection<String> commandsKeys) {
        final LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();
        final LinkedHashSet<String> handledUniqueVoiceTags = new LinkedHashSet<>();
        final LinkedHashSet<String> notUniqueVoiceTagsValues = new LinkedHashSet<>();
        for (String commandKey : commandsKeys) {
            for (int commandId : getNotIndividualCommandIdByKey(commandKey)) {
                final LinkedHashSet<VoiceTag> voiceTags = getVoiceTagsOfCommonCommand(commandId);
                for (VoiceTag voiceTag : voiceTags) {
                    final String voiceTagValue = voiceTag.getValue();
                    if (handledUniqueVoiceTags.contains(voiceTagValue)
                            || notUniqueVoiceTagsValues.contains(voiceTagValue)) {
                        handledUniqueVoiceTags.remove(voiceTagValue);
                        notUniqueVoiceTagsValues.add(voiceTagValue);
                    } else {
                        handledUniqueVoiceTags.add(voiceTagValue);
                        result.add(voiceTag);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps duplicates and the iteration order of the given collection.
     */
    static ArrayList<String> getVoiceTagsValues(Collection<VoiceTag> tags) {
        ArrayList<String> tagsValues = new ArrayList<>();
        for (VoiceTag tag : tags) {
            tagsValues.add(tag.getValue());
        }
        return tagsValues;
    }

    /**
     * Returns the ids of commands with this key whose type is not individual, so both common and
     * app-control commands are included. If another thread changes commands during the scan, the
     * partial ids are discarded and the scan restarts by calling itself, with no retry limit.
     */
    private static LinkedHashSet<Integer> getNotIndividualCommandIdByKey(String commandKey) {
        initCommandsIfNecessary();
        if (commands == null) return new LinkedHashSet<>();
        final LinkedHashSet<Integer> commandsIds = new LinkedHashSet<>();
        try {
            for (VoiceCommand command : commands) {
                if (command == null) continue;
                if (command.getKey().equals(commandKey) && command.getType() != COMMAND_TYPE_INDIVIDUAL) {
                    commandsIds.add(command.getId());
                }
            }
        } catch (ConcurrentModificationException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotIndividualCommandIdByKey() ConcurrentModificationException = " + e);
            return getNotIndividualCommandIdByKey(commandKey);
        }
        return commandsIds;
    }

    /**
     * The init*IfNecessary helpers share one rule. If the set is loaded, nothing happens. If
     * init() is running, they wait up to 5 seconds for it. Otherwise they reload just their own
     * set, without touching the initialising flags. The set can still be null afterwards, so every
     * caller checks again.
     */
    private static void initControllersIfNecessary() {
        if (controllers == null) {
            if (isInitialising()) {
                waitInitialising();
            } else {
                updateControllers();
            }
        }
    }

    private static void initControlGroupsIfNecessary() {
        if (controlGroups == null) {
            if (isInitialising()) {
                waitInitialising();
            } else {
                updateControlGroups();
            }
        }
    }

    private static void initChannelsGroupsIfNecessary() {
        if (channelsGroups == null) {
            if (isInitialising()) {
                waitInitialising();
            } else {
                updateChannelsGroups();
            }
        }
    }

    private static void initChannelsIfNecessary() {
        if (channels == null) {
            if (isInitialising()) {
                waitInitialising();
            } else {
                updateChannels();
            }
        }
    }

    private static void initParamsIfNecessary() {
        if (params == null) {
            if (isInitialising()) {
                waitInitialising();
            } else {
                updateParams();
            }
        }
    }

    private static void initTagsIfNecessary() {
        if (tags == null) {
            if (isInitialising()) {
                waitInitialising();
            } else {
                updateTags();
            }
        }
    }

    private static void initCommandsIfNecessary() {
        if (commands == null) {
            if (isInitialising()) {
                waitInitialising();
            } else {
                updateCommands();
            }
        }
    }

    /**
     * A non-common command id is first mapped to the common command with the same master type and
     * key through getVoiceCommonCommand. The individual command's own tags are therefore not
     * returned, and if no such common command exists the result is empty.
     */
    private static LinkedHashSet<VoiceTag> getVoiceTagsOfCommonCommand(int commonCommandId) {
        VoiceCommand command = getVoiceCommandById(commonCommandId);
        if (command == null) return new LinkedHashSet<>();

        if (command.getType() != COMMAND_TYPE_COMMON) {
            command = getVoiceCommonCommand(command.getMasterType(), command.getKey());
            if (command == null) return new LinkedHashSet<>();
            commonCommandId = command.getId();
        }
        initTagsIfNecessary();
        if (tags == null) return new LinkedHashSet<>();

        LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();
        for (VoiceTag tag : tags) {
            if (tag.getMasterType() == MASTER_TYPE_COMMAND &&
                    tag.getMasterID() == commonCommandId) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Builds the frequency of each tag value in a system, which is the basis for every uniqueness
     * check. Non-command tags count once when their owner is one of the system's controllers,
     * control groups, active out channels or active out parameters. Individual command tags count
     * once when their command's owner is in the system. Other command tags count once per
     * supporting entity, so a common "open" tag supported by three channels counts 3, and
     * supported by none counts 0.
     */
    private static LinkedHashMap<String, Integer> getCountOfEachVoiceTagOfAllEntitiesOfSystem(String systemKey) {
        // The four entity sets are computed once per call and reused for every tag, because each
        // lookup goes through ControllersManager and ControlGroupManager.
        final Set<VoiceController> controllers = getControllersOfSystem(systemKey);
        final Set<VoiceControlGroup> controlGroups = getControlGroupsOfSystem(systemKey);
        final Set<VoiceChannel> activeOutChannels = getAllActiveOutChannelsOfControllersOfSystem(systemKey);
        final Set<VoiceParam> activeOutParams = getAllActiveOutParamsOfControllersOfSystem(systemKey);

        initTagsIfNecessary();
        if (tags == null) return new LinkedHashMap<>();

        final ArrayList<String> tagsValuesOfAllEntities = new ArrayList<>();

        for (VoiceTag tag : tags) {
            // isEntityOfSystem returns false for MASTER_TYPE_SYSTEM and MASTER_TYPE_CHANNELS_GROUP
            // owners, so tags of systems and channels groups never enter this count.
            if (tag.getMasterType() != MASTER_TYPE_COMMAND) {
                if (isEntityOfSystem(tag.getMasterType(), tag.getMasterID(),
                        controllers,
                        controlGroups,
                        activeOutChannels,
                        activeOutParams)) {
                    tagsValuesOfAllEntities.add(tag.getValue());
                }
            } else {
                VoiceCommand command = getVoiceCommandById(tag.getMasterID());
                if (command == null) continue;
                // Non-individual commands pass regardless of their own master id, which is
                // ID_UNDEFINED for common commands; individual commands pass only when their owner
                // belongs to the system.
                if (command.getType() != COMMAND_TYPE_INDIVIDUAL || isEntityOfSystem(command.getMasterType(), command.getMasterID(),
                        controllers,
                        controlGroups,
                        activeOutChannels,
                        activeOutParams)) {
                    if (command.getType() == COMMAND_TYPE_INDIVIDUAL) {
                        tagsValuesOfAllEntities.add(tag.getValue());
                    } else if (command.getType() != COMMAND_TYPE_INDIVIDUAL) {
                        // a common command's tag counts once per entity of the system that has this command
                        final int countOfTagsValue = getCountOfEntitiesOfThisCommonCommandInSystem(
                                command.getKey(),
                                controllers,
                                controlGroups);
                        for (int i = 0; i < countOfTagsValue; i++) {
                            tagsValuesOfAllEntities.add(tag.getValue());
                        }
                    }
                }
            }
        }

        // CollectionHelper turns the value list into per-value counts; a value missing from the
        // result was never counted for this system.
        return CollectionHelper.getCountOfEachString(tagsValuesOfAllEntities);
    }

    /**
     * Collects non-command tags of the system's entities whose value appears once among them. On a
     * repeat, every tag already kept with that value is removed and the value is blocked. For
     * example, a channel and a control group both called "kitchen" leave neither tag in the
     * result. A third occurrence only finds the value blocked.
     */
    private static LinkedHashSet<VoiceTag> getUniqueVoiceTagsOfAllNotCommandsEntitiesOfSystem(String systemKey) {
        final Set<VoiceController> controllers = getControllersOfSystem(systemKey);
        final Set<VoiceControlGroup> controlGroups = getControlGroupsOfSystem(systemKey);
        final Set<VoiceChannel> activeOutChannels = getAllActiveOutChannelsOfControllersOfSystem(systemKey);
        final Set<VoiceParam> activeOutParams = getAllActiveOutParamsOfControllersOfSystem(systemKey);

        final LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();
        final LinkedHashSet<String> handledUniqueVoiceTags = new LinkedHashSet<>();
        final Set<String> notUniqueVoiceTagsValues = new HashSet<>();

        initTagsIfNecessary();
        if (tags == null) return new LinkedHashSet<>();

        for (VoiceTag tag : tags) {
            if (tag.getMasterType() == MASTER_TYPE_COMMAND) continue;
            if (!isEntityOfSystem(tag.getMasterType(), tag.getMasterID(),
                    controllers,
                    controlGroups,
                    activeOutChannels,
                    activeOutParams)) {
                continue;
            }
            final String voiceTagValue = tag.getValue();
            if (handledUniqueVoiceTags.contains(voiceTagValue) || notUniqueVoiceTagsValues.contains(voiceTagValue)) {
                handledUniqueVoiceTags.remove(voiceTagValue);
                notUniqueVoiceTagsValues.add(voiceTagValue);
                removeTagsWithValueFromCollection(voiceTagValue, result);
            } else {
                handledUniqueVoiceTags.add(voiceTagValue);
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Same first-kept, removed-on-repeat scheme as above, applied to tags of individual commands
     * whose owning entity belongs to the system. Tags pointing to a command id that no longer
     * exists are skipped.
     */
    private static LinkedHashSet<VoiceTag> getUniqueVoiceTagsOfAllIndividualCommandsOfSystem(String systemKey) {
        final Set<VoiceController> controllers = getControllersOfSystem(systemKey);
        final Set<VoiceControlGroup> controlGroups = getControlGroupsOfSystem(systemKey);
        final Set<VoiceChannel> activeOutChannels = getAllActiveOutChannelsOfControllersOfSystem(systemKey);
        final Set<VoiceParam> activeOutParams = getAllActiveOutParamsOfControllersOfSystem(systemKey);

        final LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();
        final LinkedHashSet<String> handledUniqueVoiceTags = new LinkedHashSet<>();
        final Set<String> notUniqueVoiceTagsValues = new HashSet<>();

        initTagsIfNecessary();
        if (tags == null) return new LinkedHashSet<>();

        initTagsIfNecessary();
        if (tags == null) return new LinkedHashSet<>();

        for (VoiceTag tag : tags) {
            if (tag.getMasterType() != MASTER_TYPE_COMMAND) continue;
            VoiceCommand command = getVoiceCommandById(tag.getMasterID());
            if (command == null) continue;
            if (command.getType() != COMMAND_TYPE_INDIVIDUAL) continue;
            if (!isEntityOfSystem(command.getMasterType(), command.getMasterID(),
                    controllers,
                    controlGroups,
                    activeOutChannels,
                    activeOutParams)) {
                continue;
            }
            final String voiceTagValue = tag.getValue();
            if (handledUniqueVoiceTags.contains(voiceTagValue) || notUniqueVoiceTagsValues.contains(voiceTagValue)) {
                handledUniqueVoiceTags.remove(voiceTagValue);
                notUniqueVoiceTagsValues.add(voiceTagValue);
                removeTagsWithValueFromCollection(voiceTagValue, result);
            } else {
                handledUniqueVoiceTags.add(voiceTagValue);
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Matches are collected first and removed afterwards, because removing from the collection
     * inside its own for-each loop would throw ConcurrentModificationException.
     */
    private static void removeTagsWithValueFromCollection(String tagValue, Collection<VoiceTag> tags) {
        final Set<VoiceTag> tagsToRemove = new HashSet<>();
        for (VoiceTag tag : tags) {
            if (tag.getValue().equals(tagValue)) {
                tagsToRemove.add(tag);
            }
        }
        tags.removeAll(tagsToRemove);
    }

    /**
     * Membership is checked by id against sets already filtered to the system. Channels and
     * parameters count only if they are active out entities for their controller's current mode.
     * Any master type without a case here returns false.
     */
    private static boolean isEntityOfSystem(int masterType, int masterID,
                                            Collection<VoiceController> controllers,
                                            Collection<VoiceControlGroup> controlGroups,
                                            Collection<VoiceChannel> activeOutChannels,
                                            Collection<VoiceParam> activeOutParams) {


        switch (masterType) {
            case VoiceData.MASTER_TYPE_CONTROLLER:
                return isControllerInCollection(masterID, controllers);
            case VoiceData.MASTER_TYPE_CONTROL_GROUP:
                return isControlGroupInCollection(masterID, controlGroups);
            case VoiceData.MASTER_TYPE_CHANNEL:
                return isChannelInCollection(masterID, activeOutChannels);
            case VoiceData.MASTER_TYPE_PARAM:
                return isParamInCollection(masterID, activeOutParams);
            default:
                return false;
        }
    }

    /**
     * Sums the supporting controllers, channels and parameters and the supporting control groups;
     * the sum is how many times a common command tag is counted in
     * getCountOfEachVoiceTagOfAllEntitiesOfSystem.
     */
    private static int getCountOfEntitiesOfThisCommonCommandInSystem(
            String commonCommandKey,
            Set<VoiceController> allControllersOfSystem,
            Set<VoiceControlGroup> allControlGroupsOfSystem) {
        return getCountOfControllerOrItsChildEntityOfThisCommonCommandInSystem(
                commonCommandKey, allControllersOfSystem) +
                getCountOfControlGroupOfThisCommonCommandInSystem(
                        commonCommandKey, allControlGroupsOfSystem);
    }

    /**
     * Each live controller contributes 1 if its type and mode accept the key at controller level,
     * plus 1 per channel and 1 per parameter that accept it. A controller accepting the key itself
     * and on 2 of its 4 channels adds 3. All of controller.getChannels() is checked, not just
     * active out channels, and voice controllers missing from ControllersManager add nothing.
     */
    private static int getCountOfControllerOrItsChildEntityOfThisCommonCommandInSystem(
            String commonCommandKey,
            Set<VoiceController> allControllersOfSystem) {
        int result = 0;
        for (VoiceController voiceController : allControllersOfSystem) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(voiceController.getControllerIdentifier());
            if (controller == null) continue;

            if (ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller).
                    contains(commonCommandKey)) {
                result++;
            }

            for (Channel channel : controller.getChannels()) {
                if (ControllersHelper.getAllCommandsKeysOfChannel(controller, channel.getNumber()).
                        contains(commonCommandKey)) {
                    result++;
                }
            }

            for (ControllersParameter param : controller.getParameters()) {
                if (ControllersHelper.getAllCommandsKeysOfParam(controller, param.getNumber()).
                        contains(commonCommandKey)) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * A group counts 1 when its type's command keys contain the key; voice groups with no live
     * ControlGroup_v2 are skipped.
     */
    private static int getCountOfControlGroupOfThisCommonCommandInSystem(
            String commonCommandKey,
            Set<VoiceControlGroup> allControlGroupsOfSystem) {
        int result = 0;
        for (VoiceControlGroup voiceControlGroup : allControlGroupsOfSystem) {
            ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(voiceControlGroup.getKey());
            if (controlGroup == null) continue;

            if (ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType()).
                    contains(commonCommandKey)) {
                result++;
            }
        }
        return result;
    }

    /**
     * These four helpers do a linear search by voice id; they are used with the small per-system
     * sets built above.
     */
    private static boolean isControllerInCollection(int id, Collection<VoiceController> controllersCollection) {
        for (VoiceController controller : controllersCollection) {
            if (controller.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean isControlGroupInCollection(int id, Collection<VoiceControlGroup> controlGroupsCollection) {
        for (VoiceControlGroup controlGroup : controlGroupsCollection) {
            if (controlGroup.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChannelInCollection(int id, Collection<VoiceChannel> channelsCollection) {
        for (VoiceChannel channel : channelsCollection) {
            if (channel.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean isParamInCollection(int id, Collection<VoiceParam> paramsCollection) {
        for (VoiceParam param : paramsCollection) {
            if (param.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the tag values owned by one entity or command, in loaded order, with equal values
     * merged. In this class tags is only ever replaced by updateTags, never changed in place, so a
     * loop that has started keeps iterating the set it began with even if a reload happens
     * meanwhile.
     */
    public static LinkedHashSet<String> getVoiceTags(int masterType, int masterID) {
        final LinkedHashSet<String> voiceTags = new LinkedHashSet<>();
        initTagsIfNecessary();
        if (tags == null) return new LinkedHashSet<>();
        for (VoiceTag tag : tags) {
            if (tag.getMasterType() == masterType &&
                    tag.getMasterID() == masterID) {
                voiceTags.add(tag.getValue());
            }
        }
        return voiceTags;
    }

    /**
     * Same mapping as getVoiceTagsOfCommonCommand, but returns the values instead of VoiceTag
     * objects: a non-common id is redirected to the common command with the same master type and
     * key.
     */
    public static LinkedHashSet<String> getVoiceTagsValuesOfCommonCommand(int commonCommandId) {
        VoiceCommand command = getVoiceCommandById(commonCommandId);
        if (command == null) return new LinkedHashSet<>();

        if (command.getType() != COMMAND_TYPE_COMMON) {
            command = getVoiceCommonCommand(command.getMasterType(), command.getKey());
            if (command == null) return new LinkedHashSet<>();
            commonCommandId = command.getId();
        }
        initTagsIfNecessary();
        if (tags == null) return new LinkedHashSet<>();

        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (VoiceTag tag : tags) {
            if (tag.getMasterType() == MASTER_TYPE_COMMAND &&
                    tag.getMasterID() == commonCommandId) {
                result.add(tag.getValue());
            }
        }
        return result;
    }

    /**
     * Copies commands before searching, so a concurrent append cannot break the scan midway. If
     * the copy itself fails, for example with ConcurrentModificationException while copying, the
     * search runs over an empty set and returns null with a log line.
     */
    private static VoiceCommand getVoiceCommandById(int id) {
        initCommandsIfNecessary();
        if (commands == null) return null;
        LinkedHashSet<VoiceCommand> commandsClone;
        try {
            commandsClone = new LinkedHashSet<>(commands);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceCommandById() Exception = " + e);
            commandsClone = new LinkedHashSet<>();
        }

        for (VoiceCommand command : commandsClone) {
            if (command == null) continue;
            if (command.getId() == id) {
                return command;
            }
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceCommandById() return NULL for commandId = " + id);
        return null;
    }

    /**
     * Finds the stored common command for a master type and key, after applying
     * getCorrectedMasterTypeForCommonCommand. For example, (MASTER_TYPE_CONTROL_GROUP, a
     * non-shared key) searches under MASTER_TYPE_CONTROLLER, and (MASTER_TYPE_CHANNEL, OutOn)
     * searches under MASTER_TYPE_UNDEFINED. Only type COMMAND_TYPE_COMMON with master id
     * ID_UNDEFINED matches.
     */
    private static VoiceCommand getVoiceCommonCommand(int masterType, String key) {
        initCommandsIfNecessary();
        if (commands == null) return null;

        int correctedMasterTypeForCommonCommand = getCorrectedMasterTypeForCommonCommand(masterType, key);

        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getMasterType() == correctedMasterTypeForCommonCommand &&
                    command.getMasterID() == ID_UNDEFINED
                    && command.getType() == COMMAND_TYPE_COMMON
                    && command.getKey().equals(key)) return command;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceCommonCommand() return NULL for masterType = " + masterType +
                " (correctedMasterType = " + correctedMasterTypeForCommonCommand + ")" + ", commandKey = " + key);
        return null;
    }

    /**
     * The shared on, off and stop keys go to MASTER_TYPE_UNDEFINED whatever the requested type; a
     * control group is mapped to controller, and every other type is returned unchanged.
     */
    private static int getCorrectedMasterTypeForCommonCommand(int masterType, String commandKey) {
        if (COMMON_COMMANDS_KEYS.contains(commandKey)) {
            return MASTER_TYPE_UNDEFINED;
        }
        return masterType == MASTER_TYPE_CONTROL_GROUP ? MASTER_TYPE_CONTROLLER : masterType;
    }

    /**
     * Maps the app language code to a speech locale: "uk" becomes "uk-UA", "ru" becomes "ru-RU",
     * and anything else falls back to "en-US". The code must not be null, since equals is called
     * on it.
     */
    public static String getCurrentVoiceLanguage() {
        final String currentAppLanguage = OsHelper.getCurLanguage(AppCore.getContext());
        if (currentAppLanguage.equals("uk")) {
            return "uk-UA";
        }
        else if (currentAppLanguage.equals("ru")) {
            return "ru-RU";
        }
        return "en-US";
    }

    /**
     * Writes the tag and reloads all tags synchronously. It does not recompute the unique-tag maps
     * or the app-command tags, so those keep their old contents until updateUniqueVoiceTags and
     * updateVoiceTagsOfCommandsOfApp run.
     */
    public static void saveTag(VoiceTag tag) {
        saveTagToDB(tag);
        updateTags();
    }

    /**
     * Copies a tag value from a common command onto the individual command of the target entity.
     * If that entity has no individual command for the key yet, one is created first. Nothing
     * happens when the tag is null or its master id names no known command.
     */
    public static void saveCommandIndividualTag(VoiceTag commonVoiceTag,
                                                ControllerIdentifier controllerIdentifier,
                                                String groupKey,
                                                int channelNumber,
                                                int paramNumber,
                                                String channelsGroupKey) {
        if (commonVoiceTag == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCommandIndividualTag() commonVoiceTag = NULL, return");
            return;
        }
        int commandID = commonVoiceTag.getMasterID();
        VoiceCommand commonVoiceCommand = getCommandById(commandID);
        if (commonVoiceCommand == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCommandIndividualTag() commonVoiceCommand==NULL, return"
                    + ", commonVoiceTag = " + commonVoiceTag.getValue()
                    + ", commandID = " + commandID);
            return;
        }
        // An empty system key means the system branch of getMasterType is never taken here.
        int masterType = getMasterType("", controllerIdentifier, groupKey, channelNumber, paramNumber, channelsGroupKey);
        int masterId = getMasterId("", controllerIdentifier, groupKey, channelNumber, paramNumber, masterType);

        initCommandsIfNecessary();
        if (commands == null) return;

        VoiceCommand individualVoiceCommand = null;
        for (VoiceCommand command : commands) {
            if (command == null) continue;
            // Looks for an existing command with the common command's key and the resolved master
            // type and ID, and reuses the first one found.
            if (command.getMasterType() == masterType &&
                    command.getMasterID() == masterId &&
                    command.getKey().equals(commonVoiceCommand.getKey())) {
                individualVoiceCommand = command;
                break;
            }
        }

        if (individualVoiceCommand == null) {
            individualVoiceCommand = createNewIndividualVoiceCommand(commonVoiceCommand.getKey(), masterType, masterId);
        }

        // The new tag keeps the source tag's master type, which for a command tag is
        // MASTER_TYPE_COMMAND, and points at the individual command's id.
        VoiceTag voiceTag = new VoiceTag(commonVoiceTag.getValue(), commonVoiceTag.getMasterType(), individualVoiceCommand.getId());

        saveTag(voiceTag);
    }

    /**
     * Chooses the owner kind by precedence: system key, then control group key, then channels
     * group key, then a defined controller. For a controller, a channel number wins over a
     * parameter number: (controller, channel 3, param 5) gives MASTER_TYPE_CHANNEL, and
     * (controller, -1, -1) gives MASTER_TYPE_CONTROLLER. With nothing defined it returns -1. Key
     * arguments must be non-null, with "" meaning absent.
     */
    public static int getMasterType(String systemKey,
                                    ControllerIdentifier controllerIdentifier,
                                    String controlGroupKey,
                                    int channelNumber,
                                    int paramNumber,
                                    String channelsGroupKey) {
        if (!systemKey.equals("")) return MASTER_TYPE_SYSTEM;
        if (!controlGroupKey.equals("")) return MASTER_TYPE_CONTROL_GROUP;
        if (!channelsGroupKey.equals("")) return MASTER_TYPE_CHANNELS_GROUP;
        if (!controllerIdentifier.isUndefined()) {
            if (channelNumber == NUMBER_UNDEFINED &&
                    paramNumber == NUMBER_UNDEFINED)
                return MASTER_TYPE_CONTROLLER;
            else {
                if (channelNumber != NUMBER_UNDEFINED) {
                    return MASTER_TYPE_CHANNEL;
                }
                return MASTER_TYPE_PARAM;
            }

        }
        return -1;
    }

    /**
     * Inserts the command, then reads it back from the database so the in-memory object carries
     * the id the database assigned. It appends that object to the live commands set and rebuilds
     * the unique-tag maps synchronously before returning.
     */
    private static VoiceCommand createNewIndividualVoiceCommand(String key, int masterType, int masterId) {
        VoiceCommand newVoiceCommand = new VoiceCommand(
                key,
                VoiceData.COMMAND_TYPE_INDIVIDUAL,
                masterType, masterId);
        VoiceDBManager.getInstance().addNewVoiceCommand(newVoiceCommand);

        newVoiceCommand = VoiceDBManager.getInstance().getCommand(
                key,
                VoiceData.COMMAND_TYPE_INDIVIDUAL,
                masterType, masterId);
        // Appending to the live set is what the copying in getVoiceCommandById and the
        // ConcurrentModificationException handlers elsewhere protect against.
        commands.add(newVoiceCommand);

        VoiceData.updateUniqueVoiceTags();

        return newVoiceCommand;
    }

    /**
     * Resolves the owner's master type and id the same way saveCommandIndividualTag does, with
     * empty system and channels group keys, and always inserts a new command without checking for
     * an existing one.
     */
    public static VoiceCommand createIndividualVoiceCommand(
            ControllerIdentifier controllerIdentifier,
            String groupKey,
            int channelNumber,
            int paramNumber,
            String key) {
        int masterType = getMasterType("", controllerIdentifier, groupKey, channelNumber, paramNumber, "");
        int masterId = getMasterId("", controllerIdentifier, groupKey, channelNumber, paramNumber, masterType);

        return createNewIndividualVoiceCommand(key, masterType, masterId);

    }

    private static void saveTagToDB(VoiceTag tag) {
        VoiceDBManager.getInstance().saveVoiceTag(tag);
    }

    /**
     * Deletes the tag and reloads tags on the caller's thread. The derived unique and app-command
     * sets are rebuilt on a daemon thread, so right after this returns they can still contain the
     * removed tag.
     */
    public static void removeTag(VoiceTag tag) {
        removeTagFromDB(tag);
        updateTags();
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                updateUniqueVoiceTags();
                updateVoiceTagsOfCommandsOfApp();
            }
        }).start();
    }

    private static void removeTagFromDB(VoiceTag tag) {
        VoiceDBManager.getInstance().removeTag(tag);
    }

    /**
     * Linear search of the cached controllers by voice id; null when the set could not be loaded
     * or no id matches.
     */
    public static VoiceController getControllerByID(int id) {
        initControllersIfNecessary();
        if (controllers == null) return null;
        for (VoiceController controller : controllers) {
            if (controller.getId() == id) return controller;
        }
        return null;
    }

    /**
     * An unknown id yields the empty string, not null.
     */
    public static String getSystemKeyById(int id) {
        VoiceSystem system = getSystemByID(id);
        return system == null ? "" : system.getKey();
    }

    /**
     * Systems have no init*IfNecessary helper, so a missing set triggers a full init() on this
     * thread. If another thread is already initialising, this does not wait and returns null while
     * systems is still unset.
     */
    private static VoiceSystem getSystemByID(int id) {
        if (systems == null && !isInitialising()) {
            init();
            waitInitialising();
        }
        if (systems == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemByID() RETURN NULL, systems == NULL");
            return null;
        }

        for (VoiceSystem system : systems) {
            if (system.getId() == id) return system;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemByID() RETURN NULL, id = " + id);
        return null;
    }

    /**
     * Same lazy full load as getSystemByID, with lookup by key; getMasterId uses it for
     * MASTER_TYPE_SYSTEM.
     */
    public static VoiceSystem getSystemByKey(String key) {
        if (systems == null && !isInitialising()) {
            init();
            waitInitialising();
        }
        if (systems == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemByKey() RETURN NULL, systems == NULL");
            return null;
        }

        for (VoiceSystem system : systems) {
            if (system.getKey().equals(key)) return system;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemByKey() RETURN NULL, key = " + key);
        return null;
    }

    /**
     * Matching relies on ControllerIdentifier.equals; a miss is logged on every call.
     */
    public static VoiceController getControllerByIdentifier(ControllerIdentifier identifier) {
        initControllersIfNecessary();
        if (controllers == null) return null;
        for (VoiceController controller : controllers) {
            if (controller.getControllerIdentifier().equals(identifier)) return controller;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerByIdentifier() return null");
        return null;
    }

    /**
     * Identifiers without a voice controller are skipped, so the result can be smaller than the
     * input, and equal ids merge in the HashSet.
     */
    static Collection<Integer> getControllersIdsByIdentifiers(Collection<ControllerIdentifier> identifiers) {
        final Collection<Integer> controllersIds = new HashSet<>();
        for (ControllerIdentifier identifier : identifiers) {
            final VoiceController voiceController = getControllerByIdentifier(identifier);
            if (voiceController == null) continue;
            controllersIds.add(voiceController.getId());
        }
        return controllersIds;
    }


    /**
     * An unknown id yields the empty string, matching getControlGroupKeyById and getSystemKeyById.
     */
    public static String getChannelsGroupKeyById(int id) {
        VoiceChannelsGroup channelsGroup = getChannelsGroupByID(id);
        return channelsGroup == null ? "" : channelsGroup.getKey();
    }

    private static VoiceChannelsGroup getChannelsGroupByID(int id) {
        initChannelsGroupsIfNecessary();
        if (channelsGroups == null) return null;
        for (VoiceChannelsGroup group : channelsGroups) {
            if (group.getId() == id) return group;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupByID() return null, id = " + id);
        return null;
    }

    public static VoiceChannelsGroup getChannelsGroupByKey(String key) {
        initChannelsGroupsIfNecessary();
        if (channelsGroups == null) return null;
        for (VoiceChannelsGroup group : channelsGroups) {
            if (group.getKey().equals(key)) return group;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupByKey() return null, key = " + key);
        return null;
    }

    public static String getControlGroupKeyById(int id) {
        VoiceControlGroup controlGroup = getControlGroupByID(id);
        return controlGroup == null ? "" : controlGroup.getKey();
    }

    private static VoiceControlGroup getControlGroupByID(int id) {
        initControlGroupsIfNecessary();
        if (controlGroups == null) return null;
        for (VoiceControlGroup controlGroup : controlGroups) {
            if (controlGroup.getId() == id) return controlGroup;
        }
        return null;
    }

    public static VoiceControlGroup getControlGroupByKey(String key) {
        initControlGroupsIfNecessary();
        if (controlGroups == null) return null;
        for (VoiceControlGroup controlGroup : controlGroups) {
            if (controlGroup.getKey().equals(key)) return controlGroup;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupByKey() return null, key = " + key);
        return null;
    }

    public static VoiceChannel getChannelByID(int id) {
        initChannelsIfNecessary();
        if (channels == null) return null;
        for (VoiceChannel channel : channels) {
            if (channel.getId() == id) return channel;
        }
        return null;
    }

    /**
     * A channel number is unique only within a controller, so both the number and the identifier
     * must match.
     */
    public static VoiceChannel getChannelByNumber(ControllerIdentifier controllerIdentifier, int channelNumber) {
        initChannelsIfNecessary();
        if (channels == null) return null;
        for (VoiceChannel channel : channels) {
            if (channel.getNumber() == channelNumber &&
                    channel.getControllerIdentifier().equals(controllerIdentifier))
                return channel;
        }
        return null;
    }

    /**
     * The channel number is only logged. The database manager creates voice channels and their
     * tags for the whole controller found by the identifier. Channels are reloaded before tags,
     * and both before the derived sets, because uniqueness and app-tag scans resolve tag owners
     * against the reloaded sets. All of this runs on the caller's thread.
     */
    public static void createChannel(ControllerIdentifier controllerIdentifier, int channelNumber) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createChannel() "
                + " controller = " + controllerIdentifier
                + ", channelNumber = " + channelNumber);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        VoiceDBManager.getInstance().createChannelsOfControllerAndItsTags(controller);
        updateChannels();
        updateTags();
        updateUniqueVoiceTags();
        updateVoiceTagsOfCommandsOfApp();
    }

    public static VoiceParam getParamByID(int id) {
        initParamsIfNecessary();
        if (params == null) return null;
        for (VoiceParam param : params) {
            if (param.getId() == id) return param;
        }
        return null;
    }

    public static VoiceParam getParamByNumber(ControllerIdentifier controllerIdentifier, int paramNumber) {
        initParamsIfNecessary();
        if (params == null) return null;
        for (VoiceParam param : params) {
            if (param.getNumber() == paramNumber &&
                    param.getControllerIdentifier().equals(controllerIdentifier))
                return param;
        }
        return null;
    }

    public static VoiceCommand getCommandById(int id) {
        initCommandsIfNecessary();
        if (commands == null) return null;
        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getId() == id) return command;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandById() return NULL for id = " + id);
        return null;
    }

    /**
     * An undefined controller identifier with a group key makes getIndividualCommand resolve to
     * MASTER_TYPE_CONTROL_GROUP.
     */
    private static VoiceCommand getCommandOfControlGroup(String controlGroupKey, String key) {
        return getIndividualCommand(ControllerIdentifierUtils.createUndefined(), controlGroupKey,
                NUMBER_UNDEFINED, NUMBER_UNDEFINED, key);
    }

    private static VoiceCommand getCommandOfController(ControllerIdentifier controllerIdentifier, String key) {
        return getIndividualCommand(controllerIdentifier, "",
                NUMBER_UNDEFINED, NUMBER_UNDEFINED, key);
    }

    private static VoiceCommand getCommandOfControllerChannel(ControllerIdentifier controllerIdentifier, int channelNumber, String key) {
        return getIndividualCommand(controllerIdentifier, "",
                channelNumber, NUMBER_UNDEFINED, key);
    }

    private static VoiceCommand getCommandOfControllerParam(ControllerIdentifier controllerIdentifier, int paramNumber, String key) {
        return getIndividualCommand(controllerIdentifier, "",
                NUMBER_UNDEFINED, paramNumber, key);
    }

    /**
     * Returns every command whose master type and id match the resolved owner. With all four
     * inputs undefined, the owner is taken as (MASTER_TYPE_CONTROLLER, ID_UNDEFINED), which
     * matches the controller-level common commands rather than any individual one. An owner that
     * cannot be resolved gives an empty set with a log line.
     */
    static LinkedHashSet<VoiceCommand> getAllIndividualCommands(
            ControllerIdentifier controllerIdentifier,
            String controlGroupKey,
            int channelNumber,
            int paramNumber
    ) {
        int masterType;
        int masterId;
        if (controllerIdentifier.isUndefined() &&
                controlGroupKey.equals("") &&
                channelNumber == NUMBER_UNDEFINED &&
                paramNumber == NUMBER_UNDEFINED
        ) {
            masterType = MASTER_TYPE_CONTROLLER;
            masterId = ID_UNDEFINED;
        } else {
            masterType = getMasterType(
                    "",
                    controllerIdentifier,
                    controlGroupKey,
                    channelNumber,
                    paramNumber,
                    ""
            );
            if (masterType == -1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllIndividualCommands() return NULL, masterType UNDEFINED" +
                        " for controllerIdentifier = " + controllerIdentifier +
                        ", controlGroupKey = " + controlGroupKey +
                        ", channelNumber = " + channelNumber +
                        ", paramNumber = " + paramNumber);
                return new LinkedHashSet<>();
            }
            masterId = getMasterId("",
                    controllerIdentifier,
                    controlGroupKey,
                    channelNumber,
                    paramNumber,
                    masterType);
            if (masterId == ID_UNDEFINED) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllIndividualCommands() return NULL, masterId UNDEFINED" +
                        " for controllerIdentifier = " + controllerIdentifier +
                        ", controlGroupKey = " + controlGroupKey +
                        ", channelNumber = " + channelNumber +
                        ", paramNumber = " + paramNumber +
                        ", masterType = " + masterType);
                return new LinkedHashSet<>();
            }
        }

        initCommandsIfNecessary();
        if (commands == null) return new LinkedHashSet<>();

        final LinkedHashSet<VoiceCommand> result = new LinkedHashSet<>();
        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getMasterType() == masterType &&
                    command.getMasterID() == masterId) {
                result.add(command);
            }
        }
        return result;
    }

    /**
     * Looks up a command in two passes. The first takes any command with this key on the exact
     * resolved owner. The second falls back to a common command with master id ID_UNDEFINED,
     * stored under the owner's type or MASTER_TYPE_UNDEFINED, and accepts it only when
     * getCommandsKeys for the entity contains the key. With all inputs undefined, getCommandsKeys
     * yields an empty set, so only the first pass can succeed.
     */
    public static VoiceCommand getIndividualOrCommonCommand(
            ControllerIdentifier controllerIdentifier,
            String controlGroupKey,
            int channelNumber,
            int paramNumber,
            String key) {
        int masterType;
        int masterId;

        if (controllerIdentifier.isUndefined() &&
                controlGroupKey.equals("") &&
                channelNumber == NUMBER_UNDEFINED &&
                paramNumber == NUMBER_UNDEFINED
        ) {
            masterType = MASTER_TYPE_CONTROLLER;
            masterId = ID_UNDEFINED;
        } else {
            masterType = getMasterType("",
                    controllerIdentifier,
                    controlGroupKey,
                    channelNumber,
                    paramNumber,
                    "");
            if (masterType == -1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIndividualOrCommonCommand() 1 return NULL, masterType UNDEFINED" +
                        " for controllerIdentifier = " + controllerIdentifier +
                        ", controlGroupKey = " + controlGroupKey +
                        ", channelNumber = " + channelNumber +
                        ", paramNumber = " + paramNumber +
                        ", commandKey = " + key);
                return null;
            }

            masterId = getMasterId("",
                    controllerIdentifier,
                    controlGroupKey,
                    channelNumber,
                    paramNumber,
                    masterType);
            if (masterId == ID_UNDEFINED) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIndividualOrCommonCommand() 2 return NULL, masterId UNDEFINED" +
                        " for controllerIdentifier = " + controllerIdentifier +
                        ", controlGroupKey = " + controlGroupKey +
                        ", channelNumber = " + channelNumber +
                        ", paramNumber = " + paramNumber +
                        ", commandKey = " + key +
                        ", masterType = " + masterType);
                return null;
            }
        }

        initCommandsIfNecessary();
        if (commands == null) return null;

        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getKey().equals(key) &&
                    command.getMasterType() == masterType &&
                    command.getMasterID() == masterId) {
                return command;
            }
        }

        // The supported-keys check runs per candidate command and recomputes the entity's key set
        // through the controller managers each time.
        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getKey().equals(key) &&
                    (command.getMasterType() == masterType || command.getMasterType() == MASTER_TYPE_UNDEFINED) &&
                    command.getType() == COMMAND_TYPE_COMMON &&
                    command.getMasterID() == VoiceData.ID_UNDEFINED &&
                    isEntityCorrespondCommonCommand(key,
                            controllerIdentifier,
                            controlGroupKey,
                            channelNumber,
                            paramNumber)) {
                return command;
            }
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIndividualOrCommonCommand() finish return NULL"
                + " for controllerIdentifier = " + controllerIdentifier +
                ", controlGroupKey = " + controlGroupKey +
                ", channelNumber = " + channelNumber +
                ", paramNumber = " + paramNumber +
                ", commandKey = " + key + ", masterType = " + masterType + ", masterId = " + masterId);
        return null;
    }

    /**
     * Resolves the owner like the methods above and returns the first command with this key on
     * that owner, whatever its type. A ConcurrentModificationException during the scan returns
     * null instead of retrying, and the addNewVoiceTags* callers treat null as "no command yet"
     * and create one.
     */
    private static VoiceCommand getIndividualCommand(
            ControllerIdentifier controllerIdentifier,
            String controlGroupKey,
            int channelNumber,
            int paramNumber,
            String key) {
        int controllerType;
        int controllerId;

        if (controllerIdentifier.isUndefined() &&
                controlGroupKey.equals("") &&
                channelNumber == NUMBER_UNDEFINED &&
                paramNumber == NUMBER_UNDEFINED
        ) {
            controllerType = MASTER_TYPE_CONTROLLER;
            controllerId = ID_UNDEFINED;
        } else {
            controllerType = getMasterType("",
                    controllerIdentifier,
                    controlGroupKey,
                    channelNumber,
                    paramNumber,
                    "");
            if (controllerType == -1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIndividualCommand() 1 return NULL, masterType UNDEFINED" +
                        " for controllerIdentifier = " + controllerIdentifier +
                        ", controlGroupKey = " + controlGroupKey +
                        ", channelNumber = " + channelNumber +
                        ", paramNumber = " + paramNumber +
                        ", commandKey = " + key);
                return null;
            }

            controllerId = getMasterId("",
                    controllerIdentifier,
                    controlGroupKey,
                    channelNumber,
                    paramNumber,
                    controllerType);
            if (controllerId == ID_UNDEFINED) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIndividualCommand() 2 return NULL, masterId UNDEFINED" +
                        " for controllerIdentifier = " + controllerIdentifier +
                        ", controlGroupKey = " + controlGroupKey +
                        ", channelNumber = " + channelNumber +
                        ", paramNumber = " + paramNumber +
                        ", commandKey = " + key +
                        ", masterType = " + controllerType);
                return null;
            }
        }

        initCommandsIfNecessary();
        if (commands == null) return null;

        try {
            for (VoiceCommand command : commands) {
                if (command == null) continue;
                if (command.getKey().equals(key) &&
                        command.getMasterType() == controllerType &&
                        command.getMasterID() == controllerId) {
                    return command;
                }
            }
        } catch (ConcurrentModificationException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIndividualCommand() ConcurrentModificationException = " + e);
            return null;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIndividualCommand() finish return NULL"
                + " for controllerIdentifier = " + controllerIdentifier +
                ", controlGroupKey = " + controlGroupKey +
                ", channelNumber = " + channelNumber +
                ", paramNumber = " + paramNumber +
                ", commandKey = " + key + ", masterType = " + controllerType + ", masterId = " + controllerId);
        return null;
    }

    /**
     * The key set comes from the live controller or control group configuration, not from the
     * voice database.
     */
    private static boolean isEntityCorrespondCommonCommand(String commonCommandKey,
                                                           ControllerIdentifier controllerIdentifier,
                                                           String controlGroupKey,
                                                           int channelNumber,
                                                           int paramNumber) {
        return getCommandsKeys(controllerIdentifier, controlGroupKey, channelNumber, paramNumber).
                contains(commonCommandKey);
    }

    /**
     * Lists the command keys the entity currently accepts. Controllers use their type and mode,
     * control groups their type, and channels and parameters their controller's per-number key
     * lists. getMasterType is called here with an empty channels group key, so the channels-group
     * case is not reached through this call. Unknown entities give an empty set.
     */
    public static LinkedHashSet<String> getCommandsKeys(
            ControllerIdentifier controllerIdentifier,
            String controlGroupKey,
            int channelNumber,
            int paramNumber) {
        LinkedHashSet<String> commandsKeys;

        int masterType = getMasterType("",
                controllerIdentifier,
                controlGroupKey,
                channelNumber,
                paramNumber,
                "");

        switch (masterType) {
            case MASTER_TYPE_CONTROLLER:
                final Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(controllerIdentifier);
                commandsKeys = controller == null ? new LinkedHashSet<String>() :
                        ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller);
                break;
            case MASTER_TYPE_CONTROL_GROUP:
                ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(controlGroupKey);
                commandsKeys = controlGroup == null ? new LinkedHashSet<String>() :
                        ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType());
                break;
            case MASTER_TYPE_CHANNEL:
                final Controller controllerOfChannel = ControllersManager.getInstance().
                        getControllerByIdentifier(controllerIdentifier);
                commandsKeys = controllerOfChannel == null ? new LinkedHashSet<String>() :
                        ControllersHelper.getAllCommandsKeysOfChannel(controllerOfChannel, channelNumber);
                break;
            case MASTER_TYPE_PARAM:
                final Controller controllerOfParam = ControllersManager.getInstance().
                        getControllerByIdentifier(controllerIdentifier);
                commandsKeys = controllerOfParam == null ? new LinkedHashSet<String>() :
                        ControllersHelper.getAllCommandsKeysOfParam(controllerOfParam, paramNumber);
                break;
            case MASTER_TYPE_CHANNELS_GROUP:
                commandsKeys = new LinkedHashSet<>();
                break;
            default:
                commandsKeys = new LinkedHashSet<>();
        }
        return commandsKeys;
    }

    /**
     * Null or empty mode keys give an empty set instead of reaching ControllersHelper.
     */
    public static LinkedHashSet<String> getCommandsKeysByControllerModeKey(String controllerModeKey) {
        if (controllerModeKey == null || controllerModeKey.equals("")) return new LinkedHashSet<>();
        return ControllersHelper.getAllCommandsKeysOfControllerByControllerModeKey(controllerModeKey);
    }

    /**
     * Returns the first command with the key, master id ID_UNDEFINED and type common or
     * app-control, under the master type chosen by getMasterTypeForCommonCommand. The command set
     * is scanned without copying.
     */
    public static VoiceCommand getCommonCommandByKey(ControllerIdentifier controllerIdentifier,
                                                     String controlGroupKey,
                                                     int channelNumber,
                                                     int paramNumber,
                                                     String commandKey) {
        initCommandsIfNecessary();
        if (commands == null) return null;
        int commandsMasterType = getMasterTypeForCommonCommand(controllerIdentifier, controlGroupKey, channelNumber, paramNumber, commandKey);
        for (VoiceCommand command : commands) {
            if (command != null && command.getMasterType() == commandsMasterType &&
                    (command.getType() == COMMAND_TYPE_COMMON || command.getType() == COMMAND_TYPE_APP_CONTROL) &&
                    command.getMasterID() == ID_UNDEFINED &&
                    command.getKey().equals(commandKey)) {
                return command;
            }
        }
        return null;
    }

    /**
     * App keys win first, then the three shared keys, then the entity kind. For example, OutOn on
     * a channel gives MASTER_TYPE_UNDEFINED, a non-shared key on a control group gives
     * MASTER_TYPE_CONTROLLER, and with no entity defined getMasterType's -1 is returned unchanged.
     */
    private static int getMasterTypeForCommonCommand(ControllerIdentifier controllerIdentifier,
                                                     String controlGroupKey,
                                                     int channelNumber,
                                                     int paramNumber,
                                                     String commandKey) {
        if (VoiceAppCommandsHelper.isCommandOfApp(commandKey)) return MASTER_TYPE_APPLICATION;
        if (COMMON_COMMANDS_KEYS.contains(commandKey)) return MASTER_TYPE_UNDEFINED;
        int commandsMasterTypeForCommonCommand = getMasterType("",
                controllerIdentifier,
                controlGroupKey,
                channelNumber,
                paramNumber,
                "");
        commandsMasterTypeForCommonCommand = commandsMasterTypeForCommonCommand == MASTER_TYPE_CONTROL_GROUP ?
                MASTER_TYPE_CONTROLLER : commandsMasterTypeForCommonCommand;

        return commandsMasterTypeForCommonCommand;
    }

    /**
     * Accepts MASTER_TYPE_UNDEFINED as well as MASTER_TYPE_CONTROLLER, so the shared on, off and
     * stop commands are found along with controller-only common commands.
     */
    public static VoiceCommand getCommonCommandOfControllerByKey(String commandKey) {

        initCommandsIfNecessary();
        if (commands == null) return null;

        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if ((command.getMasterType() == MASTER_TYPE_CONTROLLER || command.getMasterType() == MASTER_TYPE_UNDEFINED) &&
                    command.getType() == COMMAND_TYPE_COMMON &&
                    command.getKey().equals(commandKey) &&
                    command.getMasterID() == ID_UNDEFINED) {
                return command;
            }
        }
        return null;
    }

    // Waits up to 5 seconds for a running init() to finish.
    private static void waitInitialising() {
        // The deadline is fixed once, before polling starts. The loop sleeps 5 ms between checks
        // and returns as soon as isInitialising() turns false.
        long t = System.currentTimeMillis() + 5 * 1000;
        long ct = System.currentTimeMillis();
        while (t > ct && isInitialising()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ct = System.currentTimeMillis();
        }
    }

    /**
     * Matches only COMMAND_TYPE_INDIVIDUAL commands with this key on the resolved owner. Unlike
     * getIndividualCommand, it does not log or return early when the owner cannot be resolved; it
     * just scans with the resulting master type and id.
     */
    public static VoiceCommand getIndividualCommandByKey(ControllerIdentifier controllerIdentifier,
                                                         String controlGroupKey,
                                                         int channelNumber,
                                                         int paramNumber,
                                                         String commandKey) {
        int masterType = getMasterType("", controllerIdentifier, controlGroupKey, channelNumber, paramNumber, "");
        int masterId = getMasterId("", controllerIdentifier, controlGroupKey, channelNumber, paramNumber, masterType);

        initCommandsIfNecessary();
        if (commands == null) return null;

        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getType() == COMMAND_TYPE_INDIVIDUAL &&
                    command.getKey().equals(commandKey) &&
                    command.getMasterType() == masterType &&
                    command.getMasterID() == masterId
            ) {
                return command;
            }
        }

        return null;
    }

    /**
     * The owner is resolved first, so an unknown controller returns null without scanning
     * commands; the first individual controller-level command with this key wins.
     */
    public static VoiceCommand getIndividualCommandOfController(ControllerIdentifier controllerIdentifier, String key) {

        VoiceController voiceController = getControllerByIdentifier(controllerIdentifier);
        if (voiceController == null) return null;

        initCommandsIfNecessary();
        if (commands == null) return null;

        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getMasterType() == MASTER_TYPE_CONTROLLER &&
                    command.getType() == COMMAND_TYPE_INDIVIDUAL &&
                    command.getMasterID() == voiceController.getId() &&
                    command.getKey().equals(key)) {
                return command;
            }
        }
        return null;
    }

    /**
     * Same lookup for a control group's individual command, keyed by the group's voice id.
     */
    public static VoiceCommand getIndividualCommandOfControlGroup(String groupKey, String commandKey) {

        VoiceControlGroup controlGroup = getControlGroupByKey(groupKey);
        if (controlGroup == null) return null;

        initCommandsIfNecessary();
        if (commands == null) return null;

        VoiceCommand result = null;

        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getMasterType() == MASTER_TYPE_CONTROL_GROUP &&
                    command.getType() == COMMAND_TYPE_INDIVIDUAL &&
                    command.getMasterID() == controlGroup.getId() &&
                    command.getKey().equals(commandKey)) {
                result = command;
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup for a channel, which is resolved by controller identifier plus number before
     * matching.
     */
    public static VoiceCommand getIndividualCommandOfChannel(
            ControllerIdentifier controllerIdentifier,
            int channelNumber,
            String commandKey
    ) {
        VoiceChannel channel = getChannelByNumber(controllerIdentifier, channelNumber);
        if (channel == null) return null;

        initCommandsIfNecessary();
        if (commands == null) return null;

        VoiceCommand result = null;

        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getMasterType() == MASTER_TYPE_CHANNEL &&
                    command.getType() == COMMAND_TYPE_INDIVIDUAL &&
                    command.getMasterID() == channel.getId() &&
                    command.getKey().equals(commandKey)) {
                result = command;
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup for a parameter, resolved by controller identifier plus number.
     */
    public static VoiceCommand getIndividualCommandOfParam(
            ControllerIdentifier controllerIdentifier,
            int paramNumber,
            String commandKey
    ) {
        VoiceParam param = getParamByNumber(controllerIdentifier, paramNumber);
        if (param == null) return null;

        initCommandsIfNecessary();
        if (commands == null) return null;

        VoiceCommand result = null;

        for (VoiceCommand command : commands) {
            if (command == null) continue;
            if (command.getMasterType() == MASTER_TYPE_PARAM &&
                    command.getType() == COMMAND_TYPE_INDIVIDUAL &&
                    command.getMasterID() == param.getId() &&
                    command.getKey().equals(commandKey)) {
                result = command;
                break;
            }
        }
        return result;
    }

    /**
     * Maps a master type to the voice id of the matching cached entity. ID_UNDEFINED is returned
     * when the entity is not cached or the type has no case here, for example -1 from
     * getMasterType or MASTER_TYPE_COMMAND.
     */
    private static int getMasterId(String systemKey,
                                   ControllerIdentifier controllerIdentifier,
                                   String controlGroupKey,
                                   int channelNumber,
                                   int paramNumber,
                                   int masterType) {
        int masterId = ID_UNDEFINED;
        switch (masterType) {
            case MASTER_TYPE_SYSTEM:
                VoiceSystem voiceSystem = getSystemByKey(systemKey);
                if (voiceSystem != null) {
                    masterId = voiceSystem.getId();
                }
                break;
            case MASTER_TYPE_CONTROLLER:
                VoiceController controller = getControllerByIdentifier(controllerIdentifier);
                if (controller != null) {
                    masterId = controller.getId();
                }
                break;
            case MASTER_TYPE_CONTROL_GROUP:
                VoiceControlGroup controlGroup = getControlGroupByKey(controlGroupKey);
                if (controlGroup != null) {
                    masterId = controlGroup.getId();
                }
                break;
            case MASTER_TYPE_CHANNELS_GROUP:
                VoiceChannelsGroup channelsGroup = getChannelsGroupByKey(controlGroupKey);
                if (channelsGroup != null) {
                    masterId = channelsGroup.getId();
                }
                break;
            case MASTER_TYPE_CHANNEL:
                VoiceChannel channel = getChannelByNumber(controllerIdentifier, channelNumber);
                if (channel != null) {
                    masterId = channel.getId();
                }
                break;
            case MASTER_TYPE_PARAM:
                VoiceParam param = getParamByNumber(controllerIdentifier, paramNumber);
                if (param != null) {
                    masterId = param.getId();
                }
                break;
        }

        return masterId;
    }

    /**
     * Reloads tags synchronously and rebuilds the derived sets on a daemon thread, the same
     * sequence removeTag uses after its delete.
     */
    public static void readVoiceTagsIntoLocalVariable() {
        VoiceData.updateTags();
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                updateUniqueVoiceTags();
                updateVoiceTagsOfCommandsOfApp();
            }
        }).start();
    }

    /**
     * These readers return whatever set VoiceDBManager builds; the update* methods below store it
     * by replacing the field.
     */
    private static LinkedHashSet<VoiceSystem> getSystemsFromDB() {
        return VoiceDBManager.getInstance().getSystems();
    }

    private static LinkedHashSet<VoiceController> getControllersFromDB() {
        return VoiceDBManager.getInstance().getControllers();
    }

    private static LinkedHashSet<VoiceControlGroup> getControlGroupsFromDB() {
        return VoiceDBManager.getInstance().getControlGroups();
    }

    private static LinkedHashSet<VoiceChannelsGroup> getChannelsGroupsFromDB() {
        return VoiceDBManager.getInstance().getChannelsGroups();
    }

    private static LinkedHashSet<VoiceChannel> getChannelsFromDB() {
        return VoiceDBManager.getInstance().getChannels();
    }

    private static LinkedHashSet<VoiceParam> getParamsFromDB() {
        return VoiceDBManager.getInstance().getParams();
    }

    private static LinkedHashSet<VoiceCommand> getCommandsFromDB() {
        return VoiceDBManager.getInstance().getCommands();
    }

    private static LinkedHashSet<VoiceTag> getVoiceTagsFromDB() {
        return VoiceDBManager.getInstance().getTags();
    }

    /**
     * Each update* method replaces one cached set in a single assignment, so a loop already
     * iterating the old set finishes on it.
     */
    static void updateSystems() {
        systems = getSystemsFromDB();
    }

    static void updateControllers() {
        controllers = getControllersFromDB();
    }

    static void updateControlGroups() {
        controlGroups = getControlGroupsFromDB();
    }

    static void updateChannelsGroups() {
        channelsGroups = getChannelsGroupsFromDB();
    }

    static void updateChannels() {
        channels = getChannelsFromDB();
    }

    static void updateParams() {
        params = getParamsFromDB();
    }

    public static void updateCommands() {
        commands = getCommandsFromDB();
    }

    /**
     * Guards the two counters below; the database read itself happens outside the lock.
     */
    private static final Object TAGS_RELOAD_LOCK = new Object();
    /**
     * Number of tag reloads begun; each reload takes the next value as its ticket.
     */
    private static int tagsReloadsStarted = 0;
    /**
     * Ticket of the newest reload whose rows were stored. For example, reloads 1 and 2 start; 2
     * finishes and sets this to 2; when 1 finishes, 1 is not greater than 2, so its older rows are
     * dropped.
     */
    private static int tagsReloadShown = 0;

    /**
     * Reloads may run on several threads at once. One that started earlier may have read the table
     * before another thread's write and end last; its rows are then dropped, not put over newer ones.
     */
    public static void updateTags() {
        final int reload;
        synchronized (TAGS_RELOAD_LOCK) {
            reload = ++tagsReloadsStarted;
        }
        // Reading outside the lock lets concurrent reloads query the database in parallel; only
        // the ticket check and the swap are serialized.
        final LinkedHashSet<VoiceTag> loaded = getVoiceTagsFromDB();
        synchronized (TAGS_RELOAD_LOCK) {
            if (reload > tagsReloadShown) {
                tagsReloadShown = reload;
                tags = loaded;
            }
        }
    }

    /**
     * True when the system has exactly one controller, no control groups, and at most one active
     * out channel or parameter combined. For example, 1 controller with 1 channel and 0 parameters
     * gives true, while 1 controller with 1 channel and 1 parameter gives false.
     */
    static boolean isExistOnlyOneMasterOfCommand(String systemKey) {

        final Set<VoiceController> controllersOfSystem = getControllersOfSystem(systemKey);
        final Set<VoiceControlGroup> controlGroupsOfSystem = getControlGroupsOfSystem(systemKey);
        final Set<VoiceChannel> activeOutChannelsOfSystem = getAllActiveOutChannelsOfControllersOfSystem(systemKey);
        final Set<VoiceParam> activeOutParamsOfSystem = getAllActiveOutParamsOfControllersOfSystem(systemKey);

        return (controllersOfSystem.size() == 1) &&
                (controlGroupsOfSystem.size() == 0) &&
                ((activeOutChannelsOfSystem.size() + activeOutParamsOfSystem.size()) < 2);
    }

    /**
     * Keeps the cached voice controllers whose identifier is among the live controllers
     * ControllersManager assigns to the system; voice records with no live controller in that
     * system are left out.
     */
    public static LinkedHashSet<VoiceController> getControllersOfSystem(String systemKey) {
        final LinkedHashSet<VoiceController> result = new LinkedHashSet<>();

        initControllersIfNecessary();
        if (controllers == null) return new LinkedHashSet<>();
        final LinkedHashSet<Controller> allControllersOfSystem = ControllersManager.getInstance().getControllersOfSystem(systemKey);

        for (VoiceController voiceController : controllers) {
            if (ControllersHelper.isControllerInCollection(allControllersOfSystem,
                    voiceController.getControllerIdentifier())) {
                result.add(voiceController);
            }
        }

        return result;
    }

    static Set<ControllerIdentifier> getControllersIdentifiersOfSystem(String systemKey) {
        final Set<VoiceController> controllersOfSystem = VoiceData.getControllersOfSystem(systemKey);
        final Set<ControllerIdentifier> result = new HashSet<>();
        for (VoiceController voiceController : controllersOfSystem) {
            result.add(voiceController.getControllerIdentifier());
        }

        return result;
    }

    static Set<String> getControlGroupKeysOfSystem(String systemKey) {
        final Set<VoiceControlGroup> controlGroupsOfSystem = getControlGroupsOfSystem(systemKey);
        final Set<String> result = new HashSet<>();
        for (VoiceControlGroup voiceControlGroup : controlGroupsOfSystem) {
            result.add(voiceControlGroup.getKey());
        }
        return result;
    }

    /**
     * System membership comes from the live ControlGroup_v2's system key, so voice groups whose
     * live group is missing are skipped.
     */
    private static Set<VoiceControlGroup> getControlGroupsOfSystem(String systemKey) {
        initControlGroupsIfNecessary();
        if (controlGroups == null) return new LinkedHashSet<>();

        final LinkedHashSet<VoiceControlGroup> result = new LinkedHashSet<>();

        for (VoiceControlGroup voiceControlGroup : controlGroups) {
            ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(voiceControlGroup.getKey());
            if (controlGroup == null) continue;
            if (controlGroup.getSystemKey().equals(systemKey)) {
                result.add(voiceControlGroup);
            }
        }

        return result;
    }

    static Set<String> getChannelsGroupKeysOfSystem(String systemKey) {
        final Set<VoiceChannelsGroup> channelsGroupsOfSystem = getChannelsGroupsOfSystem(systemKey);
        final Set<String> result = new HashSet<>();
        for (VoiceChannelsGroup voiceChannelsGroup : channelsGroupsOfSystem) {
            result.add(voiceChannelsGroup.getKey());
        }
        return result;
    }

    /**
     * Same filtering for channels groups, using the live ChannelsGroup's systemKey field.
     */
    private static Set<VoiceChannelsGroup> getChannelsGroupsOfSystem(String systemKey) {
        initChannelsGroupsIfNecessary();
        if (channelsGroups == null) return new LinkedHashSet<>();

        final LinkedHashSet<VoiceChannelsGroup> result = new LinkedHashSet<>();

        for (VoiceChannelsGroup voiceChannelsGroup : channelsGroups) {
            ChannelsGroup controlGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(voiceChannelsGroup.getKey());
            if (controlGroup == null) continue;
            if (controlGroup.systemKey.equals(systemKey)) {
                result.add(voiceChannelsGroup);
            }
        }

        return result;
    }

    /**
     * A channel counts when its controller is in the system and its number is among the out
     * channels for the controller's current mode. Switching a controller's mode can therefore
     * change which channel tags take part in uniqueness checks.
     */
    private static Set<VoiceChannel> getAllActiveOutChannelsOfControllersOfSystem(String systemKey) {
        final LinkedHashSet<VoiceController> controllersOfSystem = getControllersOfSystem(systemKey);
        if (controllersOfSystem.size() == 0) return new HashSet<>();
        final Set<ControllerIdentifier> controllerUidsOfSystem = new HashSet<>();
        for (VoiceController controller : controllersOfSystem) {
            controllerUidsOfSystem.add(controller.getControllerIdentifier());
        }

        initChannelsIfNecessary();
        if (channels == null) return new LinkedHashSet<>();

        Set<VoiceChannel> result = new LinkedHashSet<>();

        for (VoiceChannel channel : channels) {
            if (controllerUidsOfSystem.contains(channel.getControllerIdentifier())) {
                final Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(channel.getControllerIdentifier());
                if (controller == null) continue;
                if (!CollectionHelper.isIntInCollection(
                        ControllersHelper.getOutChannelsNumbersByControllerMode(controller),
                        channel.getNumber()
                )) continue;
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * Same filter for parameters, using the out control parameters of the controller's current
     * mode. Membership is tested against the live controllers of the system rather than against
     * the voice controllers' identifiers.
     */
    private static Set<VoiceParam> getAllActiveOutParamsOfControllersOfSystem(String systemKey) {
        final LinkedHashSet<VoiceController> controllersOfSystem = getControllersOfSystem(systemKey);
        if (controllersOfSystem.size() == 0) return new HashSet<>();

        final LinkedHashSet<Controller> allControllersOfSystem = ControllersManager.getInstance().
                getControllersOfSystem(systemKey);

        initParamsIfNecessary();
        if (params == null) return new LinkedHashSet<>();

        final Set<VoiceParam> result = new LinkedHashSet<>();

        for (VoiceParam param : params) {
            if (ControllersHelper.isControllerInCollection(allControllersOfSystem,
                    param.getControllerIdentifier())) {
                final Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(param.getControllerIdentifier());
                if (controller == null) continue;
                if (!CollectionHelper.isIntInCollection(
                        ControllersHelper.getOutControlParamsNumbersByControllerMode(controller),
                        param.getNumber())
                ) continue;

                result.add(param);
            }

        }
        return result;
    }

    /**
     * Delegates per channel; null or empty values are ignored by the callee.
     */
    public static void addNewVoiceTagsForChannels(ControllerIdentifier controllerIdentifier,
                                                  Map<Integer, String> changedNumberToVoiceTagOfChannels) {
        for (int channelNumber : changedNumberToVoiceTagOfChannels.keySet()) {
            addNewVoiceTagsForChannelIfNecessary(controllerIdentifier, channelNumber,
                    changedNumberToVoiceTagOfChannels.get(channelNumber));
        }
    }

    /**
     * Formats the tag with VoiceTagFormatter and inserts it only if the system has no tag with
     * that formatted value. The cached tags are not reloaded here, so getVoiceTags does not show
     * the new value until updateTags runs.
     */
    public static void addNewVoiceTagsForSystemIfNecessary(String systemKey,
                                                           final String tag) {
        final VoiceSystem system = getSystemByKey(systemKey);
        if (system == null) return;

        final String formattedTag = VoiceTagFormatter.formatVoiceTag(tag);

        final LinkedHashSet<String> existingVoiceTags = getVoiceTags(MASTER_TYPE_SYSTEM, system.getId());

        if (existingVoiceTags.contains(formattedTag)) return;

        VoiceDBManager.getInstance().addVoiceTag(formattedTag, MASTER_TYPE_SYSTEM, system.getId(), true);
    }

    public static void addNewVoiceTagsForControlGroupIfNecessary(
            String controlGroupKey,
            final Collection<String> tags) {
        for (String tag : tags) {
            addNewVoiceTagForControlGroupIfNecessary(controlGroupKey, tag);
        }
    }

    /**
     * Same format-then-deduplicate insert for a control group; an unknown group key does nothing.
     */
    public static void addNewVoiceTagForControlGroupIfNecessary(String controlGroupKey,
                                                                final String tag) {
        final VoiceControlGroup controlGroup = getControlGroupByKey(controlGroupKey);
        if (controlGroup == null) return;

        final String formattedTag = VoiceTagFormatter.formatVoiceTag(tag);

        final LinkedHashSet<String> existingVoiceTags = getVoiceTags(MASTER_TYPE_CONTROL_GROUP, controlGroup.getId());

        if (existingVoiceTags.contains(formattedTag)) return;

        VoiceDBManager.getInstance().addVoiceTag(formattedTag, MASTER_TYPE_CONTROL_GROUP, controlGroup.getId(), true);
    }

    public static void addNewVoiceTagsForChannelsGroupIfNecessary(
            String groupKey,
            final Collection<String> tags) {
        for (String tag : tags) {
            addNewVoiceTagForChannelsGroupIfNecessary(groupKey, tag);
        }
    }

    /**
     * Same pattern for a channels group, keyed by the group's voice id under
     * MASTER_TYPE_CHANNELS_GROUP.
     */
    private static void addNewVoiceTagForChannelsGroupIfNecessary(String channelsGroupKey,
                                                                  final String tag) {
        final VoiceChannelsGroup channelsGroup = getChannelsGroupByKey(channelsGroupKey);
        if (channelsGroup == null) return;

        final String formattedTag = VoiceTagFormatter.formatVoiceTag(tag);

        final LinkedHashSet<String> existingVoiceTags = getVoiceTags(MASTER_TYPE_CHANNELS_GROUP, channelsGroup.getId());

        if (existingVoiceTags.contains(formattedTag)) return;

        VoiceDBManager.getInstance().addVoiceTag(formattedTag, MASTER_TYPE_CHANNELS_GROUP, channelsGroup.getId(), true);
    }

    /**
     * Same pattern for a controller; the duplicate check compares formatted values against the
     * cached tags only.
     */
    public static void addNewVoiceTagsForControllerIfNecessary(ControllerIdentifier controllerIdentifier,
                                                               final String tag) {
        final VoiceController controller = getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        final String formattedTag = VoiceTagFormatter.formatVoiceTag(tag);

        final LinkedHashSet<String> existingVoiceTags = getVoiceTags(MASTER_TYPE_CONTROLLER, controller.getId());

        if (existingVoiceTags.contains(formattedTag)) return;

        VoiceDBManager.getInstance().addVoiceTag(formattedTag, MASTER_TYPE_CONTROLLER, controller.getId(), true);
    }

    /**
     * The only add method here that ignores null or empty tags before formatting.
     */
    public static void addNewVoiceTagsForChannelIfNecessary(final ControllerIdentifier controllerIdentifier,
                                                            final int channelNumber,
                                                            final String tag) {
        if (tag == null || tag.equals("")) return;

        final VoiceChannel channel = getChannelByNumber(controllerIdentifier, channelNumber);
        if (channel == null)return;

        final String formattedTag = VoiceTagFormatter.formatVoiceTag(tag);

        final LinkedHashSet<String> existingVoiceTags = getVoiceTags(MASTER_TYPE_CHANNEL, channel.getId());

        if (existingVoiceTags.contains(formattedTag)) return;

        VoiceDBManager.getInstance().addVoiceTag(formattedTag, MASTER_TYPE_CHANNEL, channel.getId(), true);
    }

    /**
     * Creates the channel's individual command when it is missing, which also rebuilds the
     * unique-tag maps. The duplicate check includes the common command's tags, so a value already
     * spoken through the common command is not stored again on the individual one.
     */
    public static void addNewVoiceTagsForCommandOfControllerChannelIfNecessary(final ControllerIdentifier controllerIdentifier,
                                                                               final int channelNumber,
                                                                               final String commandKey,
                                                                               final String tag) {
        VoiceCommand command = getIndividualCommand(controllerIdentifier, "", channelNumber, NUMBER_UNDEFINED, commandKey);
        if (command == null) {
             command = createIndividualVoiceCommand(controllerIdentifier, "", channelNumber, NUMBER_UNDEFINED, commandKey);
        }
        if (command == null) return;

        final String formattedTag = VoiceTagFormatter.formatVoiceTag(tag);

        final Set<String> existingVoiceTags = getVoiceTags(MASTER_TYPE_COMMAND, command.getId());

        final VoiceCommand commonCommand = getCommonCommandByKey(controllerIdentifier, "", channelNumber, NUMBER_UNDEFINED,
                commandKey);
        if (commonCommand != null) {
            existingVoiceTags.addAll(VoiceData.getVoiceTags(MASTER_TYPE_COMMAND, commonCommand.getId()));
        }

        if (existingVoiceTags.contains(formattedTag)) return;

        VoiceDBManager.getInstance().addVoiceTag(formattedTag, MASTER_TYPE_COMMAND, command.getId(), true);
    }

    /**
     * Parameter variant. Its duplicate check covers only the individual command's own tags, not
     * those of the common command.
     */
    public static void addNewVoiceTagsForCommandOfControllerParamIfNecessary(final ControllerIdentifier controllerIdentifier,
                                                                             final int paramNumber,
                                                                             final String commandKey,
                                                                             final String tag) {
        VoiceCommand command = getIndividualCommand(controllerIdentifier, "", NUMBER_UNDEFINED, paramNumber, commandKey);
        if (command == null) {
            command = createIndividualVoiceCommand(controllerIdentifier, "", NUMBER_UNDEFINED, paramNumber, commandKey);
        }

        final String formattedTag = VoiceTagFormatter.formatVoiceTag(tag);

        final Set<String> existingVoiceTags = getVoiceTags(MASTER_TYPE_COMMAND, command.getId());

        if (existingVoiceTags.contains(formattedTag)) return;

        VoiceDBManager.getInstance().addVoiceTag(formattedTag, MASTER_TYPE_COMMAND, command.getId(), true);
    }

    public static void addNewVoiceTagsForCommandsOfControllerEntityIfNecessary(final ControllerIdentifier controllerIdentifier,
                                                                               LinkedHashMap<ChannelCommand_v2, LinkedHashSet<String>> commandsAndTheirNewTags) {
        for (ChannelCommand_v2 command : commandsAndTheirNewTags.keySet()) {
            final LinkedHashSet<String> newTags = commandsAndTheirNewTags.get(command);
            if (newTags == null) continue;
            addNewVoiceTagsForCommandOfControllerEntityIfNecessary(controllerIdentifier, command, newTags);
        }
    }

    /**
     * Sends each device command to the controller, channel or parameter path based on its
     * universal key. A channel or parameter number parsed as undefined ends processing for that
     * command without adding any tag.
     */
    private static void addNewVoiceTagsForCommandOfControllerEntityIfNecessary(final ControllerIdentifier controllerIdentifier,
                                                                               final ChannelCommand_v2 channelCommand_v2,
                                                                               final Collection<String> newTags) {
        final String commandKey = channelCommand_v2.getType().toString();
        if (ChannelCommandsHelper.isControllerCommand(channelCommand_v2.getKey())) {
            for (String tag : newTags) {
                addNewVoiceTagsForCommandOfControllerIfNecessary(controllerIdentifier, commandKey, tag);
            }
        } else if (ChannelCommandsHelper.isControllerChannelCommand(channelCommand_v2.getKey())) {
            final int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelCommand_v2.getKey());
            if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;
            for (String tag : newTags) {
                addNewVoiceTagsForCommandOfControllerChannelIfNecessary(controllerIdentifier, channelNumber, commandKey, tag);
            }
        } else if (ChannelCommandsHelper.isControllerParamCommand(channelCommand_v2.getKey())) {
            final int paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(channelCommand_v2.getKey());
            if (paramNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;
            for (String tag : newTags) {
                addNewVoiceTagsForCommandOfControllerParamIfNecessary(controllerIdentifier, paramNumber, commandKey, tag);
            }
        }
    }

    /**
     * Controller-level variant. Like the parameter variant, it checks only the individual
     * command's own tags before inserting.
     */
    public static void addNewVoiceTagsForCommandOfControllerIfNecessary(final ControllerIdentifier controllerIdentifier,
                                                                        final String commandKey,
                                                                        final String tag) {
        VoiceCommand command = getIndividualCommand(controllerIdentifier, "",
                NUMBER_UNDEFINED, NUMBER_UNDEFINED, commandKey);
        if (command == null) {
            command = createIndividualVoiceCommand(controllerIdentifier, "",
                    NUMBER_UNDEFINED, NUMBER_UNDEFINED, commandKey);
        }

        final String formattedTag = VoiceTagFormatter.formatVoiceTag(tag);

        final Set<String> existingVoiceTags = getVoiceTags(MASTER_TYPE_COMMAND, command.getId());

        if (existingVoiceTags.contains(formattedTag)) return;

        VoiceDBManager.getInstance().addVoiceTag(formattedTag, MASTER_TYPE_COMMAND, command.getId(), true);
    }

    /**
     * These add methods pass straight through to VoiceDBManager and leave the cached sets as they
     * are until the matching update* method runs.
     */
    public static void addSystemAndItTag(String systemKey, String tag) {
        VoiceDBManager.getInstance().addSystemAndItTag(systemKey, tag);
    }

    public static void addNewControlGroup(String controlGroupKey) {
        VoiceDBManager.getInstance().addControlGroup(controlGroupKey);
    }

    public static void addNewControlGroup(Collection<String> groupsKeys) {
        VoiceDBManager.getInstance().addControlsGroups(groupsKeys);
    }

    public static void addNewChannelsGroupAndItTag(String key, String tag) {
        VoiceDBManager.getInstance().addChannelsGroup(key, tag);
    }

    /**
     * Checks for an existing controller against a fresh database read rather than the cache, and
     * does not refresh the cached controllers afterwards.
     */
    public static void addController(Controller controller) {
        if (controller == null) return;
        LinkedHashSet<VoiceController> voiceControllers = VoiceDBManager.getInstance().getControllers();

        for (VoiceController voiceController : voiceControllers) {
            if (voiceController.getControllerIdentifier().equals(controller.getIdentifier())) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addController() RETURN, controller is exist already, controller.getIdentifier() = " + controller.getIdentifier());
                return;
            }
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addController() call VoiceDBManager.getInstance().addController(controller)");
        VoiceDBManager.getInstance().addController(controller);
    }

    /**
     * Reads the precomputed map and keeps the tags owned by the requested master type. It is empty
     * for an unknown system or before updateUniqueVoiceTags has filled the map.
     */
    static LinkedHashSet<VoiceTag> getUniqueVoiceTagsOfEntitiesOfSystem(String systemKey, int entityType) {
        final LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();
        synchronized (UNIQUE_VOICE_TAGS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY) {
            if (UNIQUE_VOICE_TAGS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.get(systemKey) == null) {
                return new LinkedHashSet<>();
            }
            final LinkedHashSet<VoiceTag> uniqueTagsOfEntitiesOfThisType = UNIQUE_VOICE_TAGS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.get(systemKey);
            if (uniqueTagsOfEntitiesOfThisType != null) {
                for (VoiceTag voiceTag : uniqueTagsOfEntitiesOfThisType) {
                    if (voiceTag.getMasterType() == entityType) {
                        result.add(voiceTag);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Combines the system's unique command tags with a copy of the app-command tags; app tags are
     * included whatever the system.
     */
    static LinkedHashSet<VoiceTag> getUniqueVoiceTagsOfCommandsOfEntitiesOfSystemAndOfCommandsOfApp(String systemKey) {
        final LinkedHashSet<VoiceTag> result = new LinkedHashSet<>();

        synchronized (UNIQUE_VOICE_TAGS_OF_COMMANDS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY) {
            if (UNIQUE_VOICE_TAGS_OF_COMMANDS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.get(systemKey) != null) {
                result.addAll(UNIQUE_VOICE_TAGS_OF_COMMANDS_OF_ENTITIES_OF_SYSTEM_BY_SYSTEM_KEY.get(systemKey));
            }
        }

        result.addAll(getVoiceTagsOfCommandsOfApp());

        return result;
    }

    private static LinkedHashSet<VoiceTag> getVoiceTagsOfCommandsOfApp() {
        return new LinkedHashSet<>(VOICE_TAGS_OF_COMMANDS_OF_APP);
    }

    /**
     * Returns the first tag in the given collection with exactly this value; an empty value
     * returns null at once. The search runs over the collection passed in.
     */
    static VoiceTag getTagByValue(String voiceTagValue, Collection<VoiceTag> tags) {
        if (voiceTagValue.equals("")) return null;
        initTagsIfNecessary();
        if (tags == null) return null;
        for (VoiceTag tag : tags) {
            if (tag.getValue().equals(voiceTagValue)) return tag;
        }
        return null;
    }

    static int getMasterIdByCommandKeyOfUniqueCommonCommand(String systemKey, String commandKey) {
        final Map<String, String> uniqueCommonCommands =
                ControllersSystemsManager.getInstance()
                        .getKeysOfUniqueCommandsOfSystemAndItsChildEntitiesAndItsUniversalKeys(systemKey);
        final String universalKey = uniqueCommonCommands.get(commandKey);
        if (universalKey == null) return ID_UNDEFINED;
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(universalKey)) {
            final VoiceController controller = getControllerByIdentifier(
                    UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(universalKey));
            return controller == null ? ID_UNDEFINED : controller.getId();
        } else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(universalKey)) {
            final VoiceChannel channel = getChannelByNumber(
                    UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(universalKey),
                    UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(universalKey));
            return channel == null ? ID_UNDEFINED : channel.getId();
        } else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(universalKey)) {
            final VoiceParam param = getParamByNumber(
                    UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(universalKey),
                    UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(universalKey));
            return param == null ? ID_UNDEFINED : param.getId();
        } else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControlGroup(universalKey)) {
            final VoiceControlGroup group = getControlGroupByKey(
                    UniversalKeyHelper_ControllerIdentifier.getControlGroupKeyFromKey(universalKey));
            return group == null ? ID_UNDEFINED : group.getId();
        } else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfChannelsGroup(universalKey)) {
            final VoiceChannelsGroup group = getChannelsGroupByKey(
                    UniversalKeyHelper_ControllerIdentifier.getControlGroupKeyFromKey(universalKey));
            return group == null ? ID_UNDEFINED : group.getId();
        }
        return ID_UNDEFINED;
    }

    /**
     * Sorts tag values by word count, most words first, and maps each value back to the first tag
     * with that value. Tags that share a value therefore collapse into one entry.
     */
    static LinkedHashSet<VoiceTag> sortTagsByWordsCount_ManyWordsFirst(Collection<VoiceTag> tags) {
        final ArrayList<String> tagsValues = getVoiceTagsValues(tags);
        final ArrayList<String> sortedTagsValues = StringHelper.sortByWordsCount_ManyWordsFirst(tagsValues);

        LinkedHashSet<VoiceTag> sortedTags = new LinkedHashSet<>();

        for (String tagValue : sortedTagsValues) {
            VoiceTag tag = getTagByValue(tagValue, tags);
            if (tag != null) {
                sortedTags.add(tag);
            }
        }
        return sortedTags;
    }

    /**
     * Removes recognized tag phrases from spoken text. Padding with spaces makes only whole words
     * match, and multi-word tags go first, so "kitchen lamp" is removed before "lamp" could cut
     * it. For example, " turn on kitchen lamp " with tags "kitchen lamp" and "turn on" becomes "
     * turn on " and then " ". Each tag removes at most one occurrence, and the padding is left on
     * the result.
     */
    static String removeTagsValuesFromString(Collection<VoiceTag> tags, String originalString) {
        LinkedHashSet<VoiceTag> sortedTags = sortTagsByWordsCount_ManyWordsFirst(tags);

        String wrappedOriginalString = " " + originalString + " ";

        for (VoiceTag tag : sortedTags) {
            String tagToReplace = " " + tag.getValue() + " ";
            // Pattern.quote makes the tag match literally, so regex characters in a tag value
            // cannot change the match.
            wrappedOriginalString = wrappedOriginalString.replaceFirst(Pattern.quote(tagToReplace), " ");
        }
        return wrappedOriginalString;
    }

    /**
     * Distinct values of all loaded tags, without regard to owner or system.
     */
    static Set<String> getValuesOfAllVoiceTags() {
        Set<String> voiceTagsValues = new HashSet<>();

        initTagsIfNecessary();
        if (tags == null) return voiceTagsValues;

        for (VoiceTag tag : tags) {
            voiceTagsValues.add(tag.getValue());
        }

        return voiceTagsValues;
    }

    /**
     * Disabling the flag stops updateUniqueVoiceTags, including the rebuilds run by removeTag,
     * readVoiceTagsIntoLocalVariable and createChannel, until it is enabled again.
     */
    public static void setNeedUpdateUniqueVoiceTags(boolean needUpdateUniqueVoiceTags) {
        VoiceData.needUpdateUniqueVoiceTags = needUpdateUniqueVoiceTags;
    }

    public static LinkedHashSet<String> getVoiceTagsOfChannelsGroup(String channelsGroupKey) {
        VoiceChannelsGroup channelsGroup = getChannelsGroupByKey(channelsGroupKey);
        if (channelsGroup == null) return new LinkedHashSet<>();

        return getVoiceTags(MASTER_TYPE_CHANNELS_GROUP, channelsGroup.getId());
    }

    /**
     * LinkedHashMap keeps the order of the keys passed in; unknown groups map to empty sets.
     */
    public static LinkedHashMap<String, Set<String>> getVoiceTagsOfChannelsGroups(final Collection<String> channelsGroupsKeys) {
        final LinkedHashMap<String, Set<String>> voiceTagsOfChannelsGroups = new LinkedHashMap<>();
        for (String channelsGroupKey : channelsGroupsKeys) {
            voiceTagsOfChannelsGroups.put(channelsGroupKey, getVoiceTagsOfChannelsGroup(channelsGroupKey));
        }

        return voiceTagsOfChannelsGroups;
    }

    /**
     * Rewrites the stored key of the matching voice controller, re-initialises VoiceDBManager, and
     * reloads controllers, channels and parameters. Tags and commands are not reloaded.
     */
    public static void replaceKeysOfAllEntitiesOfVoiceDataByNewControllerIdentifier(ControllerIdentifier controllerIdentifier, ControllerIdentifier newControllerIdentifier) {
        replaceKeysInVoiceControllersByNewControllerIdentifier(controllerIdentifier, newControllerIdentifier);

        VoiceDBManager.getInstance().init();

        updateControllers();
        updateChannels();
        updateParams();
    }

    private static void replaceKeysInVoiceControllersByNewControllerIdentifier(ControllerIdentifier controllerIdentifier, ControllerIdentifier newControllerIdentifier) {
        // Iterates the cached controllers directly, so they must already be loaded. Only the first
        // controller with the old identifier is updated.
        for (VoiceController voiceController : controllers) {
            if (voiceController.getControllerIdentifier().equals(controllerIdentifier)) {
                final String newKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(newControllerIdentifier);
                VoiceDBManager.getInstance().updateControllerKey(voiceController.getId(), newKey);
                break;
            }
        }
    }

    /**
     * Writes the new channel numbers through VoiceDBManager and then reloads channels, so
     * getChannelByNumber uses the new numbers.
     */
    public static void replaceVoiceChannels(Map<VoiceChannel, Integer> voiceChannelToNumber) {
        VoiceDBManager.getInstance().updateNumbersOfVoiceChannels(voiceChannelToNumber);
        updateChannels();
    }


}
