/*
 * Answers scenario-configuration questions for the scenario editor: which scenarios use a given
 * controller, channel, parameter, parameter mask or control group; which entities, states and
 * commands can be offered with their display titles; and how scenario data is rewritten or
 * imported. Scenario lookups all take one route: gather the actions and clauses that point at the
 * entity keys, map each to its scenario step, then map the steps' scenario keys to scenarios. The
 * title maps are built from controllers, their channels and parameters, and control groups, keyed
 * by the key strings made by UniversalKeyHelper_ControllerIdentifier. The only state is the lazily
 * created singleton; all other data is read from and written to the manager singletons on each
 * call.
 */
package com.mivolin.core_1msmartphone.model.config;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioHelper;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionsHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstant.ScenarioConstantManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessagesManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no data of its own, so every result reflects the managers' contents at the moment of the
 * call.
 */
public class ConfigManager {

	/**
	 * Lazily created shared instance, set once by getInstance.
	 */
	private static ConfigManager configManager;

    private static final String TAG = "1m_" + "cs" + "ConfigManager";
    /**
     * Prefix for messages sent to MivoLinLogWriter; the trailing space separates it from the
     * method name that follows.
     */
    private static final String TAG_LOG = "cs" + "ConfigManager ";

	/**
	 * Synchronized so that two threads calling this for the first time cannot each build an
	 * instance; later calls return the same object.
	 */
	public static synchronized ConfigManager getInstance() {
        if (configManager == null)
		    configManager = new ConfigManager();

		return configManager;
	}

	private ConfigManager() {
	}

    /**
     * Maps each scenario that uses the controller to the subset of the controller's own keys
     * (controller, channel, parameter, parameter mask) that scenario uses. For example, if
     * scenario S refers to the controller and to its channel 2 but not to channel 1, the entry for
     * S holds the controller key and the channel 2 key. Scenario keys keep the order in which the
     * first pass found them.
     */
    public LinkedHashMap<String, HashSet<String>> getKeysOfControllerEntitiesByScenariosKeys(Controller controller) {

        LinkedHashMap<String, HashSet<String>> res = new LinkedHashMap<>();

        // First pass collects every scenario touched by any of the controller's keys; the second
        // pass then asks, per scenario, which keys caused the match.
        LinkedHashSet<String> scenariosKeys = getScenariosKeysOfControllerAndItEntities(controller);
        for (String scenarioKey : scenariosKeys) {
            // Runs one scenario search per key for every scenario, so the cost grows with
            // scenarios times keys.
            HashSet<String> keys = getKeysOfControllerAndItEntitiesOfScenario(controller, scenarioKey);
            res.put(scenarioKey, keys);
        }

        return res;
    }

    /**
     * Unions the scenarios found through the controller key, its channel keys, its parameter keys
     * and its parameter-mask keys, in that order; the LinkedHashSet drops a scenario found twice
     * and keeps its first position.
     */
    private LinkedHashSet<String> getScenariosKeysOfControllerAndItEntities(Controller controller) {

        LinkedHashSet<String> scenariosKeys = new LinkedHashSet<>();

        String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
        // The controller search takes a collection, so the single key is wrapped in a one-element
        // set.
        scenariosKeys.addAll(getScenariosKeysWithControllersByControllersKeys(new HashSet<>(Collections.singletonList(controllerKey))));

        LinkedHashSet<String> channelsKeys = UniversalKeyHelper_ControllerIdentifier.createKeysForChannels(controller);
        scenariosKeys.addAll(getScenariosKeysWithChannelsByChannelsKeys(channelsKeys));

        LinkedHashSet<String> paramsKeys = UniversalKeyHelper_ControllerIdentifier.createKeysForParams(controller);
        scenariosKeys.addAll(getScenariosKeysWithParamsByParamsKeys(paramsKeys));

        LinkedHashSet<String> paramMasksKeys = UniversalKeyHelper_ControllerIdentifier.createKeysForParamsMasks(controller);
        scenariosKeys.addAll(getScenariosKeysWithParamsMasksByParamsMasksKeys(paramMasksKeys));

        return scenariosKeys;
    }

    /**
     * Returns the keys of the controller and its entities that appear in the given scenario; an
     * unknown scenario key or a null controller gives an empty set.
     */
    private LinkedHashSet<String> getKeysOfControllerAndItEntitiesOfScenario(Controller controller, String scenarioKey) {

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);

        // Checked before any key is built from the controller.
        if (scenario == null || controller == null)
            return new LinkedHashSet<>();


        LinkedHashSet<String> keys = new LinkedHashSet<>();

        String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
        LinkedHashSet<String> scenariosKeysWithController = getScenariosKeysWithControllersByControllersKeys(new HashSet<>(Collections.singletonList(controllerKey)));
        // Each key is searched on its own, rather than all channel keys together, so that a match
        // can be credited to the exact key that caused it.
        if (scenariosKeysWithController.contains(scenarioKey))
            keys.add(controllerKey);

        LinkedHashSet<String> channelsKeys = UniversalKeyHelper_ControllerIdentifier.createKeysForChannels(controller);
        // Channel keys are tested one by one; a key is kept only if its own search returns this
        // scenario.
        for (String channelKey : channelsKeys) {
            LinkedHashSet<String> scenariosKeysWithChannel = getScenariosKeysWithChannelsByChannelsKeys(new HashSet<>(Collections.singletonList(channelKey)));
            if (scenariosKeysWithChannel.contains(scenarioKey))
                keys.add(channelKey);
        }

        LinkedHashSet<String> paramsKeys = UniversalKeyHelper_ControllerIdentifier.createKeysForParams(controller);
        for (String paramKey : paramsKeys) {
            LinkedHashSet<String> scenariosKeysWithParam= getScenariosKeysWithParamsByParamsKeys(new HashSet<>(Collections.singletonList(paramKey)));
            if (scenariosKeysWithParam.contains(scenarioKey))
                keys.add(paramKey);
        }

        LinkedHashSet<String> paramMasksKeys = UniversalKeyHelper_ControllerIdentifier.createKeysForParamsMasks(controller);
        for (String paramMaskKey : paramMasksKeys) {
            LinkedHashSet<String> scenariosKeysWithParamMask= getScenariosKeysWithParamsMasksByParamsMasksKeys(new HashSet<>(Collections.singletonList(paramMaskKey)));
            if (scenariosKeysWithParamMask.contains(scenarioKey))
                keys.add(paramMaskKey);
        }

