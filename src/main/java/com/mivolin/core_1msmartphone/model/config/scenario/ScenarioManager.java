/*
 * Keeps an in-memory cache of all scenarios, loaded from ConfigDbManager behind a lazily created
 * singleton, and answers questions about them by filtering that cache or by walking their steps
 * through ScenarioStepManager and ScenarioStepHelper. Lookups by key or by system reload the cache
 * when it is null or empty before scanning it. saveScenario and removeScenarios write to the
 * database and then reload the whole cache. Title and description updates instead change the
 * cached instance and save it without a reload. Clause queries flatten the steps of several
 * scenarios into one indexed list and pair each clause step with its ENDIF step to find the steps
 * inside it.
 */
package com.mivolin.core_1msmartphone.model.config.scenario;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerManager;
import com.mivolin.core_1msmartphone.model.config.ui.ScenariosHelper_UI;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Single shared instance. Several methods call getInstance on themselves rather than using this;
 * once the instance exists, both resolve to the same object.
 */
public class ScenarioManager {
    private final static String TAG = "1m_cScenarioManager";
    /**
     * Only creation is synchronized; later reads and replacements of the scenarios field are not.
     */
    private static ScenarioManager scenarioManager;

    /**
     * Scenarios of every system, in the order ConfigDbManager returns them. Objects handed out by
     * the getters are these same instances, so setting fields on them changes the cache too.
     */
    private LinkedHashSet<Scenario> scenarios = new LinkedHashSet<>();

    public static synchronized ScenarioManager getInstance() {
        // The constructor already fills the cache from the database, so the first call also does
        // the first load.
        if (scenarioManager == null) scenarioManager = new ScenarioManager();
        return scenarioManager;
    }

    private ScenarioManager() {
        // Loads eagerly so that the first lookup does not depend on the reload-when-empty checks.
        updateScenarios();
    }

    public void updateScenarios(){
        // Replaces the whole set instead of merging into it, so scenarios removed from the
        // database also disappear from the cache.
        scenarios = ConfigDbManager.getInstance().getAllScenarios();
    }

    public void saveScenario(Scenario scenario){
        ConfigDbManager.getInstance().saveScenario(scenario);
        // The reload after every save keeps the cache in step with the database, at the cost of
        // one full read per save.
        updateScenarios();
    }

    /**
     * Looks the scenario up in the collection the caller passes, not in the cache, and silently
     * does nothing if the key is absent there.
     */
    public void saveScenarioFromController(String key, Collection<Scenario> scenarios, String systemKey, String title,
                                           Collection<ScenarioStep> steps){
        Scenario scenario = ScenarioHelper.getScenarioByKey(scenarios, key);
        if(scenario == null){
            return;
        }

        //обновляем данные сценария
        scenario.setNumberForDisplay(getNextNumberForDisplay(scenario.getSystemKey()));
        // The description is built only from the controllers of the given steps that are action or
        // notification steps, which is the filter applied by the private overload.
        scenario.setDescription(ScenariosHelper_UI.getDescriptionOfScenarioByControllerIdentifiers(getControllersIdentifiersOfAllActionsAndNotifications(steps)));
        // Title clashes are checked against the titles of all cached scenarios of every system,
        // not only those of systemKey.
        scenario.setTitle(ScenarioHelper.createTitleForScenarioOfController(title, ScenarioHelper.getScenariosTitles(this.scenarios), systemKey));

        //сохраняем данные сценария
        saveScenario(scenario);

    }

    /**
     * Returns whatever map ScenarioHelper builds from this system's scenarios; an unknown
     * systemKey gives the map for an empty set.
     */
    public LinkedHashMap<String, String> getAllScenariosTitlesByKeysOfSystem(String systemKey){
        LinkedHashSet<Scenario> list = getAllScenariosOfSystem(systemKey);
        return  ScenarioHelper.getAllScenariosTitlesByKeysOfSystem(list);
    }

