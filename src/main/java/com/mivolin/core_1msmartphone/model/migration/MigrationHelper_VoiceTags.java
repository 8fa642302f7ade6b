/*
 * Rewrites the controller keys stored for voice commands into the identifier-based form. The check
 * returns true at the first key not yet in that form. Migration walks the same collection and
 * skips null and already-migrated entries. For each remaining entry it searches controllers across
 * all systems and stores a key built from the database id through VoiceDBManager, but only when
 * exactly one controller matches. Any exception while replacing an entry ends the run as
 * MigrationException_ToControllerIdentifier with code 2.
 */
package com.mivolin.core_1msmartphone.model.migration;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceController;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;

class MigrationHelper_VoiceTags {

    private static final String TAG = "1m_cMigrationHelper_VoiceTags";
    private static final String TAG_LOG = "cMigrationHelper_VoiceTags ";

    static boolean needMigrateToControllerIdentifiers(Collection<VoiceController> voiceControllers) {

        for (VoiceController voiceController : voiceControllers) {
            if (!UniversalKeyHelper.isKeyOfControllerWithIdentifier(voiceController.getKey())) {
                return true;
            }
        }

        return false;
    }

    static void migrateToControllersIdentifierIfNecessary(
            Collection<VoiceController> voiceControllers)
            throws MigrationException_ToControllerIdentifier {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                + "needMigrateToControllerIdentifiers() "
                + "controllers.size = " + voiceControllers.size());

        for (VoiceController voiceController : voiceControllers) {

            if (voiceController == null || voiceController.getKey() == null) {
                continue;
            }

            // Entries already in identifier form are skipped, so repeated runs leave them alone.
            if (UniversalKeyHelper.isKeyOfControllerWithIdentifier(voiceController.getKey())) {
                continue;
            }

            replaceControllerKeyWithoutIdentifierByKeyWithIdentifier(voiceController);
        }
    }

    private static void replaceControllerKeyWithoutIdentifierByKeyWithIdentifier(
            VoiceController voiceController) throws MigrationException_ToControllerIdentifier {
        try {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier() "
                    + "voiceController mac = " + voiceController.getMac()
                    + ", key = " + voiceController.getKey());

            String controllerKey = voiceController.getKey();

            if (controllerKey.equals("")) {
                return;
            }

            // The stored old-form key itself is passed as the MAC argument to search every system.
            ArrayList<Controller> controllers =
                    ControllersManager.getInstance().getControllersByMacOfAllSystem(controllerKey);

            // Ключ заменяется только при однозначном соответствии контроллеру
            if (controllers.size() != 1) {
                // For example, if the same controller is registered in two systems, the size is 2
                // and the entry is left unchanged without raising an exception.
                return;
            }

            // The new key is built only from the controller's database id, with no mode and no
            // MAC, unlike the scenario keys, which keep their mode.
            String newKey = UniversalKeyHelper.createKeyForControllerWithoutModeAndMac(
                    controllers.iterator().next().getIdInDb()
            );
            VoiceDBManager.getInstance().updateControllerKey(voiceController.getId(),
                    newKey);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier() Exception = "
                    + e);

            // Code 2 marks a voice tag failure. It ends the loop, so later voice controllers are
            // not migrated.
            throw new MigrationException_ToControllerIdentifier(2);
        }
    }
}
