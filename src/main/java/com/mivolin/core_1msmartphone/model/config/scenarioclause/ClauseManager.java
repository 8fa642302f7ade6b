/*
 * Keeps an in-memory cache of scenario clauses that mirrors the clause table in ConfigDbManager,
 * and serves lookups, edits, copies and removals against it. Every write goes to the database
 * first and then reloads the whole cache, so the cache reflects what the database returned, not
 * the objects the caller passed in. Readers load the cache lazily when it is empty and hold the
 * CLAUSES monitor while they iterate it. A clause has two typed parameters, and much of the logic
 * branches on their types. Examples are timers and counters, which are owned by the clause and
 * copied or removed with it, or controller, channel and group keys that resolve to controller
 * identifiers. Controller-level clauses can also be expanded into one simple clause per channel
 * through ControllersHelper.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioclause;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantState;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimer;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton; all state is the CLAUSES cache, guarded by its own monitor rather than
 * by the instance.
 */
public class ClauseManager {

    private static final String TAG = "1m_cs" + "ClauseManager";
    /**
     * Prefix for entries written through MivoLinLogWriter by the lookup and conversion failures
     * below.
     */
    private static final String TAG_LOG = "cs" + "ClauseManager ";

    //instance
    private static ClauseManager clauseManager = null;

    //local data
    private final LinkedHashSet<Clause> CLAUSES = new LinkedHashSet<>();

    /**
     * Private so that getInstance is the only way to obtain the shared cache.
     */
    private ClauseManager() {}

    /**
     * Synchronized on the class so that two threads racing on the first call cannot create two
     * managers with separate caches.
     */
    public synchronized static ClauseManager getInstance() {
        if (clauseManager == null) {
            clauseManager = new ClauseManager();
        }
        return clauseManager;
    }

    /**
     * Replaces the cache contents under the lock, so a reader sees either the old set or the fully
     * reloaded one, never a half-filled set. Insertion order follows the order getAllClauses
     * returns.
     */
    public void updateClausesFromDb() {
        synchronized (CLAUSES) {
            CLAUSES.clear();
            CLAUSES.addAll(ConfigDbManager.getInstance().getAllClauses());
        }
    }

    /**
     * The new clause is persisted immediately, so it already has a database row when the caller
     * gets it and the cache has been reloaded to include it.
     */
    public Clause createNewEmptyClause() {
        Clause clause = new Clause();
        saveClause(clause);
        return clause;
    }

    /**
     * Every single-clause write funnels through here: persist, then rebuild the whole cache from
     * the database.
     */
    private void saveClause(Clause clause) {
        ConfigDbManager.getInstance().saveClause(clause);
        updateClausesFromDb();
    }

    /**
     * Bulk variant of saveClause; one database write and one cache reload for the whole
     * collection, including an empty one.
     */
    public void saveClauses(Collection<Clause> clauses) {
        ConfigDbManager.getInstance().saveClauses(clauses);
        updateClausesFromDb();
    }

    /**
     * Linear scan by key; returns null when no cached clause has the key. Every clause in the
     * cache must have a non-null key, because getKey().equals is called on it.
     */
    public Clause getClauseByKey(String key) {
        // Lazy load: an empty cache is taken to mean not yet loaded, so if the table really is
        // empty every call queries the database again.
        if (CLAUSES.size() == 0) {
            updateClausesFromDb();
        }
        synchronized (CLAUSES) {
            for (Clause clause : CLAUSES) {
                if (clause.getKey().equals(key)) {
                    return clause;
                }
            }
            return null;
        }
    }

    /**
     * Groups are only looked up as the state side of a clause, unlike controllers and channels,
     * which also match as actions.
     */
    public LinkedHashSet<Clause> getAllClausesOfControlGroup(String controlGroupKey) {
        return getAllClausesOfEntityState(controlGroupKey);
    }

    /**
     * Merges state and action matches; the set drops a clause that would otherwise be added by
     * both lookups.
     */
    public LinkedHashSet<Clause> getAllClausesOfController(String controllerKey) {
        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        clauses.addAll(getAllClausesOfEntityState(controllerKey));
        clauses.addAll(getAllClausesOfEntityAction(controllerKey));
        return clauses;
    }

    /**
     * Union over all given channels in their iteration order; an empty collection gives an empty
     * set.
     */
    public LinkedHashSet<Clause> getAllClausesOfChannels(Collection<String> channelsKeys) {
        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        for (String channelKey : channelsKeys) {
            clauses.addAll(getAllClausesOfChannel(channelKey));
        }
        return clauses;
    }

    /**
     * Adds into the fresh set built by getAllClausesOfEntityState, so no cached set is modified.
     */
    public LinkedHashSet<Clause> getAllClausesOfChannel(String channelKey) {
        LinkedHashSet<Clause> clauses = getAllClausesOfEntityState(channelKey);
        clauses.addAll(getAllClausesOfEntityAction(channelKey));
        return clauses;
    }

