/*
 * Keeps an in-memory cache of every scenario step, read from ConfigDbManager, and answers lookups,
 * reorderings, copies, value checks and model-to-UI conversions from it. A step ties a scenario
 * key and a position number to one entity, given by a data type and a data key. The data type
 * decides which of the action, clause, delay or notification managers handles that entity. Each
 * write goes to the database first, and most write paths then reload the whole cache, so later
 * reads see the stored state. Reads that find the cache empty load it on demand, and the cache set
 * is guarded by synchronizing on itself.
 */
package com.mivolin.core_1msmartphone.model.config.scenariostep;

import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionsHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelay;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayHelper;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * It manages with {@link ScenarioStep} and {@link ScenarioStepHelper}.
 * All operations that modify data are: saving data of steps in database and
 * updating steps after data modification.
 */
public class ScenarioStepManager {
    private final static String TAG = "1m_cScenarioStepManager";

    /**
     * Prefix placed before every message this class sends to MivoLinLogWriter, so its log lines
     * can be told apart.
     */
    private final static String TAG_LOG = "cScenarioStepManager ";


    /**
     * Sole instance, created lazily; only getInstance assigns it, and it does so under the class
     * lock.
     */
    private static ScenarioStepManager scenarioManager = null;

    /**
     * All steps of all scenarios as last read from the database, kept in the order the database
     * returned them. Every access synchronizes on this set. Per-scenario ordering by number is
     * produced on demand by sortForDisplay, not stored here.
     */
    private final LinkedHashSet<ScenarioStep> STEPS = new LinkedHashSet<>();


    private ScenarioStepManager() {

    }

    /**
     * Synchronized on the class so that two threads calling it for the first time cannot each
     * create an instance with its own separate cache.
     */
    public static synchronized ScenarioStepManager getInstance() {
        if (scenarioManager == null) {
            scenarioManager = new ScenarioStepManager();
        }

        return scenarioManager;
    }

    /**
     * Clear and addAll run under one lock, so a reader never sees the set empty or half refilled
     * while the reload is in progress.
     */
    public void updateStepsFromDb() {
        synchronized (STEPS) {
            STEPS.clear();
            STEPS.addAll(ConfigDbManager.getInstance().getAllSteps());
        }
    }

    /**
     * The number comes from the scenario's current steps sorted by number, and that lookup loads
     * the cache first if it is empty. Saving and then reloading makes the next creation count this
     * step. Without the reload, two creations in a row would derive their numbers from the same
     * old list and could get the same number.
     */
    public ScenarioStep createNewScenarioStep(int dataType, String scenarioKey,
                                                     String dataKey) {
        int number = ScenarioStepHelper.getNextStepNumber(
                getAllStepsOfScenarioSortedByNumbers(scenarioKey));
        ScenarioStep step = new ScenarioStep(scenarioKey, number, dataType, dataKey);

        saveStepInDb(step);
        updateStepsFromDb();

        return step;
    }

    /**
     * Single place that writes one step; each caller decides whether to reload the cache
     * afterwards.
     */
    private void saveStepInDb(ScenarioStep step) {
        ConfigDbManager.getInstance().saveScenarioStep(step);
    }

    /**
     * Each scenario contributes its step keys in number order, and scenarios follow the order of
     * the collection. A scenario key given twice adds nothing, because the result is a set.
     */
    public LinkedHashSet<String> getKeysOfAllStepsOfScenarios(Collection<String> scenarioKeys) {
        LinkedHashSet<String> stepsKeys = new LinkedHashSet<>();

        for (String scenarioKey : scenarioKeys) {
            stepsKeys.addAll(getKeysOfAllStepsOfScenario(scenarioKey));
        }

        return stepsKeys;
    }

    public LinkedHashSet<String> getKeysOfAllStepsOfScenario(String scenarioKey) {
        LinkedHashSet<ScenarioStep> steps = getAllStepsOfScenarioSortedByNumbers(scenarioKey);

        return ScenarioStepHelper.getStepsKeys(steps);
    }

    /**
     * Concatenates each scenario's number-sorted steps in the order the scenario keys are given;
     * the set drops any step already added.
     */
    public LinkedHashSet<ScenarioStep> getAllStepsOfScenarios(Collection<String> scenarioKeys) {
        LinkedHashSet<ScenarioStep> allSteps = new LinkedHashSet<>();

        for (String scenarioKey : scenarioKeys) {
            allSteps.addAll(getAllStepsOfScenarioSortedByNumbers(scenarioKey));
        }

        return allSteps;
    }

    /**
     * @return Return all steps of certain scenario, sorted by numbers
     */
    public LinkedHashSet<ScenarioStep> getAllStepsOfScenarioSortedByNumbers(
            String scenarioKey) {

        LinkedHashSet<ScenarioStep> allStepsOfScenario = new LinkedHashSet<>();

        // Loads the cache if it is empty, so a first call made before any explicit load still
        // finds steps.
        updateStepsFromDbIfStepsAbsent();

        synchronized (STEPS) {
            // Linear scan over every cached step, so the cost grows with the steps of all
            // scenarios, not just this one.
            for (ScenarioStep step : STEPS) {
                if (step.getScenarioKey().equals(scenarioKey)) {
                    allStepsOfScenario.add(step);
                }
            }
        }

        //sort steps by number
        return ScenarioStepHelper.sortForDisplay(allStepsOfScenario);
    }

