package com.mivolin.core_1msmartphone.model.config.scenarioaction;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Master type codes used throughout: 0 scenario, 1 control group, 2 controller, 3 channel, 4
 * param, -2 param mask.
 */
public class ActionsHelper {
    private static final String TAG = "1m_cActionsHelper";
    private static final String TAG_LOG = "cActionsHelper ";
    /**
     * Получить все наименования действий с ключами.
     * @param commandsKeys - ключи действий для которых надо получить наименования.
     * @param actions - массив действий.
     * @return массив наименований действий с ключами.
     */
    public static LinkedHashMap<String, String> getActionsTitlesByKeys(
            Collection<String> commandsKeys,
            LinkedHashSet<Action> actions) {

        // For each key, the title comes from the first action with that command key, and keys with
        // no such action are left out. Order follows commandsKeys.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (String key : commandsKeys) {
            for (Action action : actions) {
                if(action.getCommandKey().equals(key)) {
                    result.put(key, getCommandTitle(action.getMasterType(), action.getCommandKey()));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Получить наименование команды по типу сущности и ключу команды.
     * @param masterType - тип сущности.
     * @param commandKey - ключ команды.
     * @return наименование команды.
     */
    public static String getCommandTitle(int masterType, String commandKey) {
        // An unrecognized master type gives "". These codes must stay in step with
        // getMasterTypeByMasterKey.
        switch (masterType) {
            case 2: // controller
                return getCommandTitleOfController(commandKey);
            case 3: // controller channel
                return getCommandTitleOfControllerChannel(commandKey);
            case 4: // controller param
                return getCommandTitleOfControllerParam(commandKey);
            case -2: // controller param mask
                return getCommandTitleOfControllerParamMask(commandKey);
            case 1: // control group
                return getCommandTitleOfControlGroup(commandKey);
            case 0: // scenario
                return getCommandTitleOfScenario(commandKey);
        }
        return "";
    }

    private static String getCommandTitleOfScenario(String commandKey) {
        return ScenarioHelper.getCommandTitle(commandKey);
    }

    private static String getCommandTitleOfControlGroup(String commandKey) {
        return ControlGroupHelper.getCommandTitle(commandKey);
    }

    private static String getCommandTitleOfController(String commandKey) {
        return ControllersHelper.getCommandTitleOfControllerByCommandKeyOnly(commandKey);
    }

    private static String getCommandTitleOfControllerChannel(String commandKey) {
        return ControllersHelper.getCommandTitleOfControllerChannelByCommandKeyOnly(commandKey);
    }

    private static String getCommandTitleOfControllerParam(String commandKey) {
        return ControllersHelper.getCommandTitleOfControllerParamByCommandKeyOnly(commandKey);
    }

    private static String getCommandTitleOfControllerParamMask(String commandKey) {
        return ControllersHelper.getCommandTitleOfControllerParamMaskByCommandKeyOnly(commandKey);
    }

    /**
     * Получить все действия обобщенно для группы управления.
     * @param groupKey - ключ группы управления.
     * @return все действия обобщенно для группы управления.
     */
    public static LinkedHashSet<String> getActionsKeysOfControlGroup(String groupKey) {
        // An unknown group key gives an empty set rather than null.
        ControlGroupManager groupManager = ControlGroupManager.getInstance();
        ControlGroup_v2 group = groupManager.getGroupByKey(groupKey);
        if(group == null) {
            return new LinkedHashSet<>();
        }
        return ControlGroupHelper.getAllCommandsKeysByControlGroupType(group.getType());
    }

    /**
     * Получить все действия для контроллера.
     * @param controllerKey - ключ контроллера.
     * @return команды контроллера
     */
    public static LinkedHashSet<String> getActionsKeysOfController(String controllerKey) {
        // The controller identifier is parsed from the key, and an unknown controller gives an
        // empty set.
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(controllerIdentifier);
        if(controller == null) {
            return new LinkedHashSet<>();
        }

        // Получить команды контроллера
        LinkedHashSet<String> commandsKeys =
                ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller);
        commandsKeys = ConfigHelper.removeCommandsKeysStop(commandsKeys);
        return commandsKeys;
    }

    /**
     * Получить все действия для канала.
     * @param channelKey - ключ канала.
     * @return все действия для канала.
     */
    public static LinkedHashSet<String> getActionsOfChannel(String channelKey) {
        // The controller identifier and channel number both come from the channel key. If either
        // does not resolve, the result is an empty set.
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelKey);
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(controllerIdentifier);
        if(controller == null) {
            return new LinkedHashSet<>();
        }

        int channelNumb = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if(channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> result = ControllersHelper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(controller, channel);
        return result;
    }

    /**
     * Получить все действия для параметра.
     * @param paramKey - ключ параметра.
     * @return все действия для параметра.
     */
    public static LinkedHashSet<String> getActionsOfParam(String paramKey) {
        // The controller identifier and parameter number both come from the param key. If either
        // does not resolve, the result is an empty set.
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(paramKey);
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(controllerIdentifier);
        if(controller == null) {
            return new LinkedHashSet<>();
        }

        int paramNumb = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(paramKey);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, controller.getParameters());
        if(param == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> result = ControllersHelper.getCommandsKeysOfControllerParamByControllerTypeAndMode(controller, param);
        return result;
    }

    /**
     * Проверить ссылаться ли какое-нибудь из действий на действие, определенное командой
     * и типом сущности.
     * @param actions - все действия.
     * @param masterType - тип сущности проверяемой команды.
     * @param commandKey - команда проверяемая.
     * @return true, если ссылается какое-нибудь из действий, иначе false.
     */
    public static boolean isAction(Collection<Action> actions,
                                   int masterType, String commandKey) {
        // Both master type and command key must match, but masterKey is not compared, so any
        // entity of that type counts.
        for (Action action : actions) {
            if(action.getMasterType() == masterType) {
                if(action.getCommandKey().equals(commandKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Получить ключ действия.
     * @param actions - массив действий, в котором выполняется поиск.
     * @param masterType - тип мастер устройства действия.
     * @param commandKey - команда действия.
     * @return ключ действия.
     */
    public static String getActionKey(Collection<Action> actions,
                                      int masterType,
                                      String commandKey) {
        // Any exception during the scan, such as a null command key, ends the search with "", the
        // same result as no match.
        try {
            for (Action action : actions) {
                if(action.getMasterType() == masterType) {
                    if(action.getCommandKey().equals(commandKey)) {
                        return action.getKey();
                    }
                }
            }
        } catch (Exception e) {
            // ничего
        }
        return "";
    }

    /**
     * Получить действие по ключу.
     * @param actions - массив действий, в котором выполняется поиск.
     * @param key - ключ действия.
     * @return действие.
     */
    public static Action getActionByKey(Collection<Action> actions, String key) {
        // The first action with an equal key wins, and null is returned when none matches.
        for (Action action : actions) {
            if(action.getKey().equals(key)) {
                return action;
            }
        }
        return null;
    }

    static int getMasterTypeByMasterKey(String masterKey) {
        // Channel, param and param-mask keys are tested before the plain controller check.
        // Anything unrecognized falls through to 0, the scenario code.
        if(UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(masterKey)) {
            return 3;
        } else if(UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(masterKey)) {
            return 4;
        } else if(UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParamMask(masterKey)) {
            return -2;
        } else if(UniversalKeyHelper_ControllerIdentifier.isKeyOfController(masterKey)) {
            return 2;
        } else if(UniversalKeyHelper_ControllerIdentifier.isKeyOfControlGroup(masterKey)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Создать новый объект действия, копируя свойства из входного объекта, но изменив masterKey.
     * @param action - входной объект действия.
     * @param newMasterKey - новый мастер ключ.
     * @return новый объект действия.
     */
    public static Action cloneActionWithNewMasterKey(Action action, String newMasterKey) {
        // The key is copied unchanged, so the clone and the original share one action key.
        Action result = new Action(
                action.getKey(),
                action.getCommandKey(),
                action.getMasterType(),
                newMasterKey,
                action.getValueMasterType(),
                action.getValueMasterKey(),
                action.getValue(),
                action.getType()
        );
        return result;
    }

    /**
     * Получить массив всех действий, на которые ссылаются шаги.
     * @param steps - массив шагов для которых получить действия.
     * @param actions - массив действий.
     * @return массив всех действий, на которые ссылаются шаги.
     */
    static LinkedHashSet<Action> getActionsOfSteps(Collection<ScenarioStep> steps, Collection<Action> actions) {
        // Only steps accepted by ScenarioStepHelper.isAction count, and their data key is looked
        // up as an action key. Steps whose action is missing are skipped, and one Action object
        // referenced by several steps appears once.
        LinkedHashSet<Action> result = new LinkedHashSet<>();
        for (ScenarioStep step : steps) {
            if(ScenarioStepHelper.isAction(step)) {
                Action action = ActionsHelper.getActionByKey(actions, step.getDataKey());
                if(action == null) {
                    continue;
                }
                result.add(action);
            }
        }
        return result;
    }

    /**
     * Пересчитать значения вариантов действия сущности по ключу действия, так чтобы они были
     * уместны для отображения в UI.
     * @param commandKey - ключ действия для которого необходимо пересчитать значения вариантов.
     * @param values - значения вариантов в модели, для пересчета в UI.
     * @param actions - все действия.
     * @return пересчитанные уместные для отображения значения.
     */
    public static LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi(
            String commandKey,
            LinkedHashMap<String, Integer> values,
            Collection<Action> actions) {
        // commandKey is matched against the action key, not the action's command key, as the log
        // text shows.
        Action action = ActionsHelper.getActionByKey(actions, commandKey);
        if(action == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi() RETURN, action == null, actionKey = " + commandKey);
            return new LinkedHashMap<>();
        }

        String masterKey = action.getMasterKey();
        // Controller identifier, channel number and mode are all parsed from this one master key.
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if(controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return new LinkedHashMap<>();
        }

        int slotNumb = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(masterKey);
        byte mode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(masterKey);

        return controller.getHelper().convertVariantsValueOfActionFromModelToUi(mode, slotNumb, values);
    }

    public static int getActionTypeByCommandKey(String commandKey) {
        // Only DiscreteInverse maps to TYPE_DISCRETE_INVERSE, and every other key, unknown ones
        // included, gives TYPE_SET_VALUE. A null key throws.
        if(commandKey.equals(ChannelCommandType.DiscreteInverse.toString())) {
            return ActionConstants.TYPE_DISCRETE_INVERSE;
        }
        return ActionConstants.TYPE_SET_VALUE;
    }

    public static boolean isEntityTypeCorrespondActionCommand(int entityType) {
        // Only entity type 5 counts as a command.
        return entityType == ConfigHelper.ENTITY_TYPE_CONSTANT_ACTION;
    }

    public static boolean isEntityTypeCorrespondActionEntity(int entityType) {
        // Types 0 to 4 and 8 are accepted here, and 5 is not, so no type satisfies both this check
        // and the one above.
        return entityType == ConfigHelper.ENTITY_TYPE_SCENARIO ||
                entityType == ConfigHelper.ENTITY_TYPE_CONTROL_GROUP ||
                entityType == ConfigHelper.ENTITY_TYPE_CONTROLLER ||
                entityType == ConfigHelper.ENTITY_TYPE_CHANNEL ||
                entityType == ConfigHelper.ENTITY_TYPE_PARAMETER ||
                entityType == ConfigHelper.ENTITY_TYPE_PARAMETER_MASK;
    }
}