    /**
     * Returns only the keys of the system's scenarios, in cache order; an unknown systemKey gives
     * an empty set.
     */
    public LinkedHashSet<String> getScenariosOfAllScenariosOfSystem(String systemKey){
        // An empty cache is also treated as not loaded, so a database with no scenarios is read
        // again on every call.
        if(scenarios == null || scenarios.size() == 0){
            updateScenarios();
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();

        for(Scenario scenario : scenarios){
            // Compares with equals on each cached scenario's system key, so matching is exact and
            // case-sensitive.
            if(scenario.getSystemKey().equals(systemKey)){
                result.add(scenario.getKey());
            }
        }

        return result;
    }

    /**
     * Builds a new set on each call, so callers may change the result without touching the cache.
     */
    public LinkedHashSet<Scenario> getAllScenariosOfSystem(String systemKey){
        if(scenarios == null || scenarios.size() == 0){
            updateScenarios();
        }

        LinkedHashSet<Scenario> result = new LinkedHashSet<>();

        for(Scenario scenario : scenarios){
            if(scenario.getSystemKey().equals(systemKey)){
                result.add(scenario);
            }
        }

        return result;
    }

    /**
     * Despite the name, this returns the value from ScenarioHelper.getMaxNumberForDisplay for the
     * system's scenarios as it is; createNewScenarioAndSaveItInDb adds one to it, while
     * saveScenarioFromController uses it unchanged.
     */
    private int getNextNumberForDisplay(String systemKey){
        LinkedHashSet<Scenario> list = getAllScenariosOfSystem(systemKey);
        return ScenarioHelper.getMaxNumberForDisplay(list);
    }

    /**
     * Returns an empty string rather than null when the key is unknown, so callers cannot tell an
     * unknown scenario from one with an empty system key.
     */
    public String getSystemKeyOfScenario(String scenarioKey){
        Scenario scenario = getScenarioByKey(scenarioKey);
        if(scenario == null){
            return "";
        }
        return scenario.getSystemKey();
    }

    /**
     * Same contract as getSystemKeyOfScenario: an unknown key yields an empty string.
     */
    public String getScenarioTitleByKey(String scenarioKey){
        Scenario scenario = getScenarioByKey(scenarioKey);
        if(scenario == null){
            return "";
        }
        return scenario.getTitle();
    }

    /**
     * Unknown keys are skipped, so the list can be shorter than the input. Titles keep the input
     * order and duplicates are kept: keys a, a, x with x unknown give two copies of a's title.
     */
    public ArrayList<String> getScenariosTitlesByKeys(Collection<String> keysOfScenarios){
        ArrayList<String> result = new ArrayList<>();

        for(String s : keysOfScenarios){
            Scenario scenario = getScenarioByKey(s);
            if(scenario == null){
                continue;
            }

            result.add(scenario.getTitle());
        }

        return result;
    }

    /**
     * Saves immediately, which also reloads the cache, so the returned scenario exists in both the
     * database and the cache.
     */
    public Scenario createNewScenarioAndSaveItInDb(String systemKey){
        String title = createNewScenarioTitle(systemKey);
        // Example: if getNextNumberForDisplay yields 5 for this system, the new scenario gets
        // display number 6.
        int nextNumberForDisplay = getNextNumberForDisplay(systemKey)+1;

        Scenario scenario = new Scenario(systemKey, title, nextNumberForDisplay);
        saveScenario(scenario);
        return scenario;
    }
    /**
     * The default title comes from the app's string resource and is made unique only against
     * titles of the same system, unlike the copy and controller paths, which check titles across
     * all systems.
     */
    private String createNewScenarioTitle(String systemKey){
        LinkedHashSet<String> titlesOfSystem = ScenarioHelper.getScenariosTitles(getAllScenariosOfSystem(systemKey));

        String defaultTitle = AppCore.getContext().getResources().getString(R.string.scenario_default_title);
        String title = StringHelper.getNextDefaultTitle(defaultTitle, titlesOfSystem);
        return title;
    }

    /**
     * Same filter as getScenariosOfAllScenariosOfSystem, with the keys taken through
     * ScenarioHelper.
     */
    public LinkedHashSet<String> getAllScenariosKeysOfSystem(String systemKey){
        LinkedHashSet<Scenario> scenarios = getAllScenariosOfSystem(systemKey);
        return ScenarioHelper.getScenariosKeys(scenarios);
    }

    /**
     * Deletes every notification that no step of any cached scenario refers to. It reads the cache
     * without reloading it, so call it only after the cache reflects the database; a scenario
     * missing from the cache would lose its notifications.
     */
    public void removeUnusedNotifications() {
        LinkedHashSet<String> keysOfScenarios = ScenarioHelper.getScenariosKeys(scenarios);
        LinkedHashSet<ScenarioStep> steps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(keysOfScenarios);
        LinkedHashSet<String> notificationsKeys = ScenarioStepHelper.getKeysOfNotificationOfSteps(steps);
        ScenarioNotificationManager.getInstance().removeNotificationsExceptThis(notificationsKeys);
    }

    /**
     * Removal happens in the database first and the cache is reloaded before ControlScenarios is
     * told, so anything that handler looks up here no longer sees the removed scenarios.
     */
    public void removeScenarios(Collection<String> keysOfScenarios){
        ConfigDbManager.getInstance().removeScenarios(keysOfScenarios);
        updateScenarios();
        ControlScenarios.getInstance().onScenariosRemoved(keysOfScenarios);
    }

    /**
     * Linear scan of the cache. It returns the cached instance itself, or null when no scenario
     * has this key.
     */
    public Scenario getScenarioByKey(String scenarioKey){
        if(scenarios == null || scenarios.size() == 0){
            updateScenarios();
        }
        for(Scenario scenario : scenarios){
            // Calls equals on the scenario's key, so a null scenarioKey never matches and the
            // method returns null.
            if(scenario.getKey().equals(scenarioKey)){
                return scenario;
            }
        }

        return null;
    }

    /**
     * Steps of all given scenarios are pooled into one set first, so a step reached twice counts
     * once and timer keys come out in scenario order.
     */
    public LinkedHashSet<String> getAllTimersKeysOfScenarios(Collection<String> keysOfScenarios){
        LinkedHashSet<String> result = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> steps = new LinkedHashSet<>();
        for(String key : keysOfScenarios){
            steps.addAll(ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(key));
        }

        for(ScenarioStep step : steps){
            Set<String> keysOfTimers = ScenarioStepHelper.getAllTimersKeysOfStep(step);
            result.addAll(keysOfTimers);
        }

        return result;
    }

    /**
     * Same pooling as getAllTimersKeysOfScenarios, collecting counter keys instead of timer keys.
     */
    public LinkedHashSet<String> getAllCountersKeysOfScenarios(Collection<String> keysOfScenarios){
        LinkedHashSet<String> result = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> steps = new LinkedHashSet<>();
        for(String key : keysOfScenarios){
            steps.addAll(ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(key));
        }

        for(ScenarioStep step : steps){
            Set<String> keysOfCounters = ScenarioStepHelper.getAllCountersKeysOfStep(step);
            result.addAll(keysOfCounters);
        }

        return result;
    }

    /**
     * Union of the controller identifiers used by any step of the given scenarios, minus the
     * broadcast identifier.
     */
    public LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfScenarios(Collection<String> keysOfScenarios){
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> steps = new LinkedHashSet<>();
        for(String key : keysOfScenarios){
            steps.addAll(ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(key));
        }

        for(ScenarioStep step : steps){
            Set<ControllerIdentifier> _keys = ScenarioStepHelper.getAllControllersIdentifiersOfStep(step);
            result.addAll(_keys);
        }

        // The broadcast identifier is removed by equality with a freshly created one, so this
        // relies on ControllerIdentifier's equals rather than on identity.
        result.remove(ControllerIdentifierUtils.createBroadcast());

        return result;
    }


    /**
     * A scenario counts as having controllers if any step yields any identifier, including the
     * broadcast one, which this path does not remove. Unknown keys produce an empty title, and
     * equal titles collapse into one entry of the set.
     */
    public LinkedHashSet<String> getTitlesOfScenariosWithoutControllers(Collection<String> scenarios) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for(String scenarioKey : scenarios){
            Collection<ControllerIdentifier> identifiers = getAllControllersIdentifiersOfScenario(scenarioKey);
            if(identifiers.size() == 0){
                result.add(getScenarioTitleByKey(scenarioKey));
            }
        }
        return result;
    }