    /**
     * The size is read under the lock but the reload runs after the lock is released, so two
     * threads may both see zero and both reload. Each reload replaces the whole set, so the end
     * result is the same. When the database holds no steps at all, every read goes back to the
     * database.
     */
    private void updateStepsFromDbIfStepsAbsent() {
        int size;

        synchronized (STEPS) {
            size = STEPS.size();
        }

        if (size == 0) {
            updateStepsFromDb();
        }
    }

    /**
     * Data type values used across this class: 0 for actions, 1 for clauses, 2 for delays and 3
     * for notifications, as these four lookups and the switches further down show.
     */
    public ScenarioStep getStepOfAction(String actionKey) {
        return getStepByEntityKey(actionKey, 0);
    }

    public ScenarioStep getStepOfClause(String clauseKey) {
        return getStepByEntityKey(clauseKey, 1);
    }

    public ScenarioStep getStepOfDelay(String delayKey) {
        return getStepByEntityKey(delayKey, 2);
    }

    public ScenarioStep getStepOfNotification(String notificationKey) {
        return getStepByEntityKey(notificationKey, 3);
    }

    /**
     * Returns the first cached step, in cache order, whose type and data key both match, or null
     * if none does. A key stored under a different type is not found; for example, a clause's key
     * passed to getStepOfAction gives null.
     */
    private ScenarioStep getStepByEntityKey(String key,
                                                   int stepDataType) {
        updateStepsFromDbIfStepsAbsent();

        synchronized (STEPS) {
            for (ScenarioStep step : STEPS) {
                if (step.getDataType() == stepDataType && step.getDataKey().equals(key)) {
                    return step;
                }
            }
        }

        return null;
    }

    /**
     * Returns the cached instance itself. Changes made to it, as updateDataKeyInStep does, are
     * therefore visible in the cache until the next reload replaces the set.
     */
    public ScenarioStep getStepByKey(String stepKey) {
        updateStepsFromDbIfStepsAbsent();

        synchronized (STEPS) {
            for (ScenarioStep step : STEPS) {
                if (step.getKey().equals(stepKey)) {
                    return step;
                }
            }
        }

        return null;
    }

    /**
     * Copies the cache under the lock and lets the helper select the requested keys from that
     * copy, so the lock is not held while filtering.
     */
    public LinkedHashSet<ScenarioStep> getStepsByKeys(LinkedHashSet<String> keys) {
        updateStepsFromDbIfStepsAbsent();

        LinkedHashSet<ScenarioStep> allSteps = new LinkedHashSet<>();

        synchronized (STEPS) {
            allSteps.addAll(STEPS);
        }

        return ScenarioStepHelper.getStepsByKeys(allSteps, keys);
    }

    /**
     * Unknown key: does nothing. Otherwise it changes the cached instance and writes it. No reload
     * is done, because the cache already holds the changed object.
     */
    public void updateDataKeyInStep(String stepKey, String dataKey) {
        ScenarioStep step = getStepByKey(stepKey);

        if (step == null) {
            return;
        }

        step.setDataKey(dataKey);

        saveStepInDb(step);
    }

    /**
     * Number, data key and type are written exactly as given. Nothing here compares the number
     * with the numbers of the scenario's other steps.
     */
    public void updateDataOfStep(String stepKey, int number, String dataKey,
                                 int dataType) {
        ScenarioStep step = getStepByKey(stepKey);

        if (step == null) {
            return;
        }

        step.setNumber(number);
        step.setDataKey(dataKey);
        step.setDataType(dataType);

        saveStepInDb(step);
    }

    /**
     * Collects the keys of all cached steps of the given scenarios, deletes them in one database
     * call, then reloads. Only the steps are removed here; the action, clause, delay or
     * notification entities they point to are left untouched.
     */
    public void removeStepsOfScenarios(Collection<String> scenariosKeys) {
        LinkedHashSet<ScenarioStep> steps = getAllStepsOfScenarios(scenariosKeys);
        LinkedHashSet<String> stepsKeys = ScenarioStepHelper.getStepsKeys(steps);

        ConfigDbManager.getInstance().removeSteps(stepsKeys);
        //update manager steps
        updateStepsFromDb();
    }

    public void removeStep(String stepKey) {
        ScenarioStep removingStep = getStepByKey(stepKey);

        if (removingStep == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeStep() RETURN, " +
                    "removingStep = NULL, stepKey = " + stepKey);
            return;
        }

        // Scenario key and number are captured before the deletion because the renumbering below
        // needs them.
        String scenarioKey = removingStep.getScenarioKey();
        int removingStepNumber = removingStep.getNumber();

        ConfigDbManager.getInstance().removeSteps(new HashSet<String>(Collections.singletonList
                (stepKey)));
        //update manager steps
        updateStepsFromDb();

        //decrease numbers of steps that more removing step number
        LinkedHashSet<ScenarioStep> steps = getAllStepsOfScenarioSortedByNumbers(scenarioKey);

