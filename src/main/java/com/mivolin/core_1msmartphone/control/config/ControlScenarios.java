/*
 * Coordinates the scenario editor with the stores of scenarios, steps and step entities (actions,
 * clauses, counters, timers, delays, notifications), and with the controllers that run them. It is
 * a lazy singleton. Many edit methods follow one chain: find the step by key, read its data key,
 * load the entity, write it back through its manager with one field changed, then tell the
 * attached ScenariosUi which step changed. Removal, upload, clear and read requests run on daemon
 * threads; uploads are packed with ConfigPacker and handed to ControllersManager, and the
 * onConfig* callbacks then report results to the UI. The shared clear-mark set lets those
 * callbacks tell a clear from an ordinary upload, and configs read from controllers are saved
 * through ConfigDbManager or ConfigManager before the managers reload from the database.
 */
package com.mivolin.core_1msmartphone.control.config;

import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.ConfigMapper;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPackedDataOfControllers;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackException;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpacker;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioHelper;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseParamType;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseType;
import com.mivolin.core_1msmartphone.model.config.scenarioconstant.ScenarioConstantManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantState;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterConditionType;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterHelper;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelay;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayHelper;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessagesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimer;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioData;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControlScenarios {

    private static final String TAG = "1m_" + "cs" + "Control" + "Scenarios";
    /**
     * Prefix placed before each log line this class writes.
     */
    private static final String TAG_LOG = "cs" + "Control" + "Scenarios ";


    /** Singleton */
    private static ControlScenarios controlScenarios;
    /**
     * The single attached screen, or null when none is attached. Each UI call below is either
     * checked for null or wrapped in a catch that logs the failure.
     */
    private ScenariosUi ui;
    /**
     * Controllers whose pending config upload is the empty config sent by
     * clearScenariosOfController. An entry is added on the background thread before that upload
     * starts. It is removed when the update finishes or the upload fails. The finish and fail
     * callbacks read it to choose clear-specific messages.
     */
    private final Set<ControllerIdentifier> MACS_OF_CONTROLLERS_FOR_CLEAR_SCENARIOS = new HashSet<>();


    private ControlScenarios() {
    }


    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static ControlScenarios getInstance() {
        if (controlScenarios == null) {
            controlScenarios = new ControlScenarios();
        }
        return controlScenarios;
    }


    /**
     * Replaces any attached UI, because only one listener is kept.
     */
    public void setUi(ScenariosUi ui) {
        this.ui = ui;
    }


    /**
     * Clears the field only when the caller is the UI currently attached. If an older screen
     * detaches after a newer one has attached, the newer one keeps receiving callbacks.
     */
    public void removeUi(ScenariosUi ui) {
        if(this.ui != ui){
            return;
        }
        this.ui = null;
    }


    /**
     * Creation and persistence happen in ScenarioManager; the UI, when present, receives the new
     * scenario object.
     */
    public void createScenario(String title) {

        Scenario scenario = ScenarioManager.getInstance().createNewScenarioAndSaveItInDb(title);

        if (ui != null) {
            ui.onScenarioCreated(scenario);
        }

    }


    /**
     * Calls removeConfigOfSystem for each key in turn. Each call starts its own background removal
     * of that system's scenarios.
     */
    public void removeConfigsOfSystems(Collection<String> systemKeys) {

        for (String systemKey : systemKeys) {
            removeConfigOfSystem(systemKey);
        }

    }


    /**
     * The scenario keys are read now, on the caller's thread, from the system's scenarios at call
     * time. Their removal only starts here and runs on a daemon thread, so it may still be in
     * progress when the notification addresses are removed and this method returns.
     */
    public void removeConfigOfSystem(final String systemKey) {

        // scenarios with steps, there is clauses, counters, timers
        removeScenarios(ScenarioHelper.getScenariosKeys(ScenarioManager.getInstance().getAllScenariosOfSystem(systemKey)));

        // notifications addresses
        removeNotificationsAddressesOfSystems(Collections.singleton(systemKey));

    }


    public void removeNotificationsAddressesOfSystems(Collection<String> systemKeys) {
        ScenarioNotificationAddressesManager.getInstance().removeAddressesOfSystems(systemKeys);
    }


    /**
     * Returns at once, and the work runs on a new daemon thread. Entities go first, then steps,
     * then scenarios. The entity keys are found through the scenarios' steps, so the steps must
     * still exist when removeEntitiesOfStepsOfScenarios reads them. No UI callback is made here;
     * onScenariosRemoved is a separate entry point.
     */
    public void removeScenarios(final Collection<String> scenariosKeys) {

        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // remove entities of all steps
                removeEntitiesOfStepsOfScenarios(scenariosKeys);
                // remove steps of scenarios
                removeStepsOfScenarios(scenariosKeys);
                // remove scenarios
                ScenarioManager.getInstance().removeScenarios(scenariosKeys);
            }
        });
        daemonThread.start();
    }


    private void removeEntitiesOfStepsOfScenarios(Collection<String> scenariosKeys) {

        // The step keys are collected once. Each entity kind below then asks the step manager for
        // the data keys of these steps and removes those keys through its own manager.
        LinkedHashSet<String> stepsKeys = ScenarioStepManager.getInstance().getKeysOfAllStepsOfScenarios(scenariosKeys);

        // SCENARIO_DELAY
        LinkedHashSet<String> delaysKeys = ScenarioStepManager.getInstance().getKeysOfAllDelaysOfSteps(stepsKeys);
        ScenarioDelayManager.getInstance().removeDelays(delaysKeys);

        // SCENARIO_ACTION
        LinkedHashSet<String> actionsKeys = ScenarioStepManager.getInstance().getKeysOfAllActionsOfSteps(stepsKeys);
        ActionManager.getInstance().removeActions(actionsKeys);

        // SCENARIO_CLAUSE, SCENARIO_COUNTER, SCENARIO_TIMER
        LinkedHashSet<String> clausesKeys = ScenarioStepManager.getInstance().getKeysOfAllClausesOfSteps(stepsKeys);
        ClauseManager.getInstance().removeClausesAndItsTimersAndCounters(clausesKeys);

        // SCENARIO_NOTIFICATION
        LinkedHashSet<String> notificationsKeys = ScenarioStepManager.getInstance().getKeysOfAllNotificationsOfSteps(stepsKeys);
        ScenarioNotificationManager.getInstance().removeNotifications(notificationsKeys);

    }


    private void removeStepsOfScenarios(Collection<String> scenariosKeys) {
        ScenarioStepManager.getInstance().removeStepsOfScenarios(scenariosKeys);
    }


    /**
     * Forwards a finished removal to the UI; removeScenarios does not call this itself.
     */
    public void onScenariosRemoved(Collection<String> scenariosKeys) {
        if (ui != null) {
            ui.onScenariosRemoved(scenariosKeys);
        }
    }


    /**
     * Makes two passes over stepType. The first creates the step's entity and gets its key. A type
     * with no case there, or a creator that fails, leaves the key empty; the method then logs and
     * returns without creating a step. The second pass maps each clause variant to stored data
     * type 1, while action 0, delay 2 and notification 3 keep their own code. Example: stepType 13
     * creates a timer clause and a step of type 1; stepType 2 creates a 10-unit delay and a step
     * of type 2.
     */
    public void createScenarioStep(int stepType, String scenarioKey) {

        String stepDataKey = "";

        switch (stepType) {
            case 0: // action
                stepDataKey = createActionAndReturnItsKey(scenarioKey);
                break;
            case 2: // delay
                stepDataKey = createDelayAndReturnItsKey(scenarioKey);
                break;
            case 3: // notification
                stepDataKey = createNotificationAndReturnItsKey(scenarioKey);
                // Runs right after the notification exists and before the step that holds it is
                // created. It passes the scenario key and the new notification key to
                // ScenarioManager.
                ScenarioManager.getInstance().setDefaultControllerToNotificationByFirstControllerOfPrevSteps(scenarioKey, stepDataKey);
                break;

            case 12: // clause by timer without else
                stepDataKey = createClauseByTimerWithoutElseAndReturnItsKeys(scenarioKey);
                break;
            case 16: // clause by counter
                stepDataKey = createClauseByCounterAndReturnItsKey(scenarioKey);
                break;
            case 13: // clause by timer with else
                stepDataKey = createClauseByTimerWithElseAndReturnItsKey(scenarioKey);
                break;
            case 10: // clause by action or state without else
                stepDataKey = createClauseByActionOrStateWithoutElseAndReturnItsKey(scenarioKey);
                break;
            case 14: // clause by internet action or state without else
                stepDataKey = createClauseByInternetActionOrStateWithoutElseAndReturnItsKey(scenarioKey);
                break;
            case 15: // clause by smartphone connected to home network without else
                stepDataKey = createClauseBySmartphoneConnectedHomeNetworkWithoutElseAndReturnItsKey(scenarioKey);
                break;
            case 11: // clause by action or state with else
                stepDataKey = createClauseByActionOrStateWithElseAndReturnItsKey(scenarioKey);
                break;
        }

        // An empty string is the failure result of every creator below, and no step is made for
        // it.
        if (stepDataKey.equals("")) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createScenarioStep() RETURN, stepDataKey = " + stepDataKey
                    + ", stepType = " + stepType);
            return;
        }


        int type = -1;

        // all clause kinds are stored as step data type 1 (clause)
        switch (stepType) {
            case 12:
            case 17:
            case 16:
            case 13:
            case 10:
            case 14:
            case 15:
                type = 1;
                break;
            case 11:
                type = 1;
                break;
            default:
                type = stepType;
                break;
        }

        // The step links the scenario to the entity through its data key. Later edit methods reach
        // the entity via step.getDataKey().
        ScenarioStep step = ScenarioStepManager.getInstance().createNewScenarioStep(type,
                scenarioKey,
                stepDataKey);

        if (ui != null) {
            ui.onScenarioStepCreated(step);
        }

    }


    /**
     * If the scenario's first clause is a different clause, it is rewritten with every field kept
     * except the end-if step key, which becomes newClauseKey. Nothing happens when the scenario
     * has no clause, or when the new clause is itself the first one.
     */
    private void setEndIfStepKeyForFirstClauseIfNecessary(String scenarioKey, String newClauseKey) {

        Clause firstClause = ConfigManager.getInstance().getFirstClause(scenarioKey);

        if (firstClause == null) {
            return;
        }

        if (!firstClause.getKey().equals(newClauseKey)) {
            ClauseManager.getInstance().updateClauseData(firstClause.getKey(),
                    firstClause.getType(),
                    firstClause.getTypeOfParam1(),
                    firstClause.getKeyOfParam1(),
                    firstClause.getTypeOfParam2(),
                    firstClause.getKeyOfParam2(),
                    firstClause.getKeyOfStepForElse(),
                    newClauseKey,
                    firstClause.getEntityMode(),
                    firstClause.getValue(),
                    firstClause.getAddParam());
        }

    }


    /**
     * Creates an empty action, then walks the system's action entities in map order. It binds the
     * action to the first entity that offers at least one command, using that entity's first
     * command. Example: entities A (no commands) and B (commands x, y) give an action on B with
     * command x. When there are no entities at all, the empty action is removed and an empty key
     * is returned.
     */
    private String createActionAndReturnItsKey(String scenarioKey) {

        Scenario currentScenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (currentScenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createActionAndReturnItsKey() RETURN, scenario = NULL, scenarioKey = "
                    + scenarioKey);
            return "";
        }

        Action action = ActionManager.getInstance().createNewEmptyAction();
        LinkedHashMap<String, String> actionEntitiesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAction(currentScenario.getSystemKey());

        // With no entities there is nothing to bind, so the action just created is removed before
        // returning.
        if (actionEntitiesTitlesByKeys.size() == 0) {
            ActionManager.getInstance().removeAction(action.getKey());
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createActionAndReturnItsKey() RETURN, actionEntitiesTitlesByKeys.size()==0");
            return "";
        }

        // The key list is rebuilt from the map on each pass, and index i follows the map's
        // insertion order.
        for (int i = 0; i < actionEntitiesTitlesByKeys.size(); i++) {

            ArrayList actionEntitiesKeys = CollectionHelper.getKeysAsArrayList(actionEntitiesTitlesByKeys);
            String curEntityKey = (String) actionEntitiesKeys.get(i);
            int entityType = ConfigHelper.getActionMasterTypeByKey(curEntityKey);
            // This first update binds the entity with an empty command. The command lookup below
            // can then read the master type and key from the returned action.
            action = ActionManager.getInstance().updateDataOfAction(action.getKey(),
                    "",
                    entityType,
                    curEntityKey,
                    action.getValueMasterType(),
                    action.getValueMasterKey(),
                    0);

            if (action == null) {
                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "createActionAndReturnItsKey() CONTINUE, action == NULL");
                continue;
            }

            // The final flag is false here, whereas the clause creators pass true for the same
            // lookup.
            LinkedHashMap<String, String> entityActions = ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(
                    currentScenario.getSystemKey(),
                    action.getMasterType(),
                    action.getMasterKey(),
                    false);

            if (entityActions.size() == 0) {
                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "createActionAndReturnItsKey() CONTINUE, entityActions.size()==0, curEntityKey = " + curEntityKey);
                continue;
            }

            // The first command in map order becomes the default, and it is written together with
            // the same entity.
            String actionKey = entityActions.keySet().iterator().next();
            action = ActionManager.getInstance().updateDataOfAction(action.getKey(),
                    actionKey,
                    entityType,
                    curEntityKey,
                    action.getValueMasterType(),
                    action.getValueMasterKey(),
                    0);

            return action.getKey();
        }

        // Reached only when no entity produced a usable command or the first update returned null
        // on every pass.
        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "createActionAndReturnItsKey() finish, RETURN EMPTY STRING");
        return "";
    }


    /**
     * Creates a new clause and a new timer and links them. The clause compares with Equal, its
     * first parameter is the timer key, and its second parameter is Undefined with an empty key.
     * The stored entity mode is -1, the value 0 and the add-param -1. Returns an empty key when
     * the scenario is missing or the update returns null.
     */
    private String createClauseByTimerWithoutElseAndReturnItsKeys(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByTimerWithoutElseAndReturnItsKeys() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }


        // CLAUSE
        Clause clause = ClauseManager.getInstance().createNewEmptyClause();
        // TIMER
        ScenarioTimer timer = ScenarioTimerManager.getInstance().createNewTimer();

        // CLAUSE
        clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                ClauseType.Equal,
                ClauseParamType.Timer,
                timer.getKey(),
                ClauseParamType.Undefined,
                "",
                "",
                "",
                -1,
                0,
                -1);

        if (clause == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByTimerWithoutElseAndReturnItsKeys() clause == NULL, call return");
            return "";
        }

        return clause.getKey();
    }


    /**
     * Builds a counter of time type, binds it to a default entity and command, saves it, and only
     * then links a new Equal clause to it with entity mode 0. If no entity with a command is
     * found, the method returns an empty key before the counter is saved.
     */
    private String createClauseByCounterAndReturnItsKey(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByCounterAndReturnItsKey() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }


        // CLAUSE
        Clause clause = ClauseManager.getInstance().createNewEmptyClause();
        // COUNTER
        ScenarioCounter counter = ScenarioCounterManager.getInstance().createNewCounterWithType_Time();
        // set default entity for counter
        boolean isSuccessSet = setDefaultEntityForCounter(scenario, counter);
        // When the system has no clause entities, setDefaultEntityForCounter has already removed
        // the counter.
        if (!isSuccessSet) {
            return "";
        }
        // Saved after the entity and command are set, so the stored counter carries them.
        ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));

        // CLAUSE
        clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                ClauseType.Equal,
                ClauseParamType.Counter,
                counter.getKey(),
                ClauseParamType.Undefined,
                "",
                "",
                "",
                0,
                0,
                -1);

        if (clause == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByCounterAndReturnItsKey() clause == NULL, call return");
            return "";
        }

        return clause.getKey();
    }


    /**
     * Picks the first clause entity, in map order, that offers at least one action (lookup flag
     * true). It writes that entity and its first action into the counter object, and the caller
     * saves it. Returns false when no entity qualifies. The counter is removed from its manager
     * only when the entity map is empty.
     */
    private boolean setDefaultEntityForCounter(Scenario scenario, ScenarioCounter counter) {

        LinkedHashMap<String, String> entitiesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(scenario.getSystemKey());

        // An empty entity map is the only case in which this helper removes the counter it was
        // given.
        if (entitiesTitlesByKeys.size() == 0) {
            ScenarioCounterManager.getInstance().removeCounter(counter.getKey());
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "setDefaultEntityForCounter() clauseEntitiesTitlesByKeys.size()==0, return");
            return false;
        }

        for (int i = 0; i < entitiesTitlesByKeys.size(); i++) {

            ArrayList entitiesKeys = CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys);
            String curEntityKey = (String) entitiesKeys.get(i);
            int entityType = ConfigHelper.getActionMasterTypeByKey(curEntityKey);

            LinkedHashMap<String, String> entityActions = ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(scenario.getSystemKey(),
                    entityType,
                    curEntityKey,
                    true);

            if (entityActions.size() == 0) {
                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "CONTINUE, setDefaultEntityForCounter() entityActions.size()==0");
                continue;
            }

            String actionKey = entityActions.keySet().iterator().next();

            counter.setEntityKey(curEntityKey);
            counter.setEntityCommandKey(actionKey);

            return true;
        }

        return false;
    }


    /**
     * Builds the same timer clause as the variant without else. The two step types differ only in
     * the step type code given to createScenarioStep, and both are stored as data type 1.
     */
    private String createClauseByTimerWithElseAndReturnItsKey(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByTimerWithElseAndReturnItsKey() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }


        // CLAUSE
        Clause clause = ClauseManager.getInstance().createNewEmptyClause();
        // TIMER
        ScenarioTimer timer = ScenarioTimerManager.getInstance().createNewTimer();

        // CLAUSE
        clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                ClauseType.Equal,
                ClauseParamType.Timer,
                timer.getKey(),
                ClauseParamType.Undefined,
                "",
                "",
                "",
                -1,
                0,
                -1);

        if (clause == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByTimerWithElseAndReturnItsKey() clause == NULL, call return");
            return "";
        }

        return clause.getKey();
    }


    /**
     * Walks the system's clause entities in map order and points the new clause at the first
     * entity with at least one action. Parameter 1 is that entity (EntityAction), parameter 2 is
     * its first action (ConstantAction), and they are compared with Equal. Example: entities A (no
     * actions) and B (actions p, q) give B Equal p. An empty entity map removes the clause and
     * returns an empty key.
     */
    private String createClauseByActionOrStateWithoutElseAndReturnItsKey(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithoutElseAndReturnItsKey() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }


        Clause clause = ClauseManager.getInstance().createNewEmptyClause();
        LinkedHashMap<String, String> clauseEntitiesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(scenario.getSystemKey());

        // The clause is created before the entities are checked, so it is removed here when there
        // are none.
        if (clauseEntitiesTitlesByKeys.size() == 0) {
            ClauseManager.getInstance().removeClause(clause.getKey());
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithoutElseAndReturnItsKey() clauseEntitiesTitlesByKeys.size()==0, return");
            return "";
        }

        for (int i = 0; i < clauseEntitiesTitlesByKeys.size(); i++) {

            ArrayList clauseEntitiesKeys = CollectionHelper.getKeysAsArrayList(clauseEntitiesTitlesByKeys);
            String curEntityKey = (String) clauseEntitiesKeys.get(i);
            int entityType = ConfigHelper.getActionMasterTypeByKey(curEntityKey);

            LinkedHashMap<String, String> entityActions = ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(scenario.getSystemKey(),
                    entityType,
                    curEntityKey,
                    true);

            if (entityActions.size() == 0) {
                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "CONTINUE, createClauseByActionOrStateWithoutElseAndReturnItsKey() entityActions.size()==0");
                continue;
            }

            String actionKey = entityActions.keySet().iterator().next();
            clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                    ClauseType.Equal,
                    ClauseParamType.EntityAction,
                    curEntityKey,
                    ClauseParamType.ConstantAction,
                    actionKey,
                    "",
                    "",
                    0,
                    0,
                    -1);

            // A null result from the update moves on to the next entity instead of ending the
            // method.
            if (clause == null) {
                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithoutElseAndReturnItsKey() CONTINUE, clause == NULL");
                continue;
            }

            return clause.getKey();
        }

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithoutElseAndReturnItsKey() finish, RETURN EMPTY STRING");
        return "";
    }


    /**
     * Uses the fixed internet entity key instead of searching the entities, and that entity's
     * first action becomes parameter 2. If the entity has no actions, an empty key is returned.
     */
    private String createClauseByInternetActionOrStateWithoutElseAndReturnItsKey(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByInternetActionOrStateWithoutElseAndReturnItsKey() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }


        Clause clause = ClauseManager.getInstance().createNewEmptyClause();
        String curEntityKey = ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY;
        int entityType = ConfigHelper.getActionMasterTypeByKey(curEntityKey);

        LinkedHashMap<String, String> entityActions = ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(scenario.getSystemKey(),
                entityType,
                curEntityKey,
                true);

        if (entityActions.size() == 0) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "CONTINUE, createClauseByInternetActionOrStateWithoutElseAndReturnItsKey() entityActions.size()==0");
            return "";
        }

        String actionKey = entityActions.keySet().iterator().next();
        clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                ClauseType.Equal,
                ClauseParamType.EntityAction,
                curEntityKey,
                ClauseParamType.ConstantAction,
                actionKey,
                "",
                "",
                0,
                0,
                -1);

        if (clause == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByInternetActionOrStateWithoutElseAndReturnItsKey() CONTINUE, clause == NULL");
            return "";
        }
        return clause.getKey();
    }


    /**
     * Binds parameter 1 to the fixed mobile-MAC entity key with an empty parameter 2 key, without
     * any action lookup. The scenario is only checked for existence.
     */
    private String createClauseBySmartphoneConnectedHomeNetworkWithoutElseAndReturnItsKey(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseBySmartphoneConnectedHomeNetworkWithoutElseAndReturnItsKey() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }


        Clause clause = ClauseManager.getInstance().createNewEmptyClause();

        String curEntityKey = ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY;

        clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                ClauseType.Equal,
                ClauseParamType.EntityAction,
                curEntityKey,
                ClauseParamType.ConstantAction,
                "",
                "",
                "",
                0,
                0,
                -1);

        if (clause == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseBySmartphoneConnectedHomeNetworkWithoutElseAndReturnItsKey() CONTINUE, clause == NULL");
            return "";
        }
        return clause.getKey();
    }


    /**
     * Uses the same entity search and clause data as the variant without else. The else branch
     * shows only in the step type code passed to createScenarioStep.
     */
    private String createClauseByActionOrStateWithElseAndReturnItsKey(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithElseAndReturnItsKey() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }


        Clause clause = ClauseManager.getInstance().createNewEmptyClause();
        LinkedHashMap<String, String> clauseEntitiesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(scenario.getSystemKey());

        if (clauseEntitiesTitlesByKeys.size() == 0) {
            ClauseManager.getInstance().removeClause(clause.getKey());
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithElseAndReturnItsKey() clauseEntitiesTitlesByKeys.size()==0, return");
            return "";
        }

        for (int i = 0; i < clauseEntitiesTitlesByKeys.size(); i++) {

            ArrayList clauseEntitiesKeys = CollectionHelper.getKeysAsArrayList(clauseEntitiesTitlesByKeys);
            String curEntityKey = (String) clauseEntitiesKeys.get(i);
            int entityType = ConfigHelper.getActionMasterTypeByKey(curEntityKey);

            LinkedHashMap<String, String> entityActions = ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(scenario.getSystemKey(),
                    entityType,
                    curEntityKey,
                    true);

            if (entityActions.size() == 0) {
                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithElseAndReturnItsKey() CONTINUE, entityActions.size()==0");
                continue;
            }

            String actionKey = entityActions.keySet().iterator().next();
            clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                    ClauseType.Equal,
                    ClauseParamType.EntityAction,
                    curEntityKey,
                    ClauseParamType.ConstantAction,
                    actionKey,
                    "",
                    "",
                    0,
                    0,
                    -1);

            if (clause == null) {
                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithElseAndReturnItsKey() CONTINUE, clause == NULL");
                continue;
            }

            return clause.getKey();
        }

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "createClauseByActionOrStateWithElseAndReturnItsKey() finish, RETURN EMPTY STRING");
        return "";
    }


    /**
     * A new delay starts at 10 in the default measure. setDelayMeasure and onDelayValueChanged
     * change it later.
     */
    private String createDelayAndReturnItsKey(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createDelayAndReturnItsKey() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }


        ScenarioDelay delay = ScenarioDelayManager.getInstance().createNewDelay();
        String delayMeasureKey = ScenarioDelayHelper.getDefaultMeasureKey();
        ScenarioDelayManager.getInstance().updateValueOfDelay(delay.getKey(), 10, delayMeasureKey);
        return delay.getKey();
    }


    /**
     * The notification is created together with a new empty message. Controller, provider and
     * addresses are set by later calls.
     */
    private String createNotificationAndReturnItsKey(String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "createDelayAndReturnItsKey() scenario = NULL, scenarioKey = "
                    + scenarioKey + ", return");
            return "";
        }

        ScenarioNotification notification = ScenarioNotificationManager.getInstance().createNewNotificationWithNewEmptyMessage();
        return notification.getKey();
    }


    /**
     * Entity removal runs before step removal because removeStepEntity reads the step to find the
     * data key and data type. Once the step is gone, the entity could no longer be found through
     * it.
     */
    public void removeScenarioStep(String scenarioStepKey) {

        removeStepEntity(scenarioStepKey);
        ScenarioStepManager.getInstance().removeStep(scenarioStepKey);

        if (ui != null) {
            ui.onScenarioStepRemoved(scenarioStepKey);
        }
    }


    /**
     * Removes the entity named by the step's data key, chosen by data type: 0 action, 1 clause, 2
     * delay, 3 notification. Other types, and steps that no longer exist, remove nothing.
     */
    private void removeStepEntity(String scenarioStepKey) {

        ScenarioStep scenarioStep = ScenarioStepManager.getInstance().getStepByKey(scenarioStepKey);
        if (scenarioStep == null) {
            return;
        }

        switch (scenarioStep.getDataType()) {
            case 0: // action
                ActionManager.getInstance().removeAction(scenarioStep.getDataKey());
                break;
            case 1: // clause
                ClauseManager.getInstance().removeClause(scenarioStep.getDataKey());
                break;
            case 2: // delay
                ScenarioDelayManager.getInstance().removeDelay(scenarioStep.getDataKey());
                break;
            case 3: // notification
                ScenarioNotificationManager.getInstance().removeNotification(scenarioStep.getDataKey());
                break;
        }

    }


    /**
     * Rebinds the step's action to another entity. The entity type is derived from the entity key
     * itself by ConfigHelper.
     */
    public void setActionEntity(String actionStepKey, String actionEntityKey) {

        ScenarioStep scenarioStep = ScenarioStepManager.getInstance().getStepByKey(actionStepKey);
        if (scenarioStep == null) {
            return;
        }

        Action action = ActionManager.getInstance().getActionByKey(scenarioStep.getDataKey());
        if (action == null) {
            return;
        }

        int entityType = ConfigHelper.getActionMasterTypeByKey(actionEntityKey);
        ActionManager.getInstance().setMasterKey(action.getKey(),
                entityType,
                actionEntityKey);

        if (ui != null) {
            ui.onScenarioStepDataChanged(actionStepKey);
        }

    }


    /**
     * Sets the command and the value together. The value master type comes from the constant
     * action that the command key names, or is -1 when there is no such constant action. Entity
     * and value master key are passed back unchanged.
     */
    public void setActionCommand(String actionStepKey, String actionCommandKey, int configChannelDefaultValue) {

        ScenarioStep scenarioStep = ScenarioStepManager.getInstance().getStepByKey(actionStepKey);
        if (scenarioStep == null) {
            return;
        }

        Action action = ActionManager.getInstance().getActionByKey(scenarioStep.getDataKey());
        if (action == null) {
            return;
        }

        int actionValueType = getValueMasterType(actionCommandKey);

        ActionManager.getInstance().updateDataOfAction(action.getKey(),
                actionCommandKey,
                action.getMasterType(),
                action.getMasterKey(),
                actionValueType,
                action.getValueMasterKey(),
                configChannelDefaultValue);

        if (ui != null) {
            ui.onScenarioStepDataChanged(actionStepKey);
        }

    }


    /**
     * Turns the chosen variant key into its position with ChannelAllowableValueUtils and stores
     * that position as the action's value. All other action fields are passed back as read.
     */
    public void setActionVariantValue(String stepKey, String channelValueVariantKey) {

        ScenarioStep scenarioStep = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (scenarioStep == null) {
            return;
        }

        Action action = ActionManager.getInstance().getActionByKey(scenarioStep.getDataKey());
        if (action == null) {
            return;
        }

        int actionValue = ChannelAllowableValueUtils.getPositionFromKey(channelValueVariantKey);

        ActionManager.getInstance().updateDataOfAction(action.getKey(),
                action.getCommandKey(),
                action.getMasterType(),
                action.getMasterKey(),
                action.getValueMasterType(),
                action.getValueMasterKey(),
                actionValue);

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * Returns -1 for a command key that matches no constant action, and that -1 is then stored as
     * the value master type.
     */
    private int getValueMasterType(String actionCommandKey) {

        Action constantAction = ActionManager.getInstance().getConstantActionByKey(actionCommandKey);
        if (constantAction == null) {
            return -1;
        }

        return constantAction.getMasterType();
    }


    /**
     * Counter clauses keep their condition on the counter. For them the new clause type is
     * translated to a counter condition type and stored on the counter. Other clauses get the type
     * written into the clause itself. An unknown type key, a missing step or a missing clause
     * changes nothing and sends no UI notice.
     */
    public void setClauseType(String clauseStepKey, String clauseTypeKey) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(clauseStepKey);
        if (step == null) {
            return;
        }

        ClauseType newType = ClauseType.getTypeByKey(clauseTypeKey);
        if (newType == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
        if (clause == null) {
            return;
        }

        if (clause.getTypeOfParam1() == ClauseParamType.Counter) {
            setClauseType_Counter(clause.getKeyOfParam1(), newType);
        } else {
            setClauseType_NotCounter(clause, newType);
        }

        if (ui != null) {
            ui.onScenarioStepDataChanged(clauseStepKey);
        }

    }


    private void setClauseType_Counter(String counterKey, ClauseType newType) {

        ScenarioCounterConditionType conditionType = ScenarioCounterHelper.getConditionTypeByClauseType(newType);
        ScenarioCounterManager.getInstance().updateConditionType(counterKey, conditionType);

    }


    /**
     * Rewrites the clause with only its type replaced.
     */
    private void setClauseType_NotCounter(Clause clause, ClauseType newType) {

        ClauseManager.getInstance().updateClauseData(clause.getKey(),
                newType,
                clause.getTypeOfParam1(),
                clause.getKeyOfParam1(),
                clause.getTypeOfParam2(),
                clause.getKeyOfParam2(),
                clause.getKeyOfStepForElse(),
                clause.getKeyOfStepForEndIf(),
                clause.getEntityMode(),
                clause.getValue(),
                clause.getAddParam());

    }


    /**
     * Dispatches like setClauseType. For counter clauses the new entity goes into the counter;
     * otherwise it becomes parameter 1 of the clause. The UI is notified in both cases, even when
     * the counter helper finds no counter.
     */
    public void setClauseParam1(String clauseStepKey, String clauseParam1Key) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(clauseStepKey);
        if (step == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
        if (clause == null) {
            return;
        }

        if (clause.getTypeOfParam1() == ClauseParamType.Counter) {
            setClauseParam1_Counter(clauseParam1Key, clause.getKeyOfParam1());
        } else {
            setClauseParam1_NotCounter(clauseParam1Key, clause);
        }

        if (ui != null) {
            ui.onScenarioStepDataChanged(clauseStepKey);
        }

    }


    /**
     * A missing counter is logged, and nothing is saved. The caller still notifies the UI
     * afterwards.
     */
    private void setClauseParam1_Counter(String clauseParam1Key, String counterKey) {

        ScenarioCounter counter = ScenarioCounterManager.getInstance().getCounterByKey(counterKey);
        if (counter == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "setClauseParam1_Counter() RETURN, counter == NULL, counterKey = " + counterKey);
            return;
        }

        // change condition type
        ScenarioCounterConditionType conditionType = counter.getConditionType();
        // Checks the new entity key. Only when it is not the mobile-MAC key does its channel
        // number decide the condition type. A key with no channel number (-1) keeps the current
        // condition type.
        if (clauseParam1Key.equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            conditionType = ScenarioCounterConditionType.EqualMobileMac;
        } else if (UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(clauseParam1Key) != -1) {
            conditionType = ScenarioCounterHelper.getConditionTypeByEntityKey(clauseParam1Key);
            // An Undefined mapping falls back to the current condition type, so the mapping cannot
            // replace a defined condition with Undefined.
            if (conditionType == ScenarioCounterConditionType.Undefined) {
                conditionType = counter.getConditionType();
            }
        }

        // Saved as one write. The condition type is set before the entity key.
        counter.setConditionType(conditionType);
        counter.setEntityKey(clauseParam1Key);
        // A single save covers both fields. The counter object from the manager is changed in
        // place before it.
        ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));
    }


    /**
     * param1Type is worked out from the clause as it was before the update, together with the new
     * key. The clause type then follows the new key: a key with a channel number gives the type
     * for that channel, while an Undefined result or a key without a channel number keeps the old
     * type.
     */
    private void setClauseParam1_NotCounter(String clauseParam1Key, Clause clause) {

        ClauseParamType param1Type = ClauseHelper.getTypeOfParam(clause, clauseParam1Key);
        ClauseType clauseType = clause.getType();

        // Tests the new param 1 key. A clause that now targets the mobile-MAC entity switches to
        // EqualMobileMac.
        if (clauseParam1Key.equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            clauseType = ClauseType.EqualMobileMac;
        } else if (UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(clauseParam1Key) != -1) {
            // Falls back to the current type, so the channel mapping cannot replace a defined type
            // with Undefined.
            clauseType = ClauseHelper.getClauseTypeByChannelNumber(clauseParam1Key);
            if (clauseType == ClauseType.Undefined) {
                clauseType = clause.getType();
            }
        }

        ClauseManager.getInstance().updateClauseData(clause.getKey(),
                clauseType,
                param1Type,
                clauseParam1Key,
                clause.getTypeOfParam2(),
                clause.getKeyOfParam2(),
                clause.getKeyOfStepForElse(),
                clause.getKeyOfStepForEndIf(),
                clause.getEntityMode(),
                clause.getValue(),
                clause.getAddParam());

    }


    /**
     * Counter clauses store parameter 2 as the counter's entity command key. Other clauses store
     * it as parameter 2, with a type worked out by ClauseHelper from the clause and the new key.
     */
    public void setClauseParam2(String clauseStepKey, String clauseParam2Key) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(clauseStepKey);
        if (step == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
        if (clause == null) {
            return;
        }

        if (clause.getTypeOfParam1() == ClauseParamType.Counter) {
            setClauseParam2_Counter(clauseParam2Key, clause.getKeyOfParam1());
        } else {
            setClauseParam2_NotCounter(clauseParam2Key, clause);
        }

        if (ui != null) {
            ui.onScenarioStepDataChanged(clauseStepKey);
        }

    }


    private void setClauseParam2_Counter(String clauseParam2Key, String counterKey) {

        ScenarioCounter counter = ScenarioCounterManager.getInstance().getCounterByKey(counterKey);
        if (counter == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "setClauseParam2_Counter() RETURN, counter == NULL, counterKey = " + counterKey);
            return;
        }

        counter.setEntityCommandKey(clauseParam2Key);
        ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));

    }


    private void setClauseParam2_NotCounter(String clauseParam2Key, Clause clause) {

        ClauseParamType param2Type = ClauseHelper.getTypeOfParam(clause, clauseParam2Key);

        ClauseManager.getInstance().updateClauseData(clause.getKey(),
                clause.getType(),
                clause.getTypeOfParam1(),
                clause.getKeyOfParam1(),
                param2Type,
                clauseParam2Key,
                clause.getKeyOfStepForElse(),
                clause.getKeyOfStepForEndIf(),
                clause.getEntityMode(),
                clause.getValue(),
                clause.getAddParam());

    }


    /**
     * Stores the variant's position as the clause value; all other fields are passed back as read.
     */
    public void setClauseVariantValue(String stepKey, String channelValueVariantKey) {

        ScenarioStep scenarioStep = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (scenarioStep == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(scenarioStep.getDataKey());
        if (clause == null) {
            return;
        }

        int channelValue = ChannelAllowableValueUtils.getPositionFromKey(channelValueVariantKey);

        clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                clause.getType(),
                clause.getTypeOfParam1(),
                clause.getKeyOfParam1(),
                clause.getTypeOfParam2(),
                clause.getKeyOfParam2(),
                clause.getKeyOfStepForElse(),
                clause.getKeyOfStepForEndIf(),
                clause.getEntityMode(),
                channelValue,
                clause.getAddParam());

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * Works like setClauseVariantValue, but the position goes into the add-param field instead of
     * the value.
     */
    public void setClauseAddParam(String stepKey, String addParamKey) {

        ScenarioStep scenarioStep = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (scenarioStep == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(scenarioStep.getDataKey());
        if (clause == null) {
            return;
        }

        int addParamValue = ChannelAllowableValueUtils.getPositionFromKey(addParamKey);

        clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                clause.getType(),
                clause.getTypeOfParam1(),
                clause.getKeyOfParam1(),
                clause.getTypeOfParam2(),
                clause.getKeyOfParam2(),
                clause.getKeyOfStepForElse(),
                clause.getKeyOfStepForEndIf(),
                clause.getEntityMode(),
                clause.getValue(),
                addParamValue);

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * The mode is set on the clause object before getTypeOfParam is called. That helper therefore
     * receives the clause with its new mode when it recomputes the type of parameter 1 for the
     * unchanged key.
     */
    public void setClauseEntityMode(String stepKey, int clauseEntityModeType) {

        ScenarioStep scenarioStep = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (scenarioStep == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(scenarioStep.getDataKey());
        if (clause == null) {
            return;
        }

        clause.setEntityMode(clauseEntityModeType);

        ClauseParamType clauseParam1Type = ClauseHelper.getTypeOfParam(clause, clause.getKeyOfParam1());

        clause = ClauseManager.getInstance().updateClauseData(clause.getKey(),
                clause.getType(),
                clauseParam1Type,
                clause.getKeyOfParam1(),
                clause.getTypeOfParam2(),
                clause.getKeyOfParam2(),
                clause.getKeyOfStepForElse(),
                clause.getKeyOfStepForEndIf(),
                clauseEntityModeType,
                clause.getValue(),
                clause.getAddParam());

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * Reads parameter 1 of the clause as a counter key. If no counter has that key, nothing is
     * saved and no UI notice is sent.
     */
    public void setCounterStatus(String scenarioStepKey, String statusKey) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(scenarioStepKey);
        if (step == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
        if (clause == null) {
            return;
        }

        ScenarioCounter counter = ScenarioCounterManager.getInstance().getCounterByKey(clause.getKeyOfParam1());
        if (counter == null) {
            return;
        }

        counter.setStatusKeyForClause(statusKey);
        ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));

        if (ui != null) {
            ui.onScenarioStepDataChanged(scenarioStepKey);
        }

    }


    /**
     * Only asks the UI to refresh the step, when a UI is attached.
     */
    public void setCounterValue(String stepKey, int channelValue) {

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * If the chosen measure already matches the measure implied by the current value, nothing
     * changes. Otherwise the value is reset to zero in the new measure, through setMeasureToValue
     * with 0, and saved.
     */
    public void setCounterMeasure(String scenarioStepKey, String counterMeasureKey) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(scenarioStepKey);
        if (step == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
        if (clause == null) {
            return;
        }

        ScenarioCounter counter = ScenarioCounterManager.getInstance().getCounterByKey(clause.getKeyOfParam1());
        if (counter == null) {
            return;
        }

        String counterMeasureKeyByValue = ScenarioCounterHelper.getMeasureKeyByValue(counter.getType(), counter.getCounterValue());
        if (counterMeasureKey.equals(counterMeasureKeyByValue)) {
            return;
        }


        int newValue = ScenarioCounterHelper.setMeasureToValue(counter.getType(), 0, counterMeasureKey);
        counter.setCounterValue(newValue);
        ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));

        if (ui != null) {
            ui.onScenarioStepDataChanged(scenarioStepKey);
        }

    }


    /**
     * Follows the same rule for delays: an unchanged measure is ignored, and a new one resets the
     * value to 0 in that measure.
     */
    public void setDelayMeasure(String scenarioStepKey, String delayMeasureKey) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(scenarioStepKey);
        if (step == null) {
            return;
        }

        String delayKey = step.getDataKey();
        ScenarioDelay delay = ScenarioDelayManager.getInstance().getDelayByKey(delayKey);
        if (delay == null) {
            return;
        }

        String delayMeasureKeyByValue = ScenarioDelayHelper.getMeasureKeyByValue(delay.getValue());
        if (delayMeasureKey.equals(delayMeasureKeyByValue)) {
            return;
        }


        ScenarioDelayManager.getInstance().updateValueOfDelay(delayKey, 0, delayMeasureKey);

        if (ui != null) {
            ui.onScenarioStepDataChanged(scenarioStepKey);
        }

    }


    /**
     * Sets the notification's controller and keeps provider, addresses and message. A key equal to
     * the current one is ignored and sends no UI notice.
     */
    public void setNotificationController(String stepKey, String controllerKey) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (step == null) {
            return;
        }

        String notificationKey = step.getDataKey();
        ScenarioNotification notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);
        if (notification == null) {
            return;
        }

        if (controllerKey.equals(notification.getControllerKey())) {
            return;
        }

        ScenarioNotificationManager.getInstance().updateDataOfNotification(notificationKey, controllerKey,
                notification.getProvider(), notification.getKeysOfAddresses(), notification.getKeyOfMessage());

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * Switching to Firebase replaces the address list with the single Firebase address of this
     * device. Switching to any other provider keeps the current addresses. Choosing the current
     * provider is ignored.
     */
    public void setNotificationProvider(String stepKey, String providerKey) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (step == null) {
            return;
        }

        String notificationKey = step.getDataKey();
        ScenarioNotification notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);
        if (notification == null) {
            return;
        }

        if (providerKey.equals(notification.getProvider().getKey())) {
            return;
        }

        NotificationProviderType notificationProvider = NotificationProviderType.getTypeByKey(providerKey);

        ArrayList<String> keysOfAddresses = notification.getKeysOfAddresses();
        if (notificationProvider == NotificationProviderType.Firebase) {
            keysOfAddresses = new ArrayList<>(Collections.singleton(ScenarioNotificationAddressesManager.getInstance().getKeyOfFirebaseAddress_ThisDevice()));
        }

        ScenarioNotificationManager.getInstance().updateDataOfNotification(notificationKey, notification.getControllerKey(),
                notificationProvider, keysOfAddresses, notification.getKeyOfMessage());

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * The address string is split into keys by ScenarioNotificationAddressHelper. A missing
     * notification, or keys that isEqualKeysOfAddresses judges equal to the current ones, means no
     * write and no UI notice.
     */
    public void setNotificationAddresses(String stepKey, String addressesString) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (step == null) {
            return;
        }

        String notificationKey = step.getDataKey();
        ScenarioNotification notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);

        ArrayList<String> addressesKeys = ScenarioNotificationAddressHelper.getKeysOfAddressesAsArrayList(addressesString);
        if (notification == null
                || ScenarioNotificationAddressHelper.isEqualKeysOfAddresses(addressesKeys, notification.getKeysOfAddresses())) {
            return;
        }

        ScenarioNotificationManager.getInstance().updateDataOfNotification(notificationKey, notification.getControllerKey(),
                notification.getProvider(), addressesKeys, notification.getKeyOfMessage());

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * Creates a new address for the scenario's system, or for the any-system key when the scenario
     * is missing, using the notification's current provider type. The address is created before
     * the notification is checked. The notification's address list is then replaced by this one
     * address.
     */
    public void onInputNewNotificationAddress(String stepKey, ScenarioNotificationAddressType addressType, String addressValue, String addressTitle) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (step == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "onInputNewNotificationAddress() RETURN, step == NULL, stepKey = " + stepKey);
            return;
        }

        String notificationKey = step.getDataKey();
        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(step.getScenarioKey());
        String systemKey = ScenarioNotificationAddressHelper.getSystemKeyForAddressOfAnySystem();
        if (scenario != null) {
            systemKey = scenario.getSystemKey();
        }

        NotificationProviderType providerType = ScenarioNotificationManager.getInstance().getProviderTypeByNotificationKey(notificationKey);
        String newAddressKey = ScenarioNotificationAddressesManager.getInstance().
                createNewAddressAndReturnItsKey(systemKey, providerType, addressType, addressValue, addressTitle);


        ScenarioNotification notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);
        if (notification == null) {
            return;
        }

        ArrayList<String> addressesKeys = new ArrayList<>(Collections.singleton(newAddressKey));
        ScenarioNotificationManager.getInstance().updateDataOfNotification(notificationKey, notification.getControllerKey(),
                notification.getProvider(), addressesKeys, notification.getKeyOfMessage());

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * When several addresses are set, the chosen one is simply dropped. When it is the last one,
     * the list is instead replaced by the first entry of the step's param-3 variants, or by an
     * empty key when there are none, which keeps one entry in the list. Only that replacement
     * branch notifies the UI.
     */
    public void onClickDeleteVariantOfAddressOfNotification(String stepKey, String addressKey,
                                                            LinkedHashMap<String, String> clauseConditionsVariants,
                                                            LinkedHashMap<String, String> clauseNotificationsVariants,
                                                            LinkedHashMap<String, String> clauseAddressesVariants) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (step == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "onClickDeleteVariantOfAddressOfNotification() RETURN, step == NULL, stepKey= " + stepKey);
            return;
        }

        String notificationKey = step.getDataKey();
        ScenarioNotification notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);
        if (notification == null) {
            return;
        }

        // An address that is not in the list changes nothing.
        if (!notification.getKeysOfAddresses().contains(addressKey)) {
            return;
        }

        if (notification.getKeysOfAddresses().size() > 1) {

            notification.removeKeyOfAddress(addressKey);
            ScenarioNotificationManager.getInstance().updateDataOfNotification(notificationKey, notification.getControllerKey(),
                    notification.getProvider(), notification.getKeysOfAddresses(), notification.getKeyOfMessage());

        } else {

            ScenarioStepData_Model scenarioStepData = ScenarioStepHelper.getDataOfStep(step, clauseConditionsVariants,
                    clauseNotificationsVariants,
                    clauseAddressesVariants);
            String firstAddressKey = "";
            if (scenarioStepData != null && scenarioStepData.getVariantsParam3() != null &&
                    scenarioStepData.getVariantsParam3().size() != 0) {

                firstAddressKey = scenarioStepData.getVariantsParam3().keySet().iterator().next();

            }
            ArrayList<String> addressesKeys = new ArrayList<>(Collections.singleton(firstAddressKey));
            ScenarioNotificationManager.getInstance().updateDataOfNotification(notificationKey, notification.getControllerKey(),
                    notification.getProvider(), addressesKeys, notification.getKeyOfMessage());

            if (ui != null) {
                ui.onScenarioStepDataChanged(stepKey);
            }

        }

    }


    /**
     * Finds the step through the action key rather than a step key, then writes the value only
     * when it differs from the stored one.
     */
    public void onActionValueChanged(String actionKey, int newValue) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepOfAction(actionKey);
        if (step == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "onActionValueChanged() RETURN, step == NULL");
            return;
        }

        Action action = ActionManager.getInstance().getActionByKey(actionKey);
        if (action == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "onActionValueChanged() RETURN, action == null");
            return;
        }


        // An unchanged value causes neither a write nor a UI notice.
        if (action.getValue() == newValue) {
            return;
        }

        ActionManager.getInstance().updateValueOfAction(actionKey, newValue);

        if (ui != null) {
            ui.onScenarioStepDataChanged(step.getKey());
        }

    }


    /**
     * For counter clauses, valueKind chooses the counter field: 0 is the entity value and 1 the
     * counter value. Any other kind writes nothing but still notifies the UI. Non-counter clauses
     * store newValue as the clause value, and the write is skipped when the value is unchanged.
     */
    public void onClauseValueChanged(String clauseKey, int newValue, int valueKind) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepOfClause(clauseKey);
        if (step == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "onClauseValueChanged() RETURN, step == NULL");
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(clauseKey);
        if (clause == null) {
            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "onClauseValueChanged() RETURN, action == null");
            return;
        }

        if (clause.getTypeOfParam1() == ClauseParamType.Counter) {

            ScenarioCounter counter = ScenarioCounterManager.getInstance().getCounterByKey(clause.getKeyOfParam1());
            if (counter == null) {
                return;
            }

            // value kind: 0 - entity value, 1 - counter value
            if (valueKind == 0) {

                if (counter.getEntityValue() == newValue) {
                    return;
                }

                ScenarioCounterManager.getInstance().updateEntityValue(clause.getKeyOfParam1(), newValue);

            } else if (valueKind == 1) {

                if (counter.getCounterValue() == newValue) {
                    return;
                }

                ScenarioCounterManager.getInstance().updateCounterValue(clause.getKeyOfParam1(), newValue);

            }

        } else {

            if (clause.getValue() == newValue) {
                return;
            }

            ClauseManager.getInstance().updateValueOfClause(clauseKey, newValue);

        }

        if (ui != null) {
            ui.onScenarioStepDataChanged(step.getKey());
        }

    }


    /**
     * The new number keeps the delay's previous measure. The step is looked up afterwards only to
     * notify the UI.
     */
    public void onDelayValueChanged(String delayKey, int newValue) {

        ScenarioDelayManager.getInstance().updateValueOfDelayWithPrevMeasure(delayKey, newValue);

        ScenarioStep step = ScenarioStepManager.getInstance().getStepOfDelay(delayKey);
        if (ui != null && step != null) {
            ui.onScenarioStepDataChanged(step.getKey());
        }

    }


    /**
     * The message is replaced first, and then the owning step is found so the UI can refresh it.
     */
    public void onNotificationValueChanged(String notificationKey, String newMessageKey) {

        ScenarioNotificationManager.getInstance().updateMessageOfNotification(notificationKey, newMessageKey);

        ScenarioStep step = ScenarioStepManager.getInstance().getStepOfNotification(notificationKey);
        if (ui != null && step != null) {
            ui.onScenarioStepDataChanged(step.getKey());
        }

    }


    /**
     * Passes the item id to the notification manager's toggle call, then refreshes the owning step
     * in the UI.
     */
    public void onNotificationFlagChanged(String notificationKey, int itemId) {

        ScenarioNotificationManager.getInstance().toggleFlagOfNotification(notificationKey, itemId);

        ScenarioStep step = ScenarioStepManager.getInstance().getStepOfNotification(notificationKey);
        if (ui != null && step != null) {
            ui.onScenarioStepDataChanged(step.getKey());
        }

    }


    /**
     * Parameter 1 of the clause is taken as the timer key. The detailed timer data is packed into
     * a single long by ScenarioTimerHelper and stored as that timer's data.
     */
    public void onTimerDataInClauseChanged(String stepKey, TimerDataDetailed timerDataDetailed) {

        ScenarioStep scenarioStep = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if (scenarioStep == null) {
            return;
        }

        Clause clause = ClauseManager.getInstance().getClauseByKey(scenarioStep.getDataKey());
        if (clause == null) {
            return;
        }

        String timerKey = clause.getKeyOfParam1();
        long timerPackedDataOfScheduler = ScenarioTimerHelper.convertDetailedDataToPackedData(timerDataDetailed);

        ScenarioTimerManager.getInstance().updateDataOfTimer(timerKey, timerPackedDataOfScheduler);

        if (ui != null) {
            ui.onScenarioStepDataChanged(stepKey);
        }

    }


    /**
     * Reordering is left to the step manager, and no UI notice is sent from here.
     */
    public void onStepMoved(String stepKey, int fromPosition, int toPosition) {
        ScenarioStepManager.getInstance().onStepMoved(stepKey, fromPosition, toPosition);
    }


    /**
     * On a daemon thread, marks the controller as being cleared, then packs an empty config for it
     * and uploads that. The mark is added before the upload, so onConfigUpdatingFinish and
     * onConfigUploadFailed can tell a clear from an ordinary upload. An unknown controller gives
     * the packer an empty system key.
     */
    public void clearScenariosOfController(final ControllerIdentifier controllerIdentifier) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "clearScenariosOfController() controllerIdentifier = " + controllerIdentifier);

        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MACS_OF_CONTROLLERS_FOR_CLEAR_SCENARIOS.add(controllerIdentifier);
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                String systemKey = "";
                if (controller != null) {
                    systemKey = controller.getSystemKey();
                }
                ConfigPacker packer = new ConfigPacker(ui);
                Map<ControllerIdentifier, ArrayList<byte[]>> config = packer.createEmptyConfigForController(systemKey, controllerIdentifier);
                ControllersManager.getInstance().uploadConfig(config);
            }
        });
        daemonThread.start();
    }


    /**
     * Only starts the read on a daemon thread and returns.
     */
    public void getScenariosOfController(final ControllerIdentifier controllerIdentifier) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "startGetScenariosOfController() controllerIdentifier = " + controllerIdentifier);


        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                ControllersManager.getInstance().startGetScenariosOfController(controllerIdentifier);
            }
        });
        daemonThread.start();
    }


    /**
     * A null or empty filter means all known controllers; otherwise only the controllers matching
     * the given identifiers are used.
     */
    public void uploadScenarios(String systemKey,
                                Collection<String> scenariosKeys,
                                Collection<ControllerIdentifier> filteredControllersIdentifiers) {

        if (filteredControllersIdentifiers == null || filteredControllersIdentifiers.size() == 0) {
            uploadScenarios_AllControllers(systemKey, scenariosKeys);
        } else {
            uploadScenarios_FilteredControllers(systemKey, scenariosKeys, filteredControllersIdentifiers);
        }

    }


    private void uploadScenarios_AllControllers(String systemKey, Collection<String> scenariosKeys) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "uploadScenarios_AllControllers() scenariosKeys.size = " + scenariosKeys.size());


        ControllersManager controllersManager = ControllersManager.getInstance();
        Set<Controller> allControllers = controllersManager.getAllControllers();
        uploadScenarios_Controllers(systemKey, scenariosKeys, allControllers);

    }


    private void uploadScenarios_FilteredControllers(String systemKey, Collection<String> scenariosKeys, Collection<ControllerIdentifier> filteredControllersIdentifiers) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "uploadScenarios_FilteredControllers() scenariosKeys.size = " + scenariosKeys.size()
                + ", filteredControllersIdentifiers.size = " + filteredControllersIdentifiers.size());

        ControllersManager controllersManager = ControllersManager.getInstance();
        Set<Controller> filteredControllers = controllersManager.getControllersByIdentifiers(filteredControllersIdentifiers);
        uploadScenarios_Controllers(systemKey, scenariosKeys, filteredControllers);

    }


    /**
     * Returns at once. On a daemon thread it first warns about scenarios without controllers, then
     * packs the scenarios for the given controllers and reports any pack exception codes per
     * controller. It uploads only when at least one controller received data.
     */
    private void uploadScenarios_Controllers(final String systemKey, final Collection<String> scenariosKeys, final Set<Controller> filteredControllers) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "uploadScenarios_Controllers() scenariosKeys.size = " + scenariosKeys.size());


        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {

                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "uploadScenarios_Controllers() call notifyUserAboutScenariosWithoutControllersIfNecessary()");
                notifyUserAboutScenariosWithoutControllersIfNecessary(scenariosKeys);


                MivoLinLogWriter logWriter1 = MivoLinLogWriter.getInstance();
                logWriter1.addLog(TAG_LOG + "uploadScenarios_Controllers() call ConfigPacker.packConfig()");

                ConfigPacker configPacker = new ConfigPacker(ui);
                ConfigPackedDataOfControllers configPackedDataOfControllers = configPacker.
                        packConfigForControllersWithActionAndNotificationsOnly(systemKey,
                                scenariosKeys,
                                filteredControllers,
                                true);

                Map<ControllerIdentifier, ArrayList<byte[]>> configData = configPackedDataOfControllers.getPackedDataForControllers();
                LinkedHashMap<ControllerIdentifier, Integer> exceptionCodesByControllersIdInDb = configPackedDataOfControllers.getExceptionCodesByControllersIdInDb();
                notifyUserPackConfigExceptions(exceptionCodesByControllersIdInDb);

                MivoLinLogWriter logWriter2 = MivoLinLogWriter.getInstance();
                logWriter2.addLog(TAG_LOG + "uploadScenarios_Controllers() " +
                        "call ControllersManager.getInstance().uploadConfig(), configData.size = " + configData.size());

                // An empty result means nothing was packed for any controller, so no upload call
                // is made.
                if (configData.size() > 0) {
                    ControllersManager.getInstance().uploadConfig(configData);
                }
            }
        });

        daemonThread.start();


    }


    /**
     * Both identifier collections must be non-null, because their sizes are logged before use. The
     * target set is the available identifiers, narrowed to the filter when the filter is not
     * empty. Example: available {A, B} and filter {B, C} give {B}. The config is then packed for
     * all controllers, and only B's blocks are uploaded.
     */
    public void uploadScenariosToAvailableControllersOnly(final String systemKey,
                                                          final Collection<String> scenariosKeys,
                                                          Collection<ControllerIdentifier> identifiersOfControllersAvailableForUploadScenarios,
                                                          Collection<ControllerIdentifier> filteredControllersIdentifiers) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "uploadScenariosToAvailableControllersOnly() scenariosKeys.size = " + scenariosKeys.size()
                + ", identifiersOfControllersAvailableForUploadScenarios.size = " + identifiersOfControllersAvailableForUploadScenarios.size()
                + ", filteredControllersIdentifiers.size = " + filteredControllersIdentifiers.size());

        // controllers identifiers available for upload scenarios
        final Collection<ControllerIdentifier> controllersIdentifiersAvailableForUploadScenarios = new HashSet<>();

        // filter controllers available for upload scenarios by filtered controllers identifiers list
        if (filteredControllersIdentifiers.size() == 0) {
            controllersIdentifiersAvailableForUploadScenarios.addAll(identifiersOfControllersAvailableForUploadScenarios);
        } else {
            for (ControllerIdentifier controllerIdentifier : identifiersOfControllersAvailableForUploadScenarios) {
                if (filteredControllersIdentifiers.contains(controllerIdentifier)) {
                    controllersIdentifiersAvailableForUploadScenarios.add(controllerIdentifier);
                }
            }
        }


        DaemonThread daemonThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {

                // notification if scenarios without controllers
                notifyUserAboutScenariosWithoutControllersIfNecessary(scenariosKeys);

                // pack whole system config
                ConfigPacker configPacker = new ConfigPacker(ui);
                // Packing covers every known controller, not just the targets; the result is
                // filtered below.
                ConfigPackedDataOfControllers configPackedDataOfControllers =
                        configPacker.packConfigForControllersWithActionAndNotificationsOnly(systemKey,
                                scenariosKeys,
                                ControllersManager.getInstance().getAllControllers(),
                                true);

                Map<ControllerIdentifier, ArrayList<byte[]>> configDataForAllControllers = configPackedDataOfControllers.getPackedDataForControllers();
                LinkedHashMap<ControllerIdentifier, Integer> exceptionCodesByControllersIdInDb = configPackedDataOfControllers.getExceptionCodesByControllersIdInDb();
                notifyUserPackConfigExceptions(exceptionCodesByControllersIdInDb);

                // filter config data for available controllers only
                Map<ControllerIdentifier, ArrayList<byte[]>> configDataForAvailableControllers = new HashMap<>();
                Set<ControllerIdentifier> configDataForAllControllersKeysSet = configDataForAllControllers.keySet();
                for (ControllerIdentifier curControllerIden : configDataForAllControllersKeysSet) {
                    // Keeps the blocks of target controllers only, so packed data for the other
                    // controllers is dropped.
                    if (controllersIdentifiersAvailableForUploadScenarios.contains(curControllerIden)) {
                        ArrayList<byte[]> configDataOfControllerBlocks = configDataForAllControllers.get(curControllerIden);
                        configDataForAvailableControllers.put(curControllerIden, configDataOfControllerBlocks);
                    }
                }


                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "uploadScenariosToAvailableControllersOnly() configDataForAvailableControllers.size = " + configDataForAvailableControllers.size());

                // upload available controllers only
                if (configDataForAvailableControllers.size() > 0) {
                    ControllersManager.getInstance().uploadConfig(configDataForAvailableControllers);
                }

            }
        });

        daemonThread.start();

    }


    /**
     * Called after each pack with the packer's map of exception codes by controller. A
     * NullPointerException from the UI is logged instead of ending the background thread.
     */
    private void notifyUserPackConfigExceptions(LinkedHashMap<ControllerIdentifier, Integer> exceptionsCodesByControllersIdInDb) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "notifyUserPackConfigExceptions() exceptionsCodesByControllersIdInDb = " + exceptionsCodesByControllersIdInDb);

        if (ui != null) {

            try {
                ui.onFailedPackScenarios(exceptionsCodesByControllersIdInDb);
            } catch (NullPointerException nullExc) {
                MivoLinLogWriter logWriter1 = MivoLinLogWriter.getInstance();
                logWriter1.addLog(TAG_LOG + "notifyUserPackConfigExceptions() NullPointerException = " + nullExc);
            }

        }

    }


    /**
     * Asks ScenarioManager which of the given scenarios lack controllers and shows their titles as
     * one text. Any exception from the UI call, including the one from a detached UI, is logged.
     */
    private void notifyUserAboutScenariosWithoutControllersIfNecessary(Collection<String> scenariosKeys) {

        Set<String> scenariosTitlesWithoutControllers = ScenarioManager.getInstance().getTitlesOfScenariosWithoutControllers(scenariosKeys);
        if (scenariosTitlesWithoutControllers.size() > 0) {

            String notificationText = createTextForNotificationByScenariosTitles(scenariosTitlesWithoutControllers);
            try {
                ui.notifyUserAboutScenariosWithoutControllers(notificationText);
            } catch (Exception exception) {
                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "notifyUserAboutScenariosWithoutControllersIfNecessary() Exception = " + exception);
            }

        }

    }


    /**
     * Joins the titles after a leading newline, each followed by a newline. Example: Morning and
     * Night give a newline, Morning, a newline, Night and a final newline.
     */
    private static String createTextForNotificationByScenariosTitles(Collection<String> scenariosTitles) {

        String text = "\n";
        for (String curScenarioTitle : scenariosTitles) {
            text = text.concat(curScenarioTitle).concat("\n");
        }

        return text;
    }


    public void onConfigUpdatingStart(ControllerIdentifier controllerIdentifier) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "onConfigUpdatingStart() controllerIdentifier = " + controllerIdentifier);

        if (ui != null) {
            ui.onConfigUpdatingStart(controllerIdentifier);
        }

    }


    /**
     * When a clear finishes, the clear-success message is shown and the mark is dropped before the
     * UI callback. That callback is made for both outcomes.
     */
    public void onConfigUpdatingFinish(ControllerIdentifier controllerIdentifier, boolean isSuccess) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "onConfigUpdatingFinish() controllerIdentifier = " + controllerIdentifier);

        if (MACS_OF_CONTROLLERS_FOR_CLEAR_SCENARIOS.contains(controllerIdentifier)) {
            showToastConfigClearSuccess(controllerIdentifier);
            MACS_OF_CONTROLLERS_FOR_CLEAR_SCENARIOS.remove(controllerIdentifier);
        }

        if (ui != null) {
            ui.onConfigUpdatingFinish(controllerIdentifier, isSuccess);
        }

    }


    /**
     * The clear mark decides which failure the UI hears. It is read before the removal at the end,
     * including by showToastConfigUploadFailed, which uses it to set isClear. The mark is removed
     * whichever branch ran.
     */
    public void onConfigUploadFailed(ControllerIdentifier controllerIdentifier) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "onConfigUploadFailed() controllerIdentifier = " + controllerIdentifier);

        if (ui == null) {
            showToastConfigUploadFailed(controllerIdentifier);
        } else {
            if (MACS_OF_CONTROLLERS_FOR_CLEAR_SCENARIOS.contains(controllerIdentifier)) {
                ui.onConfigClearFailed(controllerIdentifier);
            } else {
                ui.onConfigUploadFailed(controllerIdentifier);
            }
        }
        MACS_OF_CONTROLLERS_FOR_CLEAR_SCENARIOS.remove(controllerIdentifier);

    }


    /**
     * Missing or empty blocks count as an empty config, and an unknown controller ends the method
     * silently. An unpack failure sends the controller alias to the UI and reports the failure to
     * Control. A successful unpack with no scenarios is also treated as empty; otherwise Control
     * receives the alias, the scenario data for the UI and the unpacked config.
     */
    public void onConfigGettingSuccess(ControllerIdentifier controllerIdentifier, ArrayList<byte[]> configBlocks) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "onConfigGettingSuccess() controllerIdentifier = " + controllerIdentifier
                + ", configBlocks.size = " + (configBlocks == null ? "NULL" : configBlocks.size()));


        if (configBlocks == null || configBlocks.size() == 0) {
            onGotEmptyConfig(controllerIdentifier);
            return;
        }

        ConfigUnpackedData configUnpackedData;
        LinkedHashMap<String, ScenarioData> scenariosDataForUi;
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }

        try {
            configUnpackedData = unpackConfig(controllerIdentifier, configBlocks);
            scenariosDataForUi = ConfigMapper.getScenariosDataForUi(configUnpackedData);
        } catch (ConfigUnpackException unpackException) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConfigGettingSuccess() ConfigUnpackException = " + unpackException);

            try {
                ui.onUnpackException(controller.getAlias());
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onConfigGettingSuccess() Exception = " + ex);
            }

            // Control learns of the failure even when the UI call above threw.
            Control.getInstance().onFailedGetConfigFromController();
            return;
        }

        if (scenariosDataForUi.size() > 0) {
            Control.getInstance().onGotConfigFromController(controller.getAlias(), scenariosDataForUi, configUnpackedData);
        } else {
            onGotEmptyConfig(controllerIdentifier);
            Control.getInstance().onGotEmptyConfigFromController();
        }


    }


    /**
     * Notifies Control first and then the UI. With no UI attached, the call throws inside the try
     * and is logged.
     */
    private void onGotEmptyConfig(ControllerIdentifier controllerIdentifier) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "onGotEmptyConfig() controllerIdentifier = " + controllerIdentifier);

        Control.getInstance().onGotEmptyConfigFromController();
        try {
            ui.notifyUserScenariosAbsent();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onGotEmptyConfig() Exception = " + exception);
        }
    }


    /**
     * Joins the blocks into one array and gives the unpacker what it resolves keys against: the
     * controllers of the identifier's system, all constant actions, all constant states and the
     * controller itself. A ConfigUnpackException from unpack propagates to onConfigGettingSuccess.
     */
    private ConfigUnpackedData unpackConfig(ControllerIdentifier controllerIdentifier, ArrayList<byte[]> configBlocks) throws ConfigUnpackException {

        // 1. convert blocks to byte array
        byte[] configData = CollectionHelper.getByteArrayByBlocks(configBlocks);
        // 2. controllers
        String systemKey = controllerIdentifier.systemKey;
        LinkedHashSet<Controller> controllersOfCurSystem = ControllersManager.getInstance().getControllersOfSystem(systemKey);
        // 3. all actions
        LinkedHashSet<Action> allConstantActions = ActionManager.getInstance().getAllConstantActions();
        // 4. all states
        LinkedHashSet<ScenarioConstantState> allConstantStates = ScenarioConstantStateManager.getInstance().getAllConstantStates();
        // 5. controller
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        // 6. unpack
        ConfigUnpacker configUnpacker = new ConfigUnpacker(configData, systemKey, controllersOfCurSystem, allConstantActions, allConstantStates, controller);
        ConfigUnpackedData configUnpackedData = configUnpacker.unpack(true, controllerIdentifier.systemKey, false);

        return configUnpackedData;
    }


    /**
     * Shows the failure message with the controller alias, or with an empty alias when the
     * controller is unknown.
     */
    public void onConfigGettingFailed(ControllerIdentifier controllerIdentifier) {

        MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
        logWriter.addLog(TAG_LOG + "onConfigUploadFailed() controllerIdentifier = " + controllerIdentifier);

        showToastConfigGettingFailed(controllerIdentifier);
    }


    /**
     * Looks up the alias, falling back to an empty string, and passes it to the UI. Exceptions
     * from the UI call are logged.
     */
    private void showToastConfigClearSuccess(ControllerIdentifier controllerIdentifier) {

        String controllerAlias = "";
        Controller curController = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (curController != null) {
            controllerAlias = curController.getAlias();
        }

        try {
            ui.notifyUserConfigClearSuccess(controllerAlias);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showToastConfigClearSuccess() Exception = " + exception);
        }

    }


    /**
     * isClear is true when the controller still carries the clear mark, so this must run before
     * onConfigUploadFailed removes it.
     */
    private void showToastConfigUploadFailed(ControllerIdentifier controllerIdentifier) {

        String controllerAlias = "";
        Controller curController = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (curController != null) {
            controllerAlias = curController.getAlias();
        }

        boolean isClear = false;
        if (MACS_OF_CONTROLLERS_FOR_CLEAR_SCENARIOS.contains(controllerIdentifier)) {
            isClear = true;
        }

        try {
            ui.notifyUserConfigUploadFailed(controllerAlias, isClear);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showToastConfigUploadFailed() Exception = " + exception);
        }

    }


    private void showToastConfigGettingFailed(ControllerIdentifier controllerIdentifier) {

        String controllerAlias = "";
        Controller curController = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (curController != null) {
            controllerAlias = curController.getAlias();
        }

        try {
            ui.notifyUserConfigGettingFailed(controllerAlias);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showToastConfigGettingFailed() Exception = " + exception);
        }

    }


    public void cancelCurrentTaskFromUi() {
        ControllersManager.getInstance().cancelCurrentTask();
    }


    public void setCurrentTaskCanceledFromUi(boolean isCurrentTaskCanceled){
        ControllersManager.getInstance().setCurrentTaskCanceled(isCurrentTaskCanceled);
    }


    /**
     * Translates the identifier into the controller's alias for display before handing it to the
     * UI.
     */
    public void onStartWaitingConnectToControllerNetwork(ControllerIdentifier controllerIdentifier) {

        String controllerAlias = ControllersManager.getInstance().getAliasOfControllerByUid(controllerIdentifier);

        if (ui != null) {
            ui.onStartWaitingConnectToControllerNetwork(controllerAlias);
        }

    }


    public void onStopWaitingConnectToControllerNetwork() {

        if (ui != null) {
            ui.onStopWaitingConnectToControllerNetwork();
        }

    }


    /**
     * Uses the same alias lookup as the waiting notice, so the UI receives a display name rather
     * than the identifier.
     */
    public void onFailedConnectToControllerNetwork(ControllerIdentifier controllerIdentifier) {

        String controllerAlias = ControllersManager.getInstance().getAliasOfControllerByUid(controllerIdentifier);

        if (ui != null) {
            ui.onFailedConnectToControllerNetwork(controllerAlias);
        }

    }


    /**
     * Writes the three collections through ConfigDbManager. It then reloads the notification,
     * address and message managers from the database, so their in-memory data matches what was
     * written.
     */
    public void insertNotificationsData(Collection<ScenarioNotification> notifications,
                                        Collection<ScenarioNotificationAddress> addresses,
                                        Collection<ScenarioNotificationMessage> messages) {
        ConfigDbManager.getInstance().saveNotificationsObjects(notifications, addresses, messages);
        updateAllEntitiesOfNotifications();
    }


    private void updateAllEntitiesOfNotifications() {

        ScenarioNotificationManager.getInstance().updateNotificationsFromDb();
        ScenarioNotificationAddressesManager.getInstance().updateAddressesFromDb();
        ScenarioNotificationMessagesManager.getInstance().updateMessagesFromDb();

    }


    /**
     * Writes all configs keyed by controller alias, then reloads the config managers from the
     * database.
     */
    public void saveConfigsData(LinkedHashMap<String, ConfigUnpackedData> configDataByControllersAlias) {
        ConfigDbManager.getInstance().saveConfigsData(configDataByControllersAlias);
        updateAllEntitiesOfConfigs();
    }


    /**
     * Reloads eight managers from the database: scenarios, steps, clauses, actions, delays,
     * timers, constants and counters.
     */
    private void updateAllEntitiesOfConfigs() {

        ScenarioManager.getInstance().updateScenarios();
        ScenarioStepManager.getInstance().updateStepsFromDb();
        ClauseManager.getInstance().updateClausesFromDb();
        ActionManager.getInstance().updateActionsFromDb();
        ScenarioDelayManager.getInstance().updateDelaysFromDb();
        ScenarioTimerManager.getInstance().updateTimersFromDb();
        ScenarioConstantManager.getInstance().updateConstantsFromDb();
        ScenarioCounterManager.getInstance().updateCountersFromDb();

    }


    /**
     * Saves each scenario key with its title, using scenarioDefaultTitle when a title is null. The
     * first exception stops the loop and sends the failure notice instead of the success notice.
     */
    public void saveScenariosFromController(LinkedHashMap<String, String> scenariosTitles, ConfigUnpackedData configUnpackedData, final String systemKey,
                                            String scenarioDefaultTitle) {
        try {
            for (String curScenKey : scenariosTitles.keySet()) {
                String curScenTitle = scenariosTitles.get(curScenKey);
                if (curScenTitle == null) {
                    curScenTitle = scenarioDefaultTitle;
                }
                ConfigManager.getInstance().saveScenarioAndItEntities(curScenKey, configUnpackedData, systemKey, curScenTitle);
            }
            notifyUserSuccessSaveScenariosFromController();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveScenarioFromController() Exception = " + exception);
            notifyUserFailedSaveScenariosFromController();
        }
    }


    /**
     * Single-scenario form of the method above, with its own success and failure notices.
     */
    public void saveScenarioFromController(String scenarioKey, ConfigUnpackedData configUnpackedData, final String systemKey,
                                           String scenarioTitle) {
        try {
            ConfigManager.getInstance().saveScenarioAndItEntities(scenarioKey, configUnpackedData, systemKey, scenarioTitle);
            notifyUserSuccessSaveScenarioFromController();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveScenarioFromController() Exception = " + exception);
            notifyUserFailedSaveScenarioFromController();
        }
    }


    /**
     * Each of the four notice helpers below wraps its UI call. A missing UI or an exception from
     * the UI is logged instead of reaching the caller.
     */
    private void notifyUserSuccessSaveScenariosFromController() {
        try {
            ui.notifyUserSuccessSaveScenariosFromController();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserSuccessSaveScenariosFromController() Exception = " + exception);
        }
    }


    private void notifyUserFailedSaveScenariosFromController() {
        try {
            ui.notifyUserFailedSaveScenariosFromController();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserFailedSaveScenariosFromController() Exception = " + exception);
        }
    }


    private void notifyUserSuccessSaveScenarioFromController() {
        try {
            ui.notifyUserSuccessSaveScenarioFromController();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserSuccessSaveScenarioFromController() Exception = " + exception);
        }
    }


    private void notifyUserFailedSaveScenarioFromController() {
        try {
            ui.notifyUserFailedSaveScenarioFromController();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserFailedSaveScenarioFromController() Exception = " + exception);
        }
    }


}
