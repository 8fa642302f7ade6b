/*
 * Checks and rewrites the controller keys stored on voice controllers so that they use controller
 * uids instead of database ids. Each old key is converted against the given controllers and saved
 * through VoiceDBManager by the voice controller's id. The first failure becomes a CODE_VOICE_TAGS
 * exception and stops the loop, leaving earlier updates in place for the caller to restore.
 */
package com.mivolin.core_1msmartphone.model.migration.idindb_to_uid;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceController;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;

class MigrationHelperIdInDbToUid_VoiceTags {

    private static final String TAG = "1m_cMigrationHelper_VoiceTags";
    private static final String TAG_LOG = TAG.substring("1m_".length()) + " ";


    static boolean needMigrateToControllerUids(Collection<VoiceController> voiceControllers) {
        // Returns true at the first key that is not a uid key; an empty collection gives false.
        for (VoiceController voiceController : voiceControllers) {
            if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerWithUid(voiceController.getKey())) {
                return true;
            }
        }

        return false;
    }


    static void migrateToControllersUidsIfNecessary(Collection<VoiceController> voiceControllers
            , Collection<Controller> controllers)
            throws MigrationException_ToControllerUid {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersUidsIfNecessary() voiceControllers.size = " + voiceControllers.size());

        for (VoiceController voiceController : voiceControllers) {
            // Entries without a key are skipped, so they never reach the converter.
            if (voiceController == null || voiceController.getKey() == null) continue;

            // Keys already in uid form are left alone, so only old-style keys are written.
            if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerWithUid(voiceController.getKey())) {
                replaceControllerKeyWithIdInDbByKeyWithUid(voiceController, controllers);
            }
        }
    }


    private static void replaceControllerKeyWithIdInDbByKeyWithUid(VoiceController voiceController, Collection<Controller> controllers)
            throws MigrationException_ToControllerUid {
        try {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerKeyWithIdInDbByKeyWithUid() voiceController mac = "
                    + voiceController.getMac() + ", key = " + voiceController.getKey());

            String newKey = UniversalKeyHelper_ControllerIdentifier.replaceControllerIdInDbByControllerUid(voiceController.getKey(), controllers);

            // The record is found by its id, not by the key being replaced.
            VoiceDBManager.getInstance().updateControllerKey(voiceController.getId(), newKey);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerKeyWithIdInDbByKeyWithUid() Exception = " + e);
            throw new MigrationException_ToControllerUid(MigrationHelperIdInDbToUid.CODE_VOICE_TAGS);
        }
    }

}
