/*
 * Keeps an in-memory cache of channel and control-group commands, grouped by the controller
 * identifier parsed from each command's key, and keeps it in step with the database through
 * ControllersDbManager. Lookups load the cache on first use when it is empty. For a channel with
 * no stored commands, a lookup builds default commands with CommandsBuilder and queues them. New
 * or changed commands go into a pending set, which saveCommandsForAddingToDbAndUpdateCommands
 * writes on a daemon thread before rebuilding the cache with updateCommandsFromDb; removals and
 * key replacements write on the caller's thread and then rebuild. Verification passes walk each
 * system's controllers, channels and control groups, adding missing commands and removing stale
 * ones.
 */
package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommand;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ChannelCommandsManager {

    private static final String TAG = "1m_" + ChannelCommandsManager.class.getSimpleName();
    private static final String TAG_LOG = ChannelCommandsManager.class.getSimpleName() + " ";

    /**
     * Lazily created by getInstance; creating it loads the whole cache from the database through
     * the constructor.
     */
    private static ChannelCommandsManager channelCommandsManager;

    /**
     * Cache of all stored commands, keyed by the identifier that
     * UniversalKeyHelper_ControllerIdentifier extracts from each command key. Control-group
     * commands are looked up under the identifier from ControllerIdentifierUtils.createUndefined.
     * Readers lock this map or copy it under its lock, because updateCommandsFromDb clears and
     * refills it in place.
     */
    private final Map<ControllerIdentifier, Set<ChannelCommand_v2>>
            COMMANDS_BY_CONTROLLER_IDENTIFIER = new HashMap<>();
    /**
     * True while one thread runs the reload loop in updateCommandsFromDb; cleared by
     * takeReloadRequest when no request is left, or by the exception path.
     */
    private boolean mUpdatingFromDb;
    /**
     * Set when a rebuild is asked for; the running rebuild reads the database again while it is set.
     */
    private boolean mReloadRequested;
    /**
     * Guards mUpdatingFromDb and mReloadRequested.
     */
    private final Object UPDATE_FROM_DB_LOCK = new Object();

    /**
     * Commands waiting to be written by the background save. Callers add under this set's lock and
     * then call saveCommandsForAddingToDbAndUpdateCommands, which removes only the commands it has
     * actually written.
     */
    private final Set<ChannelCommand_v2> COMMANDS_FOR_ADDING = new HashSet<>();
    /**
     * Set while a save thread writes. Guarded by COMMANDS_FOR_ADDING.
     */
    private boolean mSavingCommands;

    /**
     * Filling the cache here means the first getInstance call pays for a full database read on the
     * calling thread.
     */
    private ChannelCommandsManager() {
        updateCommandsFromDb();
    }

    /**
     * Returns the single shared manager, building it on first call.
     */
    public static ChannelCommandsManager getInstance() {
        if (channelCommandsManager == null) channelCommandsManager = new ChannelCommandsManager();
        return channelCommandsManager;
    }

    /**
     * Runs the full verification over every system key known to ControllersSystemsManager.
     */
    synchronized public void verifyCommands() {
        verifyCommandsOfAllEntitiesOfSystems(ControllersSystemsManager.getInstance().getAllSystemsKeys());
    }

    /**
     * Synchronized on the manager, so two verification passes never interleave; other public
     * methods are not synchronized and may run during a pass. Any exception from a step is logged
     * and swallowed, so one failing system stops the rest of the pass without reaching the caller.
     */
    synchronized public void verifyCommandsOfAllEntitiesOfSystems(Collection<String> systemsKeys) {
        try {
            // Starts the pass with an empty pending set, so the size read after the loop counts
            // only what is still waiting to be written.
            synchronized (COMMANDS_FOR_ADDING) {
                COMMANDS_FOR_ADDING.clear();
            }
            // Order per system matters: missing channel commands are queued first, commands of
            // deleted controllers removed next, and control groups checked last. The group step
            // may already start a background save, so some queued commands can be written before
            // the loop ends.
            for (String systemKey : systemsKeys) {
                // Обходим все исполнительные элементы, проверяем наличие описаний команд всех исполнительных элементов,
                // добавляем недостающие описания команд в базу данных
                verifyCommandsOfChannelsOfControllers(systemKey,
                        ControllersManager.getInstance().getControllersOfSystem(systemKey));

                // удаляем лишние команды исполнительных элементов
                removeCommandsOfNotExistControllers(systemKey);

                // проверяем описания команд всех групп устройств, добавляем недостающие команды в базу данных
                verifyCommandsOfControlGroups(systemKey, ControlGroupManager.getInstance().getGroupsOfSystem(systemKey));
            }

            // The size is read under the lock because a save thread may be removing written
            // commands at the same moment.
            int commandsForAddingSize;
            synchronized (COMMANDS_FOR_ADDING) {
                commandsForAddingSize = COMMANDS_FOR_ADDING.size();
            }

            // Skipped when nothing is left, for example when every missing command was already
            // taken by a save thread started from the control-group step.
            if (commandsForAddingSize > 0) saveCommandsForAddingToDbAndUpdateCommands();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCommands() Exception = " + e);
        }
    }

    /**
     * Rebuilds the whole cache from the database. While a rebuild is running, a second call
     * returns at once and the first call reads the database again. The database read happens outside
     * the lock, but the clear and refill happen inside it, so readers that lock the map never see
     * it half filled.
     */
    public void updateCommandsFromDb() {
        // Every call records a request first; if a rebuild is already running, this call returns
        // and the running loop picks up the request on its next turn.
        synchronized (UPDATE_FROM_DB_LOCK) {
            mReloadRequested = true;
            if (mUpdatingFromDb) return;

            // From here this thread owns the reload loop until takeReloadRequest finds no request
            // left.
            mUpdatingFromDb = true;
        }

        try {
            // Example: thread A enters and its first check consumes the request; while A reads,
            // thread B calls, sets the request and returns. A's next check consumes B's request
            // and reads again; the third check finds none, clears mUpdatingFromDb and ends the
            // loop.
            while (takeReloadRequest()) {
                Set<ChannelCommand_v2> commands =
                        ControllersDbManager.getInstance().getCommandsOfAllChannelsOfAllSystems();
                // The database read above runs without this lock; only the clear and refill are
                // locked, so the map is never seen empty or partly filled by a reader that takes
                // this lock.
                synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
                    COMMANDS_BY_CONTROLLER_IDENTIFIER.clear();
                    for (ChannelCommand_v2 command : commands) {
                        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier
                                .getControllerIdentifierFromKey(command.getKey());

                        Set<ChannelCommand_v2> commandsOfChannels =
                                COMMANDS_BY_CONTROLLER_IDENTIFIER.get(controllerIdentifier);
                        if (commandsOfChannels == null) {
                            commandsOfChannels = new HashSet<>();
                        }

                        commandsOfChannels.add(command);
                        // Putting the set back is needed only when it was just created, but is
                        // harmless for an existing one since the same object is stored again.
                        COMMANDS_BY_CONTROLLER_IDENTIFIER.put(controllerIdentifier, commandsOfChannels);
                    }
                }
            }
        } catch (RuntimeException e) {
            // Releases ownership so a later call can start a new rebuild; without this, every
            // future call would return at once and the cache would never reload again.
            synchronized (UPDATE_FROM_DB_LOCK) {
                mUpdatingFromDb = false;
            }
            throw e;
        }
    }

    /**
     * Atomically consumes a pending request; when there is none it also ends ownership of the loop
     * inside the same lock, so a request arriving afterwards sees mUpdatingFromDb false and starts
     * its own rebuild instead of being lost.
     */
    private boolean takeReloadRequest() {
        synchronized (UPDATE_FROM_DB_LOCK) {
            boolean requested = mReloadRequested;
            mReloadRequested = false;
            if (!requested) mUpdatingFromDb = false;
            return requested;
        }
    }

    /**
     * Removes the stored commands of each listed group one group at a time; each removal writes
     * and reloads the cache before the next group.
     */
    public void removeControlGroupsCommands(Collection<String> controlGroupsKeys) {
        for (String controlGroupKey : controlGroupsKeys) {
            removeControlGroupCommands(controlGroupKey);
        }
    }

    /**
     * Finds the group's commands in the cache, turns them into keys and deletes them; an empty
     * result makes removeCommands return without touching the database.
     */
    public void removeControlGroupCommands(String controlGroupKey) {
        Set<ChannelCommand_v2> commands =
                getCommandsOfControlGroup(controlGroupKey);
        removeCommands(ChannelCommandsHelper.getKeysOfCommands(commands));
    }

    /**
     * Queues every command CommandsBuilder builds for the group and starts a background save, so
     * the commands appear in the cache only after that save reloads it.
     */
    public void createControlGroupCommands(String systemKey, ControlGroup_v2 controlGroup) {
        LinkedHashSet<ChannelCommand_v2> commands = CommandsBuilder.buildCommandsOfControlGroup(systemKey, controlGroup);
        COMMANDS_FOR_ADDING.addAll(commands);
        saveCommandsForAddingToDbAndUpdateCommands();
    }

    /**
     * Treats the controller as already set up when its first channel has any cached command; only
     * then are commands for all physical and virtual channels built and queued.
     */
    public void createCommands(String systemKey, Controller controller) {
        // A controller without channels has no channel 0 to build a key from, so it gets no
        // commands.
        if (controller.getChannels().size() == 0) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                controller, controller.getChannel(0));
        Set<ChannelCommand_v2> existCommandsOfChannel;
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            existCommandsOfChannel = ChannelCommandsHelper.getCommandsOfChannel(
                    COMMANDS_BY_CONTROLLER_IDENTIFIER, systemKey, channelKey);
        }
        // If channel 0 already has commands, nothing is added even when other channels lack them;
        // the verification pass fills such gaps channel by channel.
        if (existCommandsOfChannel.size() > 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommands() RETURN, existCommandsOfChannel.size() = "
                    + existCommandsOfChannel.size() + ", controller = "
                    + controller.getAlias() + " controllerIdentifier = " + controller.getIdentifier());
            return;
        }

        // Virtual channels are built separately, and createCommandsOfVirtualChannel skips any
        // virtual channel that already has cached commands.
        Set<ChannelCommand_v2> commandsOfPhysicalChannels =
                CommandsBuilder.buildCommandsOfPhysicalChannels(systemKey, controller);
        Set<ChannelCommand_v2> commandsOfVirtualChannels =
                createCommandsOfVirtualChannels(systemKey, controller);
        synchronized (COMMANDS_FOR_ADDING) {
            COMMANDS_FOR_ADDING.addAll(commandsOfPhysicalChannels);
            COMMANDS_FOR_ADDING.addAll(commandsOfVirtualChannels);
        }
        saveCommandsForAddingToDbAndUpdateCommands();
    }

    /**
     * Like createCommands but for one channel: commands for the whole controller are built and
     * then filtered down to this channel's key, so only that channel's defaults are queued.
     */
    public void createDefaultCommandsOfChannel(Controller controller, Channel channel) {
        String systemKey = controller.getSystemKey();
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                controller, channel);
        Set<ChannelCommand_v2> existCommandsOfChannel;
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            existCommandsOfChannel = ChannelCommandsHelper.getCommandsOfChannel(
                    COMMANDS_BY_CONTROLLER_IDENTIFIER, systemKey, channelKey);
        }
        if (existCommandsOfChannel.size() > 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "createDefaultCommandsOfChannel() RETURN, existCommandsOfChannel.size() = "
                    + existCommandsOfChannel.size() + ", controller = "
                    + controller.getAlias() + " controllerIdentifier = " + controller.getIdentifier());
            return;
        }

        Set<ChannelCommand_v2> commandsOfPhysicalChannels =
                CommandsBuilder.buildCommandsOfPhysicalChannels(systemKey,controller);
        Set<ChannelCommand_v2> commandsOfVirtualChannels =
                createCommandsOfVirtualChannels(systemKey, controller);

        // Example: for a channel whose key is K, the built sets may hold commands for many
        // channels; both filters keep only commands of K, and the two results are merged before
        // queueing.
        Set<ChannelCommand_v2> commandsOfChannels =
                ChannelCommandsHelper.getCommandsOfChannel(commandsOfPhysicalChannels, systemKey, channelKey);
        Set<ChannelCommand_v2> commandsOfVChannels =
                ChannelCommandsHelper.getCommandsOfChannel(commandsOfVirtualChannels, systemKey, channelKey);
        commandsOfChannels.addAll(commandsOfVChannels);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createDefaultCommandsOfChannel()"
                + " commandsOfChannels.size() = " + commandsOfChannels.size()
                + ", controller = " + controller.getAlias()
                + ", identifier = " + controller.getIdentifier()
                + ", channelNumber = " + channel.getNumber());
        // Nothing is queued or saved when the controller's builders produce no command for this
        // channel.
        if (commandsOfChannels.size() > 0) {
            synchronized (COMMANDS_FOR_ADDING) {
                COMMANDS_FOR_ADDING.addAll(commandsOfChannels);
            }
            saveCommandsForAddingToDbAndUpdateCommands();
        }
    }

    /**
     * Collects commands for every single virtual channel number the controller actually has;
     * numbers for which getChannel returns null are skipped.
     */
    private Set<ChannelCommand_v2> createCommandsOfVirtualChannels(String systemKey,
                                                                   Controller controller) {
        Set<ChannelCommand_v2> commandsOfVirtualChannels = new HashSet<>();
        Collection<Integer> vChannelsNumbers = VirtualChannelsHelper.getNumbersOfAllSingleVirtualChannels();
        for (Integer vChannelNumber : vChannelsNumbers) {
            Channel virtualChannel = controller.getChannel(vChannelNumber);
            if (virtualChannel != null) {
                Set<ChannelCommand_v2> commandsOfVirtualChannel =
                        createCommandsOfVirtualChannel(systemKey, controller, virtualChannel);
                commandsOfVirtualChannels.addAll(commandsOfVirtualChannel);
            }
        }
        return commandsOfVirtualChannels;
    }

    /**
     * Returns a fresh empty set when the controller or channel is null or when the cache already
     * has commands for the channel's key, so callers can always add the result to another set.
     */
    private Set<ChannelCommand_v2> createCommandsOfVirtualChannel(String systemKey,
                                                                  Controller controller,
                                                                  Channel virtualChannel) {
        if (controller == null || virtualChannel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandsOfVirtualChannel() RETURN, "
                    + "controller = " + controller
                    + ", virtualChannel = " + virtualChannel);
            return new HashSet<>();
        }

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                controller, virtualChannel);
        Set<ChannelCommand_v2> existCommandsOfChannel;
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            existCommandsOfChannel = ChannelCommandsHelper.getCommandsOfChannel(
                    COMMANDS_BY_CONTROLLER_IDENTIFIER, systemKey, channelKey);
        }
        if (existCommandsOfChannel.size() > 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "createCommandsOfVirtualChannel() RETURN, existCommandsOfChannel.size() = "
                    + existCommandsOfChannel.size() + ", controller = "
                    + controller.getAlias() + " controllerIdentifier = " + controller.getIdentifier());
            return new HashSet<>();
        }

        // Reached only for a channel with no cached commands; the builder's result goes back
        // uncached and unsaved, and callers decide whether to queue it.
        return CommandsBuilder.buildCommandsOfVirtualChannels(systemKey, controller, virtualChannel);
    }

    /**
     * Builds commands for one virtual channel and queues them for the background save only when
     * the builder produced some.
     */
    public void createCommandsOfVirtualChannelAndSaveIntoDb(
            String systemKey, Controller controller, Channel virtualChannel) {
        Set<ChannelCommand_v2> commandsOfVirtualChannel =
                createCommandsOfVirtualChannel(systemKey, controller, virtualChannel);
        if (commandsOfVirtualChannel.size() > 0) {
            synchronized (COMMANDS_FOR_ADDING) {
                COMMANDS_FOR_ADDING.addAll(commandsOfVirtualChannel);
            }
            saveCommandsForAddingToDbAndUpdateCommands();
        }
    }

    /**
     * Collects keys of this system's cached commands whose controller identifier no longer matches
     * any controller and deletes them in one database call followed by a reload.
     */
    private void removeCommandsOfNotExistControllers(String systemKey) {
        // Все команды исполнительных элементов всех исполнительных элементов этой системы
        Set<ChannelCommand_v2> channelCommands = getChannelsCommandsOfSystem(systemKey);

        // Ключи команд контроллеров, которых больше нет
        Set<String> commandsKeysForRemove = new HashSet<>();
        for (ChannelCommand_v2 channelCommand : channelCommands) {
            ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelCommand.getKey());
            // Commands with the undefined identifier belong to control groups; without this skip
            // they would never match a controller and would all be deleted.
            if (ControllerIdentifierUtils.isUndefinedIdentifier(controllerIdentifier)) continue;

            Controller controller =
                    ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            if (controller == null) commandsKeysForRemove.add(channelCommand.getKey());
        }

        if (commandsKeysForRemove.size() > 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "removeCommandsOfNotExistControllers() systemKey = " + systemKey
                    + ", commandsKeysForRemove = " + commandsKeysForRemove.size());
            removeCommands(commandsKeysForRemove);
        }
    }

    /**
     * Copies the map under its lock, then filters by system outside it so a slow filter does not
     * block rebuilds; the copy is shallow, so the sets inside are the cached ones.
     */
    private Set<ChannelCommand_v2> getChannelsCommandsOfSystem(String systemKey) {
        // An empty cache triggers a synchronous load first; a system with no commands at all also
        // causes this extra read on every call.
        if (COMMANDS_BY_CONTROLLER_IDENTIFIER.size() == 0) updateCommandsFromDb();

        Map<ControllerIdentifier, Set<ChannelCommand_v2>> commandsByControllerIdentifier = new HashMap<>();
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            commandsByControllerIdentifier.putAll(COMMANDS_BY_CONTROLLER_IDENTIFIER);
        }
        return ChannelCommandsHelper.getCommandsOfSystem(commandsByControllerIdentifier, systemKey);
    }

    /**
     * Checks each group in order; each group can start its own removal and background save.
     */
    private void verifyCommandsOfControlGroups(String systemKey, Collection<ControlGroup_v2> controlGroups) {
        for (ControlGroup_v2 controlGroup : controlGroups) {
            verifyCommandsOfControlGroup(systemKey, controlGroup);
        }
    }

    /**
     * Stale commands are removed before missing ones are computed, so a type no longer allowed is
     * not counted as present.
     */
    private void verifyCommandsOfControlGroup(String systemKey, ControlGroup_v2 controlGroup) {
        removeCommandsNotCorrespondedControlGroupType(controlGroup);
        addCommandsOfControlGroupIfNecessary(systemKey, controlGroup);
    }

    /**
     * Deletes cached commands of the group whose type string is not among the command keys allowed
     * for the group's type.
     */
    private void removeCommandsNotCorrespondedControlGroupType(ControlGroup_v2 controlGroup) {
        Collection<String> commandKeysOfControlGroupType =
                ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType());
        Collection<ChannelCommand_v2> commandsOfControlGroup = getCommandsOfControlGroup(controlGroup.getKey());
        Set<String> keysOfCommandsForRemove = new HashSet<>();
        for (ChannelCommand_v2 command : commandsOfControlGroup) {
            // Compares by the type's string form because the allowed list from ControlGroupHelper
            // holds strings.
            if (!commandKeysOfControlGroupType.contains(command.getType().toString())) {
                keysOfCommandsForRemove.add(command.getKey());
            }
        }
        if (keysOfCommandsForRemove.size() > 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "removeCommandsNotCorrespondedControlGroupType() groupType = " + controlGroup.getType()
                    + ", keysOfCommandsForRemove = " + Arrays.toString(keysOfCommandsForRemove.toArray()));
        }
        // Called even when nothing is stale; removeCommands returns at once on an empty
        // collection, so no database write or reload happens then.
        removeCommands(keysOfCommandsForRemove);
    }

    /**
     * Builds commands only for allowed types the group lacks and queues them; the save call
     * returns at once when nothing was added.
     */
    private void addCommandsOfControlGroupIfNecessary(String systemKey, ControlGroup_v2 controlGroup) {
        LinkedHashSet<String> keysOfCommandType =
                getKeysOfCommandTypeOfNotExistCommandsForControlGroup(controlGroup);
        LinkedHashSet<ChannelCommand_v2> commandsForAdding =
                createCommandsForControlGroup(systemKey, controlGroup.getKey(), keysOfCommandType);
        synchronized (COMMANDS_FOR_ADDING) {
            COMMANDS_FOR_ADDING.addAll(commandsForAdding);
        }
        saveCommandsForAddingToDbAndUpdateCommands();
    }

    /**
     * Returns allowed command keys with no matching command in the group, in the order
     * ControlGroupHelper lists them. Example: allowed A, B, C and the group holds only B gives A,
     * C.
     */
    private LinkedHashSet<String> getKeysOfCommandTypeOfNotExistCommandsForControlGroup(
            ControlGroup_v2 controlGroup) {
        Collection<String> allCommands =
                ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType());
        Collection<ChannelCommand_v2> commandsOfControlGroup = getCommandsOfControlGroup(controlGroup.getKey());
        LinkedHashSet<String> res = new LinkedHashSet<>();
        for (String commandKey : allCommands) {
            boolean contains = false;
            for (ChannelCommand_v2 commandOfControlGroup : commandsOfControlGroup) {
                if (commandOfControlGroup.getType().toString().equals(commandKey)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) res.add(commandKey);
        }
        if (res.size() > 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "getKeysOfCommandTypeOfNotExistCommandsForControlGroup() res = "
                    + Arrays.toString(res.toArray()));
        }
        return res;
    }

    /**
     * Builds one group command per key, keeping key order; keys that ChannelCommandType does not
     * recognise are dropped instead of producing a command without a type.
     */
    private LinkedHashSet<ChannelCommand_v2> createCommandsForControlGroup(
            String systemKey, String groupKey, Collection<String> commandKeys) {
        LinkedHashSet<ChannelCommand_v2> res = new LinkedHashSet<>();
        for (String commandKey : commandKeys) {
            ChannelCommandType commandType = ChannelCommandType.getTypeByKey(commandKey);
            if (commandType == null) continue;

            // Group commands are built with true as the last argument, while the per-channel path
            // in addCommandToCollectionCommandsForAdding passes false.
            ChannelCommand_v2 command =
                    CommandsBuilder.buildCommand(systemKey, groupKey, commandType, true);
            res.add(command);
        }
        return res;
    }

    /**
     * Checks every channel of every controller in the system; missing commands are only queued
     * here, and the caller starts the save.
     */
    private void verifyCommandsOfChannelsOfControllers(String systemKey,
                                          Collection<Controller> controllers) {
        for (Controller controller : controllers) {
            verifyCommandsOfChannelsOfController(systemKey, controller);
        }
    }

    private void verifyCommandsOfChannelsOfController(String systemKey,
                                                      Controller controller) {
        for (Channel channel : controller.getChannels()) {
            verifyCommandsOfChannel(systemKey, controller, channel);
        }
    }

    /**
     * Queues the keys expected for the channel minus the types it already has. Example: expected
     * On, Off, Stop with only On stored queues Off and Stop. The lookup through
     * getCommandsOfChannel may itself build, queue and save defaults for an empty channel.
     */
    private void verifyCommandsOfChannel(String systemKey, Controller controller,
                                                        Channel channel) {
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        LinkedHashSet<String> commandsTypes = ChannelCommandsHelper.getKeysOfCommandsTypes_v2(
                getCommandsOfChannel(systemKey, channelKey));
        Set<String> allCommandsOfChannel =
                ControllersHelper.getAllCommandsKeysOfChannel(controller, channel.getNumber());
        allCommandsOfChannel.removeAll(commandsTypes);
        for (String commandKey : allCommandsOfChannel) {
            addCommandToCollectionCommandsForAdding(systemKey, channelKey, commandKey);
        }
    }

    /**
     * Builds one command for the channel from its type key and adds it to the pending set under
     * that set's lock, without starting a save.
     */
    private void addCommandToCollectionCommandsForAdding(String systemKey, String channelKey,
                                                         String commandKey) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addCommandToCollectionCommandsForAdding()"
                + " systemKey = " + systemKey
                + ", channelKey = " + channelKey
                + ", commandKey = " + commandKey);
        ChannelCommand_v2 command = CommandsBuilder.buildCommand(systemKey, channelKey,
                ChannelCommandType.getTypeByKey(commandKey), false);
        synchronized (COMMANDS_FOR_ADDING) {
            COMMANDS_FOR_ADDING.add(command);
        }
    }

    /**
     * Returns each channel's commands keyed by the channel key built with the given keyType; a
     * null controller or channel list gives an empty map. Each lookup can create missing defaults
     * as a side effect.
     */
    public Map<String, Set<ChannelCommand_v2>> getCommandsOfChannelsOfController(
            String systemKey, Controller controller, byte keyType) {
        if (controller == null || controller.getChannels() == null) {
            return new HashMap<>();
        }

        Map<String, Set<ChannelCommand_v2>> res = new HashMap<>();

        for (Channel channel : controller.getChannels()) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                    controller, channel, keyType);
            Set<ChannelCommand_v2> commands =
                    getCommandsOfChannel(systemKey, channelKey);
            res.put(channelKey, commands);
        }
        return res;
    }

    /**
     * Returns the channel's cached commands; when there are none and the key resolves to a
     * controller, builds defaults, returns them at once and queues them for saving. The returned
     * set may also gain a stop command for impulse channels.
     */
    public Set<ChannelCommand_v2> getCommandsOfChannel(String systemKey, String channelKey) {
        // Same lazy first load as the other readers: an empty cache is filled synchronously before
        // the lookup.
        if (COMMANDS_BY_CONTROLLER_IDENTIFIER.size() == 0) updateCommandsFromDb();

        Set<ChannelCommand_v2> commands;
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            commands = ChannelCommandsHelper.getCommandsOfChannel(
                    COMMANDS_BY_CONTROLLER_IDENTIFIER, systemKey, channelKey);
        }

        // Fallback for a channel with no stored commands; the result is returned before the
        // background save has written it, so a repeated call soon after may build the same
        // defaults again.
        if (commands.size() == 0) {
            Controller controller =
                    ControllersManager.getInstance().getControllerByUniversalKeyOfEntity(channelKey);
            if (controller != null) {
                Set<ChannelCommand_v2> commandsOfController;
                // On a Relay22E controller, channel numbers 9, 10 and 11 get commands from the
                // sensor-channel builder; its other channels and other controller types use the
                // physical-channel builder.
                if (ControllersHelper.isRelay22E(controller)) {
                    int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
                    if (channelNumber == 9
                            || channelNumber == 10
                            || channelNumber == 11) {
                        // Для сенсорных входов, создаем команду для переключения этого входа
                        commandsOfController = CommandsBuilder.buildCommandsOfSensorChannel_Relay22E(
                                systemKey, controller, channelNumber);
                    } else {
                       commandsOfController = CommandsBuilder.buildCommandsOfPhysicalChannels(
                                systemKey, controller);
                    }
                } else {
                    commandsOfController = CommandsBuilder.buildCommandsOfPhysicalChannels(
                            systemKey, controller);
                }

                // The builders work per controller, so their output is filtered down to this
                // channel's key before it is returned and queued.
                commands = ChannelCommandsHelper.getCommandsOfChannel(
                        commandsOfController, systemKey, channelKey);
                synchronized (COMMANDS_FOR_ADDING) {
                    COMMANDS_FOR_ADDING.addAll(commands);
                }
                saveCommandsForAddingToDbAndUpdateCommands();
            }
        }

        // Если это импульсный канал
        addCommandStopForImpulseChannelIfNecessary(systemKey, channelKey, commands);

        return commands;
    }

    /**
     * Returns the alias of the channel command whose type key equals commandKey, or an empty
     * string when the channel or command is not cached; unlike getCommandsOfChannel it never
     * creates commands.
     */
    public String getAliasOfCommandOfChannel(String systemKey, String channelKey, String commandKey) {
        if (COMMANDS_BY_CONTROLLER_IDENTIFIER.size() == 0) updateCommandsFromDb();

        Set<ChannelCommand_v2> commands;
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            commands = ChannelCommandsHelper.getCommandsOfChannel(
                    COMMANDS_BY_CONTROLLER_IDENTIFIER, systemKey, channelKey);
        }

        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                commands, commandKey);
        return channelCommand == null ? "" : channelCommand.getAlias();
    }

    /**
     * Same alias lookup across all commands of a controller identifier; missing commands give an
     * empty string.
     */
    public String getAliasOfCommandOfController(ControllerIdentifier controllerIdentifier,
                                                String commandKey) {
        if (COMMANDS_BY_CONTROLLER_IDENTIFIER.size() == 0) updateCommandsFromDb();

        Set<ChannelCommand_v2> commands;
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            commands = ChannelCommandsHelper.getCommandsOfController(
                    COMMANDS_BY_CONTROLLER_IDENTIFIER, controllerIdentifier);
        }

        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                commands, commandKey);
        return channelCommand == null ? "" : channelCommand.getAlias();
    }

    /**
     * Adds a stop command to the given set, and queues it for saving, when the channel is impulse
     * type and has no OutStop command yet. The set passed in is changed in place, which is how
     * getCommandsOfChannel returns the new command.
     */
    private void addCommandStopForImpulseChannelIfNecessary(
            String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {
        if (ChannelCommandsHelper.isCommandWithType_v2(commands, ChannelCommandType.OutStop)) {
            return;
        }

        Controller controller = ControllersManager.getInstance().getControllerByUniversalKeyOfEntity(channelKey);
        if (controller != null) {
            // The listed controller types never get the stop command here, even on impulse
            // channels.
            if (ControllersHelper.isGateIr1m(controller)
                    || ControllersHelper.isGateRfIr1m(controller)
                    || ControllersHelper.isGuardGsmRf1m(controller)
                    || ControllersHelper.isGateRfIrFe(controller)
                    || ControllersHelper.isSonoffRfBridge(controller)
                    || ControllersHelper.isRfBridgeAlarm1m(controller)
                    || ControllersHelper.isSonoffRfBridgeHttp(controller)
                    || ControllersHelper.isSonoffRfBridgeIr(controller)
                    || ControllersHelper.isDeaDrive1M(controller)) {
                return;
            }
            int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            // A channel number from the key with no matching channel on the controller adds
            // nothing.
            if (channel != null && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                ChannelCommand_v2 commandStop = CommandsBuilder.buildStopCommand(systemKey, channelKey);
                commands.add(commandStop);
                synchronized (COMMANDS_FOR_ADDING) {
                    COMMANDS_FOR_ADDING.add(commandStop);
                }
                saveCommandsForAddingToDbAndUpdateCommands();
            }
        }
    }

    /**
     * Batch form of the channel lookup: null keys are skipped, empty channels get built defaults,
     * and channels of Relay22 or Relay220 controllers get missing jalousie and gate commands
     * added. Most new commands are collected locally and queued in one batch at the end.
     */
    public Map<String, Set<ChannelCommand_v2>> getCommandsOfChannels(String systemKey, Collection<String> channelsKeys) {
        if (COMMANDS_BY_CONTROLLER_IDENTIFIER.size() == 0) updateCommandsFromDb();

        Set<ChannelCommand_v2> commandsForAdding = new HashSet<>();
        Map<String, Set<ChannelCommand_v2>> res = new HashMap<>();

        for (String channelKey : channelsKeys) {
            if (channelKey == null) continue;

            // The cache is copied again for every key, so each lookup sees the latest completed
            // rebuild.
            Map<ControllerIdentifier, Set<ChannelCommand_v2>> commandsByControllerIdentifier = new HashMap<>();
            synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
                commandsByControllerIdentifier.putAll(COMMANDS_BY_CONTROLLER_IDENTIFIER);
            }

            Set<ChannelCommand_v2> commands =
                    ChannelCommandsHelper.getCommandsOfChannel(
                            commandsByControllerIdentifier, systemKey, channelKey);
            Controller controller =
                    ControllersManager.getInstance().getControllerByUniversalKeyOfEntity(channelKey);

            // As in getCommandsOfChannel, defaults are built for the whole controller and filtered
            // to this key; here they are saved once for all keys after the loop.
            if (commands.size() == 0) {
                if (controller != null) {
                    Set<ChannelCommand_v2> commandsOfChannels =
                            CommandsBuilder.buildCommandsOfPhysicalChannels(
                                    systemKey, controller);
                    commands = ChannelCommandsHelper.getCommandsOfChannel(commandsOfChannels, systemKey, channelKey);
                    if (commands.size() > 0) {
                        commandsForAdding.addAll(commands);
                    }
                }
            } else {
                // Upgrade path for relay controllers whose channels already have commands: each
                // block adds only types the channel still lacks, so repeated calls do not
                // duplicate them.
                if (controller != null
                        && (ControllersHelper.isRelay22(controller)
                        || ControllersHelper.isRelay220(controller))) {
                    int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
                    Channel channel = controller.getChannel(channelNumber);
                    // Lift and lower are added as a pair only when the channel is an output
                    // channel by Relay22Helper's check and neither type is present yet.
                    if (channel != null
                            && Relay22Helper.isOutChannel(channel.getNumber())
                            && !isCommandsContainsCommandType(ChannelCommandType.OutLift, commands)
                            && !isCommandsContainsCommandType(ChannelCommandType.OutLower, commands)) {
                        Set<ChannelCommand_v2> jalousieCommandsForOutChannel =
                                CommandsBuilder.buildJalousieCommandsForOutChannel(
                                        systemKey, channel.getNumber(), channelKey);
                        commands.addAll(jalousieCommandsForOutChannel);
                        commandsForAdding.addAll(jalousieCommandsForOutChannel);
                    }
                    // Channel 0 also gets the comfort command when it lacks OutComfort.
                    if (channel != null
                            && channel.getNumber() == 0
                            && !isCommandsContainsCommandType(ChannelCommandType.OutComfort, commands)) {
                        Set<ChannelCommand_v2> jalousieCommandsForOutChannel =
                                CommandsBuilder.buildJalousieCommandComfort(systemKey, channelKey);
                        commands.addAll(jalousieCommandsForOutChannel);
                        commandsForAdding.addAll(jalousieCommandsForOutChannel);
                    }
                    // Unlike the two blocks above, the partial-open commands for channel 0 are
                    // queued and saved right away, and a common voice command with tags is ensured
                    // for OutPartOpen.
                    if (channel != null
                            && channel.getNumber() == 0
                            && !isCommandsContainsCommandType(ChannelCommandType.OutPartOpen, commands)) {
                        Set<ChannelCommand_v2> gateCommandsForOutChannel =
                                CommandsBuilder.buildGate1CommandsForOutChannel(
                                        systemKey, channel.getNumber(), channelKey);
                        commands.addAll(gateCommandsForOutChannel);
                        synchronized (COMMANDS_FOR_ADDING) {
                            COMMANDS_FOR_ADDING.addAll(gateCommandsForOutChannel);
                        }
                        saveCommandsForAddingToDbAndUpdateCommands();
                        addVoiceTagsForCommonCommandIfNecessary(ChannelCommandType.OutPartOpen.toString());
                    }
                }
            }
            res.put(channelKey, commands);
        }

        // One save for every default and jalousie command gathered across the keys; the map
        // returned already holds them before they reach the database.
        if (commandsForAdding.size() > 0) {
            synchronized (COMMANDS_FOR_ADDING) {
                COMMANDS_FOR_ADDING.addAll(commandsForAdding);
            }
            saveCommandsForAddingToDbAndUpdateCommands();
        }

        return res;
    }

    /**
     * Makes sure a common voice command exists for the key and has voice tags, creating the
     * command and default tags in the database when either is missing.
     */
    private void addVoiceTagsForCommonCommandIfNecessary(String commandKey) {
        VoiceCommand commonCommand = VoiceData.getCommonCommandOfControllerByKey(commandKey);
        if (commonCommand == null) {
            // When the common command is missing it is saved with these fixed arguments, and the
            // VoiceData caches are refreshed so the lookup below can find the new entry.
            VoiceDBManager.getInstance().saveCommand(
                    commandKey, -2,
                    2, -1);
            VoiceData.updateCommands();
            VoiceData.updateVoiceTagsOfCommandsOfApp();
            VoiceData.updateUniqueVoiceTags();
            commonCommand = VoiceData.getCommonCommandOfControllerByKey(commandKey);
        }
        // If the command still cannot be found after saving, no tags are added.
        if (commonCommand == null) return;

        LinkedHashSet<String> tags =
                VoiceData.getVoiceTagsOfAllCommonCommandsOfController().get(commandKey);
        // Existing tags are kept; defaults are written only for a command with no tags at all.
        if (tags != null && tags.size() > 0) return;

        VoiceDBManager.getInstance().fillDefaultCommandsTagsForCommandType(commonCommand);
        VoiceData.updateTags();
        VoiceData.updateVoiceTagsOfCommandsOfApp();
        VoiceData.updateUniqueVoiceTags();
    }

    /**
     * Linear scan by enum identity; an empty collection gives false.
     */
    private boolean isCommandsContainsCommandType(ChannelCommandType commandType,
                                                  Collection<ChannelCommand_v2> commands) {
        boolean containsCommandType = false;
        for (ChannelCommand_v2 command : commands) {
            if (command.getType() == commandType) {
                containsCommandType = true;
                break;
            }
        }
        return containsCommandType;
    }

    /**
     * Saving runs in the background. The calling method returns before the database write and the
     * cache reload, so a read made right after may not yet see the new commands. One daemon thread
     * writes at a time; a call made meanwhile leaves its commands pending. On the daemon thread,
     * the pending commands are snapshotted under the lock and written outside it. The written
     * commands are then removed from the pending set, the cache rebuilt from the database, and
     * the commands that came meanwhile saved by the next thread.
     */
    private void saveCommandsForAddingToDbAndUpdateCommands() {
        synchronized (COMMANDS_FOR_ADDING) {
            // Returns when nothing is pending or a save thread is already running; that running
            // thread calls this method again when it finishes, so commands queued now are not
            // stranded.
            if (COMMANDS_FOR_ADDING.size() == 0 || mSavingCommands) return;
            mSavingCommands = true;
        }

        // The flag is set before the thread starts, so at most one save thread exists at a time.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // A LinkedHashSet snapshot keeps the order in which the pending set returns its
                // commands while the write runs without the lock.
                Set<ChannelCommand_v2> commands = new LinkedHashSet<>();
                synchronized (COMMANDS_FOR_ADDING) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                            + "saveCommandsForAddingToDbAndUpdateCommands() start"
                            + ", COMMANDS_FOR_ADDING.size = " + COMMANDS_FOR_ADDING.size()
                            + ", call saveChannelCommands()");
                    commands.addAll(COMMANDS_FOR_ADDING);
                }
                ControllersDbManager.getInstance().saveChannelCommands(commands);
                synchronized (COMMANDS_FOR_ADDING) {
                    // Removes only the commands just written, so commands queued during the write
                    // stay pending for the next round.
                    COMMANDS_FOR_ADDING.removeAll(commands);
                    // The flag is cleared before the reload and the recursive call below, which
                    // lets that call start the next thread.
                    mSavingCommands = false;
                }
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "saveCommandsForAddingToDbAndUpdateCommands() call updateCommandsFromDb()");
                // Runs on this daemon thread; if a rebuild is already running, this request makes
                // that rebuild read again.
                updateCommandsFromDb();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "saveCommandsForAddingToDbAndUpdateCommands() finish");
                // Chains the next save when commands arrived meanwhile; with nothing pending the
                // call returns at once and the chain ends.
                saveCommandsForAddingToDbAndUpdateCommands();
            }
        }).start();
    }

    /**
     * Adds a new voice tag for a command whose title changed, choosing controller, channel or
     * parameter level. Both numbers stay -1 when the command key belongs to the controller itself;
     * otherwise the channel number is used, or failing that the first control parameter whose
     * command keys include the key.
     */
    private void addNewVoiceTagForCommand(ChannelCommand_v2 command, String newVoiceTag) {
        String commandKey = command.getType().toString();
        Controller controller = getControllerOfCommand(command);
        if (controller == null) return;

        final ControllerIdentifier controllerIdentifier = controller.getIdentifier();
        int channelNumberFinal = -1;
        int paramNumberFinal = -1;
        Collection<String> commandsKeysOfController =
                ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller);
        if (!commandsKeysOfController.contains(commandKey)) {
            Channel channel = getChannelOfCommand(command);
            if (channel != null) channelNumberFinal = channel.getNumber();
            // Reached when the command's channel key does not resolve to a channel on the
            // controller.
            if (channelNumberFinal == -1) {
                // массив вновь добавленных тегов для команды это тег для команды параметра контроллера
                Collection<Integer> paramsNumbers =
                        ControllersHelper.getControlParametersNumbers(controller);
                for (int paramNumber : paramsNumbers) {
                    ControllersParameter parameter =
                            ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
                    if (parameter == null) continue;

                    Collection<String> commandsKeysOfParamOfController =
                            ControllersHelper.getCommandsKeysOfControllerParamByControllerTypeAndMode(
                                    controller, parameter);
                    if (commandsKeysOfParamOfController.contains(commandKey)) {
                        paramNumberFinal = parameter.getNumber();
                        break;
                    }
                }
            }
        }
        // The level is decided on the calling thread from the numbers found above; only the tag
        // writes run on the daemon thread.
        final int masterType = VoiceData.getMasterType(
                "", controllerIdentifier,
                "", channelNumberFinal, paramNumberFinal, "");
        final int channelNumberFinal_f = channelNumberFinal;
        final int paramNumberFinal_f = paramNumberFinal;

        // The tag writes run in the background so title saving does not wait for them; a
        // masterType other than 2, 4 or 5 writes nothing.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                switch (masterType) {
                    case 2:
                        VoiceData.addNewVoiceTagsForCommandOfControllerIfNecessary(
                                controllerIdentifier, commandKey, newVoiceTag);
                        break;
                    case 4:
                        VoiceData.addNewVoiceTagsForCommandOfControllerChannelIfNecessary(
                                controllerIdentifier, channelNumberFinal_f, commandKey, newVoiceTag);
                        break;
                    case 5:
                        VoiceData.addNewVoiceTagsForCommandOfControllerParamIfNecessary(
                                controllerIdentifier, paramNumberFinal_f, commandKey, newVoiceTag);
                        break;
                }
            }
        }).start();
    }

    /**
     * Resolves the owning controller from the command's channel key; null when no controller
     * matches.
     */
    private Controller getControllerOfCommand(ChannelCommand_v2 command) {
        return ControllersManager.getInstance().getControllerByUniversalKeyOfEntity(command.getChannelKey());
    }

    /**
     * Returns the channel whose number is encoded in the command's channel key, or null when the
     * controller or channel is not found.
     */
    private Channel getChannelOfCommand(ChannelCommand_v2 command) {
        Controller controllerOfCommand = getControllerOfCommand(command);
        if (controllerOfCommand == null) return null;
        
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(command.getChannelKey());
        return controllerOfCommand.getChannel(channelNumber);
    }

    /**
     * Builds one command with CommandsFactory and queues it for the background save without
     * checking whether the channel already has one of that type.
     */
    public void createCommandOfChannel(String systemKey, String channelKey, ChannelCommandType type) {
        ChannelCommand_v2 command = CommandsFactory.createCommand(systemKey, channelKey, type, false);
        synchronized (COMMANDS_FOR_ADDING) {
            COMMANDS_FOR_ADDING.add(command);
        }
        saveCommandsForAddingToDbAndUpdateCommands();
    }

    /**
     * Applies command titles reported for a controller of the active system. The MAC is formatted
     * before comparison; nothing happens when the controller is not in the active system or
     * needsSetCommandsTitles says no.
     */
    public void saveChannelsCommandsTitlesInDb(String controllerMac,
                                               Map<Integer, ArrayList<String>> commandsTitlesByChannels,
                                               int firmwareVersion) {
        String modifiedControllerMac = ControllersHelper.formatMac(controllerMac);
        ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystem == null || !activeSystem.getControllersMac().contains(modifiedControllerMac)) {
            return;
        }
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(modifiedControllerMac);
        if (controller == null || !ControllersHelper.needSetCommandsTitles(controller)) {
            return;
        }

        // Получаем названия команд
        Map<String, String> commandsTitlesByCommandKeys = new HashMap<>();
        // Channel numbers the controller does not have are skipped; null titles are dropped, and a
        // key seen on a later channel overwrites an earlier title.
        for (int channelNumber : commandsTitlesByChannels.keySet()) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            if (channel == null) continue;

            Map<String, String> commandsTitlesByKeysOfCurChannel = ControllersHelper
                    .getTitlesByCommandsKeysOfCurChannel(
                            activeSystemKey, controller, channelNumber, firmwareVersion, commandsTitlesByChannels);
            for (String commandKey : commandsTitlesByKeysOfCurChannel.keySet()) {
                String commandTitle = commandsTitlesByKeysOfCurChannel.get(commandKey);
                if (commandTitle != null) {
                    commandsTitlesByCommandKeys.put(commandKey, commandTitle);
                }
            }
        }
        updateTitlesInCommands(activeSystemKey, commandsTitlesByCommandKeys);
    }

    /**
     * Looks up a cached command for each map key and changes its alias only when the new title
     * differs; changed commands get a new voice tag and are queued together for one background
     * save.
     */
    private void updateTitlesInCommands(String systemKey, Map<String, String> commandsTitlesByChannelKeys) {
        Map<ControllerIdentifier, Set<ChannelCommand_v2>> commandsByControllerIdentifier = new HashMap<>();
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            commandsByControllerIdentifier.putAll(COMMANDS_BY_CONTROLLER_IDENTIFIER);
        }

        // Записываем названия команд в базу данных
        Collection<ChannelCommand_v2> commandsForSaving = new HashSet<>();
        for (String channelKey : commandsTitlesByChannelKeys.keySet()) {
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommand(
                    commandsByControllerIdentifier, systemKey, channelKey);
            String newTitle = commandsTitlesByChannelKeys.get(channelKey);
            // Equal titles are skipped, so a repeated report causes no database write and no
            // duplicate voice tag.
            if (command != null && !command.getAlias().equals(newTitle)) {
                command.setAlias(newTitle);
                addNewVoiceTagForCommand(command, newTitle);
                commandsForSaving.add(command);
            }
        }
        if (commandsForSaving.size() > 0) {
            synchronized (COMMANDS_FOR_ADDING) {
                COMMANDS_FOR_ADDING.addAll(commandsForSaving);
            }
            saveCommandsForAddingToDbAndUpdateCommands();
        }
    }

    /**
     * Writes the replacements to the database on the caller's thread and then rebuilds the cache
     * so commands move to their new keys; null or empty input does nothing.
     */
    public void replaceCommands(Map<String, ChannelCommand_v2> commandsByOldKey) {
        if (commandsByOldKey == null || commandsByOldKey.size() == 0) return;

        ControllersDbManager.getInstance().replaceChannelCommands(commandsByOldKey);
        updateCommandsFromDb();
    }

    /**
     * Rewrites the keys of the old identifier's cached commands to the new identifier and stores
     * them by their previous keys, so the database can find the rows to replace.
     */
    public void replaceKeysOfCommandsByNewControllerIdentifier(
            ControllerIdentifier oldControllerIdentifier,
            ControllerIdentifier newControllerIdentifier) {
        Map<String, ChannelCommand_v2> commandsByOldKey = new LinkedHashMap<>();

        // Keys are changed on the cached command objects while holding the lock; the map itself is
        // regrouped only by the rebuild after replaceCommands.
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            Set<ChannelCommand_v2> commandsOfControllerIdentifier =
                    COMMANDS_BY_CONTROLLER_IDENTIFIER.get(oldControllerIdentifier);
            if (commandsOfControllerIdentifier != null) {
                for (ChannelCommand_v2 command : commandsOfControllerIdentifier) {
                    if (ChannelCommandsHelper.isCommandOfController(command, oldControllerIdentifier)) {
                        String oldCommandKey = command.getKey();
                        ChannelCommandsHelper.replaceCommandKeyByNewControllerIdentifier(
                                command, oldControllerIdentifier, newControllerIdentifier);
                        commandsByOldKey.put(oldCommandKey, command);
                    }
                }
            }
        }
        replaceCommands(commandsByOldKey);
    }

    /**
     * Deletes the keys from the database on the caller's thread and rebuilds the cache; null or
     * empty input skips both steps.
     */
    void removeCommands(Collection<String> commandsKeys) {
        if (commandsKeys == null || commandsKeys.size() == 0) return;

        ControllersDbManager.getInstance().removeChannelCommands(commandsKeys);
        updateCommandsFromDb();
    }

    /**
     * Returns the cached set itself when present, so changes a caller makes to it show in the
     * cache until the next rebuild replaces it; an unknown identifier gives a new empty set.
     */
    public Set<ChannelCommand_v2> getCommandsOfAllControllerEntities(ControllerIdentifier controllerIdentifier) {
        if (COMMANDS_BY_CONTROLLER_IDENTIFIER.size() == 0) updateCommandsFromDb();

        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            Set<ChannelCommand_v2> commandsOfControllerIdentifier =
                    COMMANDS_BY_CONTROLLER_IDENTIFIER.get(controllerIdentifier);
            if (commandsOfControllerIdentifier == null) commandsOfControllerIdentifier = new LinkedHashSet<>();
            return commandsOfControllerIdentifier;
        }
    }

    public Set<ChannelCommand_v2> getCommandsOfControlGroup(String controlGroupKey) {
        // A null or empty group key has no commands, and returning early avoids loading the cache
        // for it.
        if (controlGroupKey == null || controlGroupKey.equals("")) return new HashSet<>();

        if (COMMANDS_BY_CONTROLLER_IDENTIFIER.size() == 0) updateCommandsFromDb();
        Set<ChannelCommand_v2> commandsOfUndefinedIdentifier;
        synchronized (COMMANDS_BY_CONTROLLER_IDENTIFIER) {
            commandsOfUndefinedIdentifier =
                    COMMANDS_BY_CONTROLLER_IDENTIFIER.get(ControllerIdentifierUtils.createUndefined());
        }
        // No commands with the undefined identifier means no group has commands.
        if (commandsOfUndefinedIdentifier == null) return new LinkedHashSet<>();

        Set<ChannelCommand_v2> commandsOfControlGroup = new HashSet<>();
        for (ChannelCommand_v2 commandOfUndefinedIdentifier : commandsOfUndefinedIdentifier) {
            // Only group commands sit under the undefined identifier, so matching the group key
            // parsed from each key selects this group's commands.
            if (UniversalKeyHelper_ControllerIdentifier.getControlGroupKeyFromKey(
                    commandOfUndefinedIdentifier.getKey()).equals(controlGroupKey)) {
                commandsOfControlGroup.add(commandOfUndefinedIdentifier);
            }
        }
        return commandsOfControlGroup;
    }

    /**
     * Unlike the pending-set path, writes and reloads on the caller's thread, so the cache holds
     * these commands when the method returns, unless another rebuild is already running.
     */
    public void saveCommands(Set<ChannelCommand_v2> commands) {
        ControllersDbManager.getInstance().saveChannelCommands(commands);
        updateCommandsFromDb();
    }
}
