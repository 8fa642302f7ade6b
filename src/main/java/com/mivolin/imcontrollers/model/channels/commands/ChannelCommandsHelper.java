/*
 * Static filters and lookups over channel commands in two forms. The older ChannelCommand is
 * identified by integer system, channel and command ids. ChannelCommand_v2 is identified by string
 * keys, sometimes grouped in a map from ControllerIdentifier to a set of commands. Filters copy
 * matches into a new set. Lookups walk the input in its iteration order and return the first
 * match, or null, an empty string or Undefined when nothing matches. Type keys are enum constant
 * identifiers resolved through ChannelCommandType.getTypeByKey. Voice tags can also be filtered by
 * command key, a command can be cloned under new keys, and key classification is delegated to
 * UniversalKeyHelper_ControllerIdentifier.
 */
package com.mivolin.imcontrollers.model.channels.commands;

import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ChannelCommandsHelper {
    private static final String TAG = "1m_ChannelCommandsHelper";
    private static final String TAG_LOG = "ChannelCommandsHelper ";


    // region _v2 Sockets
    public static Set<String> getKeysOfCommands(Collection<ChannelCommand_v2> commands) {
        // Commands that share a key add one entry. A command built without a key adds a null
        // element, which HashSet accepts.
        Set<String> keys = new HashSet<>();
        for (ChannelCommand_v2 currentCommand : commands) {
            keys.add(currentCommand.getKey());
        }
        return keys;
    }
    // endregion _v2 Sockets

    static Set<Integer> getCommandsIds(Collection<ChannelCommand> allCommands) {
        // Duplicate ids collapse into one entry, and an empty collection yields an empty set.
        Set<Integer> commandsIds = new HashSet<>();
        for (ChannelCommand currentCommand : allCommands) {
            commandsIds.add(currentCommand.getId());
        }
        return commandsIds;
    }

    /**
     * Keeps v1 commands whose system id equals systemId exactly. The result is a HashSet, so input
     * order is lost.
     */
    static Set<ChannelCommand> getCommandsOfSystem(Collection<ChannelCommand> allCommands, int systemId) {
        Set<ChannelCommand> commands = new HashSet<>();
        for (ChannelCommand currentCommand : allCommands) {
            if (currentCommand.getSystemId() == systemId) {
                commands.add(currentCommand);
            }
        }
        return commands;
    }

    static Set<ChannelCommand_v2> getCommandsOfSystem(Collection<ChannelCommand_v2> allCommands, String systemKey) {
        // Uses plain equals on the stored key, so a null systemKey argument matches no command and
        // gives an empty set.
        Set<ChannelCommand_v2> commands = new HashSet<>();
        for (ChannelCommand_v2 currentCommand : allCommands) {
            if (currentCommand.getSystemKey().equals(systemKey)) {
                commands.add(currentCommand);
            }
        }
        return commands;
    }

    // region _v2 maps
    static Set<ChannelCommand_v2> getCommandsOfSystem(
            Map<ControllerIdentifier, Set<ChannelCommand_v2>> mapOfCommands,
            String systemKey) {
        // Unions the sets of every controller whose identifier has this system key. Because
        // ChannelCommand_v2 uses identity equality, one instance listed under two controllers
        // appears once, but two separate objects with equal fields both stay.
        Set<ChannelCommand_v2> allCommandsOfSystem = new HashSet<>();
        for (ControllerIdentifier currentIdentifier : mapOfCommands.keySet()) {
            if (!currentIdentifier.systemKey.equals(systemKey)) {
                continue;
            }
            Set<ChannelCommand_v2> commandsOfController = mapOfCommands.get(currentIdentifier);
            // A key mapped to null is skipped rather than passed to addAll, which throws on a null
            // collection.
            if (commandsOfController != null) {
                allCommandsOfSystem.addAll(commandsOfController);
            }
        }
        return allCommandsOfSystem;
    }
    // endregion _v2 maps

    public static Set<Integer> getCommandsIdsOfChannel(
            Collection<ChannelCommand> allCommands,
            int systemId,
            int channelId) {
        // A command counts only when both ids match. For example, systemId 3 and channelId 5 keep
        // commands with system 3 and channel 5, and drop one with system 3 and channel 6.
        Set<Integer> commandsIds = new HashSet<>();
        for (ChannelCommand currentCommand : allCommands) {
            if (currentCommand.getSystemId() == systemId &&
                    currentCommand.getChannelId() == channelId) {
                commandsIds.add(currentCommand.getId());
            }
        }
        return commandsIds;
    }

    public static Set<ChannelCommand> getCommandsOfChannel(
            Collection<ChannelCommand> allCommands,
            int systemId,
            int channelId) {
        Set<ChannelCommand> commands = new HashSet<>();
        for (ChannelCommand currentCommand : allCommands) {
            if (currentCommand.getSystemId() == systemId &&
                    currentCommand.getChannelId() == channelId) {
                commands.add(currentCommand);
            }
        }
        return commands;
    }

    /**
     * Compares the system key first with a plain equals. Only then does it run the channel
     * comparison, which calls the key helper twice per command.
     */
    public static Set<ChannelCommand_v2> getCommandsOfChannel(
            Collection<ChannelCommand_v2> allCommands,
            String systemKey,
            String channelKey) {
        Set<ChannelCommand_v2> commands = new HashSet<>();
        for (ChannelCommand_v2 currentCommand : allCommands) {
            if (!currentCommand.getSystemKey().equals(systemKey)) {
                continue;
            }
            if (isCommandOfChannel(channelKey, currentCommand)) {
                commands.add(currentCommand);
            }
        }
        return commands;
    }

    // region _v2 maps

    public static Set<ChannelCommand_v2> getCommandsOfChannel(
            Map<ControllerIdentifier, Set<ChannelCommand_v2>> map,
            String systemKey,
            String channelKey) {
        Set<ChannelCommand_v2> allCommandsOfChannel = new HashSet<>();
        return allCommandsOfChannel;
    }

    // endregion _v2

    static Set<ChannelCommand_v2> getCommandsOfController(
            Collection<ChannelCommand_v2> allCommands,
            ControllerIdentifier controllerIdentifier) {
        Set<ChannelCommand_v2> commands = new HashSet<>();
        for (ChannelCommand_v2 currentCommand : allCommands) {
            if (isCommandOfController(currentCommand, controllerIdentifier)) {
                commands.add(currentCommand);
            }
        }
        return commands;
    }

    // region _v2 maps
    static Set<ChannelCommand_v2> getCommandsOfController(
            Map<ControllerIdentifier, Set<ChannelCommand_v2>> mapOfCommands,
            ControllerIdentifier controllerIdentifier) {
        // Returns the map's own set, not a copy, so adding to or removing from the result changes
        // the map. An unknown identifier gets a new empty set that is not stored in the map.
        Set<ChannelCommand_v2> commandsOfController = mapOfCommands.get(controllerIdentifier);
        if (commandsOfController == null) {
            return new HashSet<>();
        } else {
            return commandsOfController;
        }
    }
    // endregion _v2 maps

    private static boolean isCommandOfChannel(String channelCommandKey, ChannelCommand_v2 currentCommand) {
        // Compares only the strings the helper derives from each channel key, not the raw keys
        // themselves.
        String channelCommandKeyControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierWithChannelNumberFromChannelKeyAsString(channelCommandKey);
        String currentCommandChannelKeyControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierWithChannelNumberFromChannelKeyAsString(currentCommand.getChannelKey());
        return channelCommandKeyControllerIdentifier.equals(currentCommandChannelKeyControllerIdentifier);
    }

    static boolean isCommandOfController(
            ChannelCommand_v2 currentCommand,
            ControllerIdentifier controllerIdentifier) {
        return false;
    }

    /**
     * Both the system key and the command key must match. Among duplicates, the first in the
     * collection's iteration order wins, and null means no match.
     */
    static ChannelCommand_v2 getCommand(
            Collection<ChannelCommand_v2> allCommands,
            String systemKeyId,
            String commandKey) {
        for (ChannelCommand_v2 currentCommand : allCommands) {
            if (currentCommand.getSystemKey().equals(systemKeyId)) {
                if (currentCommand.getKey().equals(commandKey)) {
                    return currentCommand;
                }
            }
        }
        return null;
    }

    static ChannelCommand_v2 getCommand(
            Map<ControllerIdentifier, Set<ChannelCommand_v2>> mapOfCommands,
            String systemKeyId,
            String commandKey) {
        // Searches every controller's set, not only those whose identifier has systemKeyId, and
        // relies on each command's own system key. Null sets are skipped.
        for (ControllerIdentifier currentIdentifier : mapOfCommands.keySet()) {
            Set<ChannelCommand_v2> commandsOfController = mapOfCommands.get(currentIdentifier);
            if (commandsOfController == null) {
                continue;
            }
            for (ChannelCommand_v2 currentCommand : commandsOfController) {
                if (currentCommand.getSystemKey().equals(systemKeyId)) {
                    if (currentCommand.getKey().equals(commandKey)) {
                        return currentCommand;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The commands collection must not be null, since it is iterated without a check. Returns the
     * first command of the type, or null.
     */
    public static ChannelCommand getCommandByType(
            Collection<ChannelCommand> commands,
            ChannelCommandType typeOfCommand) {
        for (ChannelCommand channelCommand : commands) {
            if (channelCommand.getType() == typeOfCommand) {
                return channelCommand;
            }
        }
        return null;
    }

    public static ChannelCommand_v2 getCommandByType_v2(
            Collection<ChannelCommand_v2> commands,
            ChannelCommandType typeOfCommand) {
        // A null collection or type returns null at once instead of being iterated.
        if (commands == null || typeOfCommand == null) {
            return null;
        }
        for (ChannelCommand_v2 channelCommand : commands) {
            if (channelCommand.getType() == typeOfCommand) {
                return channelCommand;
            }
        }
        return null;
    }

    public static ChannelCommand getCommandByKeyOfType(Collection<ChannelCommand> commands, String keyOfType) {
        // For example, "OutOn" resolves to OutOn and returns the first command of that type. An
        // unknown key such as "Foo" gives null without scanning the commands.
        ChannelCommandType channelCommandType = ChannelCommandType.getTypeByKey(keyOfType);
        return channelCommandType == null ? null : getCommandByType(commands, channelCommandType);
    }

    public static ChannelCommand_v2 getCommandByKeyOfType_v2(
            Collection<ChannelCommand_v2> commands,
            String keyOfType) {
        ChannelCommand_v2 out = null;
        // A null or unknown key resolves to no type and leaves out as null. A known key defers to
        // getCommandByType_v2, which also tolerates a null collection.
        ChannelCommandType channelCommandType = ChannelCommandType.getTypeByKey(keyOfType);
        if (channelCommandType != null) {
            out = getCommandByType_v2(commands, channelCommandType);
        }
        return out;
    }

    /**
     * Uses the same identifier match as ChannelCommandType.getTypeByKey, but an unknown or null
     * key gives Undefined instead of null, so "Foo" returns Undefined.
     */
    public static ChannelCommandType getChannelCommandTypeByKey(String keyOfType) {
        for (ChannelCommandType ccType : ChannelCommandType.values()) {
            if (ccType.toString().equals(keyOfType)) {
                return ccType;
            }
        }
        return ChannelCommandType.Undefined;
    }

    /**
     * Unknown keys give an empty string. Known keys give the localized name captured when the enum
     * initialized, regardless of any command alias.
     */
    public static String getCommandNameByKey(String keyOfType) {
        ChannelCommandType channelCommandType = ChannelCommandType.getTypeByKey(keyOfType);
        return channelCommandType == null ? "" : channelCommandType.getName();
    }

    /**
     * Returns the stored alias of the first command whose type identifier equals keyOfType, or an
     * empty string when none does.
     */
    public static String getCommandAliasByKeyOfType(Collection<ChannelCommand> commands, String keyOfType) {
        ChannelCommand channelCommand;
        for (ChannelCommand currentCommand : commands) {
            if (currentCommand.getType().toString().equals(keyOfType)) {
                channelCommand = currentCommand;
                return channelCommand.getAlias();
            }
        }
        return "";
    }

    /**
     * Same matching as the v1 variant, except for the DiscreteInverse override below.
     */
    public static String getCommandAliasByKeyOfType_v2(Collection<ChannelCommand_v2> commands, String keyOfType) {
        ChannelCommand_v2 channelCommand;
        for (ChannelCommand_v2 currentCommand : commands) {
            String currentCommandTypeName = currentCommand.getType().toString();
            if (currentCommandTypeName.equals(keyOfType)) {
                channelCommand = currentCommand;
                String alias = channelCommand.getAlias();
                // DiscreteInverse always shows its localized name instead of the stored alias
                if (channelCommand.getType() == ChannelCommandType.DiscreteInverse) {
                    // Read from the context on every call rather than from the enum's stored name.
                    alias = App.getContext().getString(R.string.command_discrete_inverse);
                }
                return alias;
            }
        }
        return "";
    }


    /**
     * Stops at the first command of the type, and returns false for an empty collection.
     */
    static boolean isCommandWithType(Collection<ChannelCommand> commands, ChannelCommandType typeOfCommand) {
        for (ChannelCommand channelCommand : commands) {
            if (channelCommand.getType() == typeOfCommand) {
                return true;
            }
        }
        return false;
    }

    static boolean isCommandWithType_v2(Collection<ChannelCommand_v2> commands, ChannelCommandType typeOfCommand) {
        for (ChannelCommand_v2 channelCommand : commands) {
            if (channelCommand.getType() == typeOfCommand) {
                return true;
            }
        }
        return false;
    }

    /**
     * Insertion-ordered and deduplicated. For example, types OutOn, OutOff, OutOn give "OutOn"
     * then "OutOff".
     */
    static LinkedHashSet<String> getKeysOfCommandsTypes(Collection<ChannelCommand> commands) {
        LinkedHashSet<String> temp = new LinkedHashSet<>();
        for (ChannelCommand channelCommand : commands) {
            temp.add(channelCommand.getType().toString());
        }
        return temp;
    }

    /**
     * Follows the same ordering and deduplication rule as the v1 variant.
     */
    static LinkedHashSet<String> getKeysOfCommandsTypes_v2(Collection<ChannelCommand_v2> commands) {
        LinkedHashSet<String> temp = new LinkedHashSet<>();
        for (ChannelCommand_v2 channelCommand : commands) {
            temp.add(channelCommand.getType().toString());
        }
        return temp;
    }

    public static LinkedHashSet<ChannelCommand_v2> getCommandsOfSystems(
            Collection<ChannelCommand_v2> allCommands,
            Collection<String> systemsKeys) {
        // The outer loop over systemsKeys groups the result by system, in the order of that
        // collection. A repeated system key adds nothing new, and null commands are skipped.
        LinkedHashSet<ChannelCommand_v2> temp = new LinkedHashSet<>();
        for (String currentSystemKey : systemsKeys) {
            for (ChannelCommand_v2 currentCommand : allCommands) {
                if (currentCommand != null) {
                    if (currentCommand.getSystemKey().equals(currentSystemKey)) {
                        temp.add(currentCommand);
                    }
                }
            }
        }
        return temp;
    }

    /**
     * will return voice tags only for commands whose keys exist in commands
     * @param allVoiceTags Integer is idOfSystem, String is commandKey, set holds the voice tags
     * @return same structure, filtered by the keys of commands
     */
    public static LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> getVoiceTagsOfNeedfulCommandsOnly(
            LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> allVoiceTags,
            Collection<ChannelCommand_v2> commands) {
        // Keeps only entries whose command key occurs among the keys of commands. The tag sets are
        // stored by reference, not copied, so later changes to them show in both maps.
        LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> outMap = new LinkedHashMap<>();
        Collection<String> commandsKeys = ChannelCommandsHelper.getKeysOfCommands(commands);

        for (Integer systemId : allVoiceTags.keySet()) {
            Map<String, LinkedHashSet<String>> allTagsOfSystem = allVoiceTags.get(systemId);
            for (String systemCommandKey : allTagsOfSystem.keySet()) {
                if (!commandsKeys.contains(systemCommandKey)) {
                    continue;
                }
                // A system's inner map is created only on its first kept key. For example, system
                // 1 with keys a and b, where only b belongs to a command, yields 1 → {b → tags},
                // and a system with no match is absent.
                if (outMap.get(systemId) == null) {
                    outMap.put(systemId, new LinkedHashMap<String, LinkedHashSet<String>>());
                }
                outMap.get(systemId).put(systemCommandKey, allTagsOfSystem.get(systemCommandKey));
            }
        }
        return outMap;
    }

    public static ChannelCommand_v2 cloneCommandWithNewCommandKeyAndChannelKey(
            ChannelCommand_v2 sourceCommand,
            String newChannelCommandKey,
            String newChannelKey) {
        // The constructor turns null new keys into empty strings and resets alias, value, code and
        // permissions, so those four are copied from the source afterwards.
        ChannelCommand_v2 out = new ChannelCommand_v2(
                newChannelCommandKey,
                sourceCommand.getType(),
                sourceCommand.getSystemKey(),
                newChannelKey);
        out.setAlias(sourceCommand.getAlias());
        out.setValue(sourceCommand.getValue());
        out.setCode(sourceCommand.getCode());
        out.setPermissions(sourceCommand.getPermissions());
        return out;
    }

    /**
     * These three classifiers only delegate to UniversalKeyHelper_ControllerIdentifier, which
     * decides whether a key belongs to a controller, a controller channel or a controller
     * parameter.
     */
    public static boolean isControllerCommand(String channelCommandKey) {
        return UniversalKeyHelper_ControllerIdentifier.isKeyOfController(channelCommandKey);
    }

    public static boolean isControllerChannelCommand(String channelCommandKey) {
        return UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(channelCommandKey);
    }

    public static boolean isControllerParamCommand(String channelCommandKey) {
        return UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(channelCommandKey);
    }
}