        return keys;
    }

    /**
     * Titles of scenarios that use the controller through its controller key, channel keys or
     * parameter keys; parameter-mask keys are not searched here. Because the result is a set of
     * titles, two scenarios with the same title give one entry.
     */
    public LinkedHashSet<String> getScenariosTitlesByController(Controller controller) {

        LinkedHashSet<String> scenariosTitles = new LinkedHashSet<>();

        String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
        scenariosTitles.addAll(getScenariosTitlesWithControllersByControllersKeys(new HashSet<>(Collections.singletonList(controllerKey))));

        LinkedHashSet<String> channelsKeys = UniversalKeyHelper_ControllerIdentifier.createKeysForChannels(controller);
        scenariosTitles.addAll(getScenariosTitlesWithChannelsByChannelsKeys(channelsKeys));

        LinkedHashSet<String> paramsKeys = UniversalKeyHelper_ControllerIdentifier.createKeysForParams(controller);
        scenariosTitles.addAll(getScenariosTitlesWithParamsByParamsKeys(paramsKeys));

        return scenariosTitles;
    }

    /**
     * Finds scenarios that act on or test any of the given control groups. Clauses include both
     * those that refer to a group directly and those whose entity is one of the group's actions.
     */
    public LinkedHashSet<String> getScenariosTitlesByControlGroupsKeys(Collection<String> controlGroupKeys) {

        LinkedHashSet<Action> actions = new LinkedHashSet<>();
        for (String controlGroupKey : controlGroupKeys)
            actions.addAll(ActionManager.getInstance().getAllActionsOfControlGroup(controlGroupKey));

        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        for (String controlGroupKey : controlGroupKeys)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfControlGroup(controlGroupKey));

        // Adds clauses that point at an action key, so a scenario whose clause checks one of the
        // group's actions is found even if the group itself appears only in that action.
        for (Action action : actions)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfEntityAction(action.getKey()));

        return getScenariosTitlesWithActionsAndClauses(actions, clauses);
    }

    /**
     * Looks up each identifier and searches with keys for every mode of the controller, its
     * channels and its parameters, so a scenario is found whatever mode its stored key carries.
     */
    public LinkedHashSet<String> getScenariosTitlesByControllersUids(Collection<ControllerIdentifier> controllersIds) {

        LinkedHashSet<String> scenariosTitles = new LinkedHashSet<>();
        for (ControllerIdentifier controllerId : controllersIds) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerId);
            // Identifiers with no known controller are skipped instead of ending the whole search.
            if (controller == null)
                continue;

            // Uses the all-modes key sets, unlike getScenariosTitlesByController, which uses only
            // the controller's current-mode keys.
            scenariosTitles.addAll(getScenariosTitlesWithControllersByControllersKeys(UniversalKeyHelper_ControllerIdentifier.createKeysForAllModesOfController(controller)));

            scenariosTitles.addAll(getScenariosTitlesWithChannelsByChannelsKeys(UniversalKeyHelper_ControllerIdentifier.createKeysForAllModesOfAllChannelsOfController(controller)));

            scenariosTitles.addAll(getScenariosTitlesWithParamsByParamsKeys(UniversalKeyHelper_ControllerIdentifier.createKeysForAllModesOfAllParamsOfController(controller)));
        }
        return scenariosTitles;
    }

    /**
     * Collects actions and clauses on the controller keys, then adds clauses whose entity is one
     * of those actions, and turns them into scenario titles.
     */
    private LinkedHashSet<String> getScenariosTitlesWithControllersByControllersKeys(Collection<String> controllersKeys) {

        LinkedHashSet<Action> actions = new LinkedHashSet<>();
        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();

        for (String controllerKey : controllersKeys)
            actions.addAll(ActionManager.getInstance().getAllActionsOfController(controllerKey));

        for (String controllerKey : controllersKeys)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfController(controllerKey));

        // Must run after the action loop, since it reads the action set built just above.
        for (Action action : actions)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfEntityAction(action.getKey()));

        return getScenariosTitlesWithActionsAndClauses(actions, clauses);
    }

    /**
     * Same search as for controllers, but channels have no extra pass for clauses that point at
     * actions.
     */
    private LinkedHashSet<String> getScenariosTitlesWithChannelsByChannelsKeys(Collection<String> channelsKeys) {

        LinkedHashSet<Action> actions = new LinkedHashSet<>();
        for (String channelKey : channelsKeys)
            actions.addAll(ActionManager.getInstance().getAllActionsOfChannel(channelKey));

        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        for (String channelKey : channelsKeys)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfChannel(channelKey));

        return getScenariosTitlesWithActionsAndClauses(actions, clauses);
    }

    private LinkedHashSet<String> getScenariosTitlesWithParamsByParamsKeys (Collection<String> paramsKeys) {

        LinkedHashSet<Action> actions = new LinkedHashSet<>();
        for (String paramKey : paramsKeys)
            actions.addAll(ActionManager.getInstance().getAllActionsOfParam(paramKey));

        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        for (String paramKey : paramsKeys)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfParam(paramKey));

        return getScenariosTitlesWithActionsAndClauses(actions, clauses);
    }

    /**
     * Key-returning twin of getScenariosTitlesWithControllersByControllersKeys; both build the
     * same actions and clauses and differ only in the last step.
     */
    private LinkedHashSet<String> getScenariosKeysWithControllersByControllersKeys(Collection<String> controllersKeys) {

        LinkedHashSet<Action> actions = new LinkedHashSet<>();
        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();

        for (String controllerKey : controllersKeys)
            actions.addAll(ActionManager.getInstance().getAllActionsOfController(controllerKey));

        for (String controllerKey : controllersKeys)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfController(controllerKey));

        // Clauses aimed at the found actions widen the match as in the title variant.
        for (Action action : actions)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfEntityAction(action.getKey()));

        return getScenariosKeysWithActionsAndClauses(actions, clauses);
    }

    /**
     * Key-returning twin of getScenariosTitlesWithChannelsByChannelsKeys.
     */
    private LinkedHashSet<String> getScenariosKeysWithChannelsByChannelsKeys(Collection<String> channelsKeys) {

        LinkedHashSet<Action> actions = new LinkedHashSet<>();
        for (String channelKey : channelsKeys)
            actions.addAll(ActionManager.getInstance().getAllActionsOfChannel(channelKey));

        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        for (String channelKey : channelsKeys)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfChannel(channelKey));

        return getScenariosKeysWithActionsAndClauses(actions, clauses);
    }

    /**
     * Key-returning twin of getScenariosTitlesWithParamsByParamsKeys.
     */
    private LinkedHashSet<String> getScenariosKeysWithParamsByParamsKeys(Collection<String> paramsKeys) {

        LinkedHashSet<Action> actions = new LinkedHashSet<>();
        for (String paramKey : paramsKeys)
            actions.addAll(ActionManager.getInstance().getAllActionsOfParam(paramKey));

        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        for (String paramKey : paramsKeys)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfParam(paramKey));

        return getScenariosKeysWithActionsAndClauses(actions, clauses);
    }

    /**
     * Actions are looked up with the parameter-mask query and clauses with the parameter query,
     * each fed the same mask keys.
     */
    private LinkedHashSet<String> getScenariosKeysWithParamsMasksByParamsMasksKeys(Collection<String> paramsMasksKeys) {

        LinkedHashSet<Action> actions = new LinkedHashSet<>();
        for (String paramMaskKey : paramsMasksKeys)
            actions.addAll(ActionManager.getInstance().getAllActionsOfParamMask(paramMaskKey));

        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();
        for (String paramMaskKey : paramsMasksKeys)
            clauses.addAll(ClauseManager.getInstance().getAllClausesOfParam(paramMaskKey));

        return getScenariosKeysWithActionsAndClauses(actions, clauses);
    }

    //-------------------------------scenarios------------------------------//

    private LinkedHashSet<String> getScenariosTitlesWithActionsAndClauses (Collection<Action> actions,
                                                                           Collection<Clause> clauses) {

        // Shared route from actions and clauses to scenarios; only the final projection to titles
        // differs from the key variant.
        LinkedHashSet<Scenario> scenarios = getScenariosWithActionsAndClauses(actions, clauses);

        return ScenarioHelper.getScenariosTitles(scenarios);
    }

    private LinkedHashSet<String> getScenariosKeysWithActionsAndClauses (Collection<Action> actions,
                                                                         Collection<Clause> clauses) {

        // Projects the same scenario set to keys instead of titles.
        LinkedHashSet<Scenario> scenarios = getScenariosWithActionsAndClauses(actions, clauses);

        return ScenarioHelper.getScenariosKeys(scenarios);
    }

    /**
     * Maps every action and clause to the step that holds it, gathers those steps' scenario keys,
     * and loads each scenario. Duplicate steps and scenarios collapse in the LinkedHashSets, so a
     * scenario reached through several entities appears once, at its first position.
     */
    private LinkedHashSet<Scenario> getScenariosWithActionsAndClauses (Collection<Action> actions,
                                                                       Collection<Clause> clauses) {

        LinkedHashSet<ScenarioStep> steps = new LinkedHashSet<>();
        // Actions come first, so scenarios found through actions precede those found only through
        // clauses.
        for (Action actionInfo : actions)
            steps.add(ScenarioStepManager.getInstance().getStepOfAction(actionInfo.getKey()));

        for (Clause clause : clauses)
            steps.add(ScenarioStepManager.getInstance().getStepOfClause(clause.getKey()));

        // Several steps of one scenario yield a single scenario key here.
        LinkedHashSet<String> scenariosKeys = ScenarioStepHelper.getScenariosKeys(steps);

        LinkedHashSet<Scenario> scenarios = new LinkedHashSet<>();
        // Loads each scenario by key; the returned object is added as is.
        for (String scenarioKey : scenariosKeys)
            scenarios.add(ScenarioManager.getInstance().getScenarioByKey(scenarioKey));

        return scenarios;
    }

    //-------------------aliases for clauses and actions---------------------//

    public LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForClause(String selectedSystemKey) {

        // Builds the key-to-title map of entities a scenario clause can test in one system:
        // controllers, their clause channels, then the fixed universal entities.
        LinkedHashMap<String, String> resAliases = new LinkedHashMap<>();

        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByKey(selectedSystemKey);

        // An unknown system key yields an empty map, without the universal entries.
        if (controllersSystem == null)
            return resAliases;

        LinkedHashSet<Controller> allControllers = ControllersManager.getInstance().getControllersOfSystem(controllersSystem);

        for (Controller controller : allControllers) {

            String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
            // A controller is offered only if at least one of its command keys remains after stop
            // commands are removed and its type is allowed in clauses; its channels are listed
            // either way.
            if (ConfigHelper.removeCommandsKeysStop(ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller)).size() > 0 && ConfigHelper.isControllerTypeUsedForClause(controller.getType()))
                resAliases.put(controllerKey, controller.getAlias());

            // Channels come from a clause-specific helper, and each is added without a further
            // command check.
            LinkedHashSet<Channel> channels = ControllersHelper.getAllChannelsOfControllerByModeForScenarioClause(controller);
            for (Channel channel : channels) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                String channelTitle = ControllersLabelsHelper.createChannelLabel(controller, channel);
                resAliases.put(channelKey, channelTitle);
            }
        }

        // Added last, so any universal key equal to a key already present replaces that entry's
        // title while keeping its position.
        resAliases.putAll(ConfigHelper.TITLES_BY_KEYS_OF_UNIVERSAL_ENTITIES_FOR_CLAUSE);

        return resAliases;
    }

    /**
     * Builds the key-to-title map of entities a scenario action can target in the system:
     * controllers, control channels, parameters and parameter masks that have commands, then the
     * system's control groups. Unlike the clause variant, the system key is passed straight to the
     * managers with no existence check.
     */
    public LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForAction(String selectedSystemKey) {

        LinkedHashMap<String, String> resAliases = new LinkedHashMap<>();

        LinkedHashSet<Controller> allControllers = ControllersManager.getInstance().getControllersOfSystem(selectedSystemKey);

        for (Controller controller : allControllers) {

            String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);

            // A controller whose only commands are stop commands is left out, as in the clause
            // variant.
            if (ConfigHelper.removeCommandsKeysStop(ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller)).size() > 0)
                resAliases.put(controllerKey, controller.getAlias());

            LinkedHashSet<Channel> channels = ControllersHelper.getControlChannelsOfControllerByMode(controller);
            for (Channel channel : channels) {
                // Channels without any command for the controller's type and mode are left out;
                // channel keys here are built from the channel number.
                if (ControllersHelper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(controller, channel).size() > 0) {
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channel.getNumber());
                    String channelTitle = ControllersLabelsHelper.createChannelLabel(controller, channel);
                    resAliases.put(channelKey, channelTitle);
                }
            }

            List<ControllersParameter> params = controller.getParameters();

            // Parameters are added only when they have commands, keyed by parameter number.
            for (ControllersParameter param : params) {
                LinkedHashSet<String> paramCommandsKeys = ControllersHelper.getCommandsKeysOfControllerParamByControllerTypeAndMode(controller, param);
                if (paramCommandsKeys.size() > 0) {
                    String paramKey = UniversalKeyHelper_ControllerIdentifier.createKeyForParamByNumber(controller, param.getNumber());
                    String paramTitle = ControllersLabelsHelper.createParamLabel(controller, param);
                    resAliases.put(paramKey, paramTitle);
                }
            }

            // Second pass over the same parameters, this time for their mask commands, so one
            // parameter may appear both as a parameter and as a mask under different keys.
            for (ControllersParameter param : params) {
                LinkedHashSet<String> paramMaskCommandsKeys = ControllersHelper.getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(controller, param);
                if (paramMaskCommandsKeys.size() > 0) {
                    String paramMaskKey = UniversalKeyHelper_ControllerIdentifier.createKeyForParamMaskByNumber(controller, param.getNumber());
                    String paramMaskTitle = ControllersHelper.getTitleOfParamMask(controller, param.getNumber());
                    // Mask titles combine the controller alias with the mask title.
                    resAliases.put(paramMaskKey, ControllersLabelsHelper.createEntityLabelWithoutChannelsGroup(controller.getAlias(), paramMaskTitle));
                }
            }
        }

        // Localized word used as the prefix of each control group title.
        String stringGroup = AppCore.getContext().getString(R.string.group);

        Collection<ControlGroup_v2> controlGroups = ControlGroupManager.getInstance().getGroupsOfSystem(selectedSystemKey);
        for (ControlGroup_v2 controlGroup : controlGroups) {
            // Group entries go in after all controllers, so they follow controller entries in
            // iteration order.
            resAliases.put(controlGroup.getKey(), ControllersLabelsHelper.createEntityLabelWithoutChannelsGroup(stringGroup, controlGroup.getName()));
        }

        return resAliases;
    }

    /**
     * Title map for the system that owns the scenario; an unknown scenario key gives an empty map.
     */
    public LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForAllModes(String scenarioKey) {

        LinkedHashMap<String, String> titlesByKeysOfEntities = new LinkedHashMap<>();

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null)
            return titlesByKeysOfEntities;

        String systemKey = scenario.getSystemKey();

        return getTitlesByKeysOfAllEntitiesForAllModesBySystemKey(systemKey);
    }

    /**
     * Like the action map, but with keys for every mode of each controller, channel, parameter and
     * mask, so keys stored under any mode can be given a title. Several mode keys of one entity
     * map to the same title.
     */
    public LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForAllModesBySystemKey(String systemKey) {

        LinkedHashMap<String, String> titlesByKeysOfEntities = new LinkedHashMap<>();

        LinkedHashSet<Controller> allControllers = ControllersManager.getInstance().getControllersOfSystem(systemKey);

        for (Controller controller : allControllers) {

            // Every mode key of the controller maps to its alias.
            LinkedHashSet<String> controllerKeysAllModes = UniversalKeyHelper_ControllerIdentifier.createKeysForForAllModesOfController(controller);
            for (String controllerKey : controllerKeysAllModes) {
                String controllerAlias = controller.getAlias();
                titlesByKeysOfEntities.put(controllerKey, controllerAlias);
            }

            // All channels of the controller are listed here, with no command filter.
            List<Channel> channels = controller.getChannels();
            for (Channel channel : channels) {
                String channelTitle = ControllersLabelsHelper.createChannelLabel(controller, channel);
                LinkedHashSet<String> channelKeysAllModes = UniversalKeyHelper_ControllerIdentifier.createKeysForAllModesOfChannelByNumberForAllModesOfController(controller, channel.getNumber());
                for (String channelKey : channelKeysAllModes)
                    titlesByKeysOfEntities.put(channelKey, channelTitle);
            }

            // Only parameters whose numbers are in the controller's control-parameter set are
            // labelled; the others are skipped.
            Set<Integer> controlParametersNumbers = ControllersHelper.getControlParametersNumbers(controller);
            List<ControllersParameter> parameters = controller.getParameters();
            for (ControllersParameter parameter : parameters) {
                if (!controlParametersNumbers.contains(parameter.getNumber()))
                    continue;

                String paramTitle = ControllersLabelsHelper.createParamLabel(controller, parameter);
                LinkedHashSet<String> paramKeysAllModes = UniversalKeyHelper_ControllerIdentifier.createKeysForAllModesOfParamByNumberForAllModesOfController(controller, parameter.getNumber());
                for (String paramKey : paramKeysAllModes)
                    titlesByKeysOfEntities.put(paramKey, paramTitle);
            }

            // Same filter for masks, using the control-mask number set; the title reuses the
            // parameter label, not a mask title.
            Set<Integer> controlParametersMaskNumbers = ControllersHelper.getControlParametersMaskNumbers(controller);
            List<ControllersParameter> parametersForParamsMask = controller.getParameters();
            for (ControllersParameter parameter : parametersForParamsMask) {
                if (!controlParametersMaskNumbers.contains(parameter.getNumber()))
                    continue;

                // Mask keys and parameter keys are built by different helpers, so a mask entry
                // does not overwrite the parameter entry for the same number.
                String paramTitle = ControllersLabelsHelper.createParamLabel(controller, parameter);
                LinkedHashSet<String> paramKeysAllModes = UniversalKeyHelper_ControllerIdentifier.createKeysForAllModesOfParamMaskByNumberForAllModesOfController(controller, parameter.getNumber());
                for (String paramKey : paramKeysAllModes)
                    titlesByKeysOfEntities.put(paramKey, paramTitle);
            }
        }

        // Control groups are added last with the localized group prefix, as in the action map.
        String stringGroup = AppCore.getContext().getString(R.string.group);

        Collection<ControlGroup_v2> controlGroups = ControlGroupManager.getInstance().getGroupsOfSystem(systemKey);
        for (ControlGroup_v2 controlGroup : controlGroups) {
            titlesByKeysOfEntities.put(controlGroup.getKey(), ControllersLabelsHelper.createEntityLabelWithoutChannelsGroup(stringGroup, controlGroup.getName()));
        }

        return titlesByKeysOfEntities;
    }

    /**
     * For each entity key, lists the action keys that can be chosen for it; keys keep the input
     * order, and a repeated input key keeps one entry.
     */
    public LinkedHashMap<String, LinkedHashSet<String>> getActionsKeysByEntitiesKeys(Collection<String> entitiesKeys) {

        LinkedHashMap<String, LinkedHashSet<String>> resActionsKeysByEntitiesKeys = new LinkedHashMap<>();

        for (String entityKey : entitiesKeys) {
            LinkedHashSet<String> actionsKeysOfEntity = getActionsKeysByEntityKey(entityKey);
            resActionsKeysByEntitiesKeys.put(entityKey, actionsKeysOfEntity);
        }

        return resActionsKeysByEntitiesKeys;
    }

    /**
     * Classifies the key by trying, in this order, scenario, control group, controller, channel
     * and parameter, and returns the actions of the first match; a key matching none gives an
     * empty set.
     */
    private LinkedHashSet<String> getActionsKeysByEntityKey(String entityKey) {

        LinkedHashSet<String> actionsKeys = new LinkedHashSet<>();

        // The scenario and group tests look the key up in stored data, while the later tests only
        // inspect the key's form.
        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(entityKey);
        if (scenario != null) {
            // For any scenario key the result is the full set of scenario command keys, not one
            // depending on which scenario it is.
            actionsKeys = ScenarioHelper.getAllScenarioCommandsKeys();
            return actionsKeys;
        }

        // Checked before the key-form tests, so a stored group key is never read as a controller
        // key.
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(entityKey);
        if (controlGroup != null) {
            actionsKeys = ActionsHelper.getActionsKeysOfControlGroup(entityKey);
            return actionsKeys;
        }

        // Actions of a controller are looked up by the MAC obtained from its identifier, not by
        // the key itself.
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(entityKey)) {
            ControllerIdentifier controllerId = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);

            actionsKeys = ActionsHelper.getActionsKeysOfController(ControllersManager.getInstance().getMacByControllerIdentifier(controllerId));
            return actionsKeys;
        }

        // Channel and parameter lookups receive the whole entity key.
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            actionsKeys = ActionsHelper.getActionsOfChannel(entityKey);
            return actionsKeys;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(entityKey)) {
            actionsKeys = ActionsHelper.getActionsOfParam(entityKey);
            return actionsKeys;
        }

        // No branch matched, so the empty set built at the start is returned.
        return actionsKeys;
    }

    // 0 - scenario, 1 - control group, 2 - controller, 3 - controller channel, 4 - controller param, -1 - not defined
    public int getEntityTypeByEntityKey(String entityKey) {

        // Uses the same test order as getActionsKeysByEntityKey, so both classify a given key the
        // same way; -2 is never returned here.
        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(entityKey);
        if (scenario != null)
            return 0;

        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(entityKey);
        if (controlGroup != null)
            return 1;

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(entityKey))
            return 2;

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey))
            return 3;

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(entityKey))
            return 4;

        return -1;
    }

    /**-SCENARIO CLAUSE STATES----------------------------------------------------------------------------------*/

    public LinkedHashMap<String, String> getTitlesByKeysOfAllStatesOfEntity(String systemKey, int entityType, String entityKey) {

        // Only controllers (2) and channels (3) have states; scenarios, groups, parameters, masks
        // and unknown codes all yield an empty map.
        switch (entityType) {
            case 0:
            case 1:
            case 4:
            case -2:
                return new LinkedHashMap<>();
            case 2:
                return getTitlesByKeysOfAllStatesOfController(systemKey, entityKey);
            case 3:
                return getTitlesByKeysOfAllStatesOfChannel(systemKey, entityKey);
            default:
                return new LinkedHashMap<>();
        }
    }

    /**
     * Reads the controller identifier and mode from the key and lists the states that controller
     * has in that mode, each under its constant state key with a title for that system.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllStatesOfController(String systemKey, String controllerKey) {

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null)
            return new LinkedHashMap<>();

        LinkedHashMap<String, String> statesTitlesByStatesKeys = new LinkedHashMap<>();

        // The mode comes from the key, not from the controller's current mode, so a key saved
        // under another mode still lists that mode's states.
        byte controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(controllerKey);

        LinkedHashSet<String> statesKeys = ControllersHelper.getAllStatesKeysOfControllerByControllerMode(controller, controllerMode);
        // The waiting state is dropped before titles are built, so it is never offered in a
        // clause.
        statesKeys = removeStateKeyWaiting(statesKeys);

        for (String stateKey : statesKeys) {
            // Constant state keys for controllers are built with entity code 2, matching
            // getEntityTypeByEntityKey.
            String constantStateKey = ScenarioConstantStateManager.getInstance().getConstantStateKey(2, stateKey);
            String stateTitle = ScenarioConstantStateHelper.getStateTitleOfControllerByControllerMode(systemKey, controller, controllerMode, constantStateKey);
            statesTitlesByStatesKeys.put(constantStateKey, stateTitle);
        }

        return statesTitlesByStatesKeys;
    }

    /**
     * Copies the keys in order except the one equal to the waiting state's key; the input set is
     * left unchanged.
     */
    private static LinkedHashSet<String> removeStateKeyWaiting(LinkedHashSet<String> statesKeys) {

        LinkedHashSet<String> statesKeysWithoutWaiting = new LinkedHashSet<>();

        for (String stateKey : statesKeys)
            if (!stateKey.equals(ControllerState.Waiting.getKey()))
                statesKeysWithoutWaiting.add(stateKey);

        return statesKeysWithoutWaiting;
    }

    /**
     * Splits channel states by whether the key's controller identifier is a broadcast one.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllStatesOfChannel(String systemKey, String channelKey) {

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelKey);

        // A broadcast identifier refers to no single controller, so its states depend only on the
        // channel number.
        if (controllerIdentifier.isBroadcast())
            return getTitlesByKeysOfAllStatesOfChannelForBroadcastController(channelKey);
        else
            return getTitlesByKeysOfAllStatesOfChannelForSingleController(systemKey, channelKey, controllerIdentifier);
    }

    /**
     * Builds the broadcast channel's states from ConfigHelper using only the channel number parsed
     * from the key; no controller lookup is done.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllStatesOfChannelForBroadcastController(String channelKey) {

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
        LinkedHashMap<String, String> statesTitlesByStatesKeys = new LinkedHashMap<>();

        // Constant state keys for channels use entity code 3, in both the broadcast and the
        // single-controller path.
        LinkedHashSet<String> statesKeys = ConfigHelper.getAllStatesKeysOfChannelForBroadcastController(channelNumber);
        for (String stateKey : statesKeys) {
            String constantStateKey = ScenarioConstantStateManager.getInstance().getConstantStateKey(3, stateKey);
            String stateTitle = ConfigHelper.getStateTitleOfControllerChannelForBroadcastController(channelNumber, stateKey);
            statesTitlesByStatesKeys.put(constantStateKey, stateTitle);
        }
        return statesTitlesByStatesKeys;
    }

    /**
     * Resolves controller, controller mode, channel number and channel mode from the key, then
     * lists that channel's states in those modes. A missing controller or a channel number the
     * controller lacks yields an empty map.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllStatesOfChannelForSingleController(String systemKey, String channelKey,
                                                                                                ControllerIdentifier controllerIdentifier) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
            return new LinkedHashMap<>();

        byte controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(channelKey);
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
        byte channelMode = UniversalKeyHelper_ControllerIdentifier.getChannelModeFromKey(channelKey);

        // The channel is matched by number in the controller's channel list; its object is needed
        // for the titles.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return new LinkedHashMap<>();

        LinkedHashMap<String, String> statesTitlesByStatesKeys = new LinkedHashMap<>();
        // States depend on both the controller mode and the channel mode carried by the key.
        LinkedHashSet<String> statesKeys = ControllersHelper.getAllStatesKeysOfControllerChannelByChannelMode(controller, controllerMode, channelNumber, channelMode);

        for (String stateKey : statesKeys) {
            String constantStateKey = ScenarioConstantStateManager.getInstance().getConstantStateKey(3, stateKey);
            String stateTitle = ScenarioConstantStateHelper.getStateTitleOfControllerChannel(systemKey, controller, channel, stateKey);
            statesTitlesByStatesKeys.put(constantStateKey, stateTitle);
        }
        return statesTitlesByStatesKeys;
    }

    /**-SCENARIO CLAUSE ACTIONS----------------------------------------------------------------------------------*/

    // entityType -2 stands for a param mask
    public LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfEntity(String systemKey, int entityType, String entityKey, boolean hideDiscreteInverse) {

        // Chooses the action source by entity code; the code picked here is also the one each
        // branch passes when building constant action keys.
        LinkedHashMap<String, String> actionsTitlesByActionsKeys;

        switch (entityType) {
            case 0:

                actionsTitlesByActionsKeys = getTitlesByKeysOfAllActionsOfScenario();
                break;

            case 1:

                actionsTitlesByActionsKeys = getTitlesByKeysOfAllActionsOfControlGroup(entityKey);
                break;

            case 2:

                actionsTitlesByActionsKeys = getTitlesByKeysOfAllActionsOfController(systemKey, entityKey);
                break;

            case 3:

                actionsTitlesByActionsKeys = getTitlesByKeysOfAllActionsOfChannel(systemKey, entityKey, hideDiscreteInverse);
                break;

            case 4:

                actionsTitlesByActionsKeys = getTitlesByKeysOfAllActionsOfParam(entityKey);
                break;

            case -2:

                actionsTitlesByActionsKeys = getTitlesByKeysOfAllActionsOfParamMask(entityKey);
                break;

            default:

                // Unknown codes are logged with all three arguments before an empty map is
                // returned.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTitlesByKeysOfAllActionsOfEntity() RETURN new LinkedHashMap<>(), systemKey = " +
                        systemKey + ", entityType = " + entityType + ", entityKey = " + entityKey);

                return new LinkedHashMap<>();
        }
        return actionsTitlesByActionsKeys;
    }

    /**
     * Every scenario command becomes an action key with entity code 0, and its title is looked up
     * from that constant key.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfScenario() {

        LinkedHashMap<String, String> actionsTitlesByActionsKeys = new LinkedHashMap<>();

        LinkedHashSet<String> commandsKeys = ScenarioHelper.getAllScenarioCommandsKeys();

        for (String commandKey : commandsKeys) {
            // The constant action key, not the raw command key, is used as the map key and as the
            // title lookup.
            String actionKey = ActionManager.getInstance().getConstantActionKey(0, commandKey);
            String title = ActionManager.getInstance().getCommandTitleByConstantActionKey(actionKey);
            actionsTitlesByActionsKeys.put(actionKey, title);
        }
        return actionsTitlesByActionsKeys;
    }

    /**
     * Commands offered for a group depend only on the group's type; an unknown group key yields an
     * empty map.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfControlGroup(String controlGroupKey) {

        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(controlGroupKey);
        if (controlGroup == null)
            return new LinkedHashMap<>();

        LinkedHashMap<String, String> actionsTitlesByActionsKeys = new LinkedHashMap<>();
        ControlGroupType controlGroupType = controlGroup.getType();
        // Groups of the same type therefore get the same action set.
        LinkedHashSet<String> commandsKeys = ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroupType);

        for (String commandKey : commandsKeys) {
            String actionKey = ActionManager.getInstance().getConstantActionKey(1, commandKey);
            String title = ActionManager.getInstance().getCommandTitleByConstantActionKey(actionKey);
            actionsTitlesByActionsKeys.put(actionKey, title);
        }
        return actionsTitlesByActionsKeys;
    }

    /**
     * Lists the controller's commands in the mode carried by the key, keyed with entity code 2.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfController(String systemKey, String controllerKey) {

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null)
            return new LinkedHashMap<>();

        LinkedHashMap<String, String> actionsTitlesByActionsKeys = new LinkedHashMap<>();
        byte controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(controllerKey);

        // The mode is taken from the key, as for controller states.
        LinkedHashSet<String> commandsKeys = ControllersHelper.getAllCommandsKeysOfControllerByMode(controller, controllerMode);

        for (String commandKey : commandsKeys) {
            String actionKey = ActionManager.getInstance().getConstantActionKey(2, commandKey);
            // Titles come from the controller and system rather than from the constant action key,
            // unlike the scenario, group, parameter and mask branches.
            String commandTitle = ControllersHelper.getCommandTitleOfController(systemKey, controller, commandKey);
            actionsTitlesByActionsKeys.put(actionKey, commandTitle);
        }
        return actionsTitlesByActionsKeys;
    }

    /**
     * Splits channel actions by broadcast identifier, as getTitlesByKeysOfAllStatesOfChannel does
     * for states.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfChannel(String systemKey, String channelKey, boolean discreteInverse) {

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelKey);

        if (controllerIdentifier.isBroadcast())
            return getTitlesByKeysOfAllActionsOfChannelOfBroadcastController(channelKey);
        else
            return getTitlesByKeysOfAllActionsOfChannelOfSingleController(systemKey, channelKey, controllerIdentifier, discreteInverse);
    }

    /**
     * Broadcast channel commands and titles come from ConfigHelper by channel number alone; action
     * keys use entity code 3.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfChannelOfBroadcastController(String channelKey) {

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
        LinkedHashMap<String, String> actionsTitlesByActionsKeys = new LinkedHashMap<>();

        LinkedHashSet<String> commandsKeys = ConfigHelper.getAllCommandsKeysOfChannelForBroadcastController(channelNumber);
        for (String commandKey : commandsKeys) {
            String actionKey = ActionManager.getInstance().getConstantActionKey(3, commandKey);
            String commandTitle = ConfigHelper.getCommandTitleOfChannelForBroadcastController(channelNumber, commandKey);
            actionsTitlesByActionsKeys.put(actionKey, commandTitle);
        }
        return actionsTitlesByActionsKeys;
    }

    /**
     * Resolves controller and channel as the state variant does, logging and returning an empty
     * map if either is missing, then lists the channel's commands for the controller and channel
     * modes in the key.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfChannelOfSingleController(String systemKey, String channelKey,
                                                                                                 ControllerIdentifier controllerIdentifier, boolean discreteInverse) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTitlesByKeysOfAllActionsOfChannelOfSingleController() RETURN, controller == NULL, controllerUid = " + controllerIdentifier + ", channelKey = " + channelKey);
            return new LinkedHashMap<>();
        }

        byte controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(channelKey);
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
        byte channelMode = UniversalKeyHelper_ControllerIdentifier.getChannelModeFromKey(channelKey);

        // A channel number absent from the controller's list ends here with a log entry.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);

        if (channel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTitlesByKeysOfAllActionsOfChannelOfSingleController() RETURN, channel == NULL, channelNumber = " + channelNumber + ", channelKey = " + channelKey);
            return new LinkedHashMap<>();
        }

        LinkedHashMap<String, String> actionsTitlesByActionsKeys = new LinkedHashMap<>();

        LinkedHashSet<String> commandsKeys = ControllersHelper.getAllCommandsKeysOfChannelByChannelMode(controller, controllerMode, channelNumber, channelMode);

        // When true, discrete-inverse command keys are removed before titles are built.
        if (discreteInverse)
            commandsKeys = ConfigHelper.removeCommandsKeysDiscreteInverse(commandsKeys);

        for (String commandKey : commandsKeys) {
            // Same entity code 3 as the broadcast path, so channel action keys have one form
            // whichever path built them.
            String actionKey = ActionManager.getInstance().getConstantActionKey(3, commandKey);
            String commandTitle = ChannelsHelper.getCommandTitleOfChannel(systemKey, controller, channel, commandKey);
            actionsTitlesByActionsKeys.put(actionKey, commandTitle);
        }
        return actionsTitlesByActionsKeys;
    }

    /**
     * Parses controller mode, parameter number and parameter mode from the key and lists the
     * parameter's commands, keyed with entity code 4; every call logs the command and result
     * counts.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfParam(String paramKey) {

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(paramKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTitlesByKeysOfAllActionsOfParam() RETURN, new LinkedHashMap<>(), controller == NULL, controllerIdUid = " + controllerIdentifier + ", paramKey = " + paramKey);
            return new LinkedHashMap<>();
        }

        LinkedHashMap<String, String> actionsTitlesByActionsKeys = new LinkedHashMap<>();

        byte controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(paramKey);
        int paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(paramKey);
        byte paramMode = UniversalKeyHelper_ControllerIdentifier.getParamModeFromKey(paramKey);

        LinkedHashSet<String> commandsKeys = ControllersHelper.getAllCommandsKeysOfParamByParamMode(controller, controllerMode, paramNumber, paramMode);

        // Logged before the loop so the count is recorded even when nothing is added.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTitlesByKeysOfAllActionsOfParam() commandsKeys.size = " + commandsKeys.size());
        // An empty command set also logs the parsed key parts and controller type to show why
        // nothing matched.
        if (commandsKeys.size() == 0)
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTitlesByKeysOfAllActionsOfParam() paramKey = " + paramKey + ", modeOfController = " + controllerMode + ", paramNumber = " + paramNumber + ", paramMode = " + paramMode + ", controllerType = " + controller.getType());

        for (String commandKey : commandsKeys) {
            String actionKey = ActionManager.getInstance().getConstantActionKey(4, commandKey);
            String title = ActionManager.getInstance().getCommandTitleByConstantActionKey(actionKey);
            actionsTitlesByActionsKeys.put(actionKey, title);
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTitlesByKeysOfAllActionsOfParam() res.size = " + actionsTitlesByActionsKeys.size());

        return actionsTitlesByActionsKeys;
    }

    /**
     * Like the parameter variant but reads a mask number, takes no mask mode, and keys actions
     * with code -2.
     */
    private LinkedHashMap<String, String> getTitlesByKeysOfAllActionsOfParamMask(String paramMaskKey) {

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(paramMaskKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null)
            return new LinkedHashMap<>();

        LinkedHashMap<String, String> actionsTitlesByActionsKeys = new LinkedHashMap<>();

        byte controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(paramMaskKey);
        // The mask number is parsed by its own helper and not by the parameter-number parser.
        int paramMaskNumber = UniversalKeyHelper_ControllerIdentifier.getParamMaskNumberFromKey(paramMaskKey);

        LinkedHashSet<String> commandsKeys = ControllersHelper.getAllCommandsKeysOfParamMaskByParamMode(controller, controllerMode, paramMaskNumber);

        for (String commandKey : commandsKeys) {
            // Code -2 is the same value the switch above uses for masks.
            String actionKey = ActionManager.getInstance().getConstantActionKey(-2, commandKey);
            String title = ActionManager.getInstance().getCommandTitleByConstantActionKey(actionKey);
            actionsTitlesByActionsKeys.put(actionKey, title);
        }

        return actionsTitlesByActionsKeys;
    }

    /**-FIRST CLAUSE---------------------------------------------------------------------------------------------*/

    public Clause getFirstClause(String scenarioKey) {

        // Steps come sorted by number, so the first clause step found is the scenario's earliest
        // clause.
        LinkedHashSet<ScenarioStep> steps = ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(scenarioKey);

        // data type 1 is a clause step
        for (ScenarioStep step : steps)
            if (step.getDataType() == 1)
                return ClauseManager.getInstance().getClauseByKey(step.getDataKey());

        // Reached when the scenario has no clause step, including when it has no steps at all.
        return null;
    }

    /**
     * Detaches the given controllers from scenarios in a system by rewriting the controller part
     * of action and clause keys to an undefined identifier, keeping every other field.
     */
    public void replaceControllersAndItsChildrenEntitiesInScenariosByUndefinedController(Collection<ControllerIdentifier> controllerIds, String currentSystemKey) {

        // Limits the work to scenarios of this system that use any of the controllers.
        ArrayList<String> affectedScenariosKeys = ScenarioManager.getInstance().getScenariosKeysWithAnyOfControllers(controllerIds, currentSystemKey);
        LinkedHashSet<ScenarioStep> steps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(affectedScenariosKeys);

        // Steps that are neither actions nor clauses, such as notifications, are left untouched.
        for (ScenarioStep step : steps) {
            if (ScenarioStepHelper.isAction(step))
                replaceControllerAndItsChildrenEntitiesInActionByUndefinedController(controllerIds, step);
            else if (ScenarioStepHelper.isClause(step))
                replaceControllerAndItsChildrenEntitiesInClauseByUndefinedController(controllerIds, step);
        }
    }

    /**
     * Rewrites the action's master key if it belongs to one of the controllers; a missing action
     * or one already undefined is skipped.
     */
    private void replaceControllerAndItsChildrenEntitiesInActionByUndefinedController(Collection<ControllerIdentifier> controllerIds, ScenarioStep step) {

        Action action = ActionManager.getInstance().getActionByKey(step.getDataKey());
        if (action == null)
            return;

        // The identifier is parsed from the master key, so channel and parameter keys of the
        // controller match as well as the controller key.
        ControllerIdentifier controllerId = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(action.getMasterKey());

        // Returning here avoids rewriting a key that already carries the undefined identifier.
        if (controllerId.isUndefined())
            return;

        // Matching relies on ControllerIdentifier equality through Collection.contains.
        if (controllerIds.contains(controllerId)) {
            // Only the identifier inside the key is replaced, so the rest of the key is kept; all
            // other action fields are written back unchanged.
            String controllerKeyUpdated = UniversalKeyHelper_ControllerIdentifier.updateControllerIdentifierInKey(action.getMasterKey(), ControllerIdentifierUtils.createUndefined());
            ActionManager.getInstance().updateDataOfAction(action.getKey(), action.getCommandKey(), action.getMasterType(), controllerKeyUpdated,
                    action.getValueMasterType(), action.getValueMasterKey(), action.getValue());
        }
    }

    /**
     * Same rewrite for clauses, applied only to the first parameter's key; the second parameter's
     * key is passed back as it was.
     */
    private void replaceControllerAndItsChildrenEntitiesInClauseByUndefinedController(Collection<ControllerIdentifier> controllerIds, ScenarioStep step) {

        Clause clause = ClauseManager.getInstance().getClauseByKey(step.getDataKey());
        if (clause == null)
            return;

        // The identifier is read from the first parameter key only.
        ControllerIdentifier controllerId = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(clause.getKeyOfParam1());

        if (controllerId.isUndefined())
            return;

        if (controllerIds.contains(controllerId)) {
            // All other clause fields are passed back unchanged so only the key changes.
            String controllerKeyUpdated = UniversalKeyHelper_ControllerIdentifier.updateControllerIdentifierInKey(clause.getKeyOfParam1(), ControllerIdentifierUtils.createUndefined());
            ClauseManager.getInstance().updateClauseData(clause.getKey(), clause.getType(), clause.getTypeOfParam1(), controllerKeyUpdated,
                    clause.getTypeOfParam2(), clause.getKeyOfParam2(), clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(),
                    clause.getEntityMode(), clause.getValue(), clause.getAddParam());
        }
    }




    /**
     * Moves every action, clause and notification reference from one controller identifier to
     * another, one manager after another.
     */
    public void replaceKeysOfAllEntitiesOfScenariosByNewControllerIdentifier(ControllerIdentifier oldUiid, ControllerIdentifier newUiid) {

        ActionManager.getInstance().replaceKeysOfControllerAndItsEntitiesByNewControllerIdentifier(oldUiid, newUiid);

        ClauseManager.getInstance().replaceKeysOfControllerAndItsEntitiesByNewControllerIdentifier(oldUiid, newUiid);

        ScenarioNotificationManager.getInstance().replaceKeysOfControllerAndItsEntitiesByNewControllerIdentifier(oldUiid, newUiid);
    }

    /**
     * Collects the data keys of notification steps in the given scenarios, in step order.
     */
    public ArrayList<String> getKeysOfNotificationsOfScenarios(Collection<String> scenariosKeys) {

        ArrayList<String> notificationsKeys = new ArrayList<>();

        LinkedHashSet<ScenarioStep> steps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(scenariosKeys);

        // data type 3 is a notification step
        for (ScenarioStep step : steps)
            if (step.getDataType() == 3)
                notificationsKeys.add(step.getDataKey());

        // Empty when the scenarios have no notification steps.
        return notificationsKeys;
    }

    /**
     * Imports one scenario from unpacked configuration data: takes that scenario's steps, saves
     * them, then saves the actions, clauses, timers, constants, delays, counters, notifications
     * and notification addresses and messages tied to those steps, and saves the scenario record
     * last.
     */
    public void saveScenarioAndItEntities(String scenarioKeySavingFrom, ConfigUnpackedData data, String systemKeyFrom,
                                          String systemKeyTo) {

        // The scenario's steps are selected from the unpacked data; every later save is driven by
        // this set, so records not tied to these steps are not saved.
        LinkedHashSet<ScenarioStep> steps = ScenarioStepHelper.getStepsOfScenario(scenarioKeySavingFrom, data.steps);

        ScenarioStepManager.getInstance().saveSteps(steps);

        // Actions and clauses are matched to the saved steps within the unpacked data.
        ActionManager.getInstance().saveActionsOfSteps(steps, data.actions);
        ClauseManager.getInstance().saveClausesOfSteps(steps, data.clauses);

        // Timers and counters are chosen through the scenario's clauses, while constants and
        // delays are chosen directly through the steps.
        LinkedHashSet<Clause> clauses = ClauseHelper.getClausesOfSteps(steps, data.clauses);
        ScenarioTimerManager.getInstance().saveTimersOfClauses(clauses, data.timers);
        ScenarioConstantManager.getInstance().saveConstantsOfSteps(steps, data.constants);
        ScenarioDelayManager.getInstance().saveDelaysOfSteps(steps, data.delays);
        ScenarioCounterManager.getInstance().saveCountersOfClauses(clauses, data.counters);

        // Addresses and messages are picked by the notifications of these steps, so they follow
        // the notification save.
        ScenarioNotificationManager.getInstance().saveNotificationsOfSteps(steps, data.notifications);
        LinkedHashSet<ScenarioNotification> notifications = ScenarioNotificationHelper.getNotificationsOfSteps(steps, data.notifications);
        ScenarioNotificationAddressesManager.getInstance().saveNotificationsAddressesOfNotifications(notifications, data.notificationsAddresses);
        ScenarioNotificationMessagesManager.getInstance().saveNotificationsMessagesOfNotifications(notifications, data.notificationsMessages);

        // Written after all child records, receiving both system keys and the saved steps.
        ScenarioManager.getInstance().saveScenarioFromController(scenarioKeySavingFrom, data.scenarios, systemKeyFrom, systemKeyTo, steps);
    }
}