    /**
     * Per-scenario variant without the broadcast removal done by
     * getAllControllersIdentifiersOfScenarios.
     */
    private LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfScenario(String scenarioKey){
        LinkedHashSet<ControllerIdentifier> resultSet = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> steps = new LinkedHashSet<>(ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenarioKey));
        for(ScenarioStep step : steps) {
            Set<ControllerIdentifier> _ids = ScenarioStepHelper.getAllControllersIdentifiersOfStep(step);
            resultSet.addAll(_ids);
        }

        return resultSet;
    }

    /**
     * Like getAllControllersIdentifiersOfScenarios, but only steps with data type 0 or 3 count,
     * and the broadcast identifier is kept.
     */
    public LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfScenariosActionsAndNotifications(Collection<String> keysOfScenarios){
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> steps = new LinkedHashSet<>();
        for(String key : keysOfScenarios){
            steps.addAll(ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(key));
        }

        for(ScenarioStep step : steps){
            //только шаги действий и оповещений
            if(step.getDataType() == 0 || step.getDataType() == 3){
                Set<ControllerIdentifier> _keys = ScenarioStepHelper.getAllControllersIdentifiersOfStep(step);
                result.addAll(_keys);
            }
        }

        return result;
    }

    /**
     * Public entry point by scenario key; it loads the scenario's steps in number order and hands
     * them to the private overload.
     */
    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfAllActionsAndNotifications(String scenarioKey){
        LinkedHashSet<ScenarioStep> steps = new LinkedHashSet<>(ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenarioKey));

        return getControllersIdentifiersOfAllActionsAndNotifications(steps);
    }

    /**
     * Shared filter, also used by saveScenarioFromController with steps the caller supplies rather
     * than steps read from the database.
     */
    private LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfAllActionsAndNotifications(Collection<ScenarioStep> steps) {
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        for(ScenarioStep step : steps){
            //только шаги действий и оповещений
            if(step.getDataType() == 0 || step.getDataType() == 3){
                Set<ControllerIdentifier> _keys = ScenarioStepHelper.getAllControllersIdentifiersOfStep(step);
                result.addAll(_keys);
            }
        }

        return result;
    }

    /**
     * A null or empty system key or an empty id collection returns an empty set at once, without
     * touching the cache.
     */
    public LinkedHashSet<Scenario> getAllScenariosOfSystemWithActionsAndNotificationsOfControllers(String systemKey, Collection<ControllerIdentifier> ids){
        if(systemKey == null || systemKey.equals("") || ids == null || ids.size() == 0){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<Scenario> scenarios = getAllScenariosOfSystem(systemKey);

        LinkedHashSet<Scenario> result = new LinkedHashSet<>();

        for(Scenario scenario : scenarios){
            LinkedHashSet<ControllerIdentifier> idsOfScenario = getControllersIdentifiersOfAllActionsAndNotifications(scenario.getKey());
            // A scenario is kept when at least one of its action or notification controllers is in
            // ids; this loads each scenario's steps once.
            if(CollectionHelper.isFirstCollectionContainsAnyElementOfSecondCollection(idsOfScenario, ids)){
                result.add(scenario);
            }
        }

        return result;
    }

    /**
     * Same selection as getAllScenariosOfSystemWithActionsAndNotificationsOfControllers, returning
     * keys instead of scenario objects.
     */
    public LinkedHashSet<String> getKeysOfAllScenariosOfSystemWithActionsAndNotificationsOfControllers(String systemKey, Collection<ControllerIdentifier> ids){
        if(systemKey == null || systemKey.equals("") || ids == null || ids.size() == 0){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<Scenario> scenarios = getAllScenariosOfSystem(systemKey);

        LinkedHashSet<String> result = new LinkedHashSet<>();

        for(Scenario scenario : scenarios){
            LinkedHashSet<ControllerIdentifier> idsOfScenario = getControllersIdentifiersOfAllActionsAndNotifications(scenario.getKey());
            if(CollectionHelper.isFirstCollectionContainsAnyElementOfSecondCollection(idsOfScenario, ids)){
                result.add(scenario.getKey());
            }
        }

        return result;
    }

    /**
     * For every clause step that itself involves identifier, collects the action and notification
     * controllers of the steps from that clause up to its ENDIF, excluding identifier.
     */
    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfAllActionsAndNotificationsInClausesOfController(ControllerIdentifier identifier, Collection<String> scenariosKeys){
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> _scenariosSteps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(scenariosKeys);
        // Converted to a list because the walk below needs indices to locate each clause's end and
        // to jump over its body.
        ArrayList<ScenarioStep> steps = CollectionHelper.getLinkedHashSetOfScenarioStepsAsArrayList(_scenariosSteps);

        for(int i = 0; i < steps.size(); ++i){
            ScenarioStep step = steps.get(i);

            //проверяем включает ли в себя клоз указанное устройство
            if(!ScenarioStepHelper.isClause(step)){
                continue;
            }
            // A clause step whose clause record no longer exists is skipped instead of failing.
            Clause cause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
            if(cause == null){
                continue;
            }
            if(!ScenarioStepHelper.getAllControllersIdentifiersOfStep(step).contains(identifier)){
                continue;
            }

            //получаем индекс конца клоза
            int indexToEnd = 0;
            // An empty ENDIF key means the clause runs to the end, so its last index is the last
            // step of the whole pooled list, which can cross into the next scenario's steps.
            if(cause.getKeyOfStepForEndIf().equals("")){
                indexToEnd = steps.size()-1;
            }
            else {
                indexToEnd = ScenarioStepHelper.getStepIndex(cause.getKeyOfStepForEndIf(), steps);
            }
            // Also skips the clause when getStepIndex returns any index at or before the clause
            // step itself.
            if(indexToEnd <= i){
                continue; // клоз IF-ENDIF не может быть пустым
            }

            //берём шаги клоза
            LinkedHashSet<ScenarioStep> stepsInClause = ScenarioStepHelper.getSteps(steps, i, indexToEnd-1); //-1 из-за шага ENDIF

            //добавляем контроллеры действий и оповещений этих шагов, кроме указанного
            Set<ControllerIdentifier> ids = ScenarioStepHelper.getAllControllersIdentifiersOfActionsAndNotifications(stepsInClause);
            // Only the named controller is removed; the broadcast identifier, if present, stays in
            // the result.
            ids.remove(identifier);
            result.addAll(ids);

            //следующим проверяется шаг конца клоза (++i в цикле)
            i = indexToEnd - 1;
        }

        // The loop sets i to indexToEnd - 1 after each matched clause so the increment lands on
        // the ENDIF step. Example: steps IF(0), A(1), B(2), ENDIF(3), C(4): the range passed is 0
        // to 2, then i becomes 2, and index 3 is examined next, so clauses nested inside are not
        // visited separately.
        return result;
    }

    /**
     * Union of action and notification controllers over all steps of the given scenarios; the
     * broadcast identifier is not removed here.
     */
    public LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfActionsAndNotificationsForAllControllers(Collection<String> keysOfScenarios){
        LinkedHashSet<ScenarioStep> _scenariosSteps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(keysOfScenarios);
        return ScenarioStepHelper.getAllControllersIdentifiersOfActionsAndNotifications(_scenariosSteps);
    }

    
    /**
     * Reverse of the method above: for every clause whose body contains an action or notification
     * of id, collects the controllers the clause step itself uses, except id and broadcast.
     */
    public LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersUsedInClausesOfActionsAndNotificationsOfController(ControllerIdentifier id, Collection<String> scenarios){
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> _scenariosSteps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(scenarios);
        ArrayList<ScenarioStep> steps = CollectionHelper.getLinkedHashSetOfScenarioStepsAsArrayList(_scenariosSteps);

        for(int i = 0; i < steps.size(); ++i){
            ScenarioStep step = steps.get(i);

            if(!ScenarioStepHelper.isClause(step)){
                continue;
            }
            Clause cause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
            if(cause == null){
                continue;
            }

            //получаем индекс конца клоза
            int indexToEnd = 0;
            // Same end-of-clause rule as in the previous method: an empty ENDIF key extends the
            // clause to the last pooled step.
            if(cause.getKeyOfStepForEndIf().equals("")){
                indexToEnd = steps.size()-1;
            }
            else {
                indexToEnd = ScenarioStepHelper.getStepIndex(cause.getKeyOfStepForEndIf(), steps);
            }
            if(indexToEnd <= i){
                continue; // клоз IF-ENDIF не может быть пустым
            }

            //проверяем что в шагах внутри клоза есть действие или оповещение указанного устройства
            LinkedHashSet<ScenarioStep> stepsInsideClause = ScenarioStepHelper.getSteps(steps, i+1, indexToEnd);
            // The range passed here starts after the clause step and ends at indexToEnd, so the
            // clause's own controllers are not part of the membership test.
            LinkedHashSet<ControllerIdentifier> actionsAndNotificationsetIds = ScenarioStepHelper.getAllControllersIdentifiersOfActionsAndNotifications(stepsInsideClause);
            if(!actionsAndNotificationsetIds.contains(id)){
                continue;
            }

            //если оно есть, то добавляем, что используется в этом клозе для обработки
            LinkedHashSet<ControllerIdentifier> ids = ScenarioStepHelper.getAllControllersIdentifiersOfStep(step);
            // Removes id and then the broadcast identifier, so neither can appear in the result
            // even if the clause checks them.
            ids.remove(id);
            ids.remove(ControllerIdentifierUtils.createBroadcast());
            result.addAll(ids);
        }

        // Unlike the previous method, i is not advanced past the clause body, so clauses nested
        // inside are visited and tested too.
        return result;
    }

    /**
     * The parameter holds scenario keys; the result is the union of identifiers of every clause
     * step whose clause still exists, with the broadcast identifier kept.
     */
    public LinkedHashSet<ControllerIdentifier> getAllControllersIdsInDbUsedInClausesOfActionsAndNotificationsForAllControllers(Collection<String> _scenariosSteps){
        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        LinkedHashSet<ScenarioStep> allStepsOfScenarios = ScenarioStepManager.getInstance().getAllStepsOfScenarios(_scenariosSteps);
        ArrayList<ScenarioStep> steps = CollectionHelper.getLinkedHashSetOfScenarioStepsAsArrayList(allStepsOfScenarios);

        for(int i = 0; i < steps.size(); ++i){
            ScenarioStep step = steps.get(i);

            if(!ScenarioStepHelper.isClause(step)){
                continue;
            }
            Clause clause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
            if(clause == null){
                continue;
            }

            Set<ControllerIdentifier> allControllersIdentifiers = ScenarioStepHelper.getAllControllersIdentifiersOfStep(step);
            result.addAll(allControllersIdentifiers);
        }

        return result;
    }

    /**
     * Builds, per system that has an entry in keysOfScenariosBySystemsKeys, the sub-list of its
     * scenario keys whose steps use only the given controllers. Systems without an entry are left
     * out; systems with no qualifying scenario map to an empty list.
     */
    public Map<String, ArrayList<String>> getScenariosKeysBySystemsKeysWithControllersOnly(Collection<Controller> controllers, Collection<ControllersSystem_v2> systems, Map<String, ArrayList<String>> keysOfScenariosBySystemsKeys) {
        Map<String, ArrayList<String>> result = new LinkedHashMap<>();

        Collection<ControllerIdentifier> controllersIdentifiers = ControllersHelper.getControllersIdentifiers(controllers);

        for(ControllersSystem_v2 system : systems){
            ArrayList<String> scenariosKeys = keysOfScenariosBySystemsKeys.get(system.getKey());
            if(scenariosKeys == null){
                continue;
            }
            ArrayList<String> scenariosKeysWithControllersOnly = getScenariosKeysOfControllersOnly(controllersIdentifiers, scenariosKeys);
            result.put(system.getKey(), scenariosKeysWithControllersOnly);
        }


        return result;
    }

    /**
     * Keeps a key only if every identifier from its steps is non-null and among
     * controllersIdentifiers. A scenario whose steps use no controller passes, and one using the
     * broadcast identifier passes only if broadcast is in the list.
     */
    private ArrayList<String> getScenariosKeysOfControllersOnly(Collection<ControllerIdentifier> controllersIdentifiers, ArrayList<String> scenariosKeys) {
        ArrayList<String> result = new ArrayList<>();
        for(String k : scenariosKeys){
            Collection<ControllerIdentifier> scenarioIdentifiers = getAllControllersIdentifiersOfScenario(k);
            boolean filtered = true;
            for(ControllerIdentifier ci : scenarioIdentifiers){
                if(ci == null || !controllersIdentifiers.contains(ci)){
                    filtered = false;
                    break;
                }
            }

            if(filtered){
                result.add(k);
            }
        }


        return result;
    }

    /**
     * ищет сценарии системы, содержащие в любых шагах любой из указанных контроллеров
     * @param identifiers Collection контроллеров (любой может быть нулом)
     * @return Список ключей сценариев
     */
    public ArrayList<String> getScenariosKeysWithAnyOfControllers(Collection<ControllerIdentifier> identifiers, String currentSystemKey) {
        // Identifiers here come from all steps of each scenario, not only actions and
        // notifications.
        LinkedHashSet<String> scenariosKeysOfCurrentSystem = getAllScenariosKeysOfSystem(currentSystemKey);
        ArrayList<String> result = new ArrayList<>();

        for(String scenarioKeyOfCurrentSystem : scenariosKeysOfCurrentSystem){
            Collection<ControllerIdentifier> scenarioControllersOfCurrentSystem = getAllControllersIdentifiersOfScenario(scenarioKeyOfCurrentSystem);

            for(ControllerIdentifier identifierInput : identifiers){
                if(identifierInput == null){
                    continue;
                }

                // The break adds each scenario key at most once, even when several of the given
                // identifiers match.
                if(scenarioControllersOfCurrentSystem.contains(identifierInput)){
                    result.add(scenarioKeyOfCurrentSystem);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Checks each scenario separately against only its action and notification controllers, so
     * each step list is read once per key, and result order follows scenariosKeys.
     */
    public ArrayList<String>getScenariosOfController(ControllerIdentifier id, Collection<String> scenariosKeys) {
        ArrayList<String> result = new ArrayList<>();

        for(String scenarioKey : scenariosKeys){
            Collection<ControllerIdentifier> scenarioIds = getAllControllersIdentifiersOfScenariosActionsAndNotifications(Collections.singletonList(scenarioKey));
            if(scenarioIds.contains(id)){
                result.add(scenarioKey);
            }
        }

        return result;
    }

    /**
     * An unknown key ends in the null check of the private overload, so nothing is saved.
     */
    public void updateTitleOfScenario(String scenarioKey, String title){
        Scenario scenario = getScenarioByKey(scenarioKey);
        updateTitleOfScenario(scenario, title);
    }
    /**
     * The scenario passed in is expected to be the cached instance, so changing it keeps the cache
     * current without a reload.
     */
    private void updateTitleOfScenario(Scenario scenario, String title){
        if(scenario == null){
            return;
        }

        scenario.setTitle(title);
        ConfigDbManager.getInstance().saveScenario(scenario);
    }

    /**
     * Same pattern as updateTitleOfScenario: change the cached object, then save it to the
     * database, with no reload.
     */
    public void updateDescriptionOfScenario(String scenarioKey, String description) {
        Scenario scenario = getScenarioByKey(scenarioKey);
        if(scenario == null){
            return;
        }

        scenario.setDescription(description);
        ConfigDbManager.getInstance().saveScenario(scenario);
    }

    
    /**
     * Controller identifiers, with broadcast removed, of those scenarios that contain at least one
     * sunrise or sunset timer.
     */
    public Set<ControllerIdentifier> getUidsOfControllersOfScenariosWithSunriseSunset(Collection<String> keysOfScenarios) {
        Set<String> keysOfScenariosWithSunriseSunset = getKeysOfScenariosWithSunriseSunset(keysOfScenarios);
        return getAllControllersIdentifiersOfScenarios(keysOfScenariosWithSunriseSunset);
    }

    private Set<String> getKeysOfScenariosWithSunriseSunset(Collection<String> keysOfScenarios) {
        // A HashSet, so the order of the input keys is lost; this does not matter because the
        // result is only passed on for a union.
        Set<String> result = new HashSet<>();

        for(String scenarioKey : keysOfScenarios){
            if(isScenarioWithSunriseSunset(scenarioKey)){
                result.add(scenarioKey);
            }
        }

        return result;
    }

    /**
     * Stops at the first timer that ScenarioTimerManager reports as sunrise or sunset; a scenario
     * without timers returns false.
     */
    private boolean isScenarioWithSunriseSunset(String scenarioKey) {
        Set<String> scenarioKeys = new HashSet<>(Collections.singletonList(scenarioKey));
        Set<String> keysOfTimers = getAllTimersKeysOfScenarios(scenarioKeys);

        for(String timerKey : keysOfTimers){
            if(ScenarioTimerManager.getInstance().isTimerWithSunriseSunset(timerKey)){
                return true;
            }
        }

        return false;
    }

    /**
     * The title maps are taken as arguments so that a caller checking many scenarios of one system
     * builds them once. The scan stops at the first failed step.
     */
    public boolean isAnyStepOfScenarioFailed(String scenarioKey, LinkedHashMap<String, String> allActionsTitlesByKeys, LinkedHashMap<String, String> allClausesTitlesByKeys, LinkedHashMap<String, String> allModesTitlesByKeys){
        ScenarioStepManager stepManager = ScenarioStepManager.getInstance();
        Set<String> stepsKeys = stepManager.getKeysOfAllStepsOfScenario(scenarioKey);

        for(String stepKey : stepsKeys){
            if(stepManager.isStepWithFailedEntity(stepKey, allActionsTitlesByKeys, allClausesTitlesByKeys, allModesTitlesByKeys)){
                return true;
            }
        }

        return false;
    }

    /**
     * Systems in which every scenario fails, or which have none, get no entry, so a missing key
     * means no usable scenarios.
     */
    public LinkedHashMap<String, ArrayList<String>> getSortedKeysOfNotFailedScenariosBySystemsKeys(Collection<String> keysOfSystems){
        LinkedHashMap<String, ArrayList<String>> result = new LinkedHashMap<>();

        for(String systemKey : keysOfSystems){
            ArrayList<String> keysOfFailedScenariosOfSystem = getSortedKeysOfNotFailedScenariosOfSystem(systemKey);
            if(keysOfFailedScenariosOfSystem.size() > 0){
                result.put(systemKey, keysOfFailedScenariosOfSystem);
            }
        }

        return result;
    }


    private ArrayList<String> getSortedKeysOfNotFailedScenariosOfSystem(String systemKey){
        ArrayList<String> result = new ArrayList<>();

        //получаем названия всех действий, клозов и режимов системы
        LinkedHashMap<String, String> allActionsKeysTitles = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAction(systemKey);
        // These three maps are built once per system and reused for every scenario check below.
        LinkedHashMap<String, String> allClausesKeysTitles = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(systemKey);
        LinkedHashMap<String, String> allModesKeysTitles = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAllModesBySystemKey(systemKey);


        //получаем все сценарии системы
        LinkedHashSet<Scenario> scenarios = ScenarioManager.getInstance().getAllScenariosOfSystem(systemKey);

        //сортируем сценарии
        ArrayList<Scenario> scenariosArrayList = new ArrayList<>(scenarios);
        // Uses Scenario's own ordering, so the order of keys in the result is whatever its
        // compareTo defines.
        Collections.sort(scenariosArrayList);

        for(Scenario scenario : scenariosArrayList){
            // Keeps scenarios with no failed step.
            if(!ScenarioManager.getInstance().isAnyStepOfScenarioFailed(scenario.getKey(), allActionsKeysTitles, allClausesKeysTitles, allModesKeysTitles)){
                result.add(scenario.getKey());
            }
        }

        return result;
    }

    /**
     * Unknown keys are dropped before sorting. The sorted keys pass through a LinkedHashSet, so
     * order is kept and duplicate input keys appear once.
     */
    public ArrayList<String> sortScenariosKeys(Collection<String> scenariosKeys){
        ArrayList<Scenario> list = getScenariosByKeys(scenariosKeys);

        Collections.sort(list);

        return new ArrayList<>(ScenarioHelper.getScenariosKeys(list));
    }

    /**
     * Order follows the input keys; missing scenarios are skipped rather than returned as null.
     */
    private ArrayList<Scenario> getScenariosByKeys(Collection<String> keys){
        ArrayList<Scenario> result = new ArrayList<>();

        for(String key : keys){
            Scenario s = ScenarioManager.getInstance().getScenarioByKey(key);
            if(s != null){
                result.add(s);
            }
        }

        return result;
    }


    /**
     * Returns titles, not keys, of failed scenarios of all given systems in one flat list, in
     * cache order per system and unsorted.
     */
    public ArrayList<String> getNamesOfFailedScenariosOfSystems(Collection<String> keysOfSystems){
        ArrayList<String> result = new ArrayList<>();

        for(String systemKey : keysOfSystems){
            ArrayList<String> keysOfFailedScenariosOfSystem = getNamesOfFailedScenariosOfSystem(systemKey);
            if(keysOfFailedScenariosOfSystem.size() > 0){
                result.addAll(keysOfFailedScenariosOfSystem);
            }
        }

        return result;
    }

    /**
     * Same title maps as getSortedKeysOfNotFailedScenariosOfSystem, with the test inverted, and
     * without sorting.
     */
    private ArrayList<String> getNamesOfFailedScenariosOfSystem(String systemKey) {
        ArrayList<String> result = new ArrayList<>();

        LinkedHashMap<String, String> allActionsKeysTitles = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAction(systemKey);
        LinkedHashMap<String, String> allClausesKeysTitles = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(systemKey);
        LinkedHashMap<String, String> allModesKeysTitles = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAllModesBySystemKey(systemKey);

        LinkedHashSet<Scenario> scenariosOfSystem = ScenarioManager.getInstance().getAllScenariosOfSystem(systemKey);

        for(Scenario scenario : scenariosOfSystem){
            if(ScenarioManager.getInstance().isAnyStepOfScenarioFailed(scenario.getKey(), allActionsKeysTitles, allClausesKeysTitles, allModesKeysTitles)){
                result.add(scenario.getTitle());
            }
        }

        return result;
    }

    /**
     * The scenario record is created first so that its new key exists when the steps are copied
     * onto it.
     */
    public Scenario copyScenario(String scenarioKey){
        Scenario scenarioOrigin = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if(scenarioOrigin == null) return null;

        //сохраняем сам сценарий
        Scenario copy = createCopyOfScenario(scenarioOrigin);
        // Null here means the new record could not be found in the cache after saving; the steps
        // are then not copied.
        if(copy == null)return null;

        //сохраняем шаги сценария
        ScenarioStepManager.getInstance().copyStepsOfScenario(scenarioKey, copy.getKey());

        // Returns the cached copy, already carrying its copy title.
        return copy;
    }

    /**
     * The new record first gets the default title and next display number from
     * createNewScenarioAndSaveItInDb; only the title is then replaced.
     */
    private Scenario createCopyOfScenario(Scenario scenarioOrigin){
        Scenario copy = createNewScenarioAndSaveItInDb(scenarioOrigin.getSystemKey());
        // Fetched again from the reloaded cache so that the following title update changes the
        // cached instance, not a detached object.
        copy = getScenarioByKey(copy.getKey());
        if(copy == null) return null;

        // Titles of scenarios of all systems, so the copy's title is unique across systems.
        LinkedHashSet<String> titlesOfAllScenarios = ScenarioHelper.getScenariosTitles(scenarios);

        //обновляем название копии
        String title = ScenarioHelper.createTitleForCopyOfScenario(scenarioOrigin.getTitle(), titlesOfAllScenarios);
        // The private overload saves without reloading, which works because copy is the cached
        // instance.
        ScenarioManager.getInstance().updateTitleOfScenario(copy, title);

        return copy;
    }

    /**
     * Points the notification at the first defined, non-broadcast controller found in any step of
     * the scenario, in step-number order. Without such a controller or notification it changes
     * nothing.
     */
    public void setDefaultControllerToNotificationByFirstControllerOfPrevSteps(String scenarioKey, String notificationKey) {
        //получаем список устройств шагов сценария

        Collection<ControllerIdentifier> identifiers = ScenarioManager.getInstance().getAllControllersIdentifiersOfScenario(scenarioKey);

        //берём первое устройство, не Undefined и не `Широковещательное`
        ControllerIdentifier firstController = ControllerIdentifierUtils.getFirstNotUndefinedAndNotBroadcastControllerIdentifier(identifiers);

        //если такого устройства нет, ничего не делаем
        if(firstController == null || firstController.isUndefined()){
            // This check also covers an undefined result, besides the null case.
            return;
        }

        //иначе это устройство используется для нашего оповещения
        ScenarioNotification notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);
        // An unknown notification key ends the method after the controller search, so nothing is
        // written.
        if(notification == null){
            return;
        }
        // The address key is built from the controller without its mode and MAC. Provider, address
        // keys and message key are passed back unchanged, so only the address key changes.
        String addressKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(firstController);

        //обновляем данные оповещения
        ScenarioNotificationManager.getInstance().updateDataOfNotification(
                notification.getKey(),
                addressKey,
                notification.getProvider(),
                notification.getKeysOfAddresses(),
                notification.getKeyOfMessage()
        );
    }
}