    /**
     * Same two-pass search as for channels, for a parameter key.
     */
    public LinkedHashSet<Clause> getAllClausesOfParam(String paramKey) {
        LinkedHashSet<Clause> clauses = getAllClausesOfEntityState(paramKey);
        clauses.addAll(getAllClausesOfEntityAction(paramKey));
        return clauses;
    }

    /**
     * Matches clauses in which either parameter carries type code 0 and the given key.
     */
    private LinkedHashSet<Clause> getAllClausesOfEntityState(String stateEntityKey) {
        return getAllClausesOfParam(stateEntityKey, 0);
    }

    /**
     * Matches clauses in which either parameter carries type code 2 and the given key.
     */
    public LinkedHashSet<Clause> getAllClausesOfEntityAction(String actionEntityKey) {
        return getAllClausesOfParam(actionEntityKey, 2);
    }

    /**
     * Shared search behind the per-entity queries above: a clause qualifies when param 1 or param
     * 2 has both the requested type code and the requested key.
     */
    private LinkedHashSet<Clause> getAllClausesOfParam(String paramKey, int paramCode) {
        if (CLAUSES.size() == 0) {
            updateClausesFromDb();
        }
        LinkedHashSet<Clause> result = new LinkedHashSet<>();
        synchronized (CLAUSES) {
            for (Clause clause : CLAUSES) {
                // Once param 1 matches, param 2 is not examined, so each clause is added at most
                // once per call.
                if (clause.getCodeOfTypeOfParam1() == paramCode && clause.getKeyOfParam1().equals(paramKey)) {
                    result.add(clause);
                    continue;
                }
                if (clause.getCodeOfTypeOfParam2() == paramCode && clause.getKeyOfParam2().equals(paramKey)) {
                    result.add(clause);
                }
            }
        }
        return result;
    }

    /**
     * Removes a single clause together with the timers and counters it references; an unknown key
     * is ignored and nothing is touched.
     */
    public void removeClause(String clauseKey) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {
            return;
        }

        // Owned timers and counters are removed before the clause itself, using the keys
        // ClauseHelper extracts from the cached clause.
        LinkedHashSet<String> timersKeys = ClauseHelper.getKeysOfTimersOfClause(clause);
        ScenarioTimerManager.getInstance().removeTimers(timersKeys);

        LinkedHashSet<String> countersKeys = ClauseHelper.getKeysOfCountersOfClause(clause);
        ScenarioCounterManager.getInstance().removeCounters(countersKeys);

