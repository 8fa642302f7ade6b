/*
 * Detects and rewrites controller keys inside scenario actions and clauses so that they refer to
 * controllers by uid instead of database id. Detection and rewriting share the same predicates,
 * needMigrate_Action and needMigrate_Clause, so the rewrite acts on the same keys the check
 * reports. Each new key is computed by UniversalKeyHelper_ControllerIdentifier against the given
 * controllers and written back through ActionManager or ClauseManager, with every other field
 * copied from the in-memory object. Any exception during one rewrite becomes a
 * MigrationException_ToControllerUid with CODE_SCENARIOS and stops the remaining work.
 */
package com.mivolin.core_1msmartphone.model.migration.idindb_to_uid;

import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;

class MigrationHelperIdInDbToIdentifier_Scenarios {

    private static final String TAG = "1m_cMigrationHelper_Scenarios";
    private static final String TAG_LOG = TAG.substring("1m_".length()) + " ";



    /**
     * Short-circuits: when any action needs migrating, the clauses are not scanned.
     */
    static boolean needMigrateToControllerUids(Collection<Action> actions, Collection<Clause> clauses) {
        return needMigrateToControllerUids_Actions(actions) || needMigrateToControllerUids_Clauses(clauses);
    }



    /**
     * A null collection counts as nothing to migrate; the first action whose master key is not a
     * uid key makes the answer true.
     */
    private static boolean needMigrateToControllerUids_Actions(Collection<Action> actions) {
        if (actions == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needMigrateToControllerUids_Actions() RETURN, actions == NULL");
            return false;
        }

        for (Action action : actions) {
            if (needMigrate_Action(action.getMasterKey()))
                return true;
        }

        return false;
    }

    private static boolean needMigrate_Action(String masterKey) {
        // Applied to every action master key without first checking that it is a controller key,
        // unlike the clause check.
        return !UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerWithUid(masterKey);
    }



    private static boolean needMigrateToControllerUids_Clauses(Collection<Clause> clauses) {
        if (clauses == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needMigrateToControllerUids_Clauses() RETURN, clauses == NULL");
            return false;
        }

        for (Clause clause : clauses) {
            // A clause carries two parameter keys, at positions 1 and 2, and both are inspected.
            for (int i = 1; i < 3; i++) {
                if (needMigrate_Clause(clause.getKeyOfParam(i)))
                    return true;
            }
        }

        return false;
    }

    private static boolean needMigrate_Clause(String keyOfParam) {
        // A parameter needs rewriting only when it is a controller key with an identifier and that
        // key is not already a uid key; other parameter kinds are left alone.
        return UniversalKeyHelper.isKeyOfControllerWithIdentifier(keyOfParam)
                && !UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerWithUid(keyOfParam);
    }




    /**
     * Actions are migrated before clauses, so a failure among the actions throws before any clause
     * is rewritten.
     */
    static void migrateToControllersUidsIfNecessary(Collection<Action> actions
            , Collection<Clause> clauses
            , Collection<Controller> controllers)
            throws MigrationException_ToControllerUid {
        migrateToControllersUidsIfNecessary_Actions(actions, controllers);
        migrateToControllersUidsIfNecessary_Clauses(clauses, controllers);
    }



    private static void migrateToControllersUidsIfNecessary_Actions(Collection<Action> actions, Collection<Controller> controllers)
            throws MigrationException_ToControllerUid {
        if (actions == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersUidsIfNecessary_Actions() RETURN, actions == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersUidsIfNecessary_Actions() actions.size = " + actions.size());

        for (Action action : actions) {
            // Null entries are skipped here.
            if (action == null) continue;

            // Re-checked for each action, so actions that already hold a uid key are left
            // untouched on a repeated run.
            if (!needMigrate_Action(action.getMasterKey()))
                continue;

            replaceControllerKeyWithIdInDbByKeyWithUid_Action(action, controllers);
        }
    }


    private static void replaceControllerKeyWithIdInDbByKeyWithUid_Action(Action action, Collection<Controller> controllers)
            throws MigrationException_ToControllerUid {
        // Anything that goes wrong, from computing the new key to the database update, is logged
        // and rethrown as a CODE_SCENARIOS failure so the caller can restore the cached data.
        try {
            if (action == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerKeyWithIdInDbByKeyWithUid_Action() RETURN, action == NULL");
                return;
            }

            String newMasterKey = UniversalKeyHelper_ControllerIdentifier.replaceControllerIdInDbByControllerUid(action.getMasterKey(), controllers);

            // Only the master key changes; the remaining fields are passed back unchanged from the
            // action as it was loaded.
            ActionManager.getInstance().updateDataOfAction(
                    action.getKey()
                    , action.getCommandKey()
                    , action.getMasterType()
                    , newMasterKey
                    , action.getValueMasterType()
                    , action.getValueMasterKey()
                    , action.getValue());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier() Exception = " + e);
            throw new MigrationException_ToControllerUid(MigrationHelperIdInDbToUid.CODE_SCENARIOS);
        }
    }



    private static void migrateToControllersUidsIfNecessary_Clauses(Collection<Clause> clauses, Collection<Controller> controllers)
            throws MigrationException_ToControllerUid {
        if (clauses == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersUidsIfNecessary_Clauses() RETURN, clauses == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersUidsIfNecessary_Clauses() clauses.size = " + clauses.size());

        for (Clause clause : clauses) {
            if (clause == null) continue;

            // Each parameter that needs it is rewritten with its own update call, so a clause with
            // two old keys is updated twice.
            for (int i = 1; i < 3; i++) {
                if (!needMigrate_Clause(clause.getKeyOfParam(i)))
                    continue;

                replaceControllerKeyWithIdInDbByKeyWithUid_Clause(clause, i, controllers);
            }
        }

    }

    private static void replaceControllerKeyWithIdInDbByKeyWithUid_Clause(Clause clause, int paramPosition, Collection<Controller> controllers)
            throws MigrationException_ToControllerUid {
        try {
            if (clause == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerKeyWithIdInDbByKeyWithUid_Clause() RETURN, clause == NULL");
                return;
            }

            String newParamKey = UniversalKeyHelper_ControllerIdentifier.replaceControllerIdInDbByControllerUid(clause.getKeyOfParam(paramPosition), controllers);

            // The position decides which key argument gets the new value; any other position falls
            // through the switch and writes nothing.
            switch (paramPosition) {
                case 1:
                    ClauseManager.getInstance().updateClauseData(clause.getKey()
                            , clause.getType()
                            , clause.getTypeOfParam1()
                            , newParamKey
                            , clause.getTypeOfParam2()
                            , clause.getKeyOfParam2()
                            , clause.getKeyOfStepForElse()
                            , clause.getKeyOfStepForEndIf()
                            , clause.getEntityMode()
                            , clause.getValue()
                            , clause.getAddParam());
                    break;
                case 2:
                    ClauseManager.getInstance().updateClauseData(clause.getKey()
                            , clause.getType()
                            , clause.getTypeOfParam1()
                            , clause.getKeyOfParam1()
                            , clause.getTypeOfParam2()
                            , newParamKey
                            , clause.getKeyOfStepForElse()
                            , clause.getKeyOfStepForEndIf()
                            , clause.getEntityMode()
                            , clause.getValue()
                            , clause.getAddParam());
                    break;
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier() Exception = " + e);
            throw new MigrationException_ToControllerUid(MigrationHelperIdInDbToUid.CODE_SCENARIOS);
        }
    }

}
