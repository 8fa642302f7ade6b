/*
 * Rewrites controller references in scenario actions and clauses from the older key form, which
 * has no controller identifier, to keys that carry one. The check methods scan each action's
 * master key and each clause's parameters 1 and 2. The migrate methods walk the same collections
 * and, for each old-form key, do three things: find the owning scenario's system key through
 * ActionManager or ClauseManager, build a new key with the controller resolved inside that system,
 * and write the whole record back with only that key changed. An empty system key or a key that
 * cannot be rebuilt only skips that entry, while an exception ends the whole run as
 * MigrationException_ToControllerIdentifier with code 3.
 */
package com.mivolin.core_1msmartphone.model.migration;

import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;

/**
 * Package-private holder of static methods only, so it is never instantiated and keeps no state
 * between calls.
 */
class MigrationHelper_Scenarios {

    private static final String TAG = "1m_cMigrationHelper_Scenarios";
    /**
     * Prefix added to every line this class writes to MivoLinLogWriter, so its migration messages
     * can be told apart in the shared log.
     */
    private static final String TAG_LOG = "cMigrationHelper_Scenarios ";

    // ----------------------------------------------------------------------------------
    // Методы класса для миграции к новому определению идентификатора контроллера
    // ----------------------------------------------------------------------------------

    //
    // Проверяет, необходимо ли мигрировать к новому определению идентфикатора контроллера
    //
    static boolean needMigrateToControllerIdentifiers(Collection<Action> actions,
                                                             Collection<Clause> clauses) {
        // Short-circuits: if any action needs migration, the clauses are not scanned at all. A
        // null collection on either side counts as nothing to migrate.
        return needMigrateToControllerIdentifiers_Actions(actions)
                || needMigrateToControllerIdentifiers_Clauses(clauses);
    }

    private static boolean needMigrateToControllerIdentifiers_Actions(Collection<Action> actions) {
        if (actions == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "needMigrateToControllerIdentifiers_Actions() RETURN, actions == NULL");
            return false;
        }

        for (Action action : actions) {
            // Unlike the clause check, this tests whether the key already has the identifier form,
            // not whether a MAC can be parsed from it. The first action whose master key fails the
            // test returns true.
            if (!UniversalKeyHelper.isKeyOfControllerWithIdentifier(action.getMasterKey())) {
                return true;
            }
        }

