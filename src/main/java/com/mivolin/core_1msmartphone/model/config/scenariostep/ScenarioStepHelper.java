/*
 * Builds the editable view data (ScenarioStepData_Model) for scenario steps of the action, clause,
 * delay and notification kinds. For each step it resolves the referenced record, works out the
 * choices offered for each parameter and the key currently selected, and flags parameters whose
 * entity cannot be resolved. There are two families of entry points. One reads records from the
 * collections of a ConfigUnpackedData; the other reads them through the manager singletons. Both
 * lead into shared builders per step kind. Several builders write corrections back through the
 * managers when a stored key is not among the current choices, so building data has side effects.
 * The class also holds small utilities over step collections: numbering, key extraction,
 * filtering, ordering by number and renumbering after a delete.
 */
package com.mivolin.core_1msmartphone.model.config.scenariostep;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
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
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseParamType;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseType;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterHelper;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelay;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayHelper;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessageHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessagesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.ScenarioNotificationProvidersHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimer;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerManager;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class ScenarioStepHelper {

    /**
     * Tag used only for console debug output.
     */
    private static final String TAG = "1m_cScenarioStepHelper";
    /**
     * Prefix added to every message sent to MivoLinLogWriter, so that log lines from this class
     * can be told apart.
     */
    private static final String TAG_LOG = "cScenarioStepHelper ";

    /**
     * Resolved once, when the class is first loaded, from the app resources through AppCore's
     * context, so that context must already exist by then. It is the title given to placeholder
     * entries for entities that cannot be resolved.
     */
    private static final String ENTITY_UNDEFINED_TITLE = AppCore.getContext().getString(R.string.undefined);

    /**
     * Returns one more than the highest step number, and it does not fill gaps. Because the
     * maximum starts at -1, an empty collection gives 0. Numbers 0, 1 and 4 give 5.
     */
    static int getNextStepNumber(Collection<ScenarioStep> steps) {
        int maxNumber = -1;
        for (ScenarioStep step : steps) {
            if (step.getNumber() > maxNumber) {
                maxNumber = step.getNumber();
            }
        }
        return maxNumber + 1;
    }

    /**
     * Null steps are skipped. Keys keep the iteration order of the input, and duplicate keys
     * collapse into one entry.
     */
    static LinkedHashSet<String> getStepsKeys(Collection<ScenarioStep> steps) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (ScenarioStep step : steps) {
            if (step != null) {
                keys.add(step.getKey());
            }
        }
        return keys;
    }

    /**
     * Collects the distinct scenario keys that the steps belong to, in first-seen order. Many
     * steps of one scenario yield a single key, and null steps are skipped.
     */
    public static LinkedHashSet<String> getScenariosKeys(Collection<ScenarioStep> steps) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (ScenarioStep step : steps) {
            if (step != null) {
                keys.add(step.getScenarioKey());
            }
        }
        return keys;
    }

    /**
     * Uses the manager-backed getDataOfStep with title maps supplied by the caller. Steps whose
     * data comes back null are dropped: this happens for an unknown scenario, an unresolved record
     * or an unhandled data type. The result can therefore be shorter than the input, and list
     * positions need not match input positions.
     */
    public static ArrayList<ScenarioStepData_Model> getDataOfSteps(Collection<ScenarioStep> steps, LinkedHashMap<String, String> actionEntitiesTitlesByKeys, LinkedHashMap<String, String> clauseEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        ArrayList<ScenarioStepData_Model> stepsData = new ArrayList<>();
        for (ScenarioStep step : steps) {
            ScenarioStepData_Model stepData = getDataOfStep(step, actionEntitiesTitlesByKeys, clauseEntitiesTitlesByKeys, modesTitlesByKeys);
            if (stepData != null) {
                stepsData.add(stepData);
            }
        }
        return stepsData;
    }

    /**
     * Looks records up in the unpacked configuration instead of the managers. The entity and mode
     * title maps are still fetched from ConfigManager inside the builders, and corrections are
     * still written through the managers.
     */
    public static ArrayList<ScenarioStepData_Model> getDataOfSteps(Collection<ScenarioStep> steps, ConfigUnpackedData configUnpackedData) {
        ArrayList<ScenarioStepData_Model> stepsData = new ArrayList<>();
        for (ScenarioStep step : steps) {
            ScenarioStepData_Model stepData = getDataOfStep(step, configUnpackedData.scenarios, configUnpackedData.clauses, configUnpackedData.actions, configUnpackedData.delays, configUnpackedData.notifications, configUnpackedData.notificationsAddresses, configUnpackedData.notificationsMessages, configUnpackedData.timers, configUnpackedData.counters);
            if (stepData != null) {
                stepsData.add(stepData);
            }
        }
        return stepsData;
    }

    /**
     * Dispatches on the step's data type code. Scenario, action, clause and record lookups go to
     * the passed collections, and the scenario's system key limits which entities are offered. Any
     * code other than 0 to 3 gives null, and so does a scenario key that is not found, even for a
     * delay step that does not use the scenario.
     */
    private static ScenarioStepData_Model getDataOfStep(ScenarioStep step, Collection<Scenario> scenarios, Collection<Clause> clauses, Collection<Action> actions, Collection<ScenarioDelay> delays, Collection<ScenarioNotification> notifications, Collection<ScenarioNotificationAddress> notificationsAddresses, Collection<ScenarioNotificationMessage> notificationsMessages, Collection<ScenarioTimer> timers, Collection<ScenarioCounter> counters) {
        if (step == null) {
            return null;
        }
        Scenario scenario = ScenarioHelper.getScenarioByKey(scenarios, step.getScenarioKey());
        if (scenario == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStep() scenario=NULL, return null");
            return null;
        }
        ScenarioStepData_Model stepData;
        switch (step.getDataType()) {
            case 0: //action
                stepData = getDataOfStepAction(step.getKey(), step.getScenarioKey(), step.getDataKey(), actions, scenario.getSystemKey());
                break;
            case 1: //clause
                stepData = getDataOfStepClause(step.getKey(), step.getScenarioKey(), step.getDataKey(), clauses, scenario.getSystemKey(), timers, counters);
                break;
            case 2: //delay
                stepData = getDataOfStepDelay(step.getKey(), step.getDataKey(), delays);
                break;
            case 3: //notification
                stepData = getDataOfStepNotification(step.getKey(), step.getDataKey(), notifications, notificationsAddresses, notificationsMessages, scenario.getSystemKey());
                break;
            default:
                stepData = null;
                break;
        }
        return stepData;
    }

    /**
     * Same dispatch as the collection-based variant, but the scenario and records come from the
     * managers and the entity title maps come from the caller. This lets callers that handle many
     * steps fetch the maps once.
     */
    public static ScenarioStepData_Model getDataOfStep(ScenarioStep step, LinkedHashMap<String, String> actionEntitiesTitlesByKeys, LinkedHashMap<String, String> clauseEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        if (step == null) {
            return null;
        }
        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(step.getScenarioKey());
        if (scenario == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStep() scenario=NULL, return null");
            return null;
        }
        ScenarioStepData_Model stepData;
        switch (step.getDataType()) {
            case 0: //action
                stepData = getDataOfStepAction(step.getKey(), step.getDataKey(), scenario.getSystemKey(), actionEntitiesTitlesByKeys, modesTitlesByKeys);
                break;
            case 1: //clause
                stepData = getDataOfStepClause(step.getKey(), step.getScenarioKey(), step.getDataKey(), scenario.getSystemKey(), clauseEntitiesTitlesByKeys, modesTitlesByKeys);
                break;
            case 2: //delay
                stepData = getDataOfStepDelay(step.getKey(), step.getDataKey());
                break;
            case 3: //notification
                stepData = getDataOfStepNotification(step.getKey(), step.getDataKey(), scenario.getSystemKey());
                break;
            default:
                stepData = null;
                break;
        }
        return stepData;
    }

    /**
     * Resolves the action from the given collection, then builds its data with title maps fetched
     * from ConfigManager.
     */
    private static ScenarioStepData_Model getDataOfStepAction(String stepKey, String stepScenarioKey, String actionKey, Collection<Action> actions, String scenarioSystemKey) {
        Action action = ActionsHelper.getActionByKey(actions, actionKey);
        return getDataOfStepAction(stepKey, stepScenarioKey, action, scenarioSystemKey);
    }

    /**
     * Same as the collection-based overload, but the action is resolved through ActionManager.
     */
    private static ScenarioStepData_Model getDataOfStepAction(String stepKey, String stepScenarioKey, String actionKey, String scenarioSystemKey) {
        Action action = ActionManager.getInstance().getActionByKey(actionKey);
        return getDataOfStepAction(stepKey, stepScenarioKey, action, scenarioSystemKey);
    }

    /**
     * Resolves the action through ActionManager and passes on the caller's title maps unchanged.
     */
    private static ScenarioStepData_Model getDataOfStepAction(String stepKey, String actionKey, String scenarioSystemKey, LinkedHashMap<String, String> actionEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        Action action = ActionManager.getInstance().getActionByKey(actionKey);
        return getDataOfStepAction(stepKey, action, scenarioSystemKey, actionEntitiesTitlesByKeys, modesTitlesByKeys);
    }

    /**
     * Fetches the action entity titles of the scenario's system and the titles of entities in all
     * modes for the step's scenario, then delegates to the main action builder.
     */
    private static ScenarioStepData_Model getDataOfStepAction(String stepKey, String stepScenarioKey, Action action, String scenarioSystemKey) {
        LinkedHashMap<String, String> actionEntitiesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAction(scenarioSystemKey);
        LinkedHashMap<String, String> modesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAllModes(stepScenarioKey);
        return getDataOfStepAction(stepKey, action, scenarioSystemKey, actionEntitiesTitlesByKeys, modesTitlesByKeys);
    }

    /**
     * Main action builder. Param 1 is the target entity (controller, channel or control group),
     * param 2 is the command and the value is the argument. A null action yields null. When the
     * stored command is not offered, the first offered command is persisted through ActionManager.
     */
    private static ScenarioStepData_Model getDataOfStepAction(String stepKey, Action action, String scenarioSystemKey, LinkedHashMap<String, String> actionEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        ScenarioStepData_Model stepData = new ScenarioStepData_Model();

        // Working copies, so that placeholder entries added below never change the caller's maps.
        // A null map is treated as empty.
        LinkedHashMap<String, String> variantsParam1 = (actionEntitiesTitlesByKeys == null) ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(actionEntitiesTitlesByKeys);
        LinkedHashMap<String, String> modesTitlesByKeysCopy = (modesTitlesByKeys == null) ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(modesTitlesByKeys);
        if (action == null) {
            return null;
        }
        String masterKeyOfAction = action.getMasterKey();
        // The master key may name a controller, a channel or a control group. A group key gives an
        // undefined identifier but is still accepted when ControlGroupManager knows it.
        final ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(action.getMasterKey());

        //set variantsParam1
        if (controllerIdentifier.isUndefined() && (ControlGroupManager.getInstance().getGroupByKey(action.getMasterKey()) == null)) {
            // The key names neither a controller nor a known group. The raw key is added with the
            // undefined title so the current selection can still be shown, and param 1 is flagged
            // as failed.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepAction() setParam1Failed" + " controllerIdentifier = " + controllerIdentifier + ", controlGroup == NULL, masterKey = " + masterKeyOfAction);
            variantsParam1.put(action.getMasterKey(), ENTITY_UNDEFINED_TITLE);
            stepData.setParam1Failed(true);
        } else {
            // Position of the master key among the offered entity keys, or -1 when it is absent.
            int indexOfParam1 = ConfigHelper.getNumberOfEntity(action.getMasterKey(), CollectionHelper.getKeysAsArrayList(variantsParam1));
            if (indexOfParam1 == -1) {
                // For controllers whose mode may be ignored in scenarios, the key is retried with
                // each mode of the controller. The first rewritten key that is offered replaces
                // masterKeyOfAction for every later lookup, but the stored action is not changed
                // here. For example, a key saved under mode A that is only offered under mode B
                // selects the mode B key.
                if (ControllersManager.getInstance().canIgnoreModeForScenarios(controllerIdentifier)) {
                    String actionMasterKeyOriginal = action.getMasterKey();
                    for (Byte mode : ControllersManager.getInstance().getAllModesOfController(controllerIdentifier)) {
                        if (mode == null) {
                            continue;
                        }
                        String actionMasterKeyWithOtherMode = UniversalKeyHelper_ControllerIdentifier.replaceModeOfController(actionMasterKeyOriginal, mode);
                        indexOfParam1 = ConfigHelper.getNumberOfEntity(actionMasterKeyWithOtherMode, CollectionHelper.getKeysAsArrayList(variantsParam1));
                        if (indexOfParam1 != -1) {
                            masterKeyOfAction = actionMasterKeyWithOtherMode;
                            break;
                        }
                    }
                }
            }

            // Still unresolved after the mode retries. Param 1 is flagged, and an entry for the
            // original key is inserted: its title comes from the all-modes map when the key is
            // listed there, otherwise the undefined title.
            if (indexOfParam1 == -1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepAction() setParam1Failed" + " indexOfParam1 = " + indexOfParam1 + ", action.getMasterKey() = " + action.getMasterKey());
                stepData.setParam1Failed(true);
                String masterTitleFromAllEntities = modesTitlesByKeysCopy.get(action.getMasterKey());
                if (masterTitleFromAllEntities == null) {
                    variantsParam1.put(action.getMasterKey(), ENTITY_UNDEFINED_TITLE);
                } else {
                    int indexOfMaster = ConfigHelper.getNumberOfEntity(action.getMasterKey(), CollectionHelper.getKeysAsArrayList(modesTitlesByKeysCopy));
                    String masterKey = CollectionHelper.getKeysAsArrayList(modesTitlesByKeysCopy).get(indexOfMaster);
                    variantsParam1.put(masterKey, modesTitlesByKeysCopy.get(masterKey));
                }
            }
        }
        stepData.setVariantsParam1(variantsParam1);
        // Selects the possibly rewritten master key, or falls back to the first offered entity. An
        // empty map makes get throw, which is caught, and the selection becomes an empty string.
        int indexOfMaster = ConfigHelper.getNumberOfEntity(masterKeyOfAction, CollectionHelper.getKeysAsArrayList(variantsParam1));
        if (indexOfMaster == -1) {
            indexOfMaster = 0;
        }
        try {
            stepData.setCurKeyParam1(CollectionHelper.getKeysAsArrayList(variantsParam1).get(indexOfMaster));
        } catch (Exception e) {
            stepData.setCurKeyParam1("");
        }

        //set variantsParam2
        String commandKeyOfAction = action.getCommandKey();
        // The command choices depend on the system, the master type and the resolved master key.
        // The false flag is passed through to ConfigManager as is.
        LinkedHashMap<String, String> variantsParam2 = ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(scenarioSystemKey, action.getMasterType(), masterKeyOfAction, false);
        stepData.setVariantsParam2(variantsParam2);

        try {
            // The stored command is kept when offered. Otherwise the first offered command is
            // selected and saved back with the action's other fields, using the resolved master
            // key. With no commands offered, the param 2 selection stays unset. Any exception is
            // logged and leaves an empty selection.
            if (variantsParam2.keySet().contains(commandKeyOfAction)) {
                stepData.setCurKeyParam2(commandKeyOfAction);
            } else if (variantsParam2.size() > 0) {
                String commandKey = variantsParam2.keySet().iterator().next();
                stepData.setCurKeyParam2(commandKey);
                ActionManager.getInstance().updateDataOfAction(action.getKey(), commandKey, action.getMasterType(), masterKeyOfAction, action.getValueMasterType(), action.getValueMasterKey(), action.getValue());
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepAction() " + "Exception = " + e);
            stepData.setCurKeyParam2("");
        }


        //set variants of Value
        final int channelNumberOfMaster = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(masterKeyOfAction);
        boolean actionByController = (channelNumberOfMaster == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        LinkedHashMap<String, Integer> variantsValue = actionByController ? getVariantsValue_Action_Controller(controllerIdentifier) : getVariantsValue_Action_Channel(controllerIdentifier, channelNumberOfMaster);
        stepData.setVariantsValue(variantsValue);

        //set curValue
        if (variantsValue.size() == 0) {
            stepData.setValue(action.getValue());
        } else {
            String actionValueKey = ChannelAllowableValueUtils.createKeyForValue(actionByController ? ChannelsHelper.CHANNEL_NUMBER_CONTROLLER_MODE : channelNumberOfMaster, action.getValue());
            Integer value = variantsValue.get(actionValueKey);
            if (value == null) {
                value = variantsValue.get(variantsValue.keySet().iterator().next());
                stepData.setValue(value == null ? 0 : value);
            } else {
                stepData.setValue(action.getValue());
            }
        }

        stepData.setStepKey(stepKey);
        // Type 0 marks action data, matching the step data type code.
        stepData.setType(0);
        return stepData;
    }

    /**
     * Resolves the clause from the given collection and passes the timer and counter collections
     * on to the param-1 dispatch.
     */
    private static ScenarioStepData_Model getDataOfStepClause(String stepKey, String stepScenarioKey, String clauseKey, Collection<Clause> clauses, String scenarioSystemKey, Collection<ScenarioTimer> timers, Collection<ScenarioCounter> counters) {
        Clause clause = ClauseHelper.getClauseByKey(clauses, clauseKey);
        return getDataOfStepClause(stepKey, stepScenarioKey, clause, scenarioSystemKey, timers, counters);
    }

    /**
     * Resolves the clause through ClauseManager and passes on the caller's title maps.
     */
    private static ScenarioStepData_Model getDataOfStepClause(String stepKey, String stepScenarioKey, String clauseKey, String scenarioSystemKey, LinkedHashMap<String, String> clauseEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        Clause clause = ClauseManager.getInstance().getClauseByKey(clauseKey);
        return getDataOfStepClause(stepKey, stepScenarioKey, clause, scenarioSystemKey, clauseEntitiesTitlesByKeys, modesTitlesByKeys);
    }

    /**
     * Resolves the clause through ClauseManager; every later lookup also goes through the
     * managers.
     */
    private static ScenarioStepData_Model getDataOfStepClause(String stepKey, String stepScenarioKey, String clauseKey, String scenarioSystemKey) {
        Clause clause = ClauseManager.getInstance().getClauseByKey(clauseKey);
        return getDataOfStepClause(stepKey, stepScenarioKey, clause, scenarioSystemKey);
    }

    /**
     * Dispatches on what param 1 of the clause refers to: a timer, a counter, or otherwise an
     * action or state entity. Only the timer and counter lookups use the passed collections; the
     * action/state branch fetches its title maps from ConfigManager. A null clause yields null.
     */
    private static ScenarioStepData_Model getDataOfStepClause(String stepKey, String stepScenarioKey, Clause clause, String scenarioSystemKey, Collection<ScenarioTimer> timers, Collection<ScenarioCounter> counters) {
        if (clause == null) {
            return null;
        }
        ScenarioStepData_Model clauseData;
        switch (clause.getTypeOfParam1()) {
            case Timer: {
                clauseData = getDataOfStepClauseByTimer(stepKey, clause, timers);
                break;
            }
            case Counter: {
                clauseData = getDataOfStepClauseByCounter(stepKey, stepScenarioKey, clause, counters, scenarioSystemKey);
                break;
            }
            default:
                clauseData = getDataOfStepClauseByActionOrState(stepKey, stepScenarioKey, clause, scenarioSystemKey);
                break;
        }
        return clauseData;
    }

    /**
     * Same dispatch, but the caller's title maps go to the counter and action/state builders, and
     * timers and counters are looked up through their managers.
     */
    private static ScenarioStepData_Model getDataOfStepClause(String stepKey, String stepScenarioKey, Clause clause, String scenarioSystemKey, LinkedHashMap<String, String> clauseEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        if (clause == null) {
            return null;
        }
        ScenarioStepData_Model clauseData;
        switch (clause.getTypeOfParam1()) {
            case Timer: {
                clauseData = getDataOfStepClauseByTimer(stepKey, clause);
                break;
            }
            case Counter: {
                clauseData = getDataOfStepClauseByCounter(scenarioSystemKey, stepKey, clause, clauseEntitiesTitlesByKeys, modesTitlesByKeys);
                break;
            }
            default:
                clauseData = getDataOfStepClauseByActionOrState(stepKey, stepScenarioKey, clause, scenarioSystemKey, clauseEntitiesTitlesByKeys, modesTitlesByKeys);
                break;
        }
        return clauseData;
    }

    /**
     * Same dispatch with every lookup through the managers and ConfigManager.
     */
    private static ScenarioStepData_Model getDataOfStepClause(String stepKey, String stepScenarioKey, Clause clause, String scenarioSystemKey) {
        if (clause == null) {
            return null;
        }
        ScenarioStepData_Model clauseData;
        switch (clause.getTypeOfParam1()) {
            case Timer: {
                clauseData = getDataOfStepClauseByTimer(stepKey, clause);
                break;
            }
            case Counter: {
                clauseData = getDataOfStepClauseByCounter(stepKey, stepScenarioKey, clause, scenarioSystemKey);
                break;
            }
            default:
                clauseData = getDataOfStepClauseByActionOrState(stepKey, stepScenarioKey, clause, scenarioSystemKey);
                break;
        }
        return clauseData;
    }

    /**
     * Looks up the counter named by the clause's param 1 key in the passed collection. Note the
     * argument order of the delegate call: the system key comes first there.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByCounter(String stepKey, String stepScenarioKey, Clause clause, Collection<ScenarioCounter> counters, String scenarioSystemKey) {
        LinkedHashMap<String, String> clauseEntitiesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(scenarioSystemKey);
        LinkedHashMap<String, String> modesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAllModes(stepScenarioKey);
        ScenarioCounter counter = ScenarioCounterHelper.getCounterByKey(counters, clause.getKeyOfParam1());
        return getDataOfStepClauseByCounter(scenarioSystemKey, stepKey, clause, counter, clauseEntitiesTitlesByKeys, modesTitlesByKeys);
    }

    /**
     * Same as the collection-based overload, but the counter comes from ScenarioCounterManager.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByCounter(String stepKey, String stepScenarioKey, Clause clause, String scenarioSystemKey) {
        LinkedHashMap<String, String> clauseEntitiesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(scenarioSystemKey);
        LinkedHashMap<String, String> modesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAllModes(stepScenarioKey);
        ScenarioCounter counter = ScenarioCounterManager.getInstance().getCounterByKey(clause.getKeyOfParam1());
        return getDataOfStepClauseByCounter(scenarioSystemKey, stepKey, clause, counter, clauseEntitiesTitlesByKeys, modesTitlesByKeys);
    }

    /**
     * Unlike its siblings, this overload takes the system key first. It resolves the counter
     * through the manager and uses the caller's title maps.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByCounter(String scenarioSystemKey, String stepKey, Clause clause, LinkedHashMap<String, String> clauseEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        ScenarioCounter counter = ScenarioCounterManager.getInstance().getCounterByKey(clause.getKeyOfParam1());
        return getDataOfStepClauseByCounter(scenarioSystemKey, stepKey, clause, counter, clauseEntitiesTitlesByKeys, modesTitlesByKeys);
    }

    /**
     * Builds clause data for a condition on a counter: the entity the counter watches, the command
     * or state, the value, and the counter's threshold, status and measure unit. A null counter
     * yields null. The counter is saved to the database whenever its entity key or command key is
     * replaced.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByCounter(String scenarioSystemKey, String stepKey, Clause clause, ScenarioCounter counter, LinkedHashMap<String, String> clauseEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        ScenarioStepData_Model clauseData = new ScenarioStepData_Model();
        if (counter == null) {
            return null;
        }
        // Working copy of the entity titles. In state mode (entity mode 1), GSM channels and the
        // universal mobile-MAC entry are removed, so they cannot be picked as state sources.
        LinkedHashMap<String, String> entitiesTitlesByKeys = (clauseEntitiesTitlesByKeys == null) ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(clauseEntitiesTitlesByKeys);
        if (clause.getEntityMode() == 1) {
            entitiesTitlesByKeys = removeMobileMacEntities(removeGsmEntities(entitiesTitlesByKeys));
        }
        LinkedHashMap<String, String> modesTitlesByKeysCopy = (modesTitlesByKeys == null) ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(modesTitlesByKeys);

        // Param 0 is the event/state switch. Entity mode 1 selects "mode_state" and any other mode
        // selects "mode_event".
        clauseData.setVariantsParam0(ClauseHelper.ENTITIES_MODES);
        boolean clauseByState = clause.getEntityMode() == 1;
        clauseData.setCurKeyParam0(clauseByState ? "mode_state" : "mode_event");

        // The watched entity comes from the counter, not the clause. Its controller identifier is
        // used below for mode retries and value lists.
        String entityKey = counter.getEntityKey();
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(entityKey)) {
            ConfigHelper.getNumberOfEntity(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
        } else if (controllerIdentifier.isUndefined()) {
            // The counter's entity key names no controller. It is added with the undefined title
            // and param 1 is flagged as failed.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepClauseByCounter() setParam1Failed" + " controllerIdentifier = " + controllerIdentifier);
            entitiesTitlesByKeys.put(entityKey, ENTITY_UNDEFINED_TITLE);
            clauseData.setParam1Failed(true);
        } else {
            int indexOfParam1 = ConfigHelper.getNumberOfEntity(entityKey, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
            if (indexOfParam1 == -1) {
                // Same mode retry as for actions, but here a match is persisted: the counter's
                // entity key is rewritten and saved, so the next build finds it directly.
                if (ControllersManager.getInstance().canIgnoreModeForScenarios(controllerIdentifier)) {
                    String entityKeyWithOldMode = counter.getEntityKey();
                    for (Byte mode : ControllersManager.getInstance().getAllModesOfController(controllerIdentifier)) {
                        if (mode == null) {
                            continue;
                        }
                        String entityKeyWithOtherMode = UniversalKeyHelper_ControllerIdentifier.replaceModeOfController(entityKeyWithOldMode, mode);
                        indexOfParam1 = ConfigHelper.getNumberOfEntity(entityKeyWithOtherMode, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
                        if (indexOfParam1 != -1) {
                            counter.setEntityKey(entityKeyWithOtherMode);
                            ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));
                            entityKey = entityKeyWithOtherMode;
                            break;
                        }
                    }
                }
            }

            // Last fallback: an entity of a controller whose sensor has the same channel types. It
            // is searched with the clause's param 1 key rather than the counter's entity key.
            if (indexOfParam1 == -1) {
                //look for an entity of a controller with a sensor with the same types of channels
                indexOfParam1 = ConfigHelper.getNumberOfEntityOfControllerWithSensorWithSameTypesOfChannels(clause.getKeyOfParam1(), CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
                if (indexOfParam1 == -1) {
                    // Unresolved after every fallback. Param 1 is flagged, and an entry keyed by
                    // the clause's param 1 key is added, titled from the all-modes map when listed
                    // there, otherwise with the undefined title.
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepClauseByCounter() setParam1Failed" + " indexOfParam1 = " + indexOfParam1 + ", clause.getKeyOfParam1() = " + clause.getKeyOfParam1());
                    clauseData.setParam1Failed(true);
                    String masterTitleFromAllEntities = modesTitlesByKeysCopy.get(clause.getKeyOfParam1());
                    if (masterTitleFromAllEntities == null) {
                        entitiesTitlesByKeys.put(clause.getKeyOfParam1(), ENTITY_UNDEFINED_TITLE);
                    } else {
                        int indexOfMaster = ConfigHelper.getNumberOfEntity(clause.getKeyOfParam1(), CollectionHelper.getKeysAsArrayList(modesTitlesByKeysCopy));
                        String masterKey = CollectionHelper.getKeysAsArrayList(modesTitlesByKeysCopy).get(indexOfMaster);
                        entitiesTitlesByKeys.put(masterKey, modesTitlesByKeysCopy.get(masterKey));
                    }
                }
            }
        }

        // A mobile-MAC entity cannot serve a state condition, so that pairing is flagged. Any
        // other entity is flagged when its controller is not activated; broadcast identifiers are
        // never flagged (see isControllerNotActivated).
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(entityKey)) {
            if (clauseByState) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepClauseByCounter() setParam1Failed" + " clauseByState and entitry ConntrollerConnectedHomeNetwork" + ", entityKey = " + entityKey);
                clauseData.setParam1Failed(true);
            }
        } else {
            if (isControllerNotActivated(entityKey)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepClauseByCounter() setParam1Failed" + " controller is not activated, entityKey = " + entityKey);
                clauseData.setParam1Failed(true);
            }
        }

        //set variantsParam1
        if (!clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY) && !clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            // For an ordinary entity the choices are all entities except the universal mobile-MAC
            // entry. When param 1 is the universal internet or mobile-MAC key, that key is the
            // only choice, with its title from the map, which is null if absent.
            LinkedHashMap<String, String> variantsParam1 = new LinkedHashMap<>(entitiesTitlesByKeys);
            variantsParam1.remove(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY);
            clauseData.setVariantsParam1(variantsParam1);
        } else {
            LinkedHashMap<String, String> variantsParam1 = new LinkedHashMap<>();
            variantsParam1.put(clause.getKeyOfParam1(), entitiesTitlesByKeys.get(clause.getKeyOfParam1()));
            clauseData.setVariantsParam1(variantsParam1);
        }


        // Selects the entity key, then a same-sensor-type match, then the first entry. An empty
        // map throws inside the try and leaves an empty selection.
        int indexOfParam1 = ConfigHelper.getNumberOfEntity(entityKey, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
        if (indexOfParam1 == -1) {
            indexOfParam1 = ConfigHelper.getNumberOfEntityOfControllerWithSensorWithSameTypesOfChannels(entityKey, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
        }
        try {
            if (indexOfParam1 == -1) {
                indexOfParam1 = 0;
            }
            clauseData.setCurKeyParam1(CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys).get(indexOfParam1));
        } catch (IndexOutOfBoundsException e) {
            clauseData.setCurKeyParam1("");
        }

        // Channel number of the selected key. A controller key gives -1, the same convention
        // removeGsmEntities relies on.
        int channelNumberOfEntity = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(clauseData.getCurKeyParam1());
        //check whether the actual clause type does not match the type selected for this entity with setCurKeyParam1()

        if (clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            // A mobile-MAC clause is forced to EqualMobileMac. Otherwise the type implied by the
            // selected channel is written back when it differs and is not Undefined. The counter's
            // key is passed as param 1, so the clause keeps pointing at its counter.
            if (ClauseType.EqualMobileMac != clause.getType()) {
                ClauseManager.getInstance().updateClauseData(clause.getKey(), ClauseType.EqualMobileMac, clause.getTypeOfParam1(), counter.getKey(), clause.getTypeOfParam2(), clause.getKeyOfParam2(), clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(), clause.getEntityMode(), clause.getValue(), clause.getAddParam());
            }
        } else if (channelNumberOfEntity != -1) {
            ClauseType actualClauseType = ClauseHelper.getClauseTypeByChannelNumber(clauseData.getCurKeyParam1());
            if (actualClauseType != ClauseType.Undefined) {
                if (actualClauseType != clause.getType()) {
                    ClauseManager.getInstance().updateClauseData(clause.getKey(), actualClauseType, clause.getTypeOfParam1(), counter.getKey(), clause.getTypeOfParam2(), clause.getKeyOfParam2(), clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(), clause.getEntityMode(), clause.getValue(), clause.getAddParam());
                }
            }
        }

        //set variantsParam2
        if (clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            // A mobile-MAC clause offers exactly one comparison, EqualMobileMac, which is also
            // selected.
            LinkedHashMap<String, String> variantsParam2 = new LinkedHashMap<>();
            variantsParam2.put(ClauseType.EqualMobileMac.getKey(), ClauseType.EqualMobileMac.getDesignation());
            clauseData.setVariantsParam2(variantsParam2);
            clauseData.setCurKeyParam2(ClauseType.EqualMobileMac.getKey());
        } else {

            LinkedHashMap<String, String> variantsParam2 = ClauseHelper.getAllDesignationsByKeysOfClauseTypes();
            clauseData.setVariantsParam2(variantsParam2);

            // For counter clauses, the selected comparison is the counter's own condition type;
            // otherwise it is the clause type. The match is by designation text among the map
            // values, and the first entry is used when nothing matches.
            String clauseTypeOfCounter = clause.getTypeOfParam1() == ClauseParamType.Counter ? counter.getConditionType().getDesignation() : clause.getType().getDesignation();
            int indexType = CollectionHelper.getIndexOfElementInListOfString(CollectionHelper.getValuesAsArrayList(variantsParam2), clauseTypeOfCounter);
            if (indexType < 0) {
                indexType = 0;
            }
            try {
                clauseData.setCurKeyParam2(CollectionHelper.getKeysAsArrayList(variantsParam2).get(indexType));
            } catch (IndexOutOfBoundsException e) {
                clauseData.setCurKeyParam2("");
            }
        }

        //set variantsParam3
        int masterType = ConfigHelper.getActionMasterTypeByKey(entityKey);
        // Entity mode 0 offers the entity's actions, any other mode its states. The true flag is
        // passed through to ConfigManager as is.
        LinkedHashMap<String, String> variantsParam3 = (clause.getEntityMode() == 0) ? ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(scenarioSystemKey, masterType, entityKey, true) : ConfigManager.getInstance().getTitlesByKeysOfAllStatesOfEntity(scenarioSystemKey, masterType, entityKey);
        clauseData.setVariantsParam3(new LinkedHashMap<>(variantsParam3));

        //set variantsValue
        LinkedHashMap<String, Integer> variantsValue = getVariantsValue_Clause(clause.getEntityMode(), controllerIdentifier, channelNumberOfEntity);
        clauseData.setVariantsValue(variantsValue);

        //set curKeyParam3
        String entityKey3 = counter.getEntityCommandKey();
        try {
            if (variantsValue.size() > 0) {
                String commandKey = (clause.getEntityMode() == 0) ? ActionManager.getInstance().getConstantActionKey(3, ChannelState.OutSetVariant.getKey()) : ScenarioConstantStateManager.getInstance().getConstantStateKey(3, ChannelState.OutSetVariant.getKey());
                clauseData.setCurKeyParam3(commandKey);
                counter.setEntityCommandKey(commandKey);
                ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));
            } else {
                if (variantsParam3.keySet().contains(entityKey3)) {
                    clauseData.setCurKeyParam3(entityKey3);
                } else if (variantsParam3.size() > 0) {
                    String commandKey = variantsParam3.keySet().iterator().next();
                    clauseData.setCurKeyParam3(commandKey);
                    counter.setEntityCommandKey(commandKey);
                    ScenarioCounterManager.getInstance().saveCountersInDb(Collections.singleton(counter));
                }
            }
        } catch (Exception e) {
            clauseData.setCurKeyParam3("");
        }

        //set curValue
        if (variantsValue.size() == 0) {
            clauseData.setValue(counter.getEntityValue());
        } else {
            String clauseValueKey = ChannelAllowableValueUtils.createKeyForValue(channelNumberOfEntity, clause.getValue());
            Integer value = variantsValue.get(clauseValueKey);
            if (value == null) {
                value = variantsValue.get(variantsValue.keySet().iterator().next());
                clauseData.setValue(value == null ? 0 : value);
            } else {
                clauseData.setValue(counter.getEntityValue());
            }
        }
        //set counter value
        clauseData.setCounterValue(counter.getCounterValue());

        //set counter statuses titles by keys
        LinkedHashMap<String, String> counterStatusesTitlesByKeys = ScenarioCounterHelper.getStatusTitlesForClauseByKeys(counter.getType());
        clauseData.setCounterStatusesTitlesByKeys(counterStatusesTitlesByKeys);

        //set curKey of counter status
        String curKeyOfCounterStatus = counter.getStatusKeyForClause();
        if (counterStatusesTitlesByKeys.size() > 0 && !counterStatusesTitlesByKeys.keySet().contains(curKeyOfCounterStatus)) {
            curKeyOfCounterStatus = counterStatusesTitlesByKeys.keySet().iterator().next();
        }
        clauseData.setCurKeyCounterStatus(curKeyOfCounterStatus);

        //set variants of measure
        clauseData.setVariantsCounterValueMea(ScenarioCounterHelper.getVariantsCounterValueMea(counter.getType()));

        //set curKey of measure
        String curKeyMea = ScenarioCounterHelper.getMeasureKeyByValue(counter.getType(), counter.getCounterValue());
        clauseData.setCurKeyCounterValueMea(curKeyMea);

        clauseData.setStepKey(stepKey);
        // Type 1 marks clause data, whether the clause is on a timer, a counter or an
        // action/state.
        clauseData.setType(1);
        return clauseData;
    }

    /**
     * Finds the timer named by the clause's param 1 key in the passed collection.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByTimer(String stepKey, Clause clause, Collection<ScenarioTimer> timers) {
        ScenarioTimer timer = ScenarioTimerHelper.getTimerByKey(timers, clause.getKeyOfParam1());
        return getDataOfStepClauseByTimer(stepKey, clause, timer);
    }

    /**
     * Finds the timer named by the clause's param 1 key through ScenarioTimerManager.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByTimer(String stepKey, Clause clause) {
        ScenarioTimer timer = ScenarioTimerManager.getInstance().getTimerByKey(clause.getKeyOfParam1());
        return getDataOfStepClauseByTimer(stepKey, clause, timer);
    }

    /**
     * Timer clauses carry only the event/state switch, the comparison and the timer data; no
     * entity or value lists are built. A null timer yields null.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByTimer(String stepKey, Clause clause, ScenarioTimer timer) {
        ScenarioStepData_Model clauseData = new ScenarioStepData_Model();
        if (timer == null) {
            return null;
        }

        clauseData.setVariantsParam0(ClauseHelper.ENTITIES_MODES);
        boolean clauseByState = clause.getEntityMode() == 1;
        clauseData.setCurKeyParam0(clauseByState ? "mode_state" : "mode_event");

        //set variantsParam2
        LinkedHashMap<String, String> variantsParam2 = ClauseHelper.getAllDesignationsByKeysOfClauseTypes();
        clauseData.setVariantsParam2(variantsParam2);

        // The comparison is matched by the designation of the clause type among the map values; no
        // match selects the first entry, and an empty map leaves an empty selection.
        int indexType = CollectionHelper.getIndexOfElementInListOfString(CollectionHelper.getValuesAsArrayList(variantsParam2), clause.getType().getDesignation());
        if (indexType < 0) {
            indexType = 0;
        }
        try {
            clauseData.setCurKeyParam2(CollectionHelper.getKeysAsArrayList(variantsParam2).get(indexType));
        } catch (IndexOutOfBoundsException e) {
            clauseData.setCurKeyParam2("");
        }


        //set data of timer
        clauseData.setTimerData(timer.getData());

        clauseData.setStepKey(stepKey);
        clauseData.setType(1);
        return clauseData;
    }

    /**
     * Fetches the clause entity titles of the scenario's system and the all-modes titles for the
     * step's scenario, then delegates.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByActionOrState(String stepKey, String stepScenarioKey, Clause clause, String scenarioSystemKey) {
        LinkedHashMap<String, String> actionEntitiesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(scenarioSystemKey);
        LinkedHashMap<String, String> modesTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAllModes(stepScenarioKey);
        return getDataOfStepClauseByActionOrState(stepKey, stepScenarioKey, clause, scenarioSystemKey, actionEntitiesTitlesByKeys, modesTitlesByKeys);
    }

    /**
     * Builds clause data for a condition on an entity's action (event mode 0) or state (mode 1).
     * It follows the counter builder, but the entity comes from the clause's param 1 key and the
     * command from its param 2 key. Corrections, including a mode-rewritten entity key, are
     * written back through ClauseManager.
     */
    private static ScenarioStepData_Model getDataOfStepClauseByActionOrState(String stepKey, String stepScenarioKey, Clause clause, String scenarioSystemKey, LinkedHashMap<String, String> clauseEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        ScenarioStepData_Model clauseData = new ScenarioStepData_Model();

        // Working copy of the entity titles. State mode removes GSM channels and the universal
        // mobile-MAC entry.
        LinkedHashMap<String, String> entitiesTitlesByKeys = (clauseEntitiesTitlesByKeys == null) ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(clauseEntitiesTitlesByKeys);
        if (clause.getEntityMode() == 1) {
            entitiesTitlesByKeys = removeMobileMacEntities(removeGsmEntities(entitiesTitlesByKeys));
        }
        LinkedHashMap<String, String> modesTitlesByKeysCopy = (modesTitlesByKeys == null) ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(modesTitlesByKeys);

        clauseData.setVariantsParam0(ClauseHelper.ENTITIES_MODES);
        boolean clauseByState = clause.getEntityMode() == 1;
        clauseData.setCurKeyParam0(clauseByState ? "mode_state" : "mode_event");

        String masterKey = clause.getKeyOfParam1();
        // Identifier parsed from the clause's stored param 1 key. It is used for the value and
        // add-param lists even when a mode retry rewrites masterKey.
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);

        //set variantsParam1
        boolean mobileCon = UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(masterKey);
        if (mobileCon) {
            ConfigHelper.getNumberOfEntity(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
        } else if (controllerIdentifier.isUndefined()) {
            // An unparsable entity key is added with the undefined title and param 1 is flagged as
            // failed.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepClauseByActionOrState() setParam1Failed" + " controllerIdentifier = " + controllerIdentifier);
            entitiesTitlesByKeys.put(masterKey, ENTITY_UNDEFINED_TITLE);
            clauseData.setParam1Failed(true);
        } else {
            int indexOfParam1 = ConfigHelper.getNumberOfEntity(masterKey, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
            if (indexOfParam1 == -1) {
                // Mode retry. A match only rewrites the local masterKey; it reaches storage
                // through the updateClauseData calls below, which pass masterKey as param 1.
                if (ControllersManager.getInstance().canIgnoreModeForScenarios(controllerIdentifier)) {
                    String actionMasterKeyOriginal = clause.getKeyOfParam1();
                    for (Byte mode : ControllersManager.getInstance().getAllModesOfController(controllerIdentifier)) {
                        if (mode == null) {
                            continue;
                        }
                        String actionMasterKeyWithOtherMode = UniversalKeyHelper_ControllerIdentifier.replaceModeOfController(actionMasterKeyOriginal, mode);
                        indexOfParam1 = ConfigHelper.getNumberOfEntity(actionMasterKeyWithOtherMode, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
                        if (indexOfParam1 != -1) {
                            masterKey = actionMasterKeyWithOtherMode;
                            break;
                        }
                    }
                }
            }

            if (indexOfParam1 == -1) {
                //look for an entity of a controller with a sensor with the same types of channels
                indexOfParam1 = ConfigHelper.getNumberOfEntityOfControllerWithSensorWithSameTypesOfChannels(clause.getKeyOfParam1(), CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
                if (indexOfParam1 == -1) {
                    // Unresolved: param 1 is flagged and an entry is added, titled from the
                    // all-modes map when the key is listed there, otherwise with the undefined
                    // title.
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepClauseByActionOrState() setParam1Failed" + " indexOfParam1 = " + indexOfParam1 + ", clause.getKeyOfParam1() = " + clause.getKeyOfParam1());
                    clauseData.setParam1Failed(true);
                    String masterTitleFromAllEntities = modesTitlesByKeysCopy.get(clause.getKeyOfParam1());
                    if (masterTitleFromAllEntities == null) {
                        entitiesTitlesByKeys.put(clause.getKeyOfParam1(), ENTITY_UNDEFINED_TITLE);
                    } else {
                        int indexOfMaster = ConfigHelper.getNumberOfEntity(clause.getKeyOfParam1(), CollectionHelper.getKeysAsArrayList(modesTitlesByKeysCopy));
                        String masterKey2 = CollectionHelper.getKeysAsArrayList(modesTitlesByKeysCopy).get(indexOfMaster);
                        entitiesTitlesByKeys.put(masterKey2, modesTitlesByKeysCopy.get(masterKey2));
                    }
                }
            }
        }

        // State conditions on a mobile-MAC entity are flagged, as are entities on controllers that
        // are not activated.
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(masterKey)) {
            if (clauseByState) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepClauseByActionOrState() setParam1Failed" + " clauseByState and entitry ConntrollerConnectedHomeNetwork" + ", masterKey = " + masterKey);
                clauseData.setParam1Failed(true);
            }
        } else {
            if (isControllerNotActivated(masterKey)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepClauseByActionOrState() setParam1Failed" + " controller is not activated, masterKey = " + masterKey);
                clauseData.setParam1Failed(true);
            }
        }

        //set variantsParam1
        if (!clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY) && !clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            // Ordinary entities are offered without either universal entry, internet or
            // mobile-MAC. A universal param 1 key offers only itself.
            LinkedHashMap<String, String> variantsParam1 = new LinkedHashMap<>(entitiesTitlesByKeys);
            variantsParam1.remove(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY);
            variantsParam1.remove(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY);
            clauseData.setVariantsParam1(variantsParam1);
        } else {
            LinkedHashMap<String, String> variantsParam1 = new LinkedHashMap<>();
            variantsParam1.put(clause.getKeyOfParam1(), entitiesTitlesByKeys.get(clause.getKeyOfParam1()));
            clauseData.setVariantsParam1(variantsParam1);
        }

        // Selection order: the resolved key, a same-sensor-type match, the first entry. An empty
        // map leaves an empty selection.
        int indexOfParam1 = ConfigHelper.getNumberOfEntity(masterKey, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
        if (indexOfParam1 == -1) {
            indexOfParam1 = ConfigHelper.getNumberOfEntityOfControllerWithSensorWithSameTypesOfChannels(masterKey, CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys));
        }
        try {
            if (indexOfParam1 == -1) {
                indexOfParam1 = 0;
            }
            clauseData.setCurKeyParam1(CollectionHelper.getKeysAsArrayList(entitiesTitlesByKeys).get(indexOfParam1));
        } catch (IndexOutOfBoundsException e) {
            clauseData.setCurKeyParam1("");
        }

        // Channel number of the selected key, or -1 for a controller key. It drives the clause
        // type check, the value list and the add-param channel below.
        int channelNumberOfEntity = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(clauseData.getCurKeyParam1());

        //check whether the actual clause type does not match the type selected for this entity with setCurKeyParam1()

        if (clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            // A mobile-MAC clause is stored as EqualMobileMac. Otherwise the type implied by the
            // selected channel replaces a different stored type unless it is Undefined. Either
            // update also stores masterKey.
            if (ClauseType.EqualMobileMac != clause.getType()) {
                ClauseManager.getInstance().updateClauseData(clause.getKey(), ClauseType.EqualMobileMac, clause.getTypeOfParam1(), masterKey, clause.getTypeOfParam2(), clause.getKeyOfParam2(), clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(), clause.getEntityMode(), clause.getValue(), clause.getAddParam());
            }
        } else if (channelNumberOfEntity != -1) {
            ClauseType actualClauseType = ClauseHelper.getClauseTypeByChannelNumber(clauseData.getCurKeyParam1());
            if (actualClauseType != ClauseType.Undefined) {
                if (actualClauseType != clause.getType()) {
                    ClauseManager.getInstance().updateClauseData(clause.getKey(), actualClauseType, clause.getTypeOfParam1(), masterKey, clause.getTypeOfParam2(), clause.getKeyOfParam2(), clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(), clause.getEntityMode(), clause.getValue(), clause.getAddParam());
                }
            }
        }

        // set variantsParam2
        if (clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            // A mobile-MAC clause offers and selects only EqualMobileMac.
            LinkedHashMap<String, String> variantsParam2 = new LinkedHashMap<>();
            variantsParam2.put(ClauseType.EqualMobileMac.getKey(), ClauseType.EqualMobileMac.getDesignation());
            clauseData.setVariantsParam2(variantsParam2);
            clauseData.setCurKeyParam2(ClauseType.EqualMobileMac.getKey());
        } else {

            LinkedHashMap<String, String> variantsParam2 = ClauseHelper.getAllDesignationsByKeysOfClauseTypes();
            clauseData.setVariantsParam2(variantsParam2);

            // The comparison is matched by designation text; no match selects the first entry.
            int indexType = CollectionHelper.getIndexOfElementInListOfString(CollectionHelper.getValuesAsArrayList(variantsParam2), clause.getType().getDesignation());
            if (indexType < 0) {
                indexType = 0;
            }
            try {
                clauseData.setCurKeyParam2(CollectionHelper.getKeysAsArrayList(variantsParam2).get(indexType));
            } catch (IndexOutOfBoundsException e) {
                clauseData.setCurKeyParam2("");
            }
        }

        //set variants of param3
        int masterType = ConfigHelper.getActionMasterTypeByKey(masterKey);
        // Mode 0 offers the entity's actions (the true flag is passed through) and any other mode
        // its states, for the resolved masterKey.
        LinkedHashMap<String, String> variantsParam3 = (clause.getEntityMode() == 0) ? ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(scenarioSystemKey, masterType, masterKey, true) : ConfigManager.getInstance().getTitlesByKeysOfAllStatesOfEntity(scenarioSystemKey, masterType, masterKey);
        clauseData.setVariantsParam3(new LinkedHashMap<>(variantsParam3));

        //set variants of Value
        LinkedHashMap<String, Integer> variantsValue = getVariantsValue_Clause(clause.getEntityMode(), controllerIdentifier, channelNumberOfEntity);
        clauseData.setVariantsValue(variantsValue);

        //set curKeyParam3
        String clauseActionMasterKey = clause.getKeyOfParam2();
        try {
            // When the entity has allowable values, param 3 is always the constant OutSetVariant
            // key, and the clause is rewritten on each such build with a param 2 type of
            // ConstantAction or ConstantState by mode. Otherwise the stored key is kept when
            // offered, or the first offered one is stored. Any exception leaves an empty
            // selection.
            if (variantsValue.size() > 0) {
                String commandKey = (clause.getEntityMode() == 0) ? ActionManager.getInstance().getConstantActionKey(3, ChannelState.OutSetVariant.getKey()) : ScenarioConstantStateManager.getInstance().getConstantStateKey(3, ChannelState.OutSetVariant.getKey());
                clauseData.setCurKeyParam3(commandKey);
                ClauseManager.getInstance().updateClauseData(clause.getKey(), clause.getType(), clause.getTypeOfParam1(), masterKey, (clause.getEntityMode() == 0) ? ClauseParamType.ConstantAction : ClauseParamType.ConstantState, commandKey, clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(), clause.getEntityMode(), clause.getValue(), clause.getAddParam());
            } else {
                if (variantsParam3.keySet().contains(clauseActionMasterKey)) {
                    clauseData.setCurKeyParam3(clauseActionMasterKey);
                } else if (variantsParam3.size() > 0) {
                    String commandKey = variantsParam3.keySet().iterator().next();
                    clauseData.setCurKeyParam3(commandKey);
                    ClauseManager.getInstance().updateClauseData(clause.getKey(), clause.getType(), clause.getTypeOfParam1(), masterKey, (clause.getEntityMode() == 0) ? ClauseParamType.ConstantAction : ClauseParamType.ConstantState, commandKey, clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(), clause.getEntityMode(), clause.getValue(), clause.getAddParam());
                }
            }
        } catch (Exception e) {
            clauseData.setCurKeyParam3("");
        }

        //set curValue
        if (variantsValue.size() == 0) {
            clauseData.setValue(clause.getValue());
        } else {
            String clauseValueKey = ChannelAllowableValueUtils.createKeyForValue(channelNumberOfEntity, clause.getValue());
            Integer value = variantsValue.get(clauseValueKey);
            if (value == null) {
                value = variantsValue.get(variantsValue.keySet().iterator().next());
                clauseData.setValue(value == null ? 0 : value);
            } else {
                clauseData.setValue(clause.getValue());
            }
        }

        // Whether an additional parameter is needed, its title and its choices all depend on the
        // selected param 1 key. When none is needed, the title is empty and the choice map is
        // empty.
        boolean clauseNeedAddParam = ClauseHelper.needAddParamForClause(clauseData.getCurKeyParam1());
        clauseData.setNeedAddParam(clauseNeedAddParam);
        String titleOfAddParam = clauseNeedAddParam ? ClauseHelper.getTitleOfAddParamForClause(clauseData.getCurKeyParam1()) : "";
        clauseData.setTitleOfAddParam(titleOfAddParam);
        LinkedHashMap<String, Integer> variantsOfAddParam = clauseNeedAddParam ? ClauseHelper.getVariantsOfAddParam(clauseData.getCurKeyParam1()) : new LinkedHashMap<String, Integer>();
        clauseData.setVariantsOfAddParam(variantsOfAddParam);

        //set curKeyOfAddParam
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        // The key of the stored additional parameter is built on the channel that carries it. A
        // controller that is not found gives channel -1.
        int channelNumberOfAddParam = (controller != null) ? ControllersHelper.getChannelNumberOfAddParam(controller, channelNumberOfEntity) : -1;
        String curKeyOfAddParam = ChannelAllowableValueUtils.createKeyForValue(channelNumberOfAddParam, clause.getAddParam());
        try {
            // The stored additional-parameter key is kept when offered, otherwise the first choice
            // is used. With no choices, the add-param selection stays unset.
            if (variantsOfAddParam.keySet().contains(curKeyOfAddParam)) {
                clauseData.setCurKeyOfAddParam(curKeyOfAddParam);
            } else {
                if (variantsOfAddParam.size() > 0) {
                    curKeyOfAddParam = variantsOfAddParam.keySet().iterator().next();
                    clauseData.setCurKeyOfAddParam(curKeyOfAddParam);
                }
            }
        } catch (Exception e) {
            clauseData.setCurKeyOfAddParam("");
        }

        clauseData.setStepKey(stepKey);
        clauseData.setType(1);

        return clauseData;
    }

    /**
     * Returns a new map in the same order with GSM channels removed. Controller keys (channel -1),
     * and channels whose controller or controller type is not found, are kept. The input map is
     * not changed.
     */
    private static LinkedHashMap<String, String> removeGsmEntities(LinkedHashMap<String, String> variantsParam1) {
        LinkedHashMap<String, String> returnedVariantsParam1 = new LinkedHashMap<>();
        for (String key : variantsParam1.keySet()) {
            int channelNumberOfEntity = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(key);
            if (channelNumberOfEntity == -1) { //controller, not channel
                returnedVariantsParam1.put(key, variantsParam1.get(key));
                continue;
            }
            ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(key);
            final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            if ((controller != null) && (controller.getType() != null)) {
                GsmHelper gsmHelper = ControllersHelper.getGsmHelper(controller.getType());
                if ((gsmHelper != null) && gsmHelper.isGsmChannel(channelNumberOfEntity)) { //filter out channel of gsm
                    continue;
                }
                returnedVariantsParam1.put(key, variantsParam1.get(key));
            } else {
                returnedVariantsParam1.put(key, variantsParam1.get(key));
            }
        }
        return returnedVariantsParam1;
    }

    /**
     * Returns a copy without the universal mobile-MAC entry.
     */
    private static LinkedHashMap<String, String> removeMobileMacEntities(LinkedHashMap<String, String> variantsParam1) {
        LinkedHashMap<String, String> returnedVariantsParam1 = new LinkedHashMap<>(variantsParam1);
        returnedVariantsParam1.remove(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY);
        return returnedVariantsParam1;
    }

    /**
     * Event mode (0) offers the GSM channel values first, then the allowable values of the channel
     * in the controller's current mode. Any other mode offers only the allowable values. A key
     * present in both lists refers to the same channel and position, so the later put only
     * rewrites that entry.
     */
    private static LinkedHashMap<String, Integer> getVariantsValue_Clause(int clauseEntityMode, ControllerIdentifier controllerIdentifier, int channelNumberOfEntity) {
        LinkedHashMap<String, Integer> variants = new LinkedHashMap<>();
        if (clauseEntityMode == 0) {
            LinkedHashMap<String, Integer> variantsOfGsmValues = getVariantsValue_Clause_Gsm(controllerIdentifier, channelNumberOfEntity);
            variants.putAll(variantsOfGsmValues);
        }
        LinkedHashMap<String, Integer> variantsOfAllowableValues = getVariantsValueOfClause(controllerIdentifier, channelNumberOfEntity);
        variants.putAll(variantsOfAllowableValues);
        return variants;
    }

    /**
     * Reads the controller's per-channel allowable values and lists them only for a channel its
     * GSM helper reports as GSM. The result is empty when the controller is not found, no GSM
     * helper exists, the channel is not GSM, or the channel has no list.
     */
    private static LinkedHashMap<String, Integer> getVariantsValue_Clause_Gsm(ControllerIdentifier controllerIdentifier, int channelNumberOfEntity) {
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVariantsValue_Clause_Gsm() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return new LinkedHashMap<>();
        }
        GsmHelper gsmHelper = ControllersHelpersFactory.getHelper(controller.getType()).getGsmHelper();
        if ((gsmHelper == null) || !gsmHelper.isGsmChannel(channelNumberOfEntity)) {
            return new LinkedHashMap<>(); //not a gsm channel
        }
        ArrayList<ChannelAllowableValue> avList = controller.getAllowableValuesOfChannels_Str().get(channelNumberOfEntity);
        if (avList == null) {
            return new LinkedHashMap<>();
        }
        LinkedHashMap<String, Integer> variants = new LinkedHashMap<>();
        for (ChannelAllowableValue av : avList) {
            int value = av.position;
            // Each key combines the channel number and the position, so the same position on two
            // channels gives distinct keys; the map value is the bare position.
            String value_str_key = ChannelAllowableValueUtils.createKeyForValue(channelNumberOfEntity, value);
            variants.put(value_str_key, value);
        }
        return variants;
    }

    /**
     * Allowable values of one channel for the mode currently set in the controller's parameters.
     * The result is empty when the controller or its mode parameter is not found, or when the
     * helper gives no list for the channel.
     */
    private static LinkedHashMap<String, Integer> getVariantsValueOfClause(ControllerIdentifier controllerIdentifier, int channelNumberOfEntity) {
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVariantsValueOfClause() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return new LinkedHashMap<>();
        }

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVariantsValueOfClause() RETURN, modeParam == NULL");
            return new LinkedHashMap<>();
        }
        ArrayList<ChannelAllowableValue> avList = ControllersHelpersFactory.getHelper(controller.getType()).getAllowableValuesOfChannel(modeParam.getValue(), channelNumberOfEntity).get(channelNumberOfEntity);
        if (avList == null) {
            return new LinkedHashMap<>();
        }
        LinkedHashMap<String, Integer> variants = new LinkedHashMap<>();
        for (ChannelAllowableValue av : avList) {
            int value = av.position;
            String value_str_key = ChannelAllowableValueUtils.createKeyForValue(channelNumberOfEntity, value);
            variants.put(value_str_key, value);
        }
        return variants;
    }

    /**
     * Controller-level choices of an action, taken from the type helper for the current mode
     * parameter value. The keys use CHANNEL_NUMBER_CONTROLLER_MODE so they match the lookup key
     * that getDataOfStepAction builds for controller actions.
     */
    public static LinkedHashMap<String, Integer> getVariantsValue_Action_Controller(ControllerIdentifier controllerIdentifier) {
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVariantsValue_Action_Controller() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return new LinkedHashMap<>();
        }

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVariantsValue_Action_Controller() RETURN, modeParam == NULL");
            return new LinkedHashMap<>();
        }

        ArrayList<ChannelAllowableValue> avList = ControllersHelpersFactory.getHelper(controller.getType()).getAllowableValuesOfController(modeParam.getValue());
        if (avList == null) {
            return new LinkedHashMap<>();
        }
        LinkedHashMap<String, Integer> variants = new LinkedHashMap<>();
        int channelNumber = ChannelsHelper.CHANNEL_NUMBER_CONTROLLER_MODE;
        for (ChannelAllowableValue av : avList) {
            int value = av.position;
            String value_str_key = ChannelAllowableValueUtils.createKeyForValue(channelNumber, value);
            variants.put(value_str_key, value);
        }
        return variants;
    }

    /**
     * Channel-level choices of an action for the controller's current mode. They are keyed by the
     * channel number and position, and the result is empty when the controller, its mode parameter
     * or the list is not found.
     */
    public static LinkedHashMap<String, Integer> getVariantsValue_Action_Channel(ControllerIdentifier controllerIdentifier, int channelNumber) {
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVariantsValue_Action_Channel() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return new LinkedHashMap<>();
        }

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVariantsValue_Action_Channel() RETURN, modeParam == NULL");
            return new LinkedHashMap<>();
        }

        ArrayList<ChannelAllowableValue> avList = ControllersHelpersFactory.getHelper(controller.getType()).getAllowableValuesOfChannel(modeParam.getValue(), channelNumber).get(channelNumber);
        if (avList == null) {
            return new LinkedHashMap<>();
        }
        LinkedHashMap<String, Integer> variants = new LinkedHashMap<>();
        for (ChannelAllowableValue av : avList) {
            int value = av.position;
            String value_str_key = ChannelAllowableValueUtils.createKeyForValue(channelNumber, value);
            variants.put(value_str_key, value);
        }
        return variants;
    }

    /**
     * Resolves the delay from the passed collection.
     */
    private static ScenarioStepData_Model getDataOfStepDelay(String stepKey, String delayKey, Collection<ScenarioDelay> delays) {
        ScenarioDelay delay = ScenarioDelayHelper.getDelayByKey(delays, delayKey);
        return getDataOfStepDelay(stepKey, delay);
    }

    /**
     * Resolves the delay through ScenarioDelayManager.
     */
    private static ScenarioStepData_Model getDataOfStepDelay(String stepKey, String delayKey) {
        ScenarioDelay delay = ScenarioDelayManager.getInstance().getDelayByKey(delayKey);
        return getDataOfStepDelay(stepKey, delay);
    }

    /**
     * A null delay yields null. The delay value is shown raw, param 1 offers the measure units,
     * and the selected unit is derived from the value by ScenarioDelayHelper.
     */
    private static ScenarioStepData_Model getDataOfStepDelay(String stepKey, ScenarioDelay delay) {
        ScenarioStepData_Model delayData = new ScenarioStepData_Model();
        if (delay == null) {
            return null;
        }
        delayData.setValue(delay.getValue());
        delayData.setVariantsParam1(getDelayMeasureTitlesByKeys());
        String curKeyOfDelayMeasure = ScenarioDelayHelper.getMeasureKeyByValue(delay.getValue());
        delayData.setCurKeyParam1(curKeyOfDelayMeasure);
        delayData.setStepKey(stepKey);
        // Type 2 marks delay data.
        delayData.setType(2);
        return delayData;
    }

    /**
     * Pairs the key and title arrays by index and stops at the shorter one, so four keys with
     * three titles give three entries.
     */
    private static LinkedHashMap<String, String> getDelayMeasureTitlesByKeys() {
        LinkedHashMap<String, String> titlesByKeys = new LinkedHashMap<>();
        String[] measureKeys = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_keys);
        String[] measureTitles = AppCore.getContext().getResources().getStringArray(R.array.delay_measure_titles);
        for (int i = 0; i < measureKeys.length; i++) {
            if (i == measureTitles.length) {
                break;
            }
            titlesByKeys.put(measureKeys[i], measureTitles[i]);
        }
        return titlesByKeys;
    }

    /**
     * Collection-based lookup. The address and message collections are passed on, so the builder
     * reads from them instead of the managers.
     */
    private static ScenarioStepData_Model getDataOfStepNotification(String stepKey, String notificationKey, Collection<ScenarioNotification> notifications, Collection<ScenarioNotificationAddress> notificationsAddresses, Collection<ScenarioNotificationMessage> notificationsMessages, String scenarioSystemKey) {
        ScenarioNotification notification = ScenarioNotificationHelper.getNotificationByKey(notifications, notificationKey);
        return getDataOfStepNotification(stepKey, notification, notificationsAddresses, notificationsMessages, scenarioSystemKey);
    }

    /**
     * Passing null collections makes the builder read addresses and the message through their
     * managers.
     */
    private static ScenarioStepData_Model getDataOfStepNotification(String stepKey, String notificationKey, String scenarioSystemKey) {
        ScenarioNotification notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);
        return getDataOfStepNotification(stepKey, notification, null, null, scenarioSystemKey);
    }

    /**
     * Builds notification data: param 1 is the controller, param 2 the provider and param 3 the
     * addresses. It also carries the message text and the visual type. Unlike the other builders,
     * a null notification still returns data holding only the step key and type 3. Any parameter
     * filled with a default is saved back to the notification at the end.
     */
    private static ScenarioStepData_Model getDataOfStepNotification(String stepKey, ScenarioNotification notification, Collection<ScenarioNotificationAddress> notificationsAddresses, Collection<ScenarioNotificationMessage> notificationsMessages, String scenarioSystemKey) {
        ScenarioStepData_Model notificationData = new ScenarioStepData_Model();
        notificationData.setStepKey(stepKey);
        notificationData.setType(3);
        if (notification == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepNotification() RETURN, notification == NULL");
            return notificationData;
        }

        //set curKeyParam1
        LinkedHashMap<String, String> controllersAliasesByKeys = ControllersManager.getInstance().getAliasesByKeysOfAllControllersOfSystem(scenarioSystemKey);
        notificationData.setVariantsParam1(controllersAliasesByKeys);
        boolean setVariantsParam1 = false;
        String curKeyParam1;
        if (!notification.getControllerKey().equals("")) {
            curKeyParam1 = notification.getControllerKey();
        } else {
            setVariantsParam1 = true;
            curKeyParam1 = (notificationData.getVariantsParam1().size() == 0) ? "" : notificationData.getVariantsParam1().keySet().iterator().next();
        }
        notificationData.setCurKeyParam1(curKeyParam1);

        //set variantsParam2
        final Controller controller = ControllersManager.getInstance().getControllerByUniversalKeyOfEntity(curKeyParam1);
        ControllerType controllerType = (controller == null) ? ControllerType.Undefined : ((controller.getType() == null) ? ControllerType.Undefined : controller.getType());
        LinkedHashMap<String, String> providersTitlesByKeys = ScenarioNotificationProvidersHelper.getTitlesByKeysOfAllProvidersExceptUndefinedAndCommon(controllerType);
        notificationData.setVariantsParam2(providersTitlesByKeys);
        boolean setCurKeyParam2 = false;
        String curKeyParam2;
        // A stored provider other than Undefined is kept. Otherwise the first offered provider is
        // used, or the Undefined key when none is offered, and the notification is marked for
        // saving.
        if (notification.getProvider() != NotificationProviderType.Undefined) {
            curKeyParam2 = notification.getProvider().getKey();
        } else {
            setCurKeyParam2 = true;
            curKeyParam2 = (notificationData.getVariantsParam2().size() == 0) ? NotificationProviderType.Undefined.getKey() : (notificationData.getVariantsParam2().keySet().iterator().next());
        }
        notificationData.setCurKeyParam2(curKeyParam2);

        //set variantsParam3
        NotificationProviderType provider = NotificationProviderType.getTypeByKey(curKeyParam2);
        LinkedHashMap<String, String> addressesTitlesByKeys;
        // Without a collection, the addresses come from the manager for the controller's own
        // system plus common ones, and none when no controller is selected. With a collection,
        // they are this system's addresses for the provider plus those valid for any system, and
        // the latter override entries with the same key.
        if (notificationsAddresses == null) {
            addressesTitlesByKeys = (controller == null) ? new LinkedHashMap<String, String>() : ScenarioNotificationAddressesManager.getInstance().getTitlesByKeysOfAllAddressesByProviderAndCommonAddresses(controller.getSystemKey(), controller, provider);
        } else {
            //set addresses of SPECIFIED SYSTEM and addresses of any system with specified provider
            addressesTitlesByKeys = ScenarioNotificationAddressHelper.getTitlesByKeysOfAllAddressesByProvider(notificationsAddresses, scenarioSystemKey, provider, false);
            addressesTitlesByKeys.putAll(ScenarioNotificationAddressHelper.getTitlesByKeysOfAllAddressesByProvider(notificationsAddresses, ScenarioNotificationAddressHelper.getSystemKeyForAddressOfAnySystem(), provider, false));
        }
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "getDataOfStepNotification() addressesTitlesByKeys = " + addressesTitlesByKeys);
        notificationData.setVariantsParam3(addressesTitlesByKeys);
        boolean setCurKeyParam3 = false;
        String curKeysOfAddressesAsString;
        //check if notification has one address of "my smartphone via firebase"
        if (notification.getKeysOfAddresses().size() == 1 && isAddressFirebaseCommonThisDevice(notification.getKeysOfAddresses().iterator().next())) {
            ScenarioNotificationAddress firebaseOwnSmartphone = ScenarioNotificationAddressesManager.getInstance().getAddressFirebaseOwnSmartphone(scenarioSystemKey);
            if (firebaseOwnSmartphone != null) {
                setCurKeyParam3 = true;
                curKeysOfAddressesAsString = firebaseOwnSmartphone.getKey();
            } else {
                curKeysOfAddressesAsString = notification.getKeysOfAddresses().iterator().next();
            }
        } else {
            // With no addresses, the first offered address (or the Undefined key) is selected and
            // saved. Otherwise all stored keys are joined into one string by
            // ScenarioNotificationAddressHelper.
            if (notification.getCountOfAddresses() == 0) {
                setCurKeyParam3 = true;
                curKeysOfAddressesAsString = (notificationData.getVariantsParam3().size() == 0) ? ScenarioNotificationAddressType.Undefined.getKey() : (notificationData.getVariantsParam3().keySet().iterator().next());
            } else {
                curKeysOfAddressesAsString = ScenarioNotificationAddressHelper.getKeysOfAddressesAsString(notification.getKeysOfAddresses());
            }
        }
        notificationData.setCurKeyParam3(curKeysOfAddressesAsString);
        // Param 3 fails when the selection is not an offered key. With several addresses, the
        // joined string is compared as a whole.
        notificationData.setParam3Failed(!addressesTitlesByKeys.keySet().contains(curKeysOfAddressesAsString));

        //set provider of the notification
        notificationData.setNotificationProvider(provider);

        //set message of the notification
        ScenarioNotificationMessage message;
        // The message text comes from the passed collection when given, otherwise from the
        // manager. A message that is not found gives an empty text.
        if (notificationsMessages == null) {
            message = ScenarioNotificationMessagesManager.getInstance().getMessageByKey(notification.getKeyOfMessage());
        } else {
            message = ScenarioNotificationMessageHelper.getMessageByKey(notificationsMessages, notification.getKeyOfMessage());
        }
        notificationData.setNotificationMessage((message != null) ? message.getMessage() : "");

        //set visual type of the notification
        notificationData.setValue(notification.getVisualType());

        // Any defaulted parameter triggers one save with the selected controller, provider and
        // addresses; the joined address string is split back into a list, and the message key is
        // kept.
        if (setVariantsParam1 || setCurKeyParam2 || setCurKeyParam3) {
            ArrayList<String> addressesOfNotification = ScenarioNotificationAddressHelper.getKeysOfAddressesAsArrayList(curKeysOfAddressesAsString);
            ScenarioNotificationManager.getInstance().updateDataOfNotification(notification.getKey(), curKeyParam1, provider, addressesOfNotification, notification.getKeyOfMessage());
        }
        return notificationData;
    }

    /**
     * Compares against the manager's key for this device's shared address; the address passed in
     * must not be null.
     */
    private static boolean isAddressFirebaseCommonThisDevice(String address) {
        return address.equals(ScenarioNotificationAddressesManager.getInstance().getKeyOfFirebaseAddress_ThisDevice());
    }

    /**
     * Only clause steps (type 1) can refer to timers; every other type gives an empty set.
     */
    public static LinkedHashSet<String> getAllTimersKeysOfStep(ScenarioStep step) {
        LinkedHashSet<String> timersKeys;
        switch (step.getDataType()) {
            case 1: //clause
                timersKeys = getTimersKeysOfClause(step.getDataKey());
                break;
            default:
                timersKeys = new LinkedHashSet<>();
                break;
        }
        return timersKeys;
    }

    /**
     * Only clause steps can refer to counters; every other type gives an empty set.
     */
    public static LinkedHashSet<String> getAllCountersKeysOfStep(ScenarioStep step) {
        LinkedHashSet<String> counterKeys;
        switch (step.getDataType()) {
            case 1: //clause
                counterKeys = getCountersKeysOfClause(step.getDataKey());
                break;
            default:
                counterKeys = new LinkedHashSet<>();
                break;
        }
        return counterKeys;
    }

    private static LinkedHashSet<String> getTimersKeysOfClause(String clauseKey) {
        return ClauseManager.getInstance().getTimersKeysOfClause(clauseKey);
    }

    private static LinkedHashSet<String> getCountersKeysOfClause(String clauseKey) {
        return ClauseManager.getInstance().getCountersKeysOfClause(clauseKey);
    }

    /**
     * Only action and notification steps contribute; clause controllers are left out. The set
     * removes duplicate identifiers.
     */
    public static LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfActionsAndNotifications(Set<ScenarioStep> scenarioSteps) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiers = new LinkedHashSet<>();
        for (ScenarioStep step : scenarioSteps) {
            if (isAction(step) || isNotification(step)) {
                controllersIdentifiers.addAll(getAllControllersIdentifiersOfStep(step));
            }
        }
        return controllersIdentifiers;
    }

    /**
     * Clause, action and notification steps are answered by their managers; delays and any other
     * type give an empty set.
     */
    public static LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfStep(ScenarioStep step) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiers;
        switch (step.getDataType()) {
            case 1: //clause
                controllersIdentifiers = getAllControllersIdentifiersOfClause(step.getDataKey());
                break;
            case 0: //action
                controllersIdentifiers = getAllControllersIdentifiersOfAction(step.getDataKey());
                break;
            case 3: //notification
                controllersIdentifiers = getAllControllersIdentifiersOfNotification(step.getDataKey());
                break;
            default:
                controllersIdentifiers = new LinkedHashSet<>();
                break;
        }
        return controllersIdentifiers;
    }

    private static LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfClause(String clauseKey) {
        return ClauseManager.getInstance().getControllerIdentifiersOfClause(clauseKey);
    }

    /**
     * A missing action, or an action whose master is a scenario rather than a device, yields no
     * controllers.
     */
    private static LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfAction(String actionKey) {
        Action action = ActionManager.getInstance().getActionByKey(actionKey);
        return ((action == null) || (action.getMasterType() == ConfigHelper.ACTION_MASTER_TYPE_SCENARIO)) ? new LinkedHashSet<ControllerIdentifier>() : ActionManager.getInstance().getControllersIdentifiersOfActionByActionKey(actionKey);
    }

    /**
     * A notification that is not found gives an empty set; otherwise the manager supplies the
     * identifiers.
     */
    private static LinkedHashSet<ControllerIdentifier> getAllControllersIdentifiersOfNotification(String notificationKey) {
        ScenarioNotification notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);
        return (notification == null) ? new LinkedHashSet<ControllerIdentifier>() : ScenarioNotificationManager.getInstance().getControllersIdentifiersOfNotificationByNotificationKey(notificationKey);
    }

    /**
     * Copies every field from one UI data object to another. Only the four param choice maps
     * (indices 0 to 3) are wrapped in new LinkedHashMap instances here. The other values are
     * handed over as the source getters return them.
     */
    public static void cloneScenarioStepData(ScenarioStepData_Ui stepDataSource, ScenarioStepData_Ui stepDataDestination) {
        stepDataDestination.setType(stepDataSource.getType());
        stepDataDestination.setStepKey(stepDataSource.getStepKey());

        stepDataDestination.setValue(stepDataSource.getValue());
        stepDataDestination.setVariantsValue(stepDataSource.getVariantsValue());

        stepDataDestination.setTimerData(stepDataSource.getTimerData());

        stepDataDestination.setCounterValue(stepDataSource.getCounterValue());

        stepDataDestination.setNeedAddParam(stepDataSource.isNeedAddParam());
        stepDataDestination.setVariantsAddParam(stepDataSource.getVariantsAddParam());
        stepDataDestination.setCurKeyOfAddParam(stepDataSource.getCurKeyOfAddParam());
        stepDataDestination.setTitleOfAddParam(stepDataSource.getTitleOfAddParam());

        stepDataDestination.setFlags(stepDataSource.getFlags());

        stepDataDestination.setCounterStatusesTitlesByKeys(stepDataSource.getCounterStatusesTitlesByKeys());
        stepDataDestination.setCurKeyCounterStatus(stepDataSource.getCurKeyCounterStatus());
        stepDataDestination.setVariantsCounterValueMea(stepDataSource.getVariantsCounterValueMea());
        stepDataDestination.setCurKeyCounterValueMea(stepDataSource.getCurKeyCounterValueMea());

        // Indices 0 to 3 cover param 0 (event/state), param 1 (entity), param 2 (comparison or
        // command) and param 3, together with their selections and failure flags.
        for (int i = 0; i < 4; i++) {
            stepDataDestination.setVariantsOfParam(i, new LinkedHashMap<>(stepDataSource.getVariantsOfParam(i)));
            stepDataDestination.setCurKeyOfParam(i, stepDataSource.getCurKeyOfParam(i));
            stepDataDestination.setParamFailed(i, stepDataSource.isParamFailed(i));
        }
    }

    public static boolean isConstant(ScenarioStep step) {
        // Data type codes used across this class: 0 action, 1 clause, 2 delay, 3 notification, 4
        // constant. No builder above handles 4, so getDataOfStep returns null for it.
        return (step.getDataType() == 4);
    }

    public static boolean isClause(ScenarioStep step) {
        return (step.getDataType() == 1);
    }

    public static boolean isAction(ScenarioStep step) {
        return (step.getDataType() == 0);
    }

    public static boolean isDelay(ScenarioStep step) {
        return (step.getDataType() == 2);
    }

    public static boolean isNotification(ScenarioStep step) {
        return (step.getDataType() == 3);
    }

    /**
     * Linear search returning the first index whose key equals stepKey, or -1. Every step key must
     * be non-null.
     */
    public static int getStepIndex(String stepKey, ArrayList<ScenarioStep> allSteps) {
        for (int i = 0; i < allSteps.size(); i++) {
            if (allSteps.get(i).getKey().equals(stepKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the steps of one scenario in input order. Every step's scenario key must be non-null.
     */
    public static LinkedHashSet<ScenarioStep> getStepsOfScenario(String scenarioKey, Collection<ScenarioStep> steps) {
        LinkedHashSet<ScenarioStep> stepsResult = new LinkedHashSet<>();
        for (ScenarioStep step : steps) {
            if (step.getScenarioKey().equals(scenarioKey)) {
                stepsResult.add(step);
            }
        }
        return stepsResult;
    }

    /**
     * Inclusive range. With 5 steps, start 1 and end 3 give indices 1, 2 and 3. Start greater than
     * end, or either index past the last step, logs and returns an empty set.
     */
    public static LinkedHashSet<ScenarioStep> getSteps(ArrayList<ScenarioStep> allSteps, int start, int end) {
        if ((start > end) || (start >= allSteps.size()) || (end >= allSteps.size())) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSteps() RETURN, startIndex = " + start + ", endIndex = " + end + ", steps.size = " + allSteps.size());
            return new LinkedHashSet<>();
        }
        LinkedHashSet<ScenarioStep> steps = new LinkedHashSet<>();
        for (int i = start; i <= end; i++) {
            steps.add(allSteps.get(i));
        }
        return steps;
    }

    /**
     * The result follows the order of allSteps, not the order of keys.
     */
    static LinkedHashSet<ScenarioStep> getStepsByKeys(Collection<ScenarioStep> allSteps, LinkedHashSet<String> keys) {
        LinkedHashSet<ScenarioStep> resultSteps = new LinkedHashSet<>();
        for (ScenarioStep step : allSteps) {
            if (keys.contains(step.getKey())) {
                resultSteps.add(step);
            }
        }
        return resultSteps;
    }

    /**
     * First step whose key equals stepKey, or null.
     */
    public static ScenarioStep getStepByKey(Collection<ScenarioStep> allSteps, String stepKey) {
        for (ScenarioStep step : allSteps) {
            if (step.getKey().equals(stepKey)) {
                return step;
            }
        }
        return null;
    }

    /**
     * A null or empty collection makes the lookup read every step from ConfigDbManager. The first
     * step with the number is returned, or null.
     */
    static ScenarioStep getStepByNumber(Collection<ScenarioStep> steps, int stepNumber) {
        Collection<ScenarioStep> allSteps;
        if ((steps == null) || (steps.size() == 0)) {
            allSteps = ConfigDbManager.getInstance().getAllSteps();
        } else {
            allSteps = steps;
        }
        for (ScenarioStep step : allSteps) {
            if (step.getNumber() == stepNumber) {
                return step;
            }
        }
        return null;
    }

    /**
     * Selection sort: the minimum is taken from the remaining copy once per input step. Numbers 3,
     * 1, 2 come out as 1, 2, 3. The input collection is not changed.
     */
    static LinkedHashSet<ScenarioStep> sortForDisplay(Collection<ScenarioStep> steps) {
        LinkedHashSet<ScenarioStep> sortedSteps = new LinkedHashSet<>();
        ArrayList<ScenarioStep> stepsCopy = new ArrayList<>(steps);
        for (int i = 0; i < steps.size(); i++) {
            ScenarioStep stepWithMinNumber = getStepWithMinNumber(stepsCopy);
            stepsCopy.remove(stepWithMinNumber);
            sortedSteps.add(stepWithMinNumber);
        }
        return sortedSteps;
    }

    /**
     * Null for an empty collection. On equal numbers the earliest step in iteration order wins,
     * because only a strictly smaller number replaces it.
     */
    private static ScenarioStep getStepWithMinNumber(Collection<ScenarioStep> steps) {
        if (steps.size() == 0) {
            return null;
        }
        ScenarioStep stepWithMinNumber = steps.iterator().next();
        for (ScenarioStep step : steps) {
            if (step.getNumber() < stepWithMinNumber.getNumber()) {
                stepWithMinNumber = step;
            }
        }
        return stepWithMinNumber;
    }

    /**
     * Null for an empty collection. On equal numbers the earliest step wins, because only a
     * strictly greater number replaces it.
     */
    public static ScenarioStep getStepWithMaxNumber(Collection<ScenarioStep> steps) {
        if (steps.size() == 0) {
            return null;
        }
        ScenarioStep stepWithMaxNumber = steps.iterator().next();
        for (ScenarioStep step : steps) {
            if (step.getNumber() > stepWithMaxNumber.getNumber()) {
                stepWithMaxNumber = step;
            }
        }
        return stepWithMaxNumber;
    }

    /**
     * Shifts every number above the deleted one down by one, in memory only. Deleting 2 turns 0,
     * 1, 3, 4 into 0, 1, 2, 3.
     */
    static void decreaseNumbersOfStepsAboveStepNumber(Collection<ScenarioStep> steps, int firstDeletedStepNumber) {
        for (ScenarioStep step : steps) {
            if (step.getNumber() > firstDeletedStepNumber) {
                step.setNumber(step.getNumber() - 1);
            }
        }
    }

    /**
     * Builds the full step data only to read its failure flags. Building can write corrections
     * back through the managers, so this check has the same side effects.
     */
    static boolean isStepWithFailedEntity(ScenarioStep step, LinkedHashMap<String, String> actionEntitiesTitlesByKeys, LinkedHashMap<String, String> clauseEntitiesTitlesByKeys, LinkedHashMap<String, String> modesTitlesByKeys) {
        ScenarioStepData_Model stepData = getDataOfStep(step, actionEntitiesTitlesByKeys, clauseEntitiesTitlesByKeys, modesTitlesByKeys);
        return (stepData != null) && stepData.isAnyParamFailed();
    }

    /**
     * Broadcast identifiers never count as not activated. A controller that is not found counts as
     * not activated; otherwise the decision rests on its MAC.
     */
    private static boolean isControllerNotActivated(String entityUniversalKey) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityUniversalKey);
        boolean isBroadcast = controllerIdentifier.isBroadcast();
        if (isBroadcast) {
            return false;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        boolean notActivated = (controller == null) ? true : ControllersHelper.isControllerNotActivatedByMac(controller.getMAC());
        return notActivated;
    }

    /**
     * Data keys of the notification steps, in first-seen order and without duplicates.
     */
    public static LinkedHashSet<String> getKeysOfNotificationOfSteps(Collection<ScenarioStep> scenarioSteps) {
        LinkedHashSet<String> keysOfNotifications = new LinkedHashSet<>();
        for (ScenarioStep step : scenarioSteps) {
            if (isNotification(step)) {
                keysOfNotifications.add(step.getDataKey());
            }
        }
        return keysOfNotifications;
    }
}