        // The cache is updated directly instead of reloaded, and the database delete follows.
        synchronized (CLAUSES) {
            CLAUSES.remove(clause);
        }
        ConfigDbManager.getInstance().removeClauses(new HashSet<>(Collections.singletonList(clauseKey)));
    }

    /**
     * Batch removal: timer and counter keys are collected across all clauses and removed in one
     * call each. Keys that match no cached clause are skipped for the timer and counter step but
     * are still passed to the database delete.
     */
    public void removeClausesAndItsTimersAndCounters(Collection<String> clausesKeys) {
        Set<String> timersKeys = new HashSet<>();
        Set<String> countersKeys = new HashSet<>();
        for (String clauseKey : clausesKeys) {
            Clause clause = getClauseByKey(clauseKey);
            if (clause == null) {
                continue;
            }
            // Both parameters are checked independently, so a clause with a timer in each slot
            // contributes two timer keys; the sets collapse duplicates shared between clauses.
            if (clause.getTypeOfParam1() == ClauseParamType.Timer) {
                timersKeys.add(clause.getKeyOfParam1());
            }
            if (clause.getTypeOfParam2() == ClauseParamType.Timer) {
                timersKeys.add(clause.getKeyOfParam2());
            }
            if (clause.getTypeOfParam1() == ClauseParamType.Counter) {
                countersKeys.add(clause.getKeyOfParam1());
            }
            if (clause.getTypeOfParam2() == ClauseParamType.Counter) {
                countersKeys.add(clause.getKeyOfParam2());
            }
            // Cache entries are removed one by one while scanning, before the timers, counters and
            // database rows are deleted.
            synchronized (CLAUSES) {
                CLAUSES.remove(clause);
            }
        }
        ScenarioTimerManager.getInstance().removeTimers(timersKeys);
        ScenarioCounterManager.getInstance().removeCounters(countersKeys);
        ConfigDbManager.getInstance().removeClauses(clausesKeys);
    }

    /**
     * Collects the controllers a clause depends on; an unknown clause key gives an empty set.
     */
    public LinkedHashSet<ControllerIdentifier> getControllerIdentifiersOfClause(String clauseKey) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        // A counter in param 1 decides the answer alone: only the counter's controller is
        // returned, and param 2 is ignored. An undefined identifier from the counter manager
        // yields an empty result.
        if (clause.getTypeOfParam1() == ClauseParamType.Counter) {
            ControllerIdentifier controllerIdentifier = ScenarioCounterManager.getInstance().getControllerIdentifierOfCounter(clause.getKeyOfParam1());
            if(!controllerIdentifier.isUndefined()) {
                result.add(controllerIdentifier);
            }
        } else {
            // Loop runs for i = 1 and i = 2, resolving both parameters through getTypeOfParam(i)
            // and getKeyOfParam(i).
            for (int i = 1; i < 3; i++) {
                LinkedHashSet<ControllerIdentifier> ids = getControllersIdentifiersOfParam(
                        clause.getTypeOfParam(i),
                        clause.getKeyOfParam(i));
                result.addAll(ids);
            }
        }

        return result;
    }

    /**
     * Only entity parameters, state or action, can point at controllers; every other type,
     * including any enum value not listed, yields an empty set.
     */
    private LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfParam(ClauseParamType paramType, String paramKey) {
        switch (paramType) {
            case EntityState:
            case EntityAction: {
                return getControllersIdentifiersOfParamEntity(paramKey);
            }
            case Undefined:
            case ConstantState:
            case ConstantAction:
            case Constant:
            case Timer:
            case StepPointer: {
                return new LinkedHashSet<>();
            }
            default: {
                return new LinkedHashSet<>();
            }
        }
    }

    /**
     * Resolves an entity key to controller identifiers: a controller, channel or parameter key
     * maps to exactly one identifier, and any other key is tried as a control group.
     */
    private LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfParamEntity(String key) {
        //check if key is keys of controller/channel/entity
        if (
                UniversalKeyHelper_ControllerIdentifier.isKeyOfController(key) ||
                        UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(key) ||
                        UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(key)
        ) {
            // A channel or parameter key is reduced to the identifier of its controller, so
            // several channels of one controller collapse to the same entry in callers' sets.
            ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(key);
            return new LinkedHashSet<>(Collections.singletonList(controllerIdentifier));
        }

        //assume that key of group of controls
        LinkedHashSet<ControllerIdentifier> controllerIdentifiersOfGroup = ControlGroupManager.getInstance().getControllersIdentifiersOfGroupItems(key);
        // An empty group result, for example from a key that names no group, falls through to the
        // empty set below.
        if (controllerIdentifiersOfGroup.size() > 0) {
            return controllerIdentifiersOfGroup;
        }

        return new LinkedHashSet<>();
    }

    /**
     * Keys of parameters typed Timer, param 1 first; both slots pointing at the same timer give a
     * single entry.
     */
    public LinkedHashSet<String> getTimersKeysOfClause(String clauseKey) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (clause.getTypeOfParam1() == ClauseParamType.Timer) {
            result.add(clause.getKeyOfParam1());
        }
        if (clause.getTypeOfParam2() == ClauseParamType.Timer) {
            result.add(clause.getKeyOfParam2());
        }

        return result;
    }

    /**
     * Same as getTimersKeysOfClause, but for parameters typed Counter.
     */
    public LinkedHashSet<String> getCountersKeysOfClause(String clauseKey) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (clause.getTypeOfParam1() == ClauseParamType.Counter) {
            result.add(clause.getKeyOfParam1());
        }
        if (clause.getTypeOfParam2() == ClauseParamType.Counter) {
            result.add(clause.getKeyOfParam2());
        }

        return result;
    }

    /**
     * Overwrites every editable field of an existing clause, persists it and reloads the cache;
     * returns null without saving when the key is unknown.
     */
    public Clause updateClauseData (
            String existClauseKey,
            ClauseType type,
            ClauseParamType typeOfParam1,
            String keyOfParam1,
            ClauseParamType typeOfParam2,
            String keyOfParam2,
            String keyOfStepForElse,
            String keyOfStepForEndIf,
            int entityMode,
            int value,
            int addParam) {

        // The cached instance is modified in place, so it changes for other holders even before
        // the database write completes.
        Clause clause = getClauseByKey(existClauseKey);
        if (clause == null) {
            return null;
        }
        updateDataOfClause (
                clause,
                type,
                typeOfParam1,
                keyOfParam1,
                typeOfParam2,
                keyOfParam2,
                keyOfStepForElse,
                keyOfStepForEndIf,
                entityMode,
                value,
                addParam);

        saveClause(clause);
        return clause;
    }

    /**
     * Field-by-field setter shared by updateClauseData and the key replacement below. It does not
     * persist anything; callers must save afterwards.
     */
    private void updateDataOfClause (
            Clause clause,
            ClauseType type,
            ClauseParamType typeOfParam1,
            String keyOfParam1,
            ClauseParamType typeOfParam2,
            String keyOfParam2,
            String keyOfStepForElse,
            String keyOfStepForEndIf,
            int entityMode,
            int value,
            int addParam) {

        clause.setType(type);
        clause.setTypeOfParam1(typeOfParam1);
        clause.setKeyOfParam1(keyOfParam1);

        clause.setTypeOfParam2(typeOfParam2);
        clause.setKeyOfParam2(keyOfParam2);

        clause.setKeyOfStepForElse(keyOfStepForElse);
        clause.setKeyOfStepForEndIf(keyOfStepForEndIf);

        clause.setEntityMode(entityMode);

        clause.setValue(value);

        clause.setAddParam(addParam);
    }

    /**
     * Changes only the value and persists; an unknown key is silently ignored.
     */
    public void updateValueOfClause (String clauseKey, final int value) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {
            return;
        }
        clause.setValue(value);
        saveClause(clause);
    }

    /**
     * Expands a clause into the simple clauses that act on single entities. A plain key, a
     * channel, a parameter or a mobile key is already simple and returns the clause itself. A
     * controller key is split per channel, a scenario key returns the clause, and any other key
     * gives an empty set.
     */
    public LinkedHashSet<Clause> getSimpleClausesOfClause(String clauseKey) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<Clause> clausesOfClause = new LinkedHashSet<>();
        String paramKey = clause.getKeyOfParam1();

        // isNotUniversalKey is checked first, so a plain key is kept even if it also happens to
        // name a scenario.
        if (
                UniversalKeyHelper_ControllerIdentifier.isNotUniversalKey(paramKey) ||
                UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(paramKey) ||
                UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(paramKey) ||
                UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(paramKey)
        ) {
            clausesOfClause.add(clause);
            return clausesOfClause;
        }

        // Controller-level clauses are the only ones that are split into several clauses.
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(paramKey)) {
            return getSimpleClausesOfClauseOfController(clause);
        }

        // Reached only for universal keys that are none of the kinds above; the key is kept only
        // when it names an existing scenario.
        if (ScenarioManager.getInstance().getScenarioByKey(paramKey) != null) {
            clausesOfClause.add(clause);
            return clausesOfClause;
        }

        return clausesOfClause;
    }
    
    /**
     * Chooses the expansion by the type code of param 2: code 1 goes through a constant state,
     * code 3 through a constant action. Any other code leaves the clause unsplit.
     */
    private LinkedHashSet<Clause> getSimpleClausesOfClauseOfController(Clause clause) {
        int codeOfTypeOfParam2 = clause.getCodeOfTypeOfParam2();
        if (codeOfTypeOfParam2 == 1) {
            return getSimpleClausesOfClauseOfControllerState(clause);
        } else if (codeOfTypeOfParam2 == 3) {
            return getSimpleClausesOfClauseOfControllerAction(clause);
        }

        LinkedHashSet<Clause> result = new LinkedHashSet<>();
        result.add(clause);
        return result;
    }

    /**
     * Turns a controller clause whose param 2 names a constant action into per-channel clauses. A
     * missing action or controller gives an empty set, not the original clause.
     */
    private LinkedHashSet<Clause> getSimpleClausesOfClauseOfControllerAction(Clause clause) {
        String actionKey = clause.getKeyOfParam2();

        Action action = ActionManager.getInstance().getConstantActionByKey(actionKey);
        if (action == null) {
            return new LinkedHashSet<>();
        }

        String controllerKey = clause.getKeyOfParam1();
        // Param 1 is known to be a controller key here, because getSimpleClausesOfClause only
        // routes controller keys to this path.
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return new LinkedHashSet<>();
        }

        String commandKey = action.getCommandKey();

        int value = clause.getValue();

        // The helper maps channel number to channel value for the action's command and the clause
        // value. The result's ordering is kept because the first entry is treated differently
        // below.
        Map<Integer, Integer> channelsValues = ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, commandKey, value);

        return createSimpleClausesForControllerByChannels(clause, controller, channelsValues);
    }

    /**
     * Builds one clause per map entry, in the map's iteration order. A null returned for a channel
     * the controller lacks is added to the set as is.
     */
    private LinkedHashSet<Clause> createSimpleClausesForControllerByChannels(Clause clauseToCopy, Controller controller, Map<Integer, Integer> channelsValues) {
        LinkedHashSet<Clause> result = new LinkedHashSet<>();
        // The flag is false only for the first entry; every later channel gets the overrides
        // applied in createSimpleClauseForControllerByChannel.
        boolean isFirst = false;
        for (int channelNumber : channelsValues.keySet()) {
            int channelValue = channelsValues.get(channelNumber);
            Clause clause = createSimpleClauseForControllerByChannel(clauseToCopy, controller, channelNumber, channelValue, isFirst);
            result.add(clause);
            isFirst = true;
        }
        return result;
    }

    /**
     * Builds an unsaved clause for one channel, copying the step links and type from the source.
     * Param 1 becomes the channel key and value becomes the channel value. Param 2 becomes the
     * set-value constant that matches the source's param 2 type.
     */
    private Clause createSimpleClauseForControllerByChannel(
            Clause clauseToCopy,
            Controller controller,
            int channelNumber,
            int channelValue,
            boolean isFirst) {

        // Returns null for a missing source, controller or channel, so no partial clause is built.
        if (clauseToCopy == null || controller == null) {
            return null;
        }
        Channel channel = controller.getChannel(channelNumber);
        if (channel == null) {
            return null;
        }

        // The key is built from both controller and channel, so the resulting clause can be
        // resolved back to the controller by the key helpers.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // Param 2 is rewritten so that each per-channel clause compares or sets a single channel
        // value rather than the controller-level command or state.
        String keyForParam2 = getKeyForParam2OfClauseOfChannel_SetValue(clauseToCopy.getTypeOfParam2());
        Clause c = new Clause(clauseToCopy.getType());
        c.setKeyOfParam1(channelKey);
        c.setValue(channelValue);
        c.setKeyOfParam2(keyForParam2);
        // When the flag is set, entity mode is forced to 1 and the parameter types to EntityState
        // and ConstantState; otherwise all three are copied from the source clause.
        c.setEntityMode(isFirst ? 1 : clauseToCopy.getEntityMode());
        c.setTypeByCode(clauseToCopy.getCodeOfType());
        c.setTypeOfParam1(isFirst ? ClauseParamType.EntityState : clauseToCopy.getTypeOfParam1());
        c.setTypeOfParam2(isFirst ? ClauseParamType.ConstantState : clauseToCopy.getTypeOfParam2());
        c.setKeyOfStepForElse(clauseToCopy.getKeyOfStepForElse());
        c.setKeyOfStepForEndIf(clauseToCopy.getKeyOfStepForEndIf());

        return c;
    }

    /**
     * Looks up the set-value constant key under code 3 and the OutSetValue name; the action lookup
     * is used for ConstantAction and the state lookup for ConstantState.
     */
    private String getKeyForParam2OfClauseOfChannel_SetValue(ClauseParamType typeOfParam2) {
        if (typeOfParam2 == ClauseParamType.ConstantAction) {
            return ActionManager.getInstance().getConstantActionKey(
                    3,
                    ChannelCommandType.OutSetValue.toString());
        } else if (typeOfParam2 == ClauseParamType.ConstantState) {
            return ScenarioConstantStateManager.getInstance().getConstantStateKey(
                    3,
                    ChannelState.OutSetValue.toString());
        }

        // Any other param 2 type leaves the new clause's param 2 key empty.
        return "";
    }

    /**
     * State-based counterpart of the action expansion: param 2 names a constant state, and its
     * value is translated to a command key for this controller before the channels are split.
     */
    private LinkedHashSet<Clause> getSimpleClausesOfClauseOfControllerState(Clause clause) {
        String argumentKey = clause.getKeyOfParam2();

        ScenarioConstantState scenarioConstantState =
                ScenarioConstantStateManager.getInstance().getConstantStateByKey(argumentKey);
        if (scenarioConstantState == null) {
            return new LinkedHashSet<>();
        }

        String controllerKey = clause.getKeyOfParam1();
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return new LinkedHashSet<>();
        }

        // The constant state's value is used as a controller state key, and ControllersHelper maps
        // it to the command key that is used to compute channel values.
        String commandKey = ControllersHelper.getCommandKeyByControllerStateKey(controller, scenarioConstantState.getValue());

        int value = clause.getValue();

        Map<Integer, Integer> channelsValues = ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(
                controller,
                commandKey,
                value);

        return createSimpleClausesForControllerByChannels(clause, controller, channelsValues);
    }

    /**
     * UI conversions hand the live cache to ClauseHelper while holding the lock, so the helper
     * sees a stable set but must not call back into methods that reload it from another thread.
     */
    public LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi(
            String clauseKey,
            LinkedHashMap<String, Integer> valuesList) {

        if (CLAUSES.size() == 0) {
            updateClausesFromDb();
        }
        // The lock is held for the whole helper call, which blocks updateClausesFromDb and the
        // removals until the conversion returns.
        synchronized (CLAUSES) {
            return ClauseHelper.convertVariantsValueOfClauseFromModelToUi(clauseKey, valuesList, CLAUSES);
        }
    }

    /**
     * Formats a counter value for display; the counter collection is supplied by the caller, and
     * the cache only provides the clause.
     */
    public String convertCounterValueFromModelToUi(
            String clauseKey, int counterValue,
            Collection<ScenarioCounter> counters) {

        if (CLAUSES.size() == 0) {
            updateClausesFromDb();
        }
        synchronized (CLAUSES) {
            return ClauseHelper.convertCounterValueFromModelToUi(clauseKey, CLAUSES, counters, counterValue);
        }
    }

    public LinkedHashMap<String, String> convertVariantsAddParamOfClauseFromModelToUi(
            String clauseKey,
            LinkedHashMap<String, Integer> valuesList) {

        if (CLAUSES.size() == 0) {
            updateClausesFromDb();
        }
        synchronized (CLAUSES) {
            return ClauseHelper.convertVariantsAddParamOfClauseFromModelToUi(clauseKey, valuesList, CLAUSES);
        }
    }

    public String convertValueOfClauseFromModelToUi(
            String clauseKey,
            int value,
            Collection<ScenarioCounter> counters) {

        if (CLAUSES.size() == 0) {
            updateClausesFromDb();
        }
        synchronized (CLAUSES) {
            return ClauseHelper.convertValueOfClauseFromModelToUi(clauseKey, value, CLAUSES, counters);
        }
    }

    /**
     * Parses a UI string into the model value stored on the clause; -1 signals failure and is
     * logged when the clause is missing. value must not be null, because equals is called on it.
     */
    public int convertValueOfClauseFromUiToModel(String clauseKey, String value, String key_CounterType, int counterValueType) {

        // Empty input is treated as zero, so clearing a field in the UI stores 0 rather than
        // failing.
        if (value.equals("")) {
            value = "0";
        }

        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfClauseFromUiToModel() RETURN -1, clause == null, clauseKey = " + clauseKey);
            return -1;
        }

        // Only param 1 decides the route; a counter there uses the counter conversions, and
        // anything else is treated as a channel.
        if (clause.getTypeOfParam1() == ClauseParamType.Counter) {
            return convertValueOfClauseFromUiToModel_Counter(clause, value, key_CounterType, counterValueType);
        }

        return convertValueOfClauseFromUiToModel_NotCounter(clause, value);
    }

    /**
     * The caller's counterValueType selects the conversion: 1 parses a counter value using
     * key_CounterType, 0 parses an entity value. Any other number returns -1.
     */
    private int convertValueOfClauseFromUiToModel_Counter(Clause clause, String value, String key_CounterType, int counterValueType) {
        // 1 - counter value, 0 - entity value
        if (counterValueType == 1) {
            return ScenarioCounterManager.getInstance().convertCounterValueFromUiToModel(clause.getKeyOfParam1(), value, key_CounterType);
        } else if (counterValueType == 0) {
            return ScenarioCounterManager.getInstance().convertEntityValueFromUiToModel(clause.getKeyOfParam1(), value);
        }
        return -1;
    }

    /**
     * Channel clauses only: param 1 must be a channel key, and its controller must be known. Mode
     * and channel number come from the key itself, not from the controller's current settings.
     */
    private int convertValueOfClauseFromUiToModel_NotCounter(Clause clause, String value) {
        String paramKey = clause.getKeyOfParam1();
        if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(paramKey)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfClauseFromUiToModel_NotCounter() RETURN -1, param1 is not channel, key of param1 = " + paramKey);
            return -1;
        }

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(paramKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfClauseFromUiToModel_NotCounter() RETURN -1, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return -1;
        }

        // Both are narrowed to byte for the helper call, so only values in -128..127 pass through
        // unchanged.
        int mode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(paramKey);
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(paramKey);

        return ControllersHelper.convertChannelValueFromUiToModel(controller, (byte) channelNumber, value, (byte) mode);
    }

    /**
     * Walks clause to step to scenario; an empty string means the clause belongs to no step or the
     * step's scenario is gone.
     */
    public String getSystemKeyOfScenarioOfClause(String clauseKey) {
        ScenarioStep step = ScenarioStepManager.getInstance().getStepOfClause(clauseKey);
        if (step == null) {
            return "";
        }
        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(step.getScenarioKey());
        if (scenario == null) {
            return "";
        }
        return scenario.getSystemKey();
    }

    /**
     * Rewrites clause keys that refer to a controller so they point to a new identifier, then
     * saves the changed clauses in one batch and reloads the cache.
     */
    public void replaceKeysOfControllerAndItsEntitiesByNewControllerIdentifier(ControllerIdentifier controllerIdentifier, ControllerIdentifier newControllerIdentifier) {
        // Matching uses the controller key without mode and MAC, so keys that differ only in those
        // parts still match.
        String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier);
        Collection<Clause> clausesForUpdateInDb = new LinkedHashSet<>();

        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        // Iterates over a snapshot so the lock is not held during the updates. Unlike the readers
        // above, an empty cache is not reloaded here, and nothing is rewritten in that case.
        synchronized (CLAUSES) {
            clauses.addAll(CLAUSES);
        }

        for (Clause clause : clauses) {

            // A plain substring test: any param 1 key containing the controller key is rewritten,
            // including channel and parameter keys of that controller.
            if (clause.getKeyOfParam1().contains(controllerKey)) {
                String newKey = UniversalKeyHelper_ControllerIdentifier.replaceControllerIdentifierInKey(
                        clause.getKeyOfParam1(),
                        controllerIdentifier,
                        newControllerIdentifier);
                updateDataOfClause(
                        clause,
                        clause.getType(),
                        clause.getTypeOfParam1(),
                        newKey,
                        clause.getTypeOfParam2(),
                        clause.getKeyOfParam2(),
                        clause.getKeyOfStepForElse(),
                        clause.getKeyOfStepForEndIf(),
                        clause.getEntityMode(),
                        clause.getValue(),
                        clause.getAddParam());
                clausesForUpdateInDb.add(clause);
            }

            // Checked after param 1 has been rewritten in place, so a clause matching on both
            // sides ends up with both keys replaced and is saved once.
            if (clause.getKeyOfParam2().contains(controllerKey)) {
                String newKey = UniversalKeyHelper_ControllerIdentifier.replaceControllerIdentifierInKey(
                        clause.getKeyOfParam2(),
                        controllerIdentifier,
                        newControllerIdentifier);
                updateDataOfClause(
                        clause,
                        clause.getType(),
                        clause.getTypeOfParam1(),
                        clause.getKeyOfParam1(),
                        clause.getTypeOfParam2(),
                        newKey,
                        clause.getKeyOfStepForElse(),
                        clause.getKeyOfStepForEndIf(),
                        clause.getEntityMode(),
                        clause.getValue(),
                        clause.getAddParam());
                clausesForUpdateInDb.add(clause);
            }
        }

        // Called even when nothing matched; saveClauses with an empty collection still reloads the
        // cache.
        saveClauses(clausesForUpdateInDb);
    }

    /**
     * Creates and persists a new clause with the same settings. Timers and counters in either
     * parameter are duplicated so the copy owns separate ones; null is returned when the source is
     * unknown or a duplicate cannot be made.
     */
    public Clause copyClause(String existClauseKey) {
        Clause existClause = getClauseByKey(existClauseKey);
        if (existClause == null) {
            return null;
        }

        Clause newClause = new Clause();

        // Param 1 is resolved before param 2; a null from either helper aborts before the new
        // clause is saved.
        String keyOfParam1 = getKeyOfParam1ForCopy(existClause);
        if (keyOfParam1 == null) {return null;}

        String keyOfParam2 = getKeyOfParam2ForCopy(existClause);
        if (keyOfParam2 == null) {return null;}

        // The clause type is set twice, once from the enum and once from its code, both taken from
        // the source.
        newClause.setEntityMode(existClause.getEntityMode());
        newClause.setKeyOfParam1(keyOfParam1);
        newClause.setKeyOfParam2(keyOfParam2);

        newClause.setKeyOfStepForElse(existClause.getKeyOfStepForElse());
        newClause.setKeyOfStepForEndIf(existClause.getKeyOfStepForEndIf());
        newClause.setType(existClause.getType());
        newClause.setEntityMode(existClause.getEntityMode());

        newClause.setTypeByCode(existClause.getCodeOfType());
        newClause.setTypeOfParam1(existClause.getTypeOfParam1());
        newClause.setTypeOfParam2(existClause.getTypeOfParam2());

        newClause.setValue(existClause.getValue());
        newClause.setAddParam(existClause.getAddParam());

        saveClause(newClause);
        return newClause;
    }

    /**
     * Timers and counters get a fresh copy whose key goes into the new clause; any other param 1
     * type keeps the original key, so both clauses refer to the same entity or constant.
     */
    private String getKeyOfParam1ForCopy(Clause existClause) {
        switch (existClause.getTypeOfParam1()) {
            case Timer: {
                ScenarioTimer copyOfTimer = ScenarioTimerManager.getInstance().copyTimer(existClause.getKeyOfParam1());
                if (copyOfTimer == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                    "getKeyOfParam1ForCopy() RETURN NULL, copyOfTimer == NULL" +
                                    ", existClause.getKeyOfParam1() = " + existClause.getKeyOfParam1()
                    );
                    return null;
                }
                return copyOfTimer.getKey();
            }
            case Counter: {
                ScenarioCounter copyOfCounter = ScenarioCounterManager.getInstance().copyCounter(existClause.getKeyOfParam1());
                if (copyOfCounter == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                    "getKeyOfParam1ForCopy() RETURN NULL, copyOfCounter == NULL" +
                                    ", existClause.getKeyOfParam1() = " + existClause.getKeyOfParam1()
                    );
                    return null;
                }
                return copyOfCounter.getKey();
            }
            // Reached for every type other than Timer and Counter.
            default: return existClause.getKeyOfParam1();
        }
    }

    /**
     * Mirror of getKeyOfParam1ForCopy for param 2.
     */
    private String getKeyOfParam2ForCopy(Clause existClause) {
        switch (existClause.getTypeOfParam2()) {
            case Timer: {
                ScenarioTimer copyOfTimer = ScenarioTimerManager.getInstance().copyTimer(existClause.getKeyOfParam2());
                if (copyOfTimer == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                    "getKeyOfParam2ForCopy() RETURN NULL, copyOfTimer == NULL" +
                                    ", existClause.getKeyOfParam2() = " + existClause.getKeyOfParam2()
                    );
                    return null;
                }
                return copyOfTimer.getKey();
            }
            case Counter: {
                ScenarioCounter copyOfCounter = ScenarioCounterManager.getInstance().copyCounter(existClause.getKeyOfParam2());
                if (copyOfCounter == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                            "getKeyOfParam2ForCopy() RETURN NULL, copyOfCounter == NULL" +
                            ", existClause.getKeyOfParam2() = " + existClause.getKeyOfParam2()
                    );
                    return null;
                }
                return copyOfCounter.getKey();
            }
            default: return existClause.getKeyOfParam2();
        }
    }

    /**
     * Validates a UI value before it is stored. Only entity and counter types in param 1 are
     * checked; the other types fall through to true. A missing clause returns false.
     */
    public boolean isValueCorrect(String clauseKey, String value, int counterValueType, String key_CounterType) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isValueCorrect() RETURN false, action == NULL, clauseKey = " + clauseKey);
            return false;
        }
        ClauseParamType clauseParamType = clause.getTypeOfParam1();
        // Only param 1 is consulted; the type of param 2 never affects validation.
        switch (clauseParamType) {
            case ConstantState:
            case ConstantAction:
                break;
            case EntityState:
            case EntityAction: {
                return isValueCorrect_Entity(clause.getKeyOfParam1(), value);
            }
            case Counter: {
                return isValueCorrect_Counter(clause.getKeyOfParam1(), value, counterValueType, key_CounterType);
            }
            case Timer:
            case StepPointer:
            case Constant:
            case Undefined:
                break;
        }
        // Reached for constants, timers, step pointers and undefined params, which are accepted
        // without checks.
        return true;
    }

    /**
     * Only channel keys are validated; a controller, parameter or group key is accepted as is.
     */
    private boolean isValueCorrect_Entity(String entityKey, String value) {
        boolean isKeyValid = UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey);
        if (isKeyValid) {
            return isValueCorrect_Channel(entityKey, value);
        }
        return true;
    }

    /**
     * An undefined identifier in the key is accepted. Otherwise the generic range check and the
     * controller manager's channel-specific check must both pass.
     */
    private boolean isValueCorrect_Channel(String channelKey, String value) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelKey);
        if (controllerIdentifier.isUndefined()) {
            return true;
        }
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);

        // The && short-circuits, so the manager check runs only when the generic bound check
        // succeeds.
        return (isValueCorrect_AnyChannelAnyController(controllerIdentifier, channelNumber, value) &&
                ControllersManager.getInstance().isValueCorrectOfChannel(controllerIdentifier, channelNumber, value));
    }

    /**
     * Converts the value with the controller's current mode parameter and accepts results not
     * above 55535. A controller not found by the manager makes the value invalid.
     */
    private boolean isValueCorrect_AnyChannelAnyController(ControllerIdentifier controllerIdentifier, int channelNumber, String value) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return false;
        }

        int correctValue = ControllersHelper.convertChannelValueFromUiToModel(controller, channelNumber, value,
                ControllersParametersHelper.getValueOfModeParam(controller));

        return correctValue <= 55535;
    }

    /**
     * Same selector as the UI-to-model counter conversion; a type other than 0 or 1 is accepted.
     */
    private boolean isValueCorrect_Counter(String counterKey, String value, int counterValueType, String key_CounterType) {
        // 0 - entity value, 1 - counter value
        switch (counterValueType) {
            case 0: {
                return isValueCorrect_Counter_EntityValue(counterKey, value);
            }
            case 1: {
                return isValueCorrect_Counter_CounterValue(counterKey, value, key_CounterType);
            }
        }

        return true;
    }

    /**
     * Entity values of counters have no check and are always accepted.
     */
    private boolean isValueCorrect_Counter_EntityValue(String counterKey, String value) {
        return true;
    }

    private boolean isValueCorrect_Counter_CounterValue(String counterKey, String value, String key_CounterType) {
        return ScenarioCounterManager.getInstance().isCorrectValueOfCounter(counterKey, value, key_CounterType);
    }

    /**
     * ClauseHelper selects the clauses that belong to the given steps before they are saved; only
     * that selection is written.
     */
    public void saveClausesOfSteps (Collection<ScenarioStep> steps, Collection<Clause> clauses) {
        Collection<Clause> clausesForSave = ClauseHelper.getClausesOfSteps(steps, clauses);
        saveClauses(clausesForSave);
        updateClausesFromDb();
    }

    /**
     * Measure key of the counter in param 1; an empty string when the clause is missing or param 1
     * is not a counter.
     */
    public String getMeasureKeyOfCounterValue (String clauseKey) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {return "";}
        if (clause.getTypeOfParam1() != ClauseParamType.Counter) {return "";}
        return ScenarioCounterManager.getInstance().getMeasureKeyOfCounterValue(clause.getKeyOfParam1());
    }

    /**
     * Key of the counter in param 1, with the same empty-string rule as
     * getMeasureKeyOfCounterValue.
     */
    public String getCounterKey (String clauseKey) {
        Clause clause = getClauseByKey(clauseKey);
        if (clause == null) {return "";}
        if (clause.getTypeOfParam1() != ClauseParamType.Counter) {return "";}
        return clause.getKeyOfParam1();
    }

    /**
     * The search is done by ClauseHelper over the live cache under the lock, after the usual lazy
     * load.
     */
    public Clause getClauseByCounterKey (String counterKey) {
        if (CLAUSES.size() == 0) {
            updateClausesFromDb();
        }
        synchronized (CLAUSES) {
            return ClauseHelper.getClauseByCounterKey(CLAUSES, counterKey);
        }
    }
}
