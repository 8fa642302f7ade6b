/*
 * Converts stored channel commands from the v1 form to `ChannelCommand_v2` and repairs imported v2
 * commands whose channel keys still refer to a channel id. Both paths need the command's system
 * key and a channel key built by `ChannelsHelper` from the controllers of that system. Any command
 * for which either key comes out empty is skipped. After an import, commands are changed in place,
 * and only those that end with a nonempty key are returned, indexed by their old key.
 * `getCommandsOfSystems` filters commands by system key, first translating temporary system keys
 * through `ChannelsMigrater`.
 */
package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.db.CommandV2MigrateData;
import com.mivolin.core_1msmartphone.model.migration.import_migration.ChannelsMigrater;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ChannelCommandsMigrater {

    /**
     * Parts of the key strings. "channelId_" marks a channel key that has not been migrated yet,
     * and the others build command keys.
     */
    private static final String CHANNEL_ID = "channelId";
    private static final String COMMAND_ID = "commandId";
    private static final String SYSTEM_KEY = "systemKey";
    private static final String DIVIDER = "_";

    private static final String TAG = "1m_c" + ChannelCommandsMigrater.class.getSimpleName();
    private static final String TAG_LOG = "c" + ChannelCommandsMigrater.class.getSimpleName() + " ";


    /**
     * Returns the converted commands grouped by v1 system id, with groups and commands kept in
     * input order. Each entry pairs the v2 command with its v1 id. Commands whose system key or
     * channel key cannot be resolved are left out, so a system with no convertible commands has no
     * entry.
     */
    public static Map<Integer, Collection<CommandV2MigrateData>> migrateFromV1ToV2(LinkedHashSet<ChannelCommand> channelCommands_v1,
                                                                                   Map<Integer, String> systemKeys,
                                                                                   Collection<Controller> controllers) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromV1ToV2() start");

        Map<Integer, Collection<CommandV2MigrateData>> commandsByControllerIds = new LinkedHashMap<>();

        for (ChannelCommand curCommand : channelCommands_v1) {
            ChannelCommand_v2 channelCommand = createCommandV2ByCommandV1(curCommand, systemKeys, controllers);


            if (channelCommand == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromV1ToV2() CONTINUE, curCommand == NULL");
                continue;
            }

            // Creates the group the first time a system id is seen. Later commands of the same
            // system are added to that set.
            if (commandsByControllerIds.get(curCommand.getSystemId()) == null) {
                commandsByControllerIds.put(curCommand.getSystemId(), new LinkedHashSet<CommandV2MigrateData>());
            }

            CommandV2MigrateData curCommandV2MigrateData = new CommandV2MigrateData(channelCommand, curCommand.getId());
            commandsByControllerIds.get(curCommand.getSystemId()).add(curCommandV2MigrateData);
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromV1ToV2() finish");

        return commandsByControllerIds;
    }

    /**
     * Returns null if the system id has no system key, or an empty one, in `systemKeys`. Also
     * returns null if no channel key can be built from the given controllers. Otherwise it copies
     * alias, code, value and permissions into the new command.
     */
    private static ChannelCommand_v2 createCommandV2ByCommandV1(ChannelCommand channelCommand_v1,
                                                                 Map<Integer, String> systemKeys,
                                                                 Collection<Controller> controllers) {
        String systemKey = systemKeys.get(channelCommand_v1.getSystemId());

        if (systemKey == null || systemKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandV2ByCommandV1() RETURN NULL, " +
                    "systemKey = " + systemKey + ", " +
                    "channelCommand_v1.getSystemId() = " + channelCommand_v1.getSystemId());
            return null;
        }

        String channelKey = ChannelsHelper.createChannelKeyByChannelId(systemKey, controllers, channelCommand_v1.getChannelId());

        if (channelKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandV2ByCommandV1() RETURN NULL, " +
                    "channelKey is EMPTY, " +
                    "systemKey = " + systemKey + ", " +
                    "controllers.size = " + controllers.size() + ", " +
                    "channelCommand_v1.getChannelId() = " + channelCommand_v1.getChannelId());
            return null;
        }

        // The last argument is the private flag, so every migrated command is created as not
        // private.
        ChannelCommand_v2 channelCommand = new ChannelCommand_v2(channelCommand_v1.getType(), systemKey, channelKey, false);
        channelCommand.setAlias(channelCommand_v1.getAlias());
        channelCommand.setCode(channelCommand_v1.getCode());
        channelCommand.setValue(channelCommand_v1.getValue());
        channelCommand.setPermissions(channelCommand_v1.getPermissions());

        return channelCommand;
    }

    /**
     * Example: system key "abc" and command id 5 give "systemKey_abc_commandId_5_", including the
     * trailing divider.
     */
    public static String createCommandKeyBySystemKeyAndCommandId(String systemKey, int commandId) {
        return SYSTEM_KEY + DIVIDER + systemKey + DIVIDER +
                COMMAND_ID + DIVIDER + commandId + DIVIDER;
    }

    /**
     * Only commands whose channel key contains "channelId_" are processed, and they are mutated in
     * place. A command that fails gets its key set to "" and is left out of the result, but it
     * stays in the input set. The result maps each old key to the updated command.
     */
    public static LinkedHashMap<String, ChannelCommand_v2> migrateAfterImportDataIfNecessary(LinkedHashSet<ChannelCommand_v2> channelCommands_v2,
                                                                                              Map<String, Collection<Controller>> controllersBySystemKey,
                                                                                              Map<Integer, String> tempSystemKeys) {
        LinkedHashMap<String, ChannelCommand_v2> migratedCommandsByKeyBeforeMigrate = new LinkedHashMap<>();

        for (ChannelCommand_v2 curCommand : channelCommands_v2) {
            if (needMigrateCommandWhileImport(curCommand)) {
                // The key must be read now, because `migrateCommandAfterImport` overwrites it.
                String keyBeforeMigrate = curCommand.getKey();
                migrateCommandAfterImport(curCommand, controllersBySystemKey, tempSystemKeys);

                if (!curCommand.getKey().equals("")) {
                    migratedCommandsByKeyBeforeMigrate.put(keyBeforeMigrate, curCommand);
                }
            }
        }

        return migratedCommandsByKeyBeforeMigrate;
    }

    private static boolean needMigrateCommandWhileImport(ChannelCommand_v2 channelCommand) {
        return isKeyOfChannelOfCommandContainsChannelId(channelCommand);
    }

    private static boolean isKeyOfChannelOfCommandContainsChannelId(ChannelCommand_v2 channelCommand) {
        return channelCommand.getChannelKey().contains(CHANNEL_ID + DIVIDER);
    }

    private static void migrateCommandAfterImport(ChannelCommand_v2 channelCommand,
                                                  Map<String, Collection<Controller>> controllersBySystemKey,
                                                  Map<Integer, String> tempSystemKeys) {
        // Both the system key and the channel id come from the temporary channel key. The system
        // key is resolved through `tempSystemKeys`.
        String systemKey = ChannelsMigrater.getSystemKeyFromTempKey(channelCommand.getChannelKey(), tempSystemKeys);
        int channelId = ChannelsMigrater.getChannelIdFromTempKey(channelCommand.getChannelKey());

        Collection<Controller> controllersOfSystem = controllersBySystemKey.get(systemKey);

        // When no controllers are known for the resolved system, every known system key is logged
        // with its controller count. The key is then cleared, which marks the command as failed
        // for the caller.
        if (controllersOfSystem == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateCommandAfterImport() RETURN, " +
                    "controllersOfSystem == NULL, " +
                    "systemKey = " + systemKey);

            for (String curSys : controllersBySystemKey.keySet()) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateCommandAfterImport() " +
                "curSystemKey = " + curSys + ", " +
                "controllers.size = " + (controllersBySystemKey.get(curSys) == null ? "NULL" : controllersBySystemKey.get(curSys).size()));
            }

            channelCommand.setKey("");
            return;
        }

        // The system key is set before the channel key is checked. A command that fails below
        // therefore keeps the resolved system key even though its key is emptied.
        channelCommand.setSystemKey(systemKey);

        String channelKey = ChannelsHelper.createChannelKeyByChannelId(systemKey, controllersOfSystem, channelId);

        // An empty channel key means the channel id was not found, so the command is skipped.
        if (channelKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateCommandAfterImport() RETURN, " +
                    "channelKey is EMPTY, " +
                    "systemKey = " + systemKey + ", " +
                    "channelId = " + channelId);
            channelCommand.setKey("");
            return;
        }

        channelCommand.setChannelKey(channelKey);

        // The command key is built from the new channel key and the command type, so it depends on
        // `setChannelKey` having run first.
        channelCommand.setKey(UniversalKeyHelper_ControllerIdentifier.createKeyForChannelCommand(channelKey, channelCommand.getType()));
    }

    /**
     * Keeps the input order and accepts commands that still carry a temporary system key.
     */
    public static LinkedHashSet<ChannelCommand_v2> getCommandsOfSystems(Collection<ChannelCommand_v2> channelCommands,
                                                                        Collection<String> systemKeys,
                                                                        Map<Integer, String> tempSystemKeys) {
        LinkedHashSet<ChannelCommand_v2> commandsOfSystems = new LinkedHashSet<>();

        for (ChannelCommand_v2 curCommand : channelCommands) {
            if (isKeysOfNeedfulSystem(curCommand.getSystemKey(), systemKeys, tempSystemKeys)) {
                commandsOfSystems.add(curCommand);
            }
        }

        return commandsOfSystems;
    }

    /**
     * A temporary system key is mapped to its real key through `tempSystemKeys` before the
     * membership check. Any other key is compared as it is.
     */
    private static boolean isKeysOfNeedfulSystem(String systemKey, Collection<String> systemKeys, Map<Integer, String> tempSystemKeys) {
        String keyToCheck = ChannelsMigrater.isTempSystemKey(systemKey) ?
                ChannelsMigrater.getSystemKeyFromTempSystemKey(systemKey, tempSystemKeys) :
                systemKey;

        return systemKeys.contains(keyToCheck);
    }
}
