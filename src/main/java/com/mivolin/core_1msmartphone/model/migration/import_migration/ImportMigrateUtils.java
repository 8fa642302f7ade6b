/*
 * Coordinates the rewrite of control groups and channel commands after a backup import, while the
 * imported items still carry temp system and channel keys. addTempKeysOfSystem widens a list of
 * system keys with the matching systemId keys. migrateAfterImportIfNecessary builds one id-to-key
 * map and one controllers-by-system-key map. It passes both maps first to the control group
 * migration and then to the channel command migration, and stores each migrated set through its
 * manager.
 */
package com.mivolin.core_1msmartphone.model.migration.import_migration;

import com.mivolin.core_1msmartphone.model.backup.BackupParsedData;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsMigrater;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ImportMigrateUtils {

    private static final String TAG_LOG = "cImportMigrateUtils ";

    @SuppressWarnings("unused")
    private static final String TAG = "1m_cImportMigrateUtils";

    public static Collection<String> addTempKeysOfSystem(BackupParsedData backupData, Collection<String> systemsKeys) {
        // Copies the input, so the caller's collection is not changed; the result holds both the
        // real keys and their temp forms.
        Collection<String> migrateDataSystems = new ArrayList<>(systemsKeys);
        // Adds the temp form of each system id that the helper returns for these keys; for
        // example, id 7 adds systemId7.
        for (Integer systemId : ControllersSystemsHelper.getSystemsKeysBySystemsIds(backupData.systems,
                systemsKeys).keySet()) {
            migrateDataSystems.add(ChannelsMigrater.createTempSystemKey(systemId));
        }
        return migrateDataSystems;
    }

    public static ArrayList<String> getKeysOfControlGroupsOfSystemsByTempSystemsKeys(Collection<ControlGroup_v2> controlGroups,
                                                                                     Collection<ControllersSystem_v2> systems, Collection<String> tempSystemsKeys) {
        ArrayList<String> resultKeys = new ArrayList<>();
        for (ControlGroup_v2 curControlGroup : controlGroups) {
            String keyOfControlGroupOfSystemsByTempSystemsKeys = getKeyOfControlGroupOfSystemsByTempSystemsKeys(
                    curControlGroup, systems, tempSystemsKeys);

            // Groups whose key resolution fails or changes nothing give an empty string and are
            // not listed.
            if (!keyOfControlGroupOfSystemsByTempSystemsKeys.equals("")) {
                resultKeys.add(keyOfControlGroupOfSystemsByTempSystemsKeys);
            }
        }
        return resultKeys;
    }

    private static String getKeyOfControlGroupOfSystemsByTempSystemsKeys(ControlGroup_v2 curControlGroup,
                                                                         Collection<ControllersSystem_v2> systems, Collection<String> tempSystemsKeys) {
        LinkedHashMap<Integer, String> systemsKeysBySystemsIds = ControllersSystemsHelper.getSystemsKeysBySystemsIds(
                systems, tempSystemsKeys);
        String systemKeyFromTempKey = ChannelsMigrater.getSystemKeyFromTempSystemKey(curControlGroup.getSystemKey(),
                systemsKeysBySystemsIds);
        // A group is listed only when its system key resolves to a different real key. For
        // example, systemId7 mapped to abc returns the group key, while an empty result or an
        // unchanged key returns an empty string.
        return (!systemKeyFromTempKey.equals("") && !systemKeyFromTempKey.equals(curControlGroup.getSystemKey()))
                ? curControlGroup.getKey() : "";
    }

    /**
     * Synchronized on the class, so two calls can't run this migration at the same time.
     */
    public static synchronized void migrateAfterImportIfNecessary(Collection<String> tempSystemsKeys,
                                                     Collection<ControllersSystem_v2> systems, Collection<ControlGroup_v2> controlGroups,
                                                     Collection<ChannelCommand_v2> commands) {
        LinkedHashMap<Integer, String> systemsKeysByIds = ControllersSystemsHelper.getSystemsKeysBySystemsIds(systems, tempSystemsKeys);
        Map<String, Collection<Controller>> controllersBySystemsKeys = ControllersManager.getInstance()
                .getControllersBySystemsKeys(tempSystemsKeys);
        // Groups are migrated and stored before commands, and both steps share the same two maps;
        // only groups of the listed systems, found through their temp system keys, are considered.
        migrateControlGroupsIfNecessary(controllersBySystemsKeys, systemsKeysByIds,
                ControlGroupsMigrater.getControlGroupsOfSystems(controlGroups, tempSystemsKeys, systemsKeysByIds));

        migrateChannelCommandsIfNecessary(controllersBySystemsKeys, systemsKeysByIds,
                ChannelCommandsMigrater.getCommandsOfSystems(commands, tempSystemsKeys, systemsKeysByIds));

    }

    private static void migrateControlGroupsIfNecessary(Map<String, Collection<Controller>> controllersBySystemsKeys,
                                                        Map<Integer, String> systemsKeysByIds, LinkedHashSet<ControlGroup_v2> controlGroups) {
        // Only the groups that actually needed migration come back, so replaceControlGroups
        // receives just those, keyed by group key.
        LinkedHashMap<String, ControlGroup_v2> migratedGroups = ControlGroupsMigrater
                .migrateAfterImportDataIfNecessary(controlGroups, controllersBySystemsKeys,
                        systemsKeysByIds);
        ControlGroupManager.getInstance().replaceControlGroups(migratedGroups);
    }

    private static void migrateChannelCommandsIfNecessary(Map<String,
            Collection<Controller>> controllersBySystemsKeys, Map<Integer,
            String> systemsKeysByIds, LinkedHashSet<ChannelCommand_v2> commands) {
        // Commands follow the same pattern: ChannelCommandsMigrater returns the commands it
        // changed, and only those are passed to replaceCommands.
        LinkedHashMap<String, ChannelCommand_v2> migratedCommands = ChannelCommandsMigrater
                .migrateAfterImportDataIfNecessary(commands, controllersBySystemsKeys,
                systemsKeysByIds);
        ChannelCommandsManager.getInstance().replaceCommands(migratedCommands);
    }
}
