/*
 * Converts commands from the old id-based form into ChannelCommand_v2 commands addressed by keys.
 * migrateFromV1ToV2 walks the v1 commands in order and builds each v2 command from two lookups:
 * its system key from systemsIdsToNewKeysMap and its channel key through ChannelsHelper. It groups
 * the results by v1 system id, each wrapped in CommandV2MigrateData with its v1 command id.
 * Commands whose system or channel key cannot be resolved are logged and dropped rather than
 * failing the run. The v2 commands get no command key, and createCommandKeyBySystemKeyAndCommandId
 * builds key strings from a system key and an integer id.
 */
package com.mivolin.imcontrollers.model.channels.commands;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.db.CommandV2MigrateData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * _v1 - Id
 * _v2 - Key
 */
public class ChannelCommandsMigrater {
    private static final String TAG = "1m_cChannelCommandsMigrater";
    private static final String TAG_LOG = "cChannelCommandsMigrater ";
    private static final String SYSTEM_KEY = "systemKey";
    private static final String COMMAND_ID = "commandId";
    private static final String CHANNEL_ID = "channelId";
    private static final String DIVIDER = "_";

    public static Map<Integer, Collection<CommandV2MigrateData>> migrateFromV1ToV2(
            LinkedHashSet<ChannelCommand> channelCommands_v1,
            Map<Integer, String> systemsIdsToNewKeysMap,
            Collection<Controller> controllersWithIdsAndKeys) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromV1ToV2() start");

        // A LinkedHashMap keeps systems in the order in which their first migrated command
        // appears.
        Map<Integer, Collection<CommandV2MigrateData>> migratedChannelCommands_v2 = new LinkedHashMap<>();
        for (ChannelCommand currentCommand_v1 : channelCommands_v1) {
            ChannelCommand_v2 currentCommand_v2 = createCommandV2ByCommandV1(
                    currentCommand_v1,
                    systemsIdsToNewKeysMap,
                    controllersWithIdsAndKeys);
            // A null result means the system or channel key could not be resolved, so the command
            // is left out of the output.
            if (currentCommand_v2 == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromV1ToV2() CONTINUE, curCommand == NULL");
                continue;
            }
            // Each system's group is created lazily, so systems whose commands were all dropped
            // never get an entry.
            if ((migratedChannelCommands_v2.get(currentCommand_v1.getSystemId())) == null) {
                migratedChannelCommands_v2.put(currentCommand_v1.getSystemId(), new LinkedHashSet<CommandV2MigrateData>());
            }
            CommandV2MigrateData migrateData = new CommandV2MigrateData(
                    currentCommand_v2,
                    currentCommand_v1.getId());
            migratedChannelCommands_v2.get(currentCommand_v1.getSystemId()).add(migrateData);
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateFromV1ToV2() finish");
        return migratedChannelCommands_v2;
    }

    private static ChannelCommand_v2 createCommandV2ByCommandV1(
            ChannelCommand channelCommand_v1,
            Map<Integer, String> systemsIdsToNewKeysMap,
            Collection<Controller> controllersWithIdsAndKeys) {
        // The int system id is boxed for the lookup. A missing entry and an empty key are both
        // treated as unresolved.
        String systemKey = systemsIdsToNewKeysMap.get(channelCommand_v1.getSystemId());
        if (systemKey == null || systemKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandV2ByCommandV1() RETURN NULL, systemKey = " + systemKey + ", channelCommand_v1.getSystemId() = " + channelCommand_v1.getSystemId());
            return null;
        }
        String channelKey = ChannelsHelper.createChannelKeyByChannelId(
                systemKey,
                controllersWithIdsAndKeys,
                channelCommand_v1.getChannelId());
        // An empty channel key means none was derived for this system and channel id, so the
        // command is dropped.
        if (channelKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCommandV2ByCommandV1() RETURN NULL, channelKey is EMPTY, systemKey = " + systemKey + ", controllers.size = " + controllersWithIdsAndKeys.size() + ", channelCommand_v1.getChannelId() = " + channelCommand_v1.getChannelId());
            return null;
        }
        // Uses the key-less constructor, so the new command's own key stays null. A null v1 type
        // becomes Undefined.
        ChannelCommand_v2 channelCommand_v2 = new ChannelCommand_v2(
                channelCommand_v1.getType(),
                systemKey,
                channelKey,
                false);
        // These fields are copied after construction because the constructor resets alias to the
        // type name and permissions to -1.
        channelCommand_v2.setAlias(channelCommand_v1.getAlias());
        channelCommand_v2.setCode(channelCommand_v1.getCode());
        channelCommand_v2.setValue(channelCommand_v1.getValue());
        channelCommand_v2.setPermissions(channelCommand_v1.getPermissions());
        return channelCommand_v2;
    }

    public static String createCommandKeyBySystemKeyAndCommandId(
            String systemKey,
            int commandId) {
        // For example, systemKey "abc" and commandId 7 give "systemKey_abc_commandId_7_", with the
        // trailing divider included. A null systemKey is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(SYSTEM_KEY)
                .append(DIVIDER)
                .append(systemKey)
                .append(DIVIDER)
                .append(COMMAND_ID)
                .append(DIVIDER)
                .append(commandId)
                .append(DIVIDER);
        return sb.toString();
    }

    private static boolean needMigrateCommandWhileImport(
            ChannelCommand_v2 newCommand) {
        if (isKeyOfChannelOfCommandContainsChannelId(newCommand)) {
            return true;
        }
        return false;
    }

    private static boolean isKeyOfChannelOfCommandContainsChannelId(ChannelCommand_v2 newCommand) {
        return newCommand.getChannelKey().contains(CHANNEL_ID + DIVIDER);
    }
}