        // The reload above runs before this lookup, so the deleted step is no longer among steps
        // and only the remaining ones are renumbered. Following the comment above: removing number
        // 2 from steps 1, 2, 3 and 4 leaves 1, 3 and 4, which are meant to become 1, 2 and 3.
        ScenarioStepHelper.decreaseNumbersOfStepsAboveStepNumber(steps,
                removingStepNumber);

        // Writes every cached step, not only this scenario's. Whatever numbers the helper changed
        // on the cached objects are saved this way, and the reload after it re-reads them.
        saveAllStepsInDb();

        //update manager steps
        updateStepsFromDb();
    }

    /**
     * The cache lock is held during the database write, so a concurrent reload cannot clear the
     * set while it is being iterated.
     */
    private void saveAllStepsInDb() {
        synchronized (STEPS) {
            saveStepsInDb(STEPS);
        }
    }

    /**
     * Writes the given steps as they are, then reloads so the cache matches the database.
     */
    public void saveSteps(Collection<ScenarioStep> steps) {
        saveStepsInDb(steps);
        updateStepsFromDb();
    }

    private void saveStepsInDb(Collection<ScenarioStep> steps) {
        ConfigDbManager.getInstance().saveScenarioSteps(steps);
    }

    /**
     * Keeps, in number order, only the steps whose action or notification involves the controller.
     * Clause and delay steps never pass, because both checks return false for types other than 0
     * and 3.
     */
    public LinkedHashSet<ScenarioStep> getStepsWithActionOrNotificationOfController(
            ControllerIdentifier controllerIdentifier, String scenarioKey) {
        LinkedHashSet<ScenarioStep> filteredSteps = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> allSteps =
                ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenarioKey);

        for (ScenarioStep step : allSteps) {
            if (isActionOfController(controllerIdentifier, step) ||
                    isNotificationOfController(controllerIdentifier, step)) {
                filteredSteps.add(step);
            }
        }

        return filteredSteps;
    }

    /**
     * Drops only action or notification steps whose controller set lacks the given controller, and
     * keeps every clause and delay step. Example with controller A and steps [action of A, clause,
     * notification of B]: the result is [action of A, clause].
     */
    public LinkedHashSet<ScenarioStep> getStepsWithoutActionsAndNotificationsOfAnotherControllers(
            ControllerIdentifier controllerIdentifier, String scenarioKey) {

        LinkedHashSet<ScenarioStep> filteredSteps = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> allSteps =
                ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenarioKey);

        for (ScenarioStep step : allSteps) {
            if (!isActionOfAnotherController(controllerIdentifier, step) &&
                    !isNotificationOfAnotherController(controllerIdentifier, step)) {
                filteredSteps.add(step);
            }
        }

        return filteredSteps;
    }

    /**
     * True only for a type-0 step whose action, as ActionManager resolves it, lists this
     * controller identifier. Matching relies on ControllerIdentifier equality.
     */
    private boolean isActionOfController(ControllerIdentifier controllerIdentifier,
                                         ScenarioStep step) {
        if (step.getDataType() != 0) {
            return false;
        }

        LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfAction =
                ActionManager.getInstance().
                        getControllersIdentifiersOfActionOfControllerOrControlGroupOrControllerChild
                                (step.getDataKey());

        return controllersIdentifiersOfAction.contains(controllerIdentifier);
    }

    /**
     * True only for a type-3 step whose notification, as ScenarioNotificationManager resolves it,
     * lists this controller identifier.
     */
    private boolean isNotificationOfController(ControllerIdentifier controllerIdentifier,
                                               ScenarioStep step) {
        if (step.getDataType() != 3) {
            return false;
        }

        LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfNotification =
                ScenarioNotificationManager.getInstance().getControllersIdentifiersOfNotification(
                        step.getDataKey());

        return controllersIdentifiersOfNotification.contains(controllerIdentifier);
    }

    /**
     * This is not the negation of isActionOfController: both return false for a step that is not
     * an action, so a clause step counts as neither.
     */
    private boolean isActionOfAnotherController(ControllerIdentifier controllerIdentifier,
                                                ScenarioStep step) {
        if (step.getDataType() != 0) {
            return false;
        }

        LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfAction =
                ActionManager.getInstance().
                        getControllersIdentifiersOfActionOfControllerOrControlGroupOrControllerChild
                                (step.getDataKey());

        return !controllersIdentifiersOfAction.contains(controllerIdentifier);
    }

    /**
     * Returns false for any step that is not a notification, so only notification steps can be
     * excluded by this check.
     */
    private boolean isNotificationOfAnotherController(ControllerIdentifier controllerIdentifier,
                                                      ScenarioStep step) {
        if (step.getDataType() != 3) {
            return false;
        }

        LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfNotification =
                ScenarioNotificationManager.getInstance().getControllersIdentifiersOfNotification(
                        step.getDataKey());

        return !controllersIdentifiersOfNotification.contains(controllerIdentifier);
    }

    /**
     * Positions are step numbers within the scenario. A move of one position, or of none, swaps
     * two steps directly; a longer move goes through the chain below so that every step in between
     * shifts by one. Moving a step to its own number finds the same step twice and rewrites it
     * unchanged.
     */
    public void onStepMoved(String scenarioKey, int moveFrom, int moveTo) {
        if (Math.abs(moveFrom - moveTo) > 1) {
            onStepMovedBySeveralPosition(scenarioKey, moveFrom, moveTo);
        } else {
            onStepMovedByOnePosition(scenarioKey, moveFrom, moveTo);
        }
    }

    //a move by several positions is done as a chain of swaps with the neighbouring step
    private void onStepMovedBySeveralPosition(String scenarioKey, int moveFrom, int moveTo) {
        // Signed difference: a positive value moves the step towards lower numbers, a negative
        // value towards higher ones.
        int moveFromModuloMoveTo = moveFrom - moveTo;

        // Example: moving from 5 to 2 gives a difference of 3 and the swaps 5↔4, 4↔3 and 3↔2. The
        // moved step ends at 2, and the steps that were at 2, 3 and 4 end at 3, 4 and 5. Each swap
        // reloads the cache, so the next iteration finds the moved step at its new number.
        for (int i = 0; i < Math.abs(moveFromModuloMoveTo); i++) {
            int startPosition = moveFrom;

            if (moveFromModuloMoveTo > 0) {
                startPosition -= i;
            } else {
                startPosition += i;
            }

            int finishPosition;

            if (moveFromModuloMoveTo > 0) {
                finishPosition = startPosition - 1;
            } else {
                finishPosition = startPosition + 1;
            }

            onStepMovedByOnePosition(scenarioKey, startPosition, finishPosition);
        }
    }

    /**
     * Both numbers are assigned before either step is saved, so the two steps trade positions. If
     * no step holds one of the two numbers, the step that is found simply takes that free number.
     */
    private void onStepMovedByOnePosition(String scenarioKey, int moveFrom, int moveTo) {
        LinkedHashSet<ScenarioStep> allSteps =
                ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenarioKey);

        ScenarioStep movedStep = ScenarioStepHelper.getStepByNumber(allSteps, moveFrom);
        ScenarioStep insteadStep = ScenarioStepHelper.getStepByNumber(allSteps, moveTo);

        if (movedStep != null) {
            movedStep.setNumber(moveTo);
        }

        if (insteadStep != null) {
            insteadStep.setNumber(moveFrom);
        }

        if (movedStep != null) {
            saveStepInDb(movedStep);
        }

        if (insteadStep != null) {
            saveStepInDb(insteadStep);
        }

        // The reload lets the next swap in a chain find steps by their updated numbers.
        ScenarioStepManager.getInstance().updateStepsFromDb();
    }

    /**
     * Data keys of the type-2 steps among the given step keys, in input order.
     */
    public LinkedHashSet<String> getKeysOfAllDelaysOfSteps(Collection<String> stepsKeys) {
        return getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 2);
    }

    public LinkedHashSet<String> getKeysOfAllActionsOfSteps(Collection<String> stepsKeys) {
        return getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 0);
    }

    public LinkedHashSet<String> getKeysOfAllNotificationsOfSteps(Collection<String> stepsKeys) {
        return getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 3);
    }

    /**
     * Clause keys are gathered from steps of type 1 and of each further type listed below. Because
     * the result is a set, a data key found by several of these queries appears once, at the place
     * where it was first found. Each query scans the step keys again.
     */
    public LinkedHashSet<String> getKeysOfAllClausesOfSteps(Collection<String> stepsKeys) {
        LinkedHashSet<String> allClausesKeys = new LinkedHashSet<>();

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 1));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 10));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 11));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 10));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 14));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 15));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 11));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 12));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 13));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 16));

        allClausesKeys.addAll(getKeysOfAllEntitiesWithCertainTypeOfSteps(stepsKeys, 17));

        return allClausesKeys;
    }

    /**
     * For each key, looks the step up in the cache, which is one scan per key. Unknown keys and
     * steps of another type are skipped, and data keys are collected in input order without
     * duplicates.
     */
    private LinkedHashSet<String> getKeysOfAllEntitiesWithCertainTypeOfSteps(
            Collection<String> stepsKeys, int entityType) {
        updateStepsFromDbIfStepsAbsent();

        LinkedHashSet<String> keysOfEntitiesWithCertainTypeOfSteps = new LinkedHashSet<>();

        for (String stepKey : stepsKeys) {
            ScenarioStep step = getStepByKey(stepKey);

            if (step == null) {
                continue;
            }

            if (step.getDataType() != entityType) {
                continue;
            }

            String dataKey = step.getDataKey();

            keysOfEntitiesWithCertainTypeOfSteps.add(dataKey);
        }

        return keysOfEntitiesWithCertainTypeOfSteps;
    }

    /**
     * Converts each entry in order against an unpacked configuration rather than the live cache.
     * Every path returns an object, even an empty one for a null entry, so the output always has
     * the same size as the input.
     */
    public ArrayList<ScenarioStepData_Ui> convertModelStepsDataToUiStepData(
            Collection<ScenarioStepData_Model> modelStepsData,
            ConfigUnpackedData configUnpackedData) {
        ArrayList<ScenarioStepData_Ui> uiStepsData = new ArrayList<>();

        for (ScenarioStepData_Model stepData : modelStepsData) {
            ScenarioStepData_Ui stepData_ui = convertModelStepDataToUiStepData(stepData,
                    configUnpackedData);

            uiStepsData.add(stepData_ui);
        }

        return uiStepsData;
    }

    /**
     * Same as above, but steps and action or clause definitions come from the live managers; only
     * the counters are supplied by the caller.
     */
    public ArrayList<ScenarioStepData_Ui> convertModelStepsDataToUiStepData(
            Collection<ScenarioStepData_Model> modelStepsData,
            Collection<ScenarioCounter> scenarioCounters) {

        ArrayList<ScenarioStepData_Ui> uiStepsData = new ArrayList<>();

        for (ScenarioStepData_Model stepData : modelStepsData) {
            ScenarioStepData_Ui stepData_ui = convertModelStepDataToUiStepData(stepData,
                    scenarioCounters);

            uiStepsData.add(stepData_ui);
        }

        return uiStepsData;
    }

    /**
     * The step is looked up in configUnpackedData.steps, not in the cache, so steps present only
     * in the unpacked data can still be converted.
     */
    private ScenarioStepData_Ui convertModelStepDataToUiStepData(
            ScenarioStepData_Model stepData_model, ConfigUnpackedData configUnpackedData) {
        if (stepData_model == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertModelStepDataToUiStepData() " +
                    "RETURN empty ScenarioStepData_Ui, stepData_model == NULL");
            return new ScenarioStepData_Ui();
        }

        String stepKey = stepData_model.getStepKey();
        ScenarioStep step = ScenarioStepHelper.getStepByKey(configUnpackedData.steps,
                stepKey);

        return convertModelStepDataToUiStepData(stepData_model, step, configUnpackedData);
    }

    /**
     * Uses the cache to find the step; an unknown step key leads to the unconverted fallback.
     */
    public ScenarioStepData_Ui convertModelStepDataToUiStepData(
            ScenarioStepData_Model stepData_model, Collection<ScenarioCounter> scenarioCounters) {
        if (stepData_model == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertModelStepDataToUiStepData() RETURN empty ScenarioStepData_Ui, stepData_model == NULL");
            return new ScenarioStepData_Ui();
        }

        String stepKey = stepData_model.getStepKey();
        ScenarioStep step = getStepByKey(stepKey);

        return convertModelStepDataToUiStepData(stepData_model, step, scenarioCounters);
    }

    /**
     * Dispatches on the step's data type, not on the type recorded in the model data. Actions and
     * clauses are converted by their managers, delays by the delay helper, and notifications use
     * the message text. A missing step or an unknown type falls back to the raw value.
     */
    private ScenarioStepData_Ui convertModelStepDataToUiStepData(
            ScenarioStepData_Model stepData_model, ScenarioStep step,
            Collection<ScenarioCounter> scenarioCounters) {
        if (stepData_model == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertModelStepDataToUiStepData() RETURN empty ScenarioStepData_Ui, stepData_model == NULL");
            return new ScenarioStepData_Ui();
        }

        if (step == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertModelStepDataToUiStepData() RETURN not converted value, step == NULL");
            return createUiStepDataWithNotConvertedValue(stepData_model);
        }

        ScenarioStepData_Ui stepData_ui;

        switch (step.getDataType()) {
            case 0:
                stepData_ui = convertModelStepDataToUiStepData_Action(step.getDataKey(),
                        stepData_model);
                break;
            case 1:
                stepData_ui = convertModelStepDataToUiStepData_Clause(step.getDataKey(),
                        stepData_model, scenarioCounters);
                break;
            case 2:
                stepData_ui = convertModelStepDataToUiStepData_Delay(stepData_model);
                break;
            case 3:
                stepData_ui = convertModelStepDataToUiStepData_Notification(stepData_model);
                break;
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertModelStepDataToUiStepData" +
                        "() RETURN not converted value, unknown step data type = " +
                        step.getDataType());
                return createUiStepDataWithNotConvertedValue(stepData_model);
        }

        return stepData_ui;
    }

    /**
     * Same dispatch as the cache-based version, but action and clause conversions use the
     * collections in the unpacked configuration; the delay and notification branches need nothing
     * from it.
     */
    private ScenarioStepData_Ui convertModelStepDataToUiStepData(
            ScenarioStepData_Model stepData_model, ScenarioStep step,
            ConfigUnpackedData configUnpackedData) {
        if (stepData_model == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertModelStepDataToUiStepData() RETURN empty ScenarioStepData_Ui, stepData_model == NULL");
            return new ScenarioStepData_Ui();
        }

        if (step == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertModelStepDataToUiStepData() RETURN not converted value, step == NULL");
            return createUiStepDataWithNotConvertedValue(stepData_model);
        }

        ScenarioStepData_Ui stepData_ui;

        switch (step.getDataType()) {
            case 0:
                stepData_ui = convertModelStepDataToUiStepData_Action(step.getDataKey(),
                        stepData_model, configUnpackedData.actions);
                break;
            case 1:
                stepData_ui = convertModelStepDataToUiStepData_Clause(step.getDataKey(),
                        stepData_model, configUnpackedData.clauses, configUnpackedData.counters);
                break;
            case 2:
                stepData_ui = convertModelStepDataToUiStepData_Delay(stepData_model);
                break;
            case 3:
                stepData_ui = convertModelStepDataToUiStepData_Notification(stepData_model);
                break;
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertModelStepDataToUiStepData" +
                        "() RETURN not converted value, unknown step data type = " +
                        step.getDataType());
                return createUiStepDataWithNotConvertedValue(stepData_model);
        }

        return stepData_ui;
    }

    /**
     * Fallback for steps that cannot be interpreted. The integer value becomes its decimal text
     * (15 becomes "15"), variants get only a plain map conversion, and the counter value is empty.
     */
    private ScenarioStepData_Ui createUiStepDataWithNotConvertedValue(
            ScenarioStepData_Model stepData_model) {
        String value = String.valueOf(stepData_model.getValue());

        LinkedHashMap<String, String> valueVariants = Converter.convertMapIntegerToMapString(
                stepData_model.getVariantsValue());

        String counterValue = "";

        return cloneModelStepDataWithUiValueAndFlags(stepData_model, value,
                valueVariants, counterValue);
    }

    private ScenarioStepData_Ui convertModelStepDataToUiStepData_Action(String actionKey,
                                                                        ScenarioStepData_Model stepData_model) {
        // Only clause steps carry a counter value, so the action conversion leaves it empty.
        int value = stepData_model.getValue();

        String valueUi = ActionManager.getInstance().convertValueOfActionFromModelToUi(
                actionKey, value);

        LinkedHashMap<String, String> valueVariantsUi =
                ActionManager.getInstance().convertVariantsValueOfActionFromModelToUi(
                        actionKey, stepData_model.getVariantsValue());

        String counterValueUi = "";

        return cloneModelStepDataWithUiValueAndFlags(stepData_model, valueUi,
                valueVariantsUi, counterValueUi);
    }

    private ScenarioStepData_Ui convertModelStepDataToUiStepData_Action(String actionKey,
                                                                        ScenarioStepData_Model stepData_model,
                                                                        Collection<Action> actions) {
        // Same as the overload above, except the action is resolved from the given collection
        // instead of ActionManager's own data.
        int value = stepData_model.getValue();

        String valueUi = ActionManager.getInstance().convertValueOfActionFromModelToUi(
                actionKey, value, actions);

        LinkedHashMap<String, String> valueVariantsUi = ActionsHelper
                .convertVariantsValueOfActionFromModelToUi(
                        actionKey, stepData_model.getVariantsValue(), actions);

        String counterValueUi = "";

        return cloneModelStepDataWithUiValueAndFlags(stepData_model, valueUi,
                valueVariantsUi, counterValueUi);
    }

    private ScenarioStepData_Ui convertModelStepDataToUiStepData_Clause(String clauseKey,
                                                                        ScenarioStepData_Model stepData_model,
                                                                        Collection<ScenarioCounter> scenarioCounters) {
        // Clause steps are the only kind that produce a counter value text, and both the value and
        // the counter value depend on the counters passed in.
        String valueUi = ClauseManager.getInstance().convertValueOfClauseFromModelToUi(
                clauseKey, stepData_model.getValue(), scenarioCounters);

        LinkedHashMap<String, String> valueVariantsUi =
                ClauseManager.getInstance().convertVariantsValueOfClauseFromModelToUi(
                        clauseKey, stepData_model.getVariantsValue());

        String counterValueUi = ClauseManager.getInstance().convertCounterValueFromModelToUi(
                clauseKey, stepData_model.getCounterValue(), scenarioCounters);

        return cloneModelStepDataWithUiValueAndFlags(stepData_model, valueUi,
                valueVariantsUi, counterValueUi);
    }

    private ScenarioStepData_Ui convertModelStepDataToUiStepData_Clause(String clauseKey,
                                                                        ScenarioStepData_Model stepData_model,
                                                                        Collection<Clause> clauses,
                                                                        Collection<ScenarioCounter> scenarioCounters) {
        // Static-helper version: the clause is resolved from the given collection, alongside the
        // given counters.
        String valueUi = ClauseHelper.convertValueOfClauseFromModelToUi(
                clauseKey, stepData_model.getValue(), clauses, scenarioCounters);

        LinkedHashMap<String, String> valueVariantsUi =
                ClauseHelper.convertVariantsValueOfClauseFromModelToUi(
                        clauseKey, stepData_model.getVariantsValue(), clauses);

        String counterValueUi = ClauseHelper.convertCounterValueFromModelToUi(
                clauseKey, clauses, scenarioCounters, stepData_model.getCounterValue());

        return cloneModelStepDataWithUiValueAndFlags(stepData_model, valueUi,
                valueVariantsUi, counterValueUi);
    }

    private ScenarioStepData_Ui convertModelStepDataToUiStepData_Delay(
            ScenarioStepData_Model stepData_model) {
        // The delay's integer value is turned into text by the delay helper; variants get only a
        // plain map conversion.
        String valueUi = ScenarioDelayHelper.convertValueOfDelayFromModelToUi(
                stepData_model.getValue());

        LinkedHashMap<String, String> valueVariantsUi =
                Converter.convertMapIntegerToMapString(stepData_model.getVariantsValue());

        String counterValueUi = "";

        return cloneModelStepDataWithUiValueAndFlags(stepData_model, valueUi,
                valueVariantsUi, counterValueUi);
    }

    private ScenarioStepData_Ui convertModelStepDataToUiStepData_Notification(
            ScenarioStepData_Model stepData_model) {
        // The message text stands in for the value; the integer value is still read later to
        // derive the notification flags.
        String valueUi = stepData_model.getNotificationMessage();

        LinkedHashMap<String, String> valueVariantsUi =
                Converter.convertMapIntegerToMapString(stepData_model.getVariantsValue());

        String counterValueUi = "";

        return cloneModelStepDataWithUiValueAndFlags(stepData_model, valueUi,
                valueVariantsUi, counterValueUi);
    }

    /**
     * The addParam variants come from a cache lookup of the step, even on the
     * unpacked-configuration path, so a step that is not in the cache gets an empty addParam map.
     * Flags are derived from the model data, and every other field is passed straight from the
     * model object.
     */
    private ScenarioStepData_Ui cloneModelStepDataWithUiValueAndFlags(
            ScenarioStepData_Model modelStepData, String value,
            LinkedHashMap<String, String> valueVariants, String counterValue) {

        //addParam uses in clauses only
        LinkedHashMap<String, String> addParamVariants = new LinkedHashMap<>();
        ScenarioStep step = getStepByKey(modelStepData.getStepKey());

        if (step != null && ScenarioStepHelper.isClause(step)) {
            addParamVariants =
                    ClauseManager.getInstance().convertVariantsAddParamOfClauseFromModelToUi(
                            step.getDataKey(), modelStepData.getVariantsOfAddParam());
        }

        LinkedHashMap<Byte, Boolean> flagsForUi = getFlagsOfEntityOfStepForUi(modelStepData);

        return new ScenarioStepData_Ui(modelStepData.getStepKey(),
                modelStepData.getType(), modelStepData.getVariantsParam0(),
                modelStepData.getVariantsParam1(), modelStepData.getVariantsParam2(),
                modelStepData.getVariantsParam3(), addParamVariants,
                modelStepData.getCurKeyParam0(), modelStepData.getCurKeyParam1(),
                modelStepData.getCurKeyParam2(), modelStepData.getCurKeyParam3(),
                modelStepData.getCurKeyOfAddParam(), value, valueVariants,
                modelStepData.getTimerData(), counterValue,
                modelStepData.getCounterStatusesTitlesByKeys(), modelStepData.getCurKeyCounterStatus(),
                modelStepData.getVariantsCounterValueMea(), modelStepData.getCurKeyCounterValueMea(),
                modelStepData.isParam0Failed(), modelStepData.isParam1Failed(),
                modelStepData.isParam2Failed(), modelStepData.isParam3Failed(),
                modelStepData.isNeedAddParam(), modelStepData.getTitleOfAddParam(),
                flagsForUi);
    }

    /**
     * Switches on the model's own type field. Only type 3 produces flags, computed by the
     * notification helper from the model's integer value; every other type yields a new empty map.
     */
    private LinkedHashMap<Byte, Boolean> getFlagsOfEntityOfStepForUi(
            ScenarioStepData_Model stepData_model) {
        int dataType = stepData_model.getType();
        LinkedHashMap<Byte, Boolean> flagsForUi = new LinkedHashMap<>();

        switch (dataType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                flagsForUi = getFlagsOfEntityOfStepForUi_Notification(stepData_model);
                break;
            default:
                break;
        }

        return flagsForUi;
    }

    private LinkedHashMap<Byte, Boolean> getFlagsOfEntityOfStepForUi_Notification(
            ScenarioStepData_Model stepData_model) {
        return ScenarioNotificationHelper.getFlagsOfEntityOfStepForUi(
                stepData_model.getValue());
    }

    /**
     * The step may be null when the key is unknown; it is passed to the helper as is, together
     * with the three maps unchanged.
     */
    public ScenarioStepData_Model getDataOfStep(String stepKey,
                                                LinkedHashMap<String, String> actionsForFill,
                                                LinkedHashMap<String, String> clausesForFill,
                                                LinkedHashMap<String, String> delaysForFill) {

        return ScenarioStepHelper.getDataOfStep(getStepByKey(stepKey),
                actionsForFill, clausesForFill, delaysForFill);
    }

    /**
     * Same lookup as getDataOfStep; a null step for an unknown key is passed to the helper
     * unchanged.
     */
    public boolean isStepWithFailedEntity(String stepKey,
                                          LinkedHashMap<String, String> actionsForFill,
                                          LinkedHashMap<String, String> clausesForFill,
                                          LinkedHashMap<String, String> delaysForFill) {

        return ScenarioStepHelper.isStepWithFailedEntity(getStepByKey(stepKey),
                actionsForFill, clausesForFill, delaysForFill);
    }

    /**
     * Actions have no measure, so the result is an empty string. Clauses use the measure of their
     * counter value. Every other step, notification steps included, is sent to
     * ScenarioDelayManager with its data key.
     */
    public String getMeasureKeyOfValueOfStep(ScenarioStep step) {
        String measureKey = "";

        if (ScenarioStepHelper.isAction(step)) {
            measureKey = "";
        } else if (ScenarioStepHelper.isClause(step)) {
            measureKey = ClauseManager.getInstance().getMeasureKeyOfCounterValue(
                    step.getDataKey());
        } else {
            measureKey = ScenarioDelayManager.getInstance().getMeasureOfDelay(
                    step.getDataKey());
        }

        return measureKey;
    }

    /**
     * Iterates the original's steps in number order and creates each copy in the target scenario.
     * Each new number is derived at creation time from the target's steps, and each creation
     * reloads the whole cache. Steps whose entity could not be copied are left out, so the result
     * can be shorter than the original.
     */
    public LinkedHashSet<ScenarioStep> copyStepsOfScenario(String originalScenarioKey,
                                                           String copiedScenarioKey) {
        LinkedHashSet<ScenarioStep> originalSteps =
                getAllStepsOfScenarioSortedByNumbers(originalScenarioKey);

        LinkedHashSet<ScenarioStep> copiedSteps = new LinkedHashSet<>();

        for (ScenarioStep originalStep : originalSteps) {
            ScenarioStep copiedStep = copyStep(originalStep, copiedScenarioKey);

            if (copiedStep != null) {
                copiedSteps.add(copiedStep);
            }
        }

        return copiedSteps;
    }

    /**
     * The entity is copied through its own manager first, and a new step is created only for the
     * key of that copy. An unknown type returns null without copying anything.
     */
    private ScenarioStep copyStep(ScenarioStep originalStep,
                                         String copiedScenarioKey) {
        if (originalStep == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "copyStep() RETURN NULL " +
                    "step == NULL");
            return null;
        }

        // An empty string here means no entity was copied; any non-empty key returned by a manager
        // leads to a new step.
        String dataKeyOfNewCreatedEntity = "";

        switch (originalStep.getDataType()) {
            case 0:
                Action action = ActionManager.getInstance().copyAction(originalStep.getDataKey());

                if (action != null) {
                    dataKeyOfNewCreatedEntity = action.getKey();
                }

                break;
            case 1:
                Clause clause = ClauseManager.getInstance().copyClause(originalStep.getDataKey());

                if (clause != null) {
                    dataKeyOfNewCreatedEntity = clause.getKey();
                }

                break;
            case 2:
                ScenarioDelay delay = ScenarioDelayManager.getInstance().copyDelay(
                        originalStep.getDataKey());

                if (delay != null) {
                    dataKeyOfNewCreatedEntity = delay.getKey();
                }

                break;
            case 3:
                ScenarioNotification notification =
                        ScenarioNotificationManager.getInstance().copyNotification(
                                originalStep.getDataKey());

                if (notification != null) {
                    dataKeyOfNewCreatedEntity = notification.getKey();
                }

                break;
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "copyStep() RETURN NULL, " +
                        "unknown step data type = " + originalStep.getDataType());

                return null;
        }

        ScenarioStep copiedStep = null;

        if (!dataKeyOfNewCreatedEntity.equals("")) {
            copiedStep = createNewScenarioStep(originalStep.getDataType(), copiedScenarioKey,
                    dataKeyOfNewCreatedEntity);
        }

        return copiedStep;
    }

    /**
     * An unknown step key gives false. The measure key is derived for every step, although only
     * the clause and delay checks use it.
     */
    public boolean isValueCorrect(String stepKey, String value, int number) {
        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);

        if (step == null) {
            return false;
        }

        String measureKey = getMeasureKeyOfValueOfStep(step);

        return isValueCorrect(step, value, measureKey, number);
    }

    /**
     * An empty value is accepted for every type before any type check, and types outside 0 to 3
     * are also accepted. The number is passed only to the clause check.
     */
    private boolean isValueCorrect(ScenarioStep step, String value,
                                   String measureKeyOfValue, int number) {
        if (value.equals("")) {
            return true;
        }

        switch (step.getDataType()) {
            case 0:
                return isValueOfActionCorrect(step.getDataKey(), value);
            case 1:
                return isValueOfClauseCorrect(step.getDataKey(), value, number,
                        measureKeyOfValue);
            case 2:
                return isValueOfDelayCorrect(value, measureKeyOfValue);
            case 3:
                return isMessageOfNotificationCorrect(step.getDataKey(), value);
        }

        return true;
    }

    private boolean isValueOfActionCorrect(String actionKey, String value) {
        return ActionManager.getInstance().isValueCorrect(actionKey, value);
    }

    private boolean isValueOfDelayCorrect(String value, String delayMeasureKey) {
        return ScenarioDelayHelper.isValueOfDelayCorrect(value, delayMeasureKey);
    }

    private boolean isValueOfClauseCorrect(String clauseKey, String value, int paramNumber,
                                           String measureKey) {
        return ClauseManager.getInstance().isValueCorrect(clauseKey, value, paramNumber,
                measureKey);
    }

    private boolean isMessageOfNotificationCorrect(String originalNotificationKey,
                                                   String notificationMessage) {
        return ScenarioNotificationManager.getInstance().isMessageOfNotificationCorrect(
                originalNotificationKey, notificationMessage);
    }

    /**
     * An unknown step gives an empty string; otherwise the step's data key goes to ClauseManager
     * whatever the step's type is.
     */
    public String getCounterKey(String stepKey) {
        ScenarioStep step = getStepByKey(stepKey);

        if (step == null) {
            return "";
        }

        return ClauseManager.getInstance().getCounterKey(step.getDataKey());
    }
}
