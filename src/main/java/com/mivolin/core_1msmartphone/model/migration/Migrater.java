/*
 * Runs the one-time move of stored controllers, voice controllers, scenario actions and clauses to
 * controller identifiers. It returns at once when preferences mark the move as done. Otherwise it
 * loads all four sets from their databases and proceeds only if some helper reports remaining
 * work. The work is wrapped in a snapshot: pre-migration data is cached first, the controller,
 * voice tag and scenario steps then run in that order, and the snapshot is cleared only when all
 * three succeed. Every failure is logged, sent to Crashlytics and rethrown to the caller.
 */
package com.mivolin.core_1msmartphone.model.migration;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mivolin.core_1msmartphone.model.cache.DataCacher;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceController;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

public class Migrater {

  private static final String TAG = "1m_c" + Migrater.class.getSimpleName();
  private static final String TAG_LOG = "c" + Migrater.class.getSimpleName() + " ";

  /**
   * The same loaded collections go to both the check and the migration, so the migration acts on
   * the objects the check inspected.
   */
  public static void migrateToNewDataStructureIfNecessary() throws MigrationException_ToControllerIdentifier {
    if (PreferencesHelper.isMigratedToControllersUids()) {
      return;
    }

    LinkedHashSet<Controller> controllers = ControllersDbManager.getInstance().getControllers();
    LinkedHashSet<VoiceController> voiceControllers = VoiceDBManager.getInstance().getControllers();
    LinkedHashSet<Action> actions = ConfigDbManager.getInstance().getAllActions();
    LinkedHashSet<Clause> clauses = ConfigDbManager.getInstance().getAllClauses();

    if (needMigrateToControllerIdentifiers(controllers, voiceControllers, actions, clauses)) {
      tryMigrateToControllerIdentifiers(controllers, voiceControllers, actions, clauses);
    }
  }

  private static boolean needMigrateToControllerIdentifiers(Collection<Controller> controllers,
                                                            Collection<VoiceController> voiceControllers,
                                                            Collection<Action> actions,
                                                            Collection<Clause> clauses) {
    // Checks stop at the first helper that reports work, and any one report is enough to run all
    // three steps.
    if (MigrationHelper_Controllers.needMigrateToControllerIdentifiers(controllers)) return true;
    if (MigrationHelper_VoiceTags.needMigrateToControllerIdentifiers(voiceControllers)) return true;
    if (MigrationHelper_Scenarios.needMigrateToControllerIdentifiers(actions, clauses)) return true;
    return false;
  }

  private static void tryMigrateToControllerIdentifiers(Collection<Controller> controllers,
                                                        Collection<VoiceController> voiceControllers,
                                                        Collection<Action> actions,
                                                        Collection<Clause> clauses) throws MigrationException_ToControllerIdentifier {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryMigrateToControllerIdentifiers() ");

    // A snapshot that already exists, such as one kept after an earlier failed attempt, is reused
    // rather than taken again.
    if (!isCachedDataWithoutControllersIdentifiers()) {
      try {
        cacheDataWithoutControllersIdentifiers();
      } catch (MigrationException_ToControllerIdentifier ex) {
        // If the snapshot cannot be taken, no migration step runs at all.
        onFailedMigration(ex);
        throw ex;
      }
    }

    try {
      migrateToControllerIdentifiers(controllers, voiceControllers, actions, clauses);
      clearCachedDataWithoutControllersIdentifiers();
    } catch (MigrationException_ToControllerIdentifier ex) {
      onFailedMigration(ex);

      // Restore happens only when a snapshot exists and the failure carries the controller-step
      // code 1. For any other code the snapshot stays in place, neither restored nor cleared.
      if (isCachedDataWithoutControllersIdentifiers()) {
        if (MigrationHelper.isFailedMigrateToControllersIdentifiers_Controllers(ex)) {
          restoreCachedDataWithoutControllersIdentifiers();
        }
      }
      throw ex;
    }
  }

  private static boolean isCachedDataWithoutControllersIdentifiers() {
    return DataCacher.isExistCachedDataWithoutControllersIdentifiers();
  }

  private static void cacheDataWithoutControllersIdentifiers() throws MigrationException_ToControllerIdentifier {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cacheDataWithoutControllersIdentifiers() ");
    try {
      DataCacher.cacheDataWithoutIdentifiers();
    } catch (Exception ex) {
      MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cacheDataWithoutControllersIdentifiers() Exception = " + ex);
      // Any exception from caching collapses into code 0, and only the logged text keeps the
      // original cause.
      throw new MigrationException_ToControllerIdentifier(MigrationHelper.CODE_CACHE_DATA);
    }
  }

  private static void clearCachedDataWithoutControllersIdentifiers() {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearCachedDataWithoutControllersIdentifiers() ");
    DataCacher.clearCachedDataWithoutControllersIdentifiers();
  }

  private static void restoreCachedDataWithoutControllersIdentifiers() {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restoreCachedDataWithoutControllersIdentifiers() ");
    DataCacher.restoreCachedDataWithoutControllersIdentifiers();
  }

  private static void migrateToControllerIdentifiers(Collection<Controller> controllers,
                                                     Collection<VoiceController> voiceControllers,
                                                     Collection<Action> actions,
                                                     Collection<Clause> clauses) throws MigrationException_ToControllerIdentifier {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllerIdentifiers() ");
    // Order matters for failure handling: a failure in the controller step is the only one that
    // makes the caller restore the snapshot.
    MigrationHelper_Controllers.migrateToControllersIdentifierIfNecessary(controllers);
    MigrationHelper_VoiceTags.migrateToControllersIdentifierIfNecessary(voiceControllers);
    MigrationHelper_Scenarios.migrateToControllersIdentifierIfNecessary(actions, clauses);
  }

  /**
   * The recorded Throwable carries only the message, which for these exceptions is the numeric
   * code; for example, code 1 gives "onFailedMigration() 1". Its stack trace starts here, not at
   * the original failure.
   */
  private static void onFailedMigration(Exception exception) {
    String message = "onFailedMigration() " + exception.getMessage();
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + " " + message);
    FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
  }
}
