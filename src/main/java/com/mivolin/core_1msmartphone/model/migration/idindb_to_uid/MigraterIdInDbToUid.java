/*
 * Runs a one-time migration that rewrites controller references from database-id keys to uid keys
 * in voice tags, scenario actions and scenario clauses, guarded by a preferences flag.
 * migrateIfNecessary loads systems, controllers, voice controllers, actions and clauses once and
 * passes the same collections down to every later step. The need check asks both helpers whether
 * any key still lacks a uid, and only then does tryMigrateToControllerUids run. That method
 * snapshots the data through DataCacher, runs the voice tag helper and then the scenario helper,
 * clears the snapshot on success or restores it on failure, and finally saves per-system
 * controller sequences.
 */
package com.mivolin.core_1msmartphone.model.migration.idindb_to_uid;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mivolin.core_1msmartphone.model.cache.DataCacher;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceController;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class MigraterIdInDbToUid {

    private static final String TAG = "1m_c" + MigraterIdInDbToUid.class.getSimpleName();
    /**
     * Drops the leading "1m_" so log lines start with the rest of TAG, here "cMigraterIdInDbToUid
     * ".
     */
    private static final String TAG_LOG = TAG.substring("1m_".length()) + " ";


    /**
     * Throws only after the failure has been reported and, where a cache exists, rolled back.
     * Because the flag is set as the last step, a thrown exception leaves it false and the whole
     * migration is tried again on the next call.
     */
    public static void migrateIfNecessary() throws MigrationException_ToControllerUid {
        if (PreferencesHelper.isMigratedToControllersUids())
            return;

        ArrayList<String> systemsKeys = ControllersSystemsManager.getInstance().getAllSystemsKeys();

        LinkedHashSet<Controller> controllers = ControllersDbManager.getInstance().getControllers();
        LinkedHashSet<VoiceController> voiceControllers = VoiceDBManager.getInstance().getControllers();
        LinkedHashSet<Action> actions = ConfigDbManager.getInstance().getAllActions();
        LinkedHashSet<Clause> clauses = ConfigDbManager.getInstance().getAllClauses();


        if (needMigrateToControllerUids(voiceControllers, actions, clauses))
            tryMigrateToControllerUids(systemsKeys, controllers, voiceControllers, actions, clauses);


        // Also reached when no key needed migrating, so data that is already in uid form is marked
        // done without touching the cache or the controller sequences.
        PreferencesHelper.setMigratedToControllersUids(true);
    }



    private static boolean needMigrateToControllerUids(Collection<VoiceController> voiceControllers
            , Collection<Action> actions
            , Collection<Clause> clauses) {
        return MigrationHelperIdInDbToUid_VoiceTags.needMigrateToControllerUids(voiceControllers)
                || MigrationHelperIdInDbToIdentifier_Scenarios.needMigrateToControllerUids(actions, clauses);
    }




    private static void tryMigrateToControllerUids(Collection<String> systemsKeys
            , Collection<Controller> controllers
            , Collection<VoiceController> voiceControllers
            , Collection<Action> actions
            , Collection<Clause> clauses)
            throws MigrationException_ToControllerUid {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryMigrateToControllerUids() ");

        // Caching happens before any key is rewritten so that a failure can be rolled back. If a
        // cached copy already exists it is not taken again and is the one used for restore. A
        // caching failure aborts before any data changes.
        if (!isCachedDataWithoutControllersUids()) {
            try {
                cacheDataWithoutControllersUids();
            } catch (MigrationException_ToControllerUid e) {
                onFailedMigration(e);
                throw e;
            }
        }

        try {
            migrateToControllerUids(controllers, voiceControllers, actions, clauses);
            // Cleared only after both helpers finish without throwing; a failure in either one
            // skips this call and takes the restore path.
            clearCachedDataWithoutControllersUids();
        } catch (MigrationException_ToControllerUid e) {
            onFailedMigration(e);
            // Restore runs only when a cache exists, bringing back the data as it was before any
            // partly applied rewrites.
            if (isCachedDataWithoutControllersUids())
                restoreCachedDataWithoutControllersUids();
            throw e;
        }

        // Runs outside the try and after the keys are migrated, so its exceptions are neither
        // reported by onFailedMigration nor followed by a restore.
        migrateControllersSequence(systemsKeys, controllers);
    }



    private static boolean isCachedDataWithoutControllersUids() {
        return DataCacher.isExistCachedDataWithoutControllersUids();
    }



    private static void cacheDataWithoutControllersUids()
            throws MigrationException_ToControllerUid {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cacheDataWithoutControllersUids() ");

        try {
            DataCacher.cacheDataWithoutUids();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cacheDataWithoutControllersUids() Exception = " + e);
            throw new MigrationException_ToControllerUid(MigrationHelperIdInDbToUid.CODE_CACHE_DATA);
        }
    }

    

    private static void clearCachedDataWithoutControllersUids() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearCachedDataWithoutControllersUids() ");
        DataCacher.clearCachedDataWithoutControllersUids();
    }



    private static void restoreCachedDataWithoutControllersUids() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreCachedDataWithoutControllersUids() ");
        DataCacher.restoreCachedDataWithoutControllersUids();
    }



    private static void migrateToControllerUids(Collection<Controller> controllers
            , Collection<VoiceController> voiceControllers
            , Collection<Action> actions
            , Collection<Clause> clauses) throws MigrationException_ToControllerUid {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllerUids() ");

        MigrationHelperIdInDbToUid_VoiceTags.migrateToControllersUidsIfNecessary(voiceControllers, controllers);

        MigrationHelperIdInDbToIdentifier_Scenarios.migrateToControllersUidsIfNecessary(actions, clauses, controllers);
    }



    private static void onFailedMigration(Exception e) {
        String errorMessage = "onFailedMigration() " + e.getMessage();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + " " + errorMessage);

        // The exception message is the numeric code, so a scenarios failure is recorded with text
        // like "onFailedMigration() 2".
        FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMessage));
    }


    /**
     * For each system key, picks that system's controllers from the collection loaded at the
     * start, orders them by their database-id sequence and saves that order in preferences under
     * the system key.
     */
    private static void migrateControllersSequence(Collection<String> systemsKeys
                                                    , Collection<Controller> controllers) {
        for (String systemKey : systemsKeys) {
            LinkedHashSet<Controller> controllersOfSystem = ControllersHelper.getControllersOfSystem(controllers, systemKey);
            ArrayList<Controller> controllersSortedOfSystem = ControllersSequenceHelper.getSortedControllersOfSystem_IdInDb(controllersOfSystem, systemKey);
            PreferencesHelper.saveControllersSequence(systemKey, controllersSortedOfSystem);
        }
    }
}
