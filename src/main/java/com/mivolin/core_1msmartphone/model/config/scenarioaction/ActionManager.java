/*
 * Keeps an in-memory cache of scenario actions and of constant (command) actions loaded from
 * ConfigDbManager, and answers lookups, edits and value conversions on them. Both caches are
 * filled lazily when empty and fully reloaded from the database after every write, so each change
 * goes through a save followed by a reload. An action points at its master entity through a master
 * type and a master key, and most methods switch on that type to reach a controller, control
 * group, channel, parameter, parameter mask or scenario branch. Controller and control-group
 * actions can be expanded into unsaved per-channel, per-parameter and per-parameter-mask actions
 * whose command keys come from the constant actions. Values are translated between model integers
 * and UI strings per master type, falling back to plain integer parsing.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioaction;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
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

public class ActionManager {

    /**
     * Single lazily created instance; the first getInstance call builds it, and building it runs
     * the constant-action seeding in the constructor.
     */
    private static      ActionManager       actionManager;
    /**
     * Cache of all user actions in the order ConfigDbManager.getAllActions returns them, cleared
     * and refilled as a whole by updateActionsFromDb and guarded by locking on the set itself.
     * Lookups hand out the cached Action objects, so changing a returned action changes the cache
     * until the next reload.
     */
    private final       LinkedHashSet<Action>   ACTIONS;
    /**
     * Cache of constant actions. A user action's command key is the key of one of these, and the
     * constant action's own command key holds the ChannelCommandType name. The set is only ever
     * replaced as a whole from ConfigDbManager.getAllConstantActions and is locked on itself while
     * read or replaced.
     */
    private final       LinkedHashSet<Action>   CONSTANT_ACTIONS;

    /**
     * Prefix for the messages written with addLog.
     */
    private final static String     TAG_LOG = "csActionManager ";
    /**
     * Tag for debug output printed to the console.
     */
    private final static String     TAG = "1m" + "_" + "csActionManager";

    /**
     * Both caches must exist before verifyConstantActions runs, because the checks read
     * CONSTANT_ACTIONS through getConstantActionKey and would hit a null set otherwise.
     */
    private ActionManager(){
        ACTIONS = new LinkedHashSet<>();
        CONSTANT_ACTIONS = new LinkedHashSet<>();
        verifyConstantActions();
    }

    /**
     * Synchronized on the class so two threads calling at once cannot both see null and build two
     * instances, each of which would repeat the database seeding.
     */
    public synchronized static ActionManager getInstance() {
        if (actionManager == null) {
            actionManager = new ActionManager();
        }
        return actionManager;
    }

    /**
     * Seeds the database before any lookup: first the defaults from ConfigDbManager, then three
     * checks that each add a missing constant action and reload CONSTANT_ACTIONS. The defaults
     * come first because each check decides only on what the database already holds.
     */
    private void verifyConstantActions(){
        // fill master constant actions if necessary
        ConfigDbManager.getInstance().fillDefaultValuesIfNecessary();

        verifyConstantActionsSetParamAutoAndSetParamManual();
        verifyConstantActionsSetParamColdAndSetParamWarm();
        verifyConstantActionsDiscreteInverseChannel();
    }

    /**
     * Only SetParamAuto under master type -2 (the type getAllActionsOfParamMask uses) is looked
     * up. If it is absent, both SetParamAuto and SetParamManual are written; if it exists, nothing
     * is written, even when SetParamManual is missing.
     */
    private void verifyConstantActionsSetParamAutoAndSetParamManual(){
        // if constant-action set param auto/manual not found, try to create it
        String              constantActionKey = getConstantActionKey(-2,
                ChannelCommandType.SetParamAuto.toString());
        // getConstantActionKey reports no match with an empty string; the reload afterwards makes
        // the new entries visible to the next check and to later lookups.
        if (constantActionKey.equals("")){
            addConstantActionsSetParamAutoAndSetParamManual();
            updateConstantActionsFromDb();
        }
    }

    /**
     * Same pattern for the cold/warm pair: only SetParamCold under master type -2 is looked up,
     * and both SetParamCold and SetParamWarm are written when it is missing.
     */
    private void verifyConstantActionsSetParamColdAndSetParamWarm(){
        // if constant-action set param cold/warm not found, try to create it
        String constantActionKey = getConstantActionKey(-2,
                ChannelCommandType.SetParamCold.toString());
        if (constantActionKey.equals("")){
            addConstantActionsSetParamColdAndSetParamWarm();
            updateConstantActionsFromDb();
        }
    }

    /**
     * Looks for DiscreteInverse under master type 3, the type channel actions use, and adds it
     * alone when it is missing.
     */
    private void verifyConstantActionsDiscreteInverseChannel(){
        // if constant-action discrete inverse of channel not found, try to create it
        String              constantActionKey = getConstantActionKey(3,
                ChannelCommandType.DiscreteInverse.toString());
        if (constantActionKey.equals("")){
            addConstantActionDiscreteInverseChannel();
            updateConstantActionsFromDb();
        }
    }

    /**
     * Replaces the whole constant cache under its lock, so readers that lock CONSTANT_ACTIONS
     * never see it half filled.
     */
    private void updateConstantActionsFromDb(){
        synchronized (CONSTANT_ACTIONS){
            CONSTANT_ACTIONS.clear();
            CONSTANT_ACTIONS.addAll(ConfigDbManager.getInstance().getAllConstantActions());
        }
    }

    /**
     * Writes both commands under master type -2 with command type 0 in one addConstantActions
     * call. The map key is the master type and the set holds that type's command entries; the
     * LinkedHashSet hands Auto to the database manager before Manual.
     */
    private void addConstantActionsSetParamAutoAndSetParamManual(){
        Set<ConstantActionData> setOfConstantActions = new LinkedHashSet<>();
        setOfConstantActions.add(new ConstantActionData(0,
                ChannelCommandType.SetParamAuto.toString()));
        setOfConstantActions.add(new ConstantActionData(0,
                ChannelCommandType.SetParamManual.toString()));

        Map<Integer, Set<ConstantActionData>> paramMaskActions = new HashMap<>();
        paramMaskActions.put(-2, setOfConstantActions);

        ConfigDbManager.getInstance().addConstantActions(paramMaskActions);
    }

    /**
     * Same shape as the auto/manual writer, for SetParamCold then SetParamWarm under master type
     * -2, both with command type 0.
     */
    private void addConstantActionsSetParamColdAndSetParamWarm(){
        Set<ConstantActionData> setOfConstantActions = new LinkedHashSet<>();
        setOfConstantActions.add(new ConstantActionData(0,
                ChannelCommandType.SetParamCold.toString()));
        setOfConstantActions.add(new ConstantActionData(0,
                ChannelCommandType.SetParamWarm.toString()));

        Map<Integer, Set<ConstantActionData>> paramMaskActions = new HashMap<>();
        paramMaskActions.put(-2, setOfConstantActions);

        ConfigDbManager.getInstance().addConstantActions(paramMaskActions);
    }

    /**
     * Unlike the two pair writers, the command type is not fixed at 0 but derived from the command
     * key through ActionsHelper, and the entry is filed under master type 3.
     */
    private void addConstantActionDiscreteInverseChannel(){
        Set<ConstantActionData> setOfConstantActions = new LinkedHashSet<>();
        String              commandKey = ChannelCommandType.DiscreteInverse.toString();
        int                 actionTypeInDb = ActionsHelper.getActionTypeByCommandKey(commandKey);
        setOfConstantActions.add(new ConstantActionData(actionTypeInDb, commandKey));

        Map<Integer, Set<ConstantActionData>> paramMaskActions = new HashMap<>();
        paramMaskActions.put(3, setOfConstantActions);

        ConfigDbManager.getInstance().addConstantActions(paramMaskActions);
    }

    /**
     * Clears and refills the action cache under its lock. Every save path in this class ends here,
     * so later lookups read what was just written.
     */
    public void updateActionsFromDb(){
        synchronized (ACTIONS){
            ACTIONS.clear();
            ACTIONS.addAll(ConfigDbManager.getInstance().getAllActions());
        }
    }

    /**
     * Persists a default-constructed Action at once, so it is already stored before the caller
     * fills it. Later edits go through updateDataOfAction, setMasterKey or updateValueOfAction,
     * each of which saves again.
     */
    public Action createNewEmptyAction(){
        Action                  action = new Action();
        saveActionInDb(action);
        return          action;
    }

    /**
     * Single save followed by a full reload, so its cost grows with the number of stored actions
     * rather than with the one action saved.
     */
    private void saveActionInDb(Action action){
        ConfigDbManager.getInstance().saveAction(action);
        updateActionsFromDb();
    }

    /**
     * Batch variant: one database call for all given actions, then one reload. An empty collection
     * still triggers the reload.
     */
    public void saveActionsInDb(Collection<Action> actions){
        ConfigDbManager.getInstance().saveActions(actions);
        updateActionsFromDb();
    }

    /**
     * Reloads from the database only when the cache is empty, then returns a copy made under the
     * lock. Callers may change the returned set without touching the cache, but the Action objects
     * inside are the cached ones.
     */
    public LinkedHashSet<Action> getAllConstantActions(){
        if (CONSTANT_ACTIONS.size() == 0){
            updateConstantActionsFromDb();
        }
        synchronized (CONSTANT_ACTIONS){
            return new LinkedHashSet<>(CONSTANT_ACTIONS);
        }
    }

    /**
     * Master type 1 is the control-group type in every switch of this class, for example
     * getControllersIdentifiersOfAction case 1.
     */
    public LinkedHashSet<Action> getAllActionsOfControlGroup(String controlGroupKey){
        return getAllActionsByMasterData(controlGroupKey, 1);
    }

    /**
     * Master type 2 selects actions owned by a controller.
     */
    public LinkedHashSet<Action> getAllActionsOfController(String controllerKey){
        return getAllActionsByMasterData(controllerKey, 2);
    }

    /**
     * Merges the per-channel results in the order of the given keys. An action found for two keys
     * appears once because the result is a set, and an empty key collection gives an empty set.
     */
    public LinkedHashSet<Action> getAllActionsOfChannels(Collection<String> channelsKeys){
        LinkedHashSet<Action>           actions = new LinkedHashSet<>();
        for(String channelKey1 : channelsKeys){
            actions.addAll(getAllActionsOfChannel(channelKey1));
        }
        return          actions;
    }
    /**
     * Master type 3 selects channel actions.
     */
    public LinkedHashSet<Action> getAllActionsOfChannel(String channelKey){
        return getAllActionsByMasterData(channelKey, 3);
    }

    /**
     * Master type 4 selects parameter actions; the argument is compared against each action's
     * master key.
     */
    public LinkedHashSet<Action> getAllActionsOfParam(String controllerKey){
        return getAllActionsByMasterData(controllerKey, 4);
    }

    /**
     * Master type -2 selects parameter-mask actions.
     */
    public LinkedHashSet<Action> getAllActionsOfParamMask(String paramMaskKey){
        return getAllActionsByMasterData(paramMaskKey, -2);
    }

    /**
     * Linear scan of the cache in which both key and type must match: an action with master key K
     * and type 3 is not returned for a type 4 request on K. The result keeps cache order. With an
     * empty database the reload runs on every call, because the cache stays empty.
     */
    private LinkedHashSet<Action> getAllActionsByMasterData(String masterKey, int masterType){
        if (ACTIONS.size() == 0){
            updateActionsFromDb();
        }
        LinkedHashSet<Action>       actions = new LinkedHashSet<>();
        synchronized (ACTIONS){
            for (Action action : ACTIONS) {
                // Each cached action needs a non-null master key, since equals is called on it.
                if (action.getMasterKey().equals(masterKey)){
                    if (action.getMasterType() == masterType) {
                        actions.add(action);
                    }
                }
            }
        }
        return          actions;
    }

    /**
     * Returns the cached object itself, or null when no action has the key. The method locks the
     * manager and then ACTIONS; throughout this class the locks are taken in the order manager,
     * ACTIONS, CONSTANT_ACTIONS.
     */
    public synchronized Action getActionByKey(String actionKey){
        Action                  action;
        // The reload on an empty cache also happens when the key is simply unknown and the
        // database holds no actions at all.
        if (ACTIONS.size() == 0){
            updateActionsFromDb();
        }
        synchronized (ACTIONS){
            for (Action uAction : ACTIONS) {
                if (uAction.getKey().equals(actionKey)){
                    action = uAction;
                    return action;
                }
            }
        }
        return          null;
    }

    /**
     * Drops the action from the cache first, then deletes it by key in the database. The database
     * delete runs even when the key was not found in the cache.
     */
    public synchronized void removeAction(String actionKey){
        Action                  action = getActionByKey(actionKey);
        if (action != null){
            synchronized (ACTIONS){
                ACTIONS.remove(action);
            }
        }
        // The database call takes a set of keys, so the single key is wrapped in a one-element
        // set.
        ConfigDbManager.getInstance().removeActions(new HashSet<String>(Collections.singletonList(actionKey)));
    }

    /**
     * Same as removeAction for several keys: each key is removed from the cache through the object
     * getActionByKey finds, and the whole collection goes to the database in one call.
     */
    public synchronized void removeActions(Collection<String> actionsKeys){
        Action                  action;
        for (String actionKey : actionsKeys) {
            action = getActionByKey(actionKey);
            if (action != null) {
                synchronized (ACTIONS) {
                    ACTIONS.remove(action);
                }
            }
        }
        ConfigDbManager.getInstance().removeActions(actionsKeys);
    }

    /**
     * Looks up the cached action, overwrites all of its fields and saves it. An unknown key
     * returns null without saving; otherwise the returned object is the cached one that was just
     * saved.
     */
    public Action updateDataOfAction(String actionKey, String newCommandKey, int newMasterType, String newMasterKey,
                                     int newValueMasterType, String newValueMasterKey, int newValue){
        Action action = getActionByKey(actionKey);
        if (action == null){
            return  null;
        }
        updateDataOfAction(action, newCommandKey, newMasterType, newMasterKey,
                newValueMasterType, newValueMasterKey, newValue);
        saveActionInDb(action);
        return action;
    }

    /**
     * Sets every field from the arguments and derives the type from the command key. The command
     * key names a constant action, and that constant action's own command key, a
     * ChannelCommandType name, is turned into a type by ActionsHelper.
     */
    private void updateDataOfAction(Action action, String newCommandKey, int newMasterType, String newMasterKey,
                                      int newValueMasterType, String newValueMasterKey, int newValue){
        Action          commandAction = getConstantActionByKey(newCommandKey);
        // Falls back to type 0 when newCommandKey matches no constant action, for example an empty
        // key; type 0 is the type convertActionsToActionsOfChannelOrParam expands through the
        // set-value path.
        int             newType = 0;
        if (commandAction != null){
            newType = ActionsHelper.getActionTypeByCommandKey(commandAction.getCommandKey());
        }
        action.setCommandKey(newCommandKey);
        action.setMasterType(newMasterType);
        action.setMasterKey(newMasterKey);
        action.setValueMasterType(newValueMasterType);
        action.setValueMasterKey(newValueMasterKey);
        action.setValue(newValue);
        action.setType(newType);
    }

    /**
     * Moves an action to another master while keeping its command, value master and value. Because
     * the change goes through updateDataOfAction, the type is also recomputed from the kept
     * command key, and the action is saved.
     */
    public Action setMasterKey(String actionKey, int masterType, String masterKey) {
        Action action;
        Action          existingAction = getActionByKey(actionKey);
        if (existingAction == null){
            return null;
        } else {
            action = updateDataOfAction(actionKey, existingAction.getCommandKey(),
                    masterType, masterKey,
                    existingAction.getValueMasterType(), existingAction.getValueMasterKey(), existingAction.getValue());
            return action;
        }
    }

    /**
     * Returns an empty set for an unknown key and for any master type other than the five
     * ConfigHelper constants tested; otherwise it gives the same result as
     * getControllersIdentifiersOfActionByActionKey.
     */
    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfActionOfControllerOrControlGroupOrControllerChild(String actionKey){
        // The master type is only read here; the key is looked up again inside
        // getControllersIdentifiersOfActionByActionKey.
        Action          action = ActionManager.getInstance().getActionByKey(actionKey);
        if (action == null){
            return  new LinkedHashSet<>();
        }

        // only controller, control group, channel, parameter and parameter mask
        if (action.getMasterType() != ConfigHelper.ACTION_MASTER_TYPE_CONTROLLER &&
                action.getMasterType() != ConfigHelper.ACTION_MASTER_TYPE_CONTROL_GROUP &&
                action.getMasterType() != ConfigHelper.ACTION_MASTER_TYPE_CHANNEL &&
                action.getMasterType() != ConfigHelper.ACTION_MASTER_TYPE_PARAMETER &&
                action.getMasterType() != ConfigHelper.ACTION_MASTER_TYPE_PARAMETER_MASK){
            return          new LinkedHashSet<>();
        }
        return  getControllersIdentifiersOfActionByActionKey(actionKey);
    }

    /**
     * An unknown key yields null from getActionByKey, which getControllersIdentifiersOfAction
     * turns into an empty set.
     */
    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfActionByActionKey(String actionKey){
        Action          action = getActionByKey(actionKey);
        return          getControllersIdentifiersOfAction(action);
    }

    /**
     * Resolves which controllers an action touches. Single-entity masters (2, 3, 4 and -2) parse
     * one controller identifier out of the master key, while control groups (1) and scenarios (0)
     * ask their managers, which may return several identifiers.
     */
    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfAction(Action action){
        if (action == null){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<ControllerIdentifier>               controllersIdentifiers;
        switch (action.getMasterType()){
            case 2:
                controllersIdentifiers = getControllerIdDbOfController(action.getMasterKey());
                break;
            case 1:
                controllersIdentifiers = getControllersIdsInDbOfControlGroup(action.getMasterKey());
                break;
            case 3:
                controllersIdentifiers = getControllerIdInDbOfChannel(action.getMasterKey());
                break;
            case 4:
                controllersIdentifiers = getControllerIdInDbOfParam(action.getMasterKey());
                break;
            case 0:
                controllersIdentifiers = getControllersIdsInDbOfScenario(action.getMasterKey());
                break;
            case -2:
                controllersIdentifiers = getControllerIdInDbOfParamMask(action.getMasterKey());
                break;
            // Unknown master types resolve to an empty set instead of failing.
            default:
                controllersIdentifiers = new LinkedHashSet<>();
                break;
        }
        return          controllersIdentifiers;
    }

    /**
     * Parses the controller identifier from the key. Whatever the parser returns becomes the
     * single element of the set, because LinkedHashSet accepts any value, null included.
     */
    private LinkedHashSet<ControllerIdentifier> getControllerIdDbOfController(String controllerKey){
        String                  keyOfController = controllerKey;
        ControllerIdentifier controllerIdInDb = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfController);
        return new LinkedHashSet<>(Collections.singletonList(controllerIdInDb));
    }

    /**
     * The same parser as for controller keys is applied to the channel key, and the result is a
     * one-element set.
     */
    private LinkedHashSet<ControllerIdentifier> getControllerIdInDbOfChannel(String channelKey){
        String keyOfController = channelKey;
        ControllerIdentifier controllerIdInDb = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfController);
        return new LinkedHashSet<>(Collections.singletonList(controllerIdInDb));
    }

    /**
     * Same single-identifier parse as for channels, applied to a parameter key.
     */
    private LinkedHashSet<ControllerIdentifier> getControllerIdInDbOfParam(String paramKey){
        String                  keyOfController = paramKey;
        ControllerIdentifier controllerIdInDb = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfController);
        return new LinkedHashSet<>(Collections.singletonList(controllerIdInDb));
    }

    /**
     * Same single-identifier parse, applied to a parameter-mask key.
     */
    private LinkedHashSet<ControllerIdentifier> getControllerIdInDbOfParamMask(String paramMaskKey){
        String                  keyOfController = paramMaskKey;
        ControllerIdentifier controllerIdInDb = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfController);
        return new LinkedHashSet<>(Collections.singletonList(controllerIdInDb));
    }
    /**
     * Delegates to the group manager, which gathers the identifiers from the group's items.
     */
    private LinkedHashSet<ControllerIdentifier> getControllersIdsInDbOfControlGroup(String controlGroupKey){
        return ControlGroupManager.getInstance().getControllersIdentifiersOfGroupItems(controlGroupKey);
    }

    /**
     * Wraps the one scenario key in a set, since the scenario manager works on several scenarios
     * at once.
     */
    private LinkedHashSet<ControllerIdentifier> getControllersIdsInDbOfScenario(String scenarioKey){
        return ScenarioManager.getInstance().getAllControllersIdentifiersOfScenarios(new HashSet<>(Collections.singletonList(scenarioKey)));
    }

    // ACTIONS OF Channel/Param

    public LinkedHashSet<Action> convertActionsToActionsOfChannelOrParam(String actionKey){
        // get action
        Action          action = getActionByKey(actionKey);
        if (action == null){
            return new LinkedHashSet<>();
        }

        // Expansion is chosen by action type. Type 12 goes to the DiscreteInverse branch, type 0
        // goes through the master-type expansion, and any other type expands to an empty set.
        switch (action.getType()){
            case 12:
                return convertActionsToActionsOfChannelOrParam_DiscreteInverse(action);
            case 0:
                return convertActionsToActionsOfChannelOrParam_SetValue(action);
            default:
                return new LinkedHashSet<>();
        }
    }

    /**
     * Passed through as it is, whatever its master, so no per-channel values are computed on this
     * branch.
     */
    private LinkedHashSet<Action> convertActionsToActionsOfChannelOrParam_DiscreteInverse(Action action) {
        return new LinkedHashSet<>(Collections.singletonList(action));
    }

    /**
     * Controller (2) and control-group (1) actions are expanded into entity actions. Actions
     * already on a channel, parameter or parameter mask (3, 4, -2) pass through unchanged, and
     * scenario or unknown masters give an empty set.
     */
    private LinkedHashSet<Action> convertActionsToActionsOfChannelOrParam_SetValue(Action action){

        switch (action.getMasterType()){
            case 2:
                return convertActionOfControllerToActionsOfChannelsOrParams(action);
            case 1:
                return convertActionOfControlGroupToActionsOfChannelsOrParams(action);
            case 3:
            case 4:
            case -2:
                return new LinkedHashSet<>(Collections.singletonList(action));
            default:
                return new LinkedHashSet<>();

        }
    }

    /**
     * Returns empty when ControllersManager does not know the controller parsed from the master
     * key, so actions of unknown controllers expand to nothing.
     */
    private LinkedHashSet<Action> convertActionOfControllerToActionsOfChannelsOrParams(Action action){
        // get controller
        ControllerIdentifier    controllerId = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(action.getMasterKey());
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerId);
        if (controller == null){
            return new LinkedHashSet<>();
        }
        return createActionsOfChannelsAndParamsByController(action, controller);
    }

    /**
     * Builds the entity actions for one controller from the action's command and value.
     * ControllersHelper maps the command to channel values, parameter values and parameter-mask
     * values, and each map becomes unsaved actions. Channels come first, then parameters, then
     * masks, because the LinkedHashSet keeps insertion order.
     */
    private LinkedHashSet<Action> createActionsOfChannelsAndParamsByController(Action action, Controller controller) {

        // get command
        Action          commandAction = ActionManager.getInstance().getConstantActionByKey(action.getCommandKey());
        // The action's command key must name a constant action; otherwise nothing is produced,
        // whatever channels the controller has.
        if (commandAction == null){
            return new LinkedHashSet<>();
        }

        // get channels values
        LinkedHashSet<Action>           actionsOfChannels = createActionsOfChannels(controller,
                ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, commandAction.getCommandKey(), action.getValue()));

        // get params values
        actionsOfChannels.addAll(createActionsOfParams(controller,
                ControllersHelper.getParamsValuesByCommandKey(controller, commandAction.getCommandKey(), action.getValue())));

        // get params masks values
        actionsOfChannels.addAll(createActionsOfParamsMask(controller,
                ControllersHelper.getParamsMaskValuesByCommandKey(controller, commandAction.getCommandKey(), action.getValue())));

        return  actionsOfChannels;
    }

    /**
     * RfSunny variant: channel values come from the command and the group item's channel keys
     * only, since the action value is not passed on. It produces no parameter or mask actions.
     */
    private LinkedHashSet<Action> createActionsOfChannelsOfControlGroupItem_Sunny(Action action, Controller controller,
                                                                                  ArrayList<String> channelsKeys){

        // get command
        Action          commandAction = ActionManager.getInstance().getConstantActionByKey(action.getCommandKey());
        if (commandAction == null){
            return new LinkedHashSet<>();
        }

        // get channels values
        LinkedHashMap<Integer, Integer>     channelsValuesByNumbers = ControllersHelper.getChannelsValuesByCommandKey_Sunny(controller,
                commandAction.getCommandKey(), channelsKeys);
        // Debug output of the computed map from channel number to value.
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "createActionsOfChannelsOfControlGroupItem_Sunny() channelsValuesByNumbers = " + channelsValuesByNumbers);

        return createActionsOfChannels(controller, channelsValuesByNumbers);
    }

    /**
     * Turns a map from channel number to value into channel actions in map order, each with
     * command type 0. An empty map gives an empty set; a null value in the map would fail when it
     * is unboxed to int.
     */
    private LinkedHashSet<Action> createActionsOfChannels(Controller controller, LinkedHashMap<Integer, Integer> channelsValuesByNumbers) {
        LinkedHashSet<Action>           linkedHashSet = new LinkedHashSet<>();
        for (int channelNumber : channelsValuesByNumbers.keySet()) {
            linkedHashSet.add(createActionOfChannel(controller, channelNumber, channelsValuesByNumbers.get(channelNumber), 0));
        }
        return          linkedHashSet;
    }

    /**
     * Builds an unsaved channel action with an empty action key, value master type -1 and an empty
     * value master key. Its command key is that of the OutSetValue constant action for master type
     * 3. These actions are only returned, never saved here.
     */
    private Action createActionOfChannel(Controller controller, int channelNumber, int channelValue, int commandType){
        // create ChannelKey
        String                  key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channelNumber);

        // create command-key
        String                  commandKey = getConstantActionKey(3, ChannelCommandType.OutSetValue.toString());

        String                  actionKey = "";
        String                  valueKey = "";
        int                     valueType = -1;
        Action                  action = new Action(actionKey, commandKey, 3, key,
                valueType, valueKey, channelValue, commandType);
        return          action;
    }

    /**
     * Parameter counterpart: the map keys are used as parameter numbers and the map values become
     * action values, in map order.
     */
    private LinkedHashSet<Action> createActionsOfParams(Controller controller, LinkedHashMap<Integer, Integer> channelsValuesByIds) {
        LinkedHashSet<Action>           linkedHashSet = new LinkedHashSet<>();
        for (int channelNumber : channelsValuesByIds.keySet()) {
            linkedHashSet.add(createActionOfParam(controller, channelNumber, channelsValuesByIds.get(channelNumber)));
        }
        return          linkedHashSet;
    }

    /**
     * Like createActionOfChannel, but under master type 4 with the OutSetValue constant action for
     * that type and command type fixed at 0.
     */
    private Action createActionOfParam(Controller controller, int paramNumber, int channelValue){
        // create ParamKey
        String                  key = UniversalKeyHelper_ControllerIdentifier.createKeyForParamByNumber(controller, paramNumber);

        // create command-key
        String                  commandKey = getConstantActionKey(4, ChannelCommandType.OutSetValue.toString());

        String                  actionKey = "";
        String                  valueKey = "";
        int                     valueType = -1;
        int                     commandType = 0;
        Action                  action = new Action(actionKey, commandKey, 4, key,
                valueType, valueKey, channelValue, commandType);
        return          action;
    }

    /**
     * Parameter-mask counterpart: the map keys are used as mask numbers, in map order.
     */
    private LinkedHashSet<Action> createActionsOfParamsMask(Controller controller, LinkedHashMap<Integer, Integer> channelsValuesByIds) {
        LinkedHashSet<Action>           linkedHashSet = new LinkedHashSet<>();
        for (int channelNumber : channelsValuesByIds.keySet()) {
            linkedHashSet.add(createActionOfParamMask(controller, channelNumber, channelsValuesByIds.get(channelNumber)));
        }
        return          linkedHashSet;
    }

    /**
     * Builds an unsaved master type -2 action that uses the OutSetValue constant action for that
     * type, with an empty action key, value master type -1 and command type 0.
     */
    private Action createActionOfParamMask(Controller controller, int paramMaskNumber, int paramMaskValue){
        // create ParamMaskKey
        String                  key = UniversalKeyHelper_ControllerIdentifier.createKeyForParamByNumber(controller, paramMaskNumber);

        // create command-key
        String                  commandKey = getConstantActionKey(-2, ChannelCommandType.OutSetValue.toString());

        String                  actionKey = "";
        String                  valueKey = "";
        int                     valueType = -1;
        int                     commandType = 0;
        Action                  action = new Action(actionKey, commandKey, -2, key,
                valueType, valueKey, paramMaskValue, commandType);
        return          action;
    }

    /**
     * Expands a control-group action item by item and joins the results in item order. An unknown
     * group key gives an empty set.
     */
    private LinkedHashSet<Action> convertActionOfControlGroupToActionsOfChannelsOrParams(Action action){
        // get group of action
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(action.getMasterKey());
        if (controlGroup == null){
            return new LinkedHashSet<>();
        }

        // get action of items of group
        LinkedHashSet<Action>           linkedHashSet = new LinkedHashSet<>();
        // Each item is passed the group's system key and type, which multi-channel items need to
        // find their controller and to choose between the RfSunny and the generic path.
        for (ControlGroupItem_v2 item : controlGroup.getItems()) {
            linkedHashSet.addAll(createActionsOfChannelsByChannelsIdsOfControlGroupItem(action,
                    controlGroup.getSystemKey(), item.getChannelsKeys(), controlGroup.getType()));
        }

        return          linkedHashSet;
    }

    /**
     * Chooses the expansion by item size: no channels gives nothing, one channel is converted on
     * its own, and two or more are treated as one controller found from all the keys together.
     */
    private LinkedHashSet<Action> createActionsOfChannelsByChannelsIdsOfControlGroupItem(Action action, String systemKey, ArrayList<String> channelsKeys,
                                                                                         ControlGroupType controlGroupType){

        if (channelsKeys.size() == 0){
            return new LinkedHashSet<>();
        }

        // The single-channel result is null when the controller, channel, command or value is
        // missing; that null becomes an empty set rather than a null element.
        if (channelsKeys.size() == 1){
            Action                  actionOfSingleChannel = createActionOfChannel(action, channelsKeys.get(0));
            return (actionOfSingleChannel == null) ? new LinkedHashSet<Action>() : new LinkedHashSet<>(Collections.singletonList(actionOfSingleChannel));
        }

        // get controller
        Controller controller = ControllersManager.getInstance().getControllerByAllChannelsKeys(systemKey, channelsKeys);

        // Only RfSunny uses the mapping from channel keys; every other group type uses the
        // controller-wide mapping of the action's value, which also yields parameter and mask
        // actions.
        switch (controlGroupType){
            case RfSunny:
                return        createActionsOfChannelsOfControlGroupItem_Sunny(action, controller, channelsKeys);
            default:
                return        createActionsOfChannelsAndParamsByController(action, controller);
        }
    }

    /**
     * Converts a group action for one channel. It resolves the controller and channel from the key
     * and the command from the constant actions, then asks ControllersHelper for this channel's
     * value given the action value. Each missing piece returns null.
     */
    private Action createActionOfChannel(Action action, String channelKey){

        // get controller by key of channel
        Controller         controller = ControllersManager.getInstance().getControllerByUniversalKeyOfEntity(channelKey);
        if (controller == null){
            return null;
        }

        // get channel
        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null){
            return null;
        }

        // get action command
        Action          commandAction = getConstantActionByKey(action.getCommandKey());
        if (commandAction == null){
            return          null;
        }

        // get channel value
        int                     channelValue = ControllersHelper.getChannelValueByCommandKeyAndControllerValue(controller,
                channel.getNumber(), commandAction.getCommandKey(), action.getValue());
        // Integer.MIN_VALUE from ControllersHelper is treated as no value for this channel, so no
        // action is built.
        if (channelValue == Integer.MIN_VALUE){
            return  null;
        }
        // Unlike the map-based path, the new action keeps the source action's type instead of 0.
        return createActionOfChannel(controller, channel.getNumber(), channelValue, action.getType());
    }

    /**
     * Given a constant-action key, returns that constant action's command key, or an empty string
     * when no constant action has the key.
     */
    public String getConstantActionValue(String actionKey){

        if (CONSTANT_ACTIONS.size() == 0){
            updateConstantActionsFromDb();
        }

        Action                  action;
        synchronized (CONSTANT_ACTIONS){
            for (Action uAction : CONSTANT_ACTIONS) {
                if (uAction.getKey().equals(actionKey)){
                    action = uAction;
                    return action.getCommandKey();
                }
            }
        }
        return          "";
    }

    /**
     * Reverse lookup from master type and command name to the constant action's key; ActionsHelper
     * matches on the locked cache. The verify methods rely on an empty string meaning no match.
     */
    public String getConstantActionKey(int masterType, String commandKey){
        if (CONSTANT_ACTIONS.size() == 0){
            updateConstantActionsFromDb();
        }
        synchronized (CONSTANT_ACTIONS) {
            return ActionsHelper.getActionKey(CONSTANT_ACTIONS, masterType, commandKey);
        }
    }

    /**
     * The title comes from the constant action's master type and command key; an unknown key gives
     * an empty title.
     */
    public String getCommandTitleByConstantActionKey(String actionKey){
        Action          constantAction = getConstantActionByKey(actionKey);
        if (constantAction == null){
            return "";
        }
        String          commandTitle = ActionsHelper.getCommandTitle(constantAction.getMasterType(), constantAction.getCommandKey());
        return          commandTitle;
    }

    /**
     * Same scan as getConstantActionValue, but returns the cached constant Action itself, or null
     * when it is absent.
     */
    public Action getConstantActionByKey(String actionKey){
        Action                  action;
        if (CONSTANT_ACTIONS.size() == 0){
            updateConstantActionsFromDb();
        }
        synchronized (CONSTANT_ACTIONS){
            for (Action uAction : CONSTANT_ACTIONS) {
                if (uAction.getKey().equals(actionKey)){
                    action = uAction;
                    return action;
                }
            }
        }
        return          null;
    }

    /**
     * Adds one constant action under the given master type and reloads the constant cache at once,
     * so getConstantActionKey finds it right away.
     */
    public void addConstantAction(int masterType, String commandKey, int commandType){

        // ConstantActionData takes the command type first and the command key second, the reverse
        // of this method's parameter order.
        Set<ConstantActionData>              setOfConstantActions = new HashSet<>();
        setOfConstantActions.add(new ConstantActionData(commandType, commandKey));

        Map<Integer, Set<ConstantActionData>>  paramMaskActions = new HashMap<>();
        paramMaskActions.put(masterType, setOfConstantActions);

        ConfigDbManager.getInstance().addConstantActions(paramMaskActions);
        updateConstantActionsFromDb();
    }


    /**
     * Changes only the value of a stored action and saves it; unknown keys are ignored without a
     * log. Unlike updateDataOfAction, the type is not recomputed.
     */
    public void updateValueOfAction(String actionKey, int newValue) {
        Action          existingAction = getActionByKey(actionKey);
        if (existingAction == null){
            return;
        }
        existingAction.setValue(newValue);
        saveActionInDb(existingAction);
    }

    /**
     * Validates a UI value for an action by master type. An unknown key or master type returns
     * false and logs; the channel branch asks the controller, and the other branches return true
     * for any value.
     */
    public boolean isValueCorrect(String actionKey, String validatedValue){
        // get action
        Action                  action = getActionByKey(actionKey);
        if (action == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isValueCorrect() RETURN false, action == NULL, actionKey = " + actionKey);
            return          false;
        }

        switch (action.getMasterType()){
            case 2:
                return isValueCorrectOfController(action.getMasterKey(), validatedValue);
            case 1:
                return isValueCorrectOfControlGroup(action.getMasterKey(), validatedValue);
            case 3:
                return isValueCorrectOfChannel(action.getMasterKey(), validatedValue);
            case 4:
                return isValueCorrectOfParam(action.getMasterKey(), validatedValue);
            case 0:
                return isValueCorrectOfScenario(action.getMasterKey(), validatedValue);
            case -2:
                return isValueCorrectOfParamMask(action.getMasterKey(), validatedValue);
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isValueCorrect() RETURN false, UNKNOWN masterType = " + action.getMasterType());
                return false;
        }
    }

    private boolean isValueCorrectOfController(String masterKey, String validatedValue){
        return true;
    }

    private boolean isValueCorrectOfControlGroup(String masterKey, String validatedValue){
        return true;
    }

    /**
     * Splits the channel key into a controller identifier and a channel number, then lets
     * ControllersManager judge the string for that channel.
     */
    private boolean isValueCorrectOfChannel(String masterKey, String validatedValue){
        // get controller identifier
        ControllerIdentifier    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        // get channel number
        int                     channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(masterKey);
        // get is value correct
        return ControllersManager.getInstance().isValueCorrectOfChannel(controllerIdentifier, channelNumber, validatedValue);
    }

    private boolean isValueCorrectOfParam(String masterKey, String validatedValue){
        return true;
    }

    private boolean isValueCorrectOfScenario(String masterKey, String validatedValue){
        return true;
    }

    private boolean isValueCorrectOfParamMask(String masterKey, String validatedValue){
        return true;
    }

    /**
     * Formats a model value for display. When the action is unknown, the plain decimal form is
     * returned (25 becomes "25") and a log line is written.
     */
    public String convertValueOfActionFromModelToUi(String actionKey, int valueInModel){
        // get action
        Action                  action = getActionByKey(actionKey);
        if (action == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromModelToUi() RETURN not converted value, action == NULL, actionKey = " + actionKey);
            return String.valueOf(valueInModel);
        }
        return convertValueOfActionFromModelToUi(action, valueInModel);
    }

    /**
     * Same conversion, but the action is looked up in the given collection instead of the cache;
     * the log line reports NULL when the collection is null.
     */
    public String convertValueOfActionFromModelToUi(String actionKey, int valueInModel, Collection<Action> actions){
        // get action
        Action                  action = ActionsHelper.getActionByKey(actions, actionKey);
        if (action == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromModelToUi() RETURN not converted value, action == NULL, actionKey = " +
                    actionKey + ", actions.size = " + ((actions == null) ? "NULL" : actions.size()));
            return String.valueOf(valueInModel);
        }
        return convertValueOfActionFromModelToUi(action, valueInModel);
    }

    /**
     * Dispatches by master type. Channel, parameter and parameter-mask values are converted
     * through their controller, while controller, group, scenario and unknown types use
     * String.valueOf.
     */
    private String convertValueOfActionFromModelToUi(Action action, int valueInModel) {
        switch (action.getMasterType()){
            case 2:
                return convertValueOfActionFromModelToUi_Controller(action.getMasterKey(), valueInModel);
            case 1:
                return convertValueOfActionFromModelToUi_Group(action.getMasterKey(), valueInModel);
            case 3:
                return convertValueOfActionFromModelToUi_Channel(action.getMasterKey(), valueInModel);
            case 4:
                return convertValueOfActionFromModelToUi_Parameter(action.getMasterKey(), valueInModel);
            case 0:
                return convertValueOfActionFromModelToUi_Scenario(action.getMasterKey(), valueInModel);
            case -2:
                return convertValueOfActionFromModelToUi_ParameterMask(action.getMasterKey(), valueInModel);
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromModelToUi() RETURN not converted value, UNKNOWN masterType = " + action.getMasterType());
                return String.valueOf(valueInModel);
        }
    }

    /**
     * Static, so it needs no instance; returns the decimal string of the value.
     */
    public static String convertValueOfActionFromModelToUi_Controller(String masterKey, int valueInModel){
        return String.valueOf(valueInModel);
    }

    /**
     * Needs the controller, the channel number and the controller mode, all parsed from the
     * channel key. The number is cast to byte, so it passes through unchanged only within
     * -128..127; 200 would arrive as -56.
     */
    private String convertValueOfActionFromModelToUi_Channel(String masterKey, int valueInModel){
        // get controller
        ControllerIdentifier    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        Controller              controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromModelToUi_Channel() RETURN not converted value, controller == NULL, controllerIdentifier = " +
                    controllerIdentifier + ", channelKey = " + masterKey);
            return String.valueOf(valueInModel);
        }

        // get channel-number
        int                     channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(masterKey);
        // get controller mode
        byte                    controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(masterKey);

        // return
        return ControllersHelper.convertChannelValueFromModelToUi(controller, (byte) channelNumber, valueInModel, controllerMode);
    }

    /**
     * Parameter variant: no controller mode is involved, only the parameter number from the key,
     * which is also cast to byte.
     */
    private String convertValueOfActionFromModelToUi_Parameter(String masterKey, int valueInModel){
        // get controller
        ControllerIdentifier    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        Controller              controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromModelToUi_Parameter() RETURN not converted value, controller == NULL, controllerIdentifier = " +
                    controllerIdentifier + ", paramKey = " + masterKey);
            return String.valueOf(valueInModel);
        }

        // get param-number
        int                     paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(masterKey);

        // return
        return ControllersHelper.convertParamValueFromModelToUi(controller, (byte) paramNumber, valueInModel);
    }

    /**
     * Parameter-mask variant using the mask number parsed from the key and cast to byte; an
     * unknown controller gives the decimal string.
     */
    private String convertValueOfActionFromModelToUi_ParameterMask(String masterKey, int valueInModel){
        // get controller
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        Controller              controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromModelToUi_ParameterMask() RETURN not converted value, controller == NULL, controllerIdentifier = " +
                    controllerIdentifier + ", paramMaskKey = " + masterKey);
            return String.valueOf(valueInModel);
        }

        // get param-mask-number
        int                     paramMaskNumber = UniversalKeyHelper_ControllerIdentifier.getParamMaskNumberFromKey(masterKey);

        // return
        return ControllersHelper.convertParamMaskValueFromModelToUi(controller, (byte) paramMaskNumber, valueInModel);
    }

    /**
     * Group values are shown as their decimal string.
     */
    private String convertValueOfActionFromModelToUi_Group(String masterKey, int valueInModel){
        return String.valueOf(valueInModel);
    }
    /**
     * Scenario values are shown as their decimal string.
     */
    private String convertValueOfActionFromModelToUi_Scenario(String masterKey, int valueInModel){
        return String.valueOf(valueInModel);
    }

    /**
     * Inverse of convertValueOfActionFromModelToUi: parses a UI string into a model int by master
     * type. Unknown actions and unknown master types fall back to plain integer parsing.
     */
    public int convertValueOfActionFromUiToModel(String actionKey, String valueInUi){
        // get action
        Action                  action = getActionByKey(actionKey);
        if (action == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromUiToModel() RETURN not converted value, action == NULL, actionKey = " + actionKey);
            return getNotConvertedValueForModel(valueInUi);
        }

        switch (action.getMasterType()){
            case 2:
                return convertValueOfActionFromUiToModel_Controller(action.getMasterKey(), valueInUi);
            case 1:
                return convertValueOfActionFromUiToModel_Group(action.getMasterKey(), valueInUi);
            case 3:
                return convertValueOfActionFromUiToModel_Channel(action.getMasterKey(), valueInUi);
            case 4:
                return convertValueOfActionFromUiToModel_Parameter(action.getMasterKey(), valueInUi);
            case 0:
                return convertValueOfActionFromUiToModel_Scenario(action.getMasterKey(), valueInUi);
            case -2:
                return convertValueOfActionFromUiToModel_ParameterMask(action.getMasterKey(), valueInUi);
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromUiToModel() RETURN not converted value, UNKNOWN masterType = " + action.getMasterType());
                return getNotConvertedValueForModel(valueInUi);
        }
    }

    /**
     * Plain parse used as the fallback everywhere: "42" gives 42, while "4.5", "" or null make
     * parseInt throw and give Integer.MIN_VALUE, the value this class treats as no value.
     */
    private static int getNotConvertedValueForModel(String valueInUi) {
        try{
            return Integer.parseInt(valueInUi);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotConvertedValueForModel() valueUi = " + valueInUi + ", Exception = " + e);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Controller values are only parsed, not transformed.
     */
    public static int convertValueOfActionFromUiToModel_Controller(String masterKey, String valueInUi){
        return getNotConvertedValueForModel(valueInUi);
    }

    /**
     * Channel counterpart of the model-to-UI channel conversion, with the same key parsing and
     * byte cast; an unknown controller falls back to plain parsing.
     */
    private int convertValueOfActionFromUiToModel_Channel(String masterKey, String valueInUi){
        // get controller
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        Controller              controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromUiToModel_Channel() RETURN not converted value, controller == NULL, controllerIdentifier = " +
                    controllerIdentifier + ", channelKey = " + masterKey);
            return getNotConvertedValueForModel(valueInUi);
        }

        // get channel-number
        int                     channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(masterKey);
        // get controller mode
        byte                    controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(masterKey);

        // return
        return ControllersHelper.convertChannelValueFromUiToModel(controller, (byte) channelNumber, valueInUi, controllerMode);
    }

    /**
     * Parameter counterpart: the parameter number is parsed from the key and cast to byte, and an
     * unknown controller falls back to plain parsing.
     */
    private int convertValueOfActionFromUiToModel_Parameter(String masterKey, String valueInUi){
        // get controller
        ControllerIdentifier    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        Controller              controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromUiToModel_Parameter() RETURN not converted value, controller == NULL, controllerIdentifier = " +
                    controllerIdentifier + ", paramKey = " + masterKey);
            return getNotConvertedValueForModel(valueInUi);
        }

        // get param-number
        int                     paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(masterKey);

        // return
        return ControllersHelper.convertParamValueFromUiToModel(controller, (byte) paramNumber, valueInUi);
    }

    /**
     * Parameter-mask counterpart: the mask number is parsed from the key and cast to byte, and an
     * unknown controller falls back to plain parsing.
     */
    private int convertValueOfActionFromUiToModel_ParameterMask(String masterKey, String valueInUi){
        // get controller
        ControllerIdentifier    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        Controller              controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfActionFromUiToModel_ParameterMask() RETURN not converted value, controller == NULL, controllerIdentifier = " +
                    controllerIdentifier + ", paramMaskKey = " + masterKey);
            return getNotConvertedValueForModel(valueInUi);
        }

        // get param-mask-number
        int                     paramMaskNumber = UniversalKeyHelper_ControllerIdentifier.getParamMaskNumberFromKey(masterKey);

        // return
        return ControllersHelper.convertParamMaskValueFromUiToModel(controller, (byte) paramMaskNumber, valueInUi);
    }

    /**
     * Group values are only parsed.
     */
    private int convertValueOfActionFromUiToModel_Group(String masterKey, String valueInUi){
        return getNotConvertedValueForModel(valueInUi);
    }

    /**
     * Scenario values are only parsed.
     */
    private int convertValueOfActionFromUiToModel_Scenario(String masterKey, String valueInUi){
        return getNotConvertedValueForModel(valueInUi);
    }

    /**
     * Starts from a master key alone: ActionsHelper derives the master type from the key, and the
     * same dispatch as for stored actions applies.
     */
    public boolean isParamValueHasTextTypeByMasterKey(String masterKey){
        int                     masterType = ActionsHelper.getMasterTypeByMasterKey(masterKey);
        return isParamValueHasTextTypeByMasterKeyAndMasterType(masterKey, masterType);
    }

    /**
     * Defaults to true, meaning text input, when the action is unknown, and logs.
     */
    public boolean isParamValueHasTextType(String actionKey){
        // get action
        Action                  action = getActionByKey(actionKey);
        if (action == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isParamValueHasTextType() RETURN true, action == NULL, actionKey = " + actionKey);
            return true;
        }
        return isParamValueHasTextTypeByMasterKeyAndMasterType(action.getMasterKey(), action.getMasterType());
    }

    /**
     * Only controller masters can yield false, through ControllersManager; every other master
     * type, unknown ones included, reports text type.
     */
    private boolean isParamValueHasTextTypeByMasterKeyAndMasterType(String masterKey, int masterType) {
        switch (masterType){
            case 2:
                return isParamValueHasTextType_Controller(masterKey);
            case 1:
                return isParamValueHasTextType_Group(masterKey);
            case 3:
                return isParamValueHasTextType_Channel(masterKey);
            case 4:
                return isParamValueHasTextType_Parameter(masterKey);
            case 0:
                return isParamValueHasTextType_Scenario(masterKey);
            case -2:
                return isParamValueHasTextType_ParameterMask(masterKey);
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isParamValueHasTextType() RETURN true, UNKNOWN masterType = " + masterType);
                return true;
        }
    }

    /**
     * Parses the identifier and mode from the controller key and asks ControllersManager whether
     * user input for that controller in that mode is text. An unknown controller counts as text.
     */
    private boolean isParamValueHasTextType_Controller(String masterKey){
        // get controller
        ControllerIdentifier    controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        Controller              controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isParamValueHasTextType_Controller() RETURN true, controller == NULL, controllerIdentifier = " +
                    controllerIdentifier + ", controllerKey = " + masterKey);
            return true;
        }

        // get controller mode
        byte                    controllerMode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(masterKey);

        // return
        return ControllersManager.getInstance().isValueOfControllerHasTextTypeForInputByUser(controllerIdentifier, controllerMode);

    }

    private boolean isParamValueHasTextType_Channel(String masterKey){
        return true;
    }

    private boolean isParamValueHasTextType_Parameter(String masterKey) {
        return true;
    }

    private boolean isParamValueHasTextType_ParameterMask(String masterKey) {
        return true;
    }

    private boolean isParamValueHasTextType_Group(String masterKey){
        return true;
    }

    private boolean isParamValueHasTextType_Scenario(String masterKey){
        return true;
    }

    /**
     * Finds the step that holds the action, then that step's scenario, and returns the scenario's
     * system key. A missing step or scenario gives an empty string.
     */
    public String getSystemKeyOfScenarioOfAction(String actionKey){
        // get step
        ScenarioStep            scenarioStep = ScenarioStepManager.getInstance().getStepOfAction(actionKey);
        if (scenarioStep == null){
            return "";
        }
        // get scenario
        Scenario                scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioStep.getScenarioKey());
        if (scenario == null){
            return "";
        }
        return scenario.getSystemKey();
    }

    /**
     * Rewrites the master keys of cached actions that mention the old controller. The match is a
     * substring test against the key form built by createKeyForControllerWithoutModeAndMac, so any
     * master key containing that text matches, whatever else the key holds.
     */
    public synchronized void replaceKeysOfControllerAndItsEntitiesByNewControllerIdentifier(ControllerIdentifier oldControllerIdentifier,
                                                                                            ControllerIdentifier newControllerIdentifier) {
        String          controllerOldKeyWithoutModeAndMac = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(oldControllerIdentifier);
        Collection<Action>              updatedActions = new LinkedHashSet<>();
        synchronized (ACTIONS){
            for (Action action : ACTIONS) {
                // Runs while ACTIONS is locked; updateDataOfAction then locks CONSTANT_ACTIONS
                // inside it, in keeping with the class's lock order.
                if (action.getMasterKey().contains(controllerOldKeyWithoutModeAndMac)){
                    // update key of controller in action
                    String      newMasterKey = UniversalKeyHelper_ControllerIdentifier.replaceControllerIdentifierInKey(action.getMasterKey(), oldControllerIdentifier, newControllerIdentifier);
                    // set master-key
                    updateDataOfAction(action, action.getCommandKey(), action.getMasterType(),
                            newMasterKey, action.getValueMasterType(), action.getValueMasterKey(), action.getValue());
                    // Matching actions are changed in place in the cache and collected here, then
                    // written in one batch after the scan.
                    updatedActions.add(action);
                }
            }
        }

        // The batch save reloads the cache from the database afterwards, replacing the objects
        // changed above.
        saveActionsInDb(updatedActions);
    }

    /**
     * Creates a new stored action with the source's command key, master, value and value master.
     * The copy is saved immediately and returned; an unknown source key returns null.
     */
    public Action copyAction(String actionKey) {
        Action                  actionSource = getActionByKey(actionKey);
        if (actionSource == null){
            return  null;
        }
        Action                  actionCopy = new Action();
        // copy
        actionCopy.setCommandKey(actionSource.getCommandKey());
        actionCopy.setMasterKey(actionSource.getMasterKey());
        actionCopy.setMasterType(actionSource.getMasterType());
        actionCopy.setValue(actionSource.getValue());
        actionCopy.setValueMasterKey(actionSource.getValueMasterKey());
        actionCopy.setValueMasterType(actionSource.getValueMasterType());
        // save
        saveActionInDb(actionCopy);
        // return
        return actionCopy;
    }

    /**
     * Narrows the given actions to those of the given steps through ActionsHelper, saves them in
     * one batch and reloads the cache.
     */
    public void saveActionsOfSteps(Collection<ScenarioStep> steps, Collection<Action> actions){
        // get actions of steps
        Collection<Action>              actionsOfSteps = ActionsHelper.getActionsOfSteps(steps, actions);
        // save actions of steps
        saveActionsInDb(actionsOfSteps);
        // reload actions from db
        updateActionsFromDb();
    }

    /**
     * Converts a map from variant id to model value into UI strings for one action, letting
     * ActionsHelper search the cache. The work runs under the cache lock, so the set cannot be
     * cleared or refilled during the conversion.
     */
    public LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi(String actionKey, LinkedHashMap<String, Integer> idsAndVariantsValues) {
        if (ACTIONS.size() == 0){
            updateActionsFromDb();
        }
        synchronized (ACTIONS){
            return ActionsHelper.convertVariantsValueOfActionFromModelToUi(actionKey, idsAndVariantsValues, ACTIONS);
        }
    }
}