        return false;
    }

    private static boolean needMigrateToControllerIdentifiers_Clauses(Collection<Clause> clauses) {
        if (clauses == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "needMigrateToControllerIdentifiers_Actions() RETURN, clauses == NULL");
            return false;
        }

        // Параметры условия нумеруются с 1 по 2
        for (Clause clause : clauses) {
            for (int i = 1; i < 3; ++i) {
                // A non-empty MAC from the old-format parser means this parameter still points at
                // a controller in the old form. Keys it cannot parse give an empty MAC and are not
                // counted.
                if (!UniversalKeyHelper.getControllerMacFromKeyWithoutControllerIdentifier(clause.getKeyOfParam(i)).equals("")) {
                    return true;
                }

            }
        }

        return false;
    }

    //
    // Мигрирует к новому определению идентфикатора контроллера
    //
    static void migrateToControllersIdentifierIfNecessary(Collection<Action> actions,
                                                          Collection<Clause> clauses)
            throws MigrationException_ToControllerIdentifier {
        // Actions are migrated first. If an action replacement throws, the clauses are left
        // untouched and the exception reaches the caller.
        migrateToControllersIdentifierIfNecessary_Actions(actions);
        migrateToControllersIdentifierIfNecessary_Clauses(clauses);
    }

    @SuppressWarnings("Duplicates")
    private static void migrateToControllersIdentifierIfNecessary_Actions(
            Collection<Action> actions) throws MigrationException_ToControllerIdentifier {
        if (actions == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "migrateToControllersIdentifierIfNecessary_Actions() RETURN, actions == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                + "migrateToControllersIdentifierIfNecessary_Actions() actions.size = "
                + actions.size());

        // Each call to the replace method may throw, and that aborts the loop. Actions before the
        // failing one stay updated and later ones are not visited.
        for (Action action : actions) {
            if (action == null) {
                continue;
            }

            // Keys already in identifier form are skipped, so running the migration again does not
            // rewrite them.
            if (UniversalKeyHelper.isKeyOfControllerWithIdentifier(action.getMasterKey())) {
                continue;
            }

            replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Action(action);
        }
    }

    private static void replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Action(
            Action action) throws MigrationException_ToControllerIdentifier {
        try {
            if (action == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Action() "
                        + "RETURN, action == NULL");
                return;
            }

            // The scenario's system key narrows the later MAC lookup to controllers of that one
            // system.
            String systemKey = ActionManager.getInstance()
                    .getSystemKeyOfScenarioOfAction(action.getKey());

            // An action whose scenario system cannot be found is left as it is. This is a quiet
            // return, not an exception, so the remaining actions are still migrated.
            if (systemKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                                + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Action() "
                                + "RETURN, systemKey = " + systemKey
                                + ", action.getKey() = " + action.getKey());
                return;
            }

            // Empty when the master key yields no MAC or no controller with that MAC exists in the
            // system.
            String keyWithControllerIdentifier =
                    createNewEntityKeyWithControllerIdentifierByKeyWithoutControllerIdentifier(
                            systemKey, action.getMasterKey());

            if (keyWithControllerIdentifier.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                                + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Action() "
                                + "RETURN, keyWithControllerIdentifier = " + keyWithControllerIdentifier
                                + ", systemKey = " + systemKey
                                + ", action.getMasterKey() = " + action.getMasterKey());
                return;
            }

            // Every other field is read back from the action and passed unchanged, so the master
            // key is the only value this update changes.
            ActionManager.getInstance().updateDataOfAction(
                    action.getKey(),
                    action.getCommandKey(),
                    action.getMasterType(),
                    keyWithControllerIdentifier,
                    action.getValueMasterType(),
                    action.getValueMasterKey(),
                    action.getValue()
            );
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier() Exception = "
                    + e);

            // Any runtime failure, including one inside the manager calls, becomes code 3. The
            // clause path uses the same code, while voice tags use code 2.
            throw new MigrationException_ToControllerIdentifier(3);
        }
    }

    @SuppressWarnings("Duplicates")
    private static void migrateToControllersIdentifierIfNecessary_Clauses(
            Collection<Clause> clauses) throws MigrationException_ToControllerIdentifier {
        if (clauses == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "needMigrateToControllerIdentifiers_Actions() RETURN, clauses == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                + "migrateToControllersIdentifierIfNecessary_Clauses() clauses.size = "
                + clauses.size());

        for (Clause clause : clauses) {
            if (clause == null) {
                continue;
            }

            for (int paramIndex = 1;
                 paramIndex < 3;
                 ++paramIndex) {

                // Each of the two parameters is checked on its own. A clause with both in old form
                // gets two separate update calls, one per parameter.
                if (!UniversalKeyHelper.getControllerMacFromKeyWithoutControllerIdentifier(
                        clause.getKeyOfParam(paramIndex)).equals("")) {
                    replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Clause(clause,
                            paramIndex);
                }
            }
        }
    }

    private static void replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Clause(
            Clause clause, int paramIndex) throws MigrationException_ToControllerIdentifier {
        try {
            if (clause == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Clause() "
                        + "RETURN, clause == NULL");
                return;
            }

            // The system key comes from the clause's scenario, for the same reason as for actions:
            // the MAC lookup must stay within that system.
            String systemKey = ClauseManager.getInstance()
                    .getSystemKeyOfScenarioOfClause(clause.getKey());

            if (systemKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Clause() "
                        + "RETURN, systemKey = " + systemKey
                        + ", clause.getKey() = " + clause.getKey());
                return;
            }

            String keyWithControllerIdentifier =
                    createNewEntityKeyWithControllerIdentifierByKeyWithoutControllerIdentifier(
                            systemKey,
                            clause.getKeyOfParam(paramIndex));

            // A parameter whose controller cannot be resolved keeps its old key. The other
            // parameter of the same clause is still handled by the caller's loop.
            if (keyWithControllerIdentifier.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier_Clause() "
                        + "RETURN, systemKey = " + keyWithControllerIdentifier
                        + ", systemKey = " + systemKey
                        + ", paramNumber = " + paramIndex
                        + ", clause.getKeyOfParam(paramNumber) = "
                        + clause.getKeyOfParam(paramIndex));
                return;
            }

            // The caller passes only 1 or 2. Any other index would match no case, so no update
            // would be made.
            switch (paramIndex) {
                case 1: {
                    // Parameter 1 gets the new key. Its type, parameter 2 and the remaining clause
                    // fields are passed back as they are.
                    ClauseManager.getInstance().updateClauseData(
                            clause.getKey(),
                            clause.getType(),
                            clause.getTypeOfParam1(),
                            keyWithControllerIdentifier,
                            clause.getTypeOfParam2(),
                            clause.getKeyOfParam2(),
                            clause.getKeyOfStepForElse(),
                            clause.getKeyOfStepForEndIf(),
                            clause.getEntityMode(),
                            clause.getValue(),
                            clause.getAddParam()
                    );
                    break;
                }
                case 2: {
                    // Same as the case above, but with parameter 2's key replaced and parameter 1
                    // kept.
                    ClauseManager.getInstance().updateClauseData(
                            clause.getKey(),
                            clause.getType(),
                            clause.getTypeOfParam1(),
                            clause.getKeyOfParam1(),
                            clause.getTypeOfParam2(),
                            keyWithControllerIdentifier,
                            clause.getKeyOfStepForElse(),
                            clause.getKeyOfStepForEndIf(),
                            clause.getEntityMode(),
                            clause.getValue(),
                            clause.getAddParam()
                    );
                    break;
                }
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "replaceControllerKeyWithoutIdentifierByKeyWithIdentifier() Exception = "
                    + e);

            throw new MigrationException_ToControllerIdentifier(3);
        }
    }

    //
    // Создаёт ключ контроллера с идентификатором по ключу контроллера без идентификатора
    // при условии, что ключ без идентификатора относится к контроллеру системы с systemKey
    //
    private static String createNewEntityKeyWithControllerIdentifierByKeyWithoutControllerIdentifier(
            String systemKey, String keyWithoutControllerIdentifier) {
        // An old-form key must carry a controller MAC. If parsing gives an empty MAC, the method
        // returns an empty string and the caller skips the entry.
        String mac = UniversalKeyHelper.getControllerMacFromKeyWithoutControllerIdentifier(
                keyWithoutControllerIdentifier);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG
                + "createNewEntityKeyWithControllerIdentifierByKeyWithoutControllerIdentifier() "
                + "systemKey = " + systemKey
                + ", keyWithoutControllerIdentifier = " + keyWithoutControllerIdentifier
                + ", mac = " + mac);

        if (mac.equals("")) {
            return "";
        }

        // The controller mode is carried from the old key into the new one, so only the way the
        // controller is named changes.
        byte controllerMode =
                UniversalKeyHelper.getControllerModeFromKeyWithoutControllerIdentifier(
                        keyWithoutControllerIdentifier
                );

        // The lookup is by MAC within the given system. It gives null when that system has no such
        // controller, and the method then returns an empty string.
        Controller controller = ControllersManager.getInstance().getControllerOfSystemByMac(mac,
                systemKey);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "createNewEntityKeyWithControllerIdentifierByKeyWithoutControllerIdentifier() "
                    + "RETURN, controller == NULL");
            return "";
        }

        // The channel part, the parameter part and their modes are all read from the old key.
        // Which of them is used is decided below.
        int channelNumber = UniversalKeyHelper.getChannelNumberFromKeyWithoutControllerIdentifier(
                keyWithoutControllerIdentifier);

        byte channelMode = UniversalKeyHelper.getChannelModeFromKeyWithoutControllerIdentifier(
                keyWithoutControllerIdentifier);

        int paramNumber = UniversalKeyHelper.getParamNumberFromKeyWithoutControllerIdentifier(
                keyWithoutControllerIdentifier);

        byte paramMode = UniversalKeyHelper.getParamModeFromKeyWithoutControllerIdentifier(
                keyWithoutControllerIdentifier
        );

        // The base key is built from the resolved Controller object, so it carries the identifier
        // in place of the MAC.
        String resKey = UniversalKeyHelper.createKeyForControllerWithMode(controller,
                controllerMode);

        // -1 означает отсутствие номера канала/параметра в ключе
        if (channelNumber != -1) {
            // The channel part takes precedence. For example, an old key with channel 3 becomes
            // the controller key extended with channel 3 and its channel mode, and any parameter
            // number in it is dropped. With no channel but parameter 5 the parameter part is
            // added, and with neither the key names only the controller.
            resKey = UniversalKeyHelper.createKeyForControllerChannelWithMode(resKey,
                    channelNumber, channelMode);

        } else if (paramNumber != -1) {
            resKey = UniversalKeyHelper.createKeyForControllerParamWithMode(resKey,
                    paramNumber, paramMode);
        }

        return resKey;
    }
}
