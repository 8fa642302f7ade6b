package com.mivolin.core_1msmartphone.model.config;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioHelper;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static tables and helpers for the scenario configuration. Loading the class reads string
 * resources through AppCore.getContext(), so the context must exist before ConfigHelper is first
 * touched.
 */
public class ConfigHelper {

    private static final String TAG = "1m_cConfigHelper";
    private static final String TAG_LOG = "cConfigHelper ";

    public static final int NUMBER_UNDEFINED = -1;
    /**
     * Marks "no value". Integer.MIN_VALUE leaves zero and negative numbers free for real values,
     * but a real value equal to Integer.MIN_VALUE cannot be told apart from it.
     */
    public static final int VALUE_UNDEFINED = Integer.MIN_VALUE;
    public static final int STEP_DATA_TYPE_UNDEFINED = -1;
    public static final int STEP_DATA_TYPE_ACTION = 0;
    public static final int STEP_DATA_TYPE_CLAUSE = 1;
    public static final int STEP_DATA_TYPE_DELAY = 2;
    public static final int STEP_DATA_TYPE_NOTIFICATION = 3;
    public static final int STEP_DATA_TYPE_CONSTANT = 4;
    /**
     * The codes 10 and 11 belong to two names each (CLAUSE_ELSE with CLAUSE_BY_ACTION_IF_END_IF,
     * CLAUSE_ENDIF with CLAUSE_BY_ACTION_IF_ELSE_END_IF). A switch over step types can list only
     * one name per value, and a stored 10 or 11 does not say which one was meant.
     */
    public static final int STEP_DATA_TYPE_CLAUSE_ELSE = 10;
    public static final int STEP_DATA_TYPE_CLAUSE_ENDIF = 11;
    public static final int STEP_DATA_TYPE_CLAUSE_BY_ACTION_IF_END_IF = 10;
    public static final int STEP_DATA_TYPE_CLAUSE_BY_ACTION_IF_ELSE_END_IF = 11;
    public static final int STEP_DATA_TYPE_CLAUSE_BY_TIMER_IF_END_IF = 12;
    public static final int STEP_DATA_TYPE_CLAUSE_BY_TIMER_IF_ELSE_END_IF = 13;
    public static final int STEP_DATA_TYPE_CLAUSE_BY_COUNTER_IF_END_IF = 16;
    public static final int STEP_DATA_TYPE_CLAUSE_BY_COUNTER_IF_ELSE_END_IF = 17;

    public static final int ENTITY_TYPE_UNDEFINED = -1;
    public static final int ENTITY_TYPE_SCENARIO = 0;
    public static final int ENTITY_TYPE_CONTROL_GROUP = 1;
    public static final int ENTITY_TYPE_CONTROLLER = 2;
    public static final int ENTITY_TYPE_CHANNEL = 3;
    public static final int ENTITY_TYPE_PARAMETER = 4;
    public static final int ENTITY_TYPE_CONSTANT_ACTION = 5;
    public static final int ENTITY_TYPE_CONSTANT_STATE = 6;
    public static final int ENTITY_TYPE_TIMER = 7;

    /**
     * PARAMETER_MASK and COUNTER continue after TIMER, so ENTITIES_TYPES below runs through 0 to 9
     * in numeric order.
     */
    public static final int ENTITY_TYPE_PARAMETER_MASK = 8;
    public static final int ENTITY_TYPE_COUNTER = 9;

    /**
     * Codes 14 and 15 sit between the timer codes (12, 13) and the counter codes (16, 17), so
     * clause codes fill 10 to 17 without gaps.
     */
    public static final int STEP_DATA_TYPE_CLAUSE_BY_SMARTPHONE_AT_HOME_NETWORK_IF_END_IF = 15;
    public static final int STEP_DATA_TYPE_CLAUSE_BY_INTERNET_IF_END_IF = 14;

    //для сценария
    public static final int SCENARIO_STEP_DATA_TYPE_UNDEFINED = -1;
    /**
     * Scenario steps use their own numbering. Here clause is 0 and action is 1, the reverse of
     * STEP_DATA_TYPE_ACTION and STEP_DATA_TYPE_CLAUSE.
     */
    public static final int SCENARIO_STEP_DATA_TYPE_CLAUSE = 0;
    public static final int SCENARIO_STEP_DATA_TYPE_ACTION = 1;
    public static final int SCENARIO_STEP_DATA_TYPE_DELAY = 2;

    public static final int CLAUSE_PARAM_CODE_ENTITY_STATE = 0;
    public static final int CLAUSE_PARAM_CODE_CONSTANT_STATE = 1;
    public static final int CLAUSE_PARAM_CODE_ACTION = 2;
    public static final int CLAUSE_PARAM_CODE_CONSTANT = 3;
    public static final int CLAUSE_PARAM_CODE_TIMER = 4;

    //длина ключа любой сущности
    public static final int KEY_LENGTH_OF_ANY_ENTITY = 10;

    public static final int ACTION_MASTER_TYPE_UNDEFINED = -1;
    public static final int ACTION_MASTER_TYPE_SCENARIO = 0;
    public static final int ACTION_MASTER_TYPE_CONTROL_GROUP = 1;
    public static final int ACTION_MASTER_TYPE_CONTROLLER = 2;
    public static final int ACTION_MASTER_TYPE_CHANNEL = 3;
    public static final int ACTION_MASTER_TYPE_PARAMETER = 4;
    /**
     * 0xFFFFFFFE is -2 as a signed int. It breaks the 0 to 4 sequence and lies below
     * ACTION_MASTER_TYPE_UNDEFINED (-1), so a check such as type >= 0 would reject it.
     */
    public static final int ACTION_MASTER_TYPE_PARAMETER_MASK = 0xFFFFFFFE;

    public static final int PACKET_BLOCK_SIZE = 1024;

    /**
     * (byte)-1 is the byte 0xFF. It stays private, and answers are tested through isAnswerOk.
     */
    private static final Byte ANSWER_OK = (byte)-1;
    public static final Byte ANSWER_ERROR_WRITE = (byte)0x02;
    public static final Byte ANSWER_ERROR_PACKET = (byte)0x04;

    //номер универсального канала широковещательного контроллера для условия по интернету
    public static final int UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER = 254;

    //список всех типов сущностей
    private static final LinkedHashSet<Integer> ENTITIES_TYPES = new LinkedHashSet<>(Arrays.asList(
            ENTITY_TYPE_SCENARIO,
            ENTITY_TYPE_CONTROL_GROUP,
            ENTITY_TYPE_CONTROLLER,
            ENTITY_TYPE_CHANNEL,
            ENTITY_TYPE_PARAMETER,
            ENTITY_TYPE_CONSTANT_ACTION,
            ENTITY_TYPE_CONSTANT_STATE,
            ENTITY_TYPE_TIMER,
            ENTITY_TYPE_PARAMETER_MASK,
            ENTITY_TYPE_COUNTER
    ));

    //ключи
    public static final String UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumberForBroadcastController(UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER, (byte) 0);

    /**
     * The key is built from the all-ones MAC address, not from any one device.
     */
    public static final String UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY = UniversalKeyHelper_ControllerIdentifier.createKeyMobileMac("ff:ff:ff:ff:ff:ff");

    //названия
    private static final String UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_TITLE = AppCore.getContext().getString(R.string.clause_entity_internet_title);

    /**
     * Both titles are resolved once, at class load. They keep the language active at that moment,
     * and a later locale change does not update them.
     */
    private static final String UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_TITLE = AppCore.getContext().getString(R.string.clause_entity_mobile_mac_title);


    //таблица связей ключей/названий универсальных сущностей для условий
    final static LinkedHashMap<String, String> TITLES_BY_KEYS_OF_UNIVERSAL_ENTITIES_FOR_CLAUSE;

    //инициализация списков с универсальными сущностями для ключей и имен
    static
    {
        // Static initializers run in textual order, so the keys and titles above are already set
        // when this block runs; placed above their declarations it would store nulls. The
        // LinkedHashMap yields the internet entry first, then the mobile MAC entry.
        TITLES_BY_KEYS_OF_UNIVERSAL_ENTITIES_FOR_CLAUSE = new LinkedHashMap<>();

        TITLES_BY_KEYS_OF_UNIVERSAL_ENTITIES_FOR_CLAUSE.put(UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY, UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_TITLE);

        TITLES_BY_KEYS_OF_UNIVERSAL_ENTITIES_FOR_CLAUSE.put(UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY, UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_TITLE);
    }

    /**
     * One entry per type in ENTITIES_TYPES, in that order. A type without states maps to an empty
     * set instead of being left out.
     */
    public static Map<Integer, Set<ConstantActionData>> getAllStatesOfAllEntitiesByEntityType(){
        LinkedHashMap<Integer, Set<ConstantActionData>> result = new LinkedHashMap<>();

        for (int entity : ENTITIES_TYPES) {
            result.put(entity, getAllStatesOfEntity(entity));
        }

        return result;
    }

    /**
     * Parameter masks, counters, constant actions, constant states and timers have no states here.
     * An unknown type also gets an empty set.
     */
    private static Set<ConstantActionData> getAllStatesOfEntity(int entityType){

        switch (entityType) {

            case ENTITY_TYPE_SCENARIO:
                return ScenarioHelper.getAllScenarioStates();

            case ENTITY_TYPE_CONTROL_GROUP:
                return ControlGroupHelper.getStatesOfAllGroupsTypes();

            case ENTITY_TYPE_CONTROLLER:
                return ControllersHelper.getStateOfAllControllersTypesAndModes();

            case ENTITY_TYPE_CHANNEL:
                return ChannelsHelper.getStatesOfAllChannelsTypes();

            case ENTITY_TYPE_PARAMETER:
                return ControllersParametersHelper.getStatesOfAllParametersTypes();

            case ENTITY_TYPE_PARAMETER_MASK:
            case ENTITY_TYPE_COUNTER:
            case ENTITY_TYPE_CONSTANT_ACTION:
            case ENTITY_TYPE_CONSTANT_STATE:
            case ENTITY_TYPE_TIMER:
                return new LinkedHashSet<>();

        }

        //если неизвестный тип
        return new LinkedHashSet<>();
    }

    /**
     * Unlike the states map, this is a HashMap, so iteration does not follow the ENTITIES_TYPES
     * order. Every type still gets an entry.
     */
    public static Map<Integer, Set<ConstantActionData>> getAllActionsOfAllEntitiesByEntityType(){
        Map<Integer, Set<ConstantActionData>> result = new HashMap<>();

        for (int entity : ENTITIES_TYPES) {
            result.put(entity, getAllActionsOfEntity(entity));
        }

        return result;
    }

    /**
     * Only scenarios, control groups, controllers, channels, parameters and parameter masks have
     * actions. Constant actions, constant states, timers, counters and unknown types get an empty
     * set.
     */
    private static Set<ConstantActionData> getAllActionsOfEntity(int entityType){

        switch (entityType) {

            case ENTITY_TYPE_SCENARIO:
                return ScenarioHelper.getAllScenarioCommandsKeys_ConstantActionData();

            case ENTITY_TYPE_CONTROL_GROUP:
                return ControlGroupHelper.getAllCommandsKeysOfAllControlGroupTypes_ConstantActionData();

            case ENTITY_TYPE_CONTROLLER:
                return ControllersHelper.getAllCommandsKeysOfControllerOfAllControllerTypes_ConstantActionData();

            case ENTITY_TYPE_CHANNEL:
               return ControllersHelper.getAllCommandsKeysOfChannelsOfAllControllerTypes_ConstantActionData();

            case ENTITY_TYPE_PARAMETER:
                return ControllersHelper.getAllCommandsKeysOfParametersOfAllControllerTypes_ConstantActionData();

            case ENTITY_TYPE_PARAMETER_MASK:
                return ControllersHelper.getAllCommandsKeysOfParametersMasksOfAllControllerTypes_ConstantActionData();
        }

        //если неизвестный тип
        return new LinkedHashSet<>();
    }


    /**
     * Returns the index of the first entry equal to key once sensor bits are stripped from the
     * controller mode on both sides. Gives NUMBER_UNDEFINED (-1) when nothing matches or the list
     * is empty. Stored keys are normalised again on every call.
     */
    public static int getNumberOfEntity(String key, ArrayList<String> entities){

        key = UniversalKeyHelper_ControllerIdentifier.replaceModeOfControllerByModeWithoutSensorBits(key); // логика ключей такая - при вставке режим в ключе специально используется без битов сенсора - так что удаляем их, если ключ пришел только для сравнения

        for (int i =0; i < entities.size(); i++){

            if (UniversalKeyHelper_ControllerIdentifier.replaceModeOfControllerByModeWithoutSensorBits(entities.get(i)).equals(key)){

                return i;
            }
        }

        return NUMBER_UNDEFINED;
    }

    //если ключ/номер канала от контроллера с сенсорами - возвращает ключ/номер канала(одного) от любого контроллера с сенсорами такого же типа
    //а если не от контроллера с сенсорами - то ключ/номер канала(одного) от того же контроллера
    public static int getNumberOfEntityOfControllerWithSensorWithSameTypesOfChannels(String sourceKey, ArrayList<String> entities) {
        //выделим номер канала
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(sourceKey);

        //определим, это канал от контроллера с сенсорами? (передавая код режима канала, получим код его сенсоров. 0 - означает что не имеет сенсоров/это не канал контроллера с сенсорами )
        byte sensorsTypes = ModeSensorHelper.getSensorTypeByValueOfModeParam(UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(sourceKey));

        // Sensor type 0 means the mode has no sensors. Then only the exact controller identifier
        // and channel number are matched.
        if (sensorsTypes == 0){ //если не от контроллера с сенсорами

            //тогда просто найдем канал этого контроллера с таким же номером и вернем его номер
            return getNumberOfEntityOfThisControllerAndThisChannel(UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(sourceKey), channelNumber, entities);

        } else { //иначе для универсальности, найдем канал контроллера с сенсорами
            //после получения кода контроллера сенсоров, определим список контроллеров сенсоров такого же типа (хоть в ключе и указан один, код режима, сенсоры все равно бегут в различном порядке/с вариациями)
            ControllerIdentifier identifierOfAnyControllerWithSensorOfSameTypes = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(sourceKey);

            // A controller unknown to ControllersManager never matches, even when entities holds
            // its keys.
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifierOfAnyControllerWithSensorOfSameTypes);
            if (controller == null)
                return NUMBER_UNDEFINED;

            //определим индекс сенсоров, которые подключены к нужному каналу по номеру канала
            int indexOfSensors = controller.getHelper().getChannelIndexOfSensorByChannelNumber((byte)channelNumber);

            //определим сенсоры, которые подключены именно к нужному каналу, которые нам и надо проверять
            Set<Byte> sensors = ModeSensorHelper.getTypesOfSensorsWithSameTypesByInIndexOfChannelInSensors(sensorsTypes, indexOfSensors);

            //теперь у нас есть список проверяемых сенсоров, найдем любой из них во всех подходящих контроллерах, с подходящим номером канала

            //найдем все ключи всех каналов этого контроллера с сенсорами
            Set<String> keysOfEntities = ConfigHelper.getKeysOfEntitiesOfThisController(identifierOfAnyControllerWithSensorOfSameTypes, entities);

            // Only channels of the controller named in sourceKey are searched. keysOfEntities is a
            // HashSet, so when several keys share the channel number and an accepted sensor type,
            // which one wins is not fixed.
            for (String keyOfChannelFromController : keysOfEntities){

                //определим сенсоры, для каждого из каналов
                byte sensorsTypesForChannel = ModeSensorHelper.getSensorTypeByValueOfModeParam(UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(keyOfChannelFromController));

                //проверить, есть ли нужный канал

                if (UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyOfChannelFromController) == channelNumber){

                    //если есть - узнать, совпадают ли сенсоры с нужными
                    if (sensors.contains(sensorsTypesForChannel)){
                        //тогда вернуть номер такого канала, это он и есть
                        for (int i = 0; i < entities.size(); i++){
                            // keysOfEntities was taken from entities, so this loop finds the key.
                            // It uses plain equals, not the sensor-bit stripping of
                            // getNumberOfEntity.
                            if (entities.get(i).equals(keyOfChannelFromController))
                                return i;
                        }

                        return NUMBER_UNDEFINED;
                    }
                }

            }
        }

        return NUMBER_UNDEFINED;
    }

    /**
     * Same search as getNumberOfEntityOfControllerWithSensorWithSameTypesOfChannels, but returns
     * the key itself. "" rather than null stands for both no match and an unknown controller.
     */
    public static String getKeyOfEntityOfControllerWithSensorWithSameTypesOfChannels(String sourceKey, Collection<String> entities) {
        //выделим номер канала
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(sourceKey);

        //определим, это канал от контроллера с сенсорами? (передавая код режима канала, получим код его сенсоров. 0 - означает что не имеет сенсоров/это не канал контроллера с сенсорами )
        byte sensorsTypes = ModeSensorHelper.getSensorTypeByValueOfModeParam(UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(sourceKey));

        if (sensorsTypes == 0){ //если не от контроллера с сенсорами

            //тогда просто найдем канал этого контроллера с таким же номером и вернем его ключ
            return getKeyOfEntityOfThisControllerAndThisChannel(UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(sourceKey), channelNumber, entities);

        } else { //иначе для универсальности, найдем канал контроллера с сенсорами
            //после получения кода контроллера сенсоров, определим список контроллеров сенсоров такого же типа (хоть в ключе и указан один, код режима, сенсоры все равно бегут в различном порядке/с вариациями)
            ControllerIdentifier identifierOfAnyControllerWithSensorOfSameTypes = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(sourceKey);

            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifierOfAnyControllerWithSensorOfSameTypes);
            if (controller == null)
                return "";

            //определим индекс сенсоров, которые подключены к нужному каналу по номеру канала
            int indexOfSensors = controller.getHelper().getChannelIndexOfSensorByChannelNumber((byte)channelNumber);

            //определим сенсоры, которые подключены именно к нужному каналу, которые нам и надо проверять
            Set<Byte> sensors = ModeSensorHelper.getTypesOfSensorsWithSameTypesByInIndexOfChannelInSensors(sensorsTypes, indexOfSensors);

            //теперь у нас есть список проверяемых сенсоров, найдем любой из них во всех подходящих контроллерах, с подходящим номером канала

            //найдем все ключи всех каналов этого контроллера с сенсорами
            Set<String> keysOfEntities = ConfigHelper.getKeysOfEntitiesOfThisController(identifierOfAnyControllerWithSensorOfSameTypes, entities);

            // As in the index version, HashSet order decides which key is returned when more than
            // one qualifies.
            for (String keyOfChannelFromController : keysOfEntities){

                //определим сенсоры, для каждого из каналов
                byte sensorsTypesForChannel = ModeSensorHelper.getSensorTypeByValueOfModeParam(UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(keyOfChannelFromController));

                //проверить, есть ли нужный канал

                if (UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyOfChannelFromController) == channelNumber){

                    //если есть - узнать, совпадают ли сенсоры с нужными
                    if (sensors.contains(sensorsTypesForChannel)){
                        //тогда вернуть ключ такого канала, это он и есть
                        return keyOfChannelFromController;
                    }
                }

            }
        }

        return "";
    }

    //находим сущность с таким-то каналом и контроллером
    private static int getNumberOfEntityOfThisControllerAndThisChannel(ControllerIdentifier identifier, int channelNumber, ArrayList<String> entities){

        // The first matching index wins, so later duplicates in the list are never reached.
        for (int i =0; i < entities.size(); i++) {

            //из ключа получить контроллер, узнать его идентификатор, если совпадает

            if (!UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entities.get(i)).equals(identifier))
                continue;

            //определить номер канала, если совпадает, вернуть индекс этого ключа
            if (UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entities.get(i)) == channelNumber)
                return i;
        }

        return NUMBER_UNDEFINED;
    }

    //находим ключ сущности с таким-то каналом и контроллером
    private static String getKeyOfEntityOfThisControllerAndThisChannel(ControllerIdentifier identifier, int channelNumber, Collection<String> keysOfEntities){

        // When several keys match, the iteration order of the given collection decides the result.
        for (String entityKey : keysOfEntities) {

            //из ключа получить контроллер, узнать его идентификатор, если совпадает

            if (!UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey).equals(identifier))
                continue;

            //определить номер канала, если совпадает, вернуть ключ этой сущности
            if (UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey) == channelNumber)
                return entityKey;
        }

        return "";
    }

    /**
     * Collects every key whose controller identifier equals identifier. The HashSet drops
     * duplicates and keeps no order.
     */
    private static Set<String> getKeysOfEntitiesOfThisController(ControllerIdentifier identifier, Collection<String> entities){

        Set<String> result = new HashSet<>();

        for (String entityKey : entities) {

            //из ключа получить контроллер, узнать его идентификатор, если совпадает

            if (UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey).equals(identifier))
                result.add(entityKey);
        }

        return result;
    }

    /**
     * Checks run in a fixed order and the first hit wins. Registered scenarios and control groups
     * come before the controller key-shape tests. Constant actions, constant states, timers and
     * counters come only after them. A key that is both a scenario key and shaped like a
     * controller key is reported as a scenario. Controller keys are recognised by shape alone,
     * whether or not the controller exists.
     */
    public static int getEntityTypeByKey(String key){

        if (ScenarioManager.getInstance().getScenarioByKey(key) != null)
        {
            return ENTITY_TYPE_SCENARIO;
        }

        if (ControlGroupManager.getInstance().getGroupByKey(key) != null)
        {
            return ENTITY_TYPE_CONTROL_GROUP;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(key))
        {
            return ENTITY_TYPE_CONTROLLER;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(key))
        {
            return ENTITY_TYPE_CHANNEL;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(key))
        {
            return ENTITY_TYPE_PARAMETER;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParamMask(key))
        {
            return ENTITY_TYPE_PARAMETER_MASK;
        }

        if (ActionManager.getInstance().getConstantActionByKey(key) != null)
        {
            return ENTITY_TYPE_CONSTANT_ACTION;
        }

        if (ScenarioConstantStateManager.getInstance().getConstantStateByKey(key) != null)
        {
            return ENTITY_TYPE_CONSTANT_STATE;
        }

        if (ScenarioTimerManager.getInstance().getTimerByKey(key) != null)
        {
            return ENTITY_TYPE_TIMER;
        }

        if (ScenarioCounterManager.getInstance().getCounterByKey(key) != null)
        {
            return ENTITY_TYPE_COUNTER;
        }

        return ENTITY_TYPE_UNDEFINED;
    }


    /**
     * Unlike getEntityTypeByKey, a controller key counts only if ControllersManager knows the
     * controller. Constant actions, constant states, timers and counters have no master type here.
     */
    public static int getActionMasterTypeByKey(String key){
        if (ScenarioManager.getInstance().getScenarioByKey(key) != null)
        {
            return ACTION_MASTER_TYPE_SCENARIO;
        }

        if (ControlGroupManager.getInstance().getGroupByKey(key) != null)
        {
            return ACTION_MASTER_TYPE_CONTROL_GROUP;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(key) && ControllersManager.getInstance().getControllerByIdentifier(UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(key)) != null)
        {
            return ACTION_MASTER_TYPE_CONTROLLER;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(key))
        {
            return ACTION_MASTER_TYPE_CHANNEL;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(key))
        {
            return ACTION_MASTER_TYPE_PARAMETER;
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParamMask(key))
        {
            return ACTION_MASTER_TYPE_PARAMETER_MASK;
        }

        return ACTION_MASTER_TYPE_UNDEFINED;
    }

    /**
     * Compares byte values, not Byte references. A null answer counts as not OK.
     */
    public static boolean isAnswerOk(Byte answerCode){
        return answerCode != null && answerCode.byteValue() == ANSWER_OK.byteValue();
    }

    // фильтровка
    static boolean isControllerTypeUsedForClause(ControllerType type){

        // Only the types tested below return false. Every other type, including one not named
        // here, is accepted.
        if (ControllersHelper.isRgbDimmer130ByType(type))
            return false;

        if (ControllersHelper.isRgbDimmer4ByType(type))
            return false;

        if (ControllersHelper.isDownLightFKDL101RGBWByType(type))
            return false;

        if (ControllersHelper.isH801Dimmer5ByType(type))
            return false;

        if (ControllersHelper.isSonoffB1ByType(type))
            return false;

        if (ControllersHelper.isDownLightFKDL101RGBWCByType(type))
            return false;

        return true;
    }

    // для каналов - убирает все операции ...stop
    public static LinkedHashSet<String> removeCommandsKeysStop(LinkedHashSet<String> sourceList){
        // Builds a new set, so the caller's set is unchanged and order is kept. Only the exact
        // OutStop key is removed, not every key ending in "stop".
        LinkedHashSet<String> afterList = new LinkedHashSet<>();

        for (String commandKey: sourceList) {
            if (!commandKey.equals(ChannelCommandType.OutStop.toString()))
                afterList.add(commandKey);
        }

        return afterList;
    }

    //удаление операций допереключения в константах
    static LinkedHashSet<String> removeCommandsKeysDiscreteInverse(LinkedHashSet<String> sourceList){
        // Returns a new set in the same order, with only DiscreteInverse dropped.
        LinkedHashSet<String> afterList = new LinkedHashSet<>();

        for (String commandKey: sourceList) {
            if (!commandKey.equals(ChannelCommandType.DiscreteInverse.toString()))
                afterList.add(commandKey);
        }

        return afterList;
    }

    //-------для конструктора условий-------

    //получение списка всех возможных команд для определенного номера канала
    static LinkedHashSet<String> getAllCommandsKeysOfChannelForBroadcastController(int channelsNumber){

        LinkedHashSet<String> commands;

        // Only channel 254 has commands. Any other channel number gives an empty set.
        switch (channelsNumber){

            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:

                commands = getAllCommandsKeysOfChannelForBroadcastController_Internet();

                break;

            default:

                commands = new LinkedHashSet<>();
                break;
        }

        return commands;
    }

    //В ИНТЕРНЕТ-КАНАЛЕ
    private static LinkedHashSet<String> getAllCommandsKeysOfChannelForBroadcastController_Internet(){
        LinkedHashSet<String> commands;

        commands = new LinkedHashSet<>();
        // The LinkedHashSet keeps InActive before InInactive.
        commands.add(ChannelCommandType.InActive.toString());
        commands.add(ChannelCommandType.InInactive.toString());

        return commands;
    }


    //получение названия любой команды для любого канала
    static String getCommandTitleOfChannelForBroadcastController(int channelNumber, String commandKey) {
        String title;
        // An unknown channel number gives "" rather than null.
        switch (channelNumber){
            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:
                title = getCommandTitleOfChannelForBroadcastController_Internet(commandKey);
                break;
            default:
                title = "";
                break;
        }

        return title;
    }

    //В ИНТЕРНЕТ-КАНАЛЕ
    private static String getCommandTitleOfChannelForBroadcastController_Internet(String commandKey){
        String title;

        // A command key other than InActive or InInactive gives "".
        if (commandKey.equals(ChannelCommandType.InActive.toString())){
            title = AppCore.getContext().getString(R.string.clause_entity_internet_enable);
        } else if (commandKey.equals(ChannelCommandType.InInactive.toString())){
            title = AppCore.getContext().getString(R.string.clause_entity_internet_disable);
        } else {
            title = "";
        }

        return title;
    }

    //получение списка всех возможных состояний для определенного номера канала
    static LinkedHashSet<String> getAllStatesKeysOfChannelForBroadcastController(int channelsNumber){

        LinkedHashSet<String> statesKeys;

        // Only channel 254 has states. Any other channel number gives an empty set.
        switch (channelsNumber){

            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:

                statesKeys = getAllStatesKeysOfChannelForBroadcastController_Internet();

                break;

            default:

                statesKeys = new LinkedHashSet<>();
                break;
        }

        return statesKeys;
    }

    //В ИНТЕРНЕТ-КАНАЛЕ
    private static LinkedHashSet<String> getAllStatesKeysOfChannelForBroadcastController_Internet(){
        LinkedHashSet<String> statesKeys;

        statesKeys = new LinkedHashSet<>();
        statesKeys.add(ChannelState.InActive.getKey());
        statesKeys.add(ChannelState.InInactive.getKey());

        return statesKeys;
    }

    //получение названия любого состояния для любого канала
    static String getStateTitleOfControllerChannelForBroadcastController(int channelNumber, String stateKey){
        String title;

        switch (channelNumber){

            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:

                title = getStateTitleOfControllerChannelForBroadcastController_Internet(stateKey);

                break;

            default:

                title = "";
                break;
        }

        return title;
    }

    //В ИНТЕРНЕТ-КАНАЛЕ
    private static String getStateTitleOfControllerChannelForBroadcastController_Internet(String stateKey){
        String title;

        // Known states reuse the enable/disable strings of the commands. An unknown key returns ""
        // directly, without the state_label wrapping.
        if (stateKey.equals(ChannelState.InActive.getKey())){
            title = AppCore.getContext().getString(R.string.clause_entity_internet_enable);
        } else if (stateKey.equals(ChannelState.InInactive.getKey())){
            title = AppCore.getContext().getString(R.string.clause_entity_internet_disable);
        } else {
            return "";
        }

        // state_label is a format string that takes the enable/disable text as its argument.
        title = AppCore.getContext().getString(R.string.state_label, title);

        return title;
    }


    //получение ключа
    public static String getCommandKeyForBroadcastController(int channelNumber, int value){
        String key;

        // An unknown channel number is logged and gives "". Callers must treat "" as no command.
        switch (channelNumber){

            case UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_CHANNEL_NUMBER:

                key = getCommandKeyForBroadcastController_Internet(value);

                break;

            default:

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandKeyForBroadcastController() RETURN EMPTY, channelsNumber = " + channelNumber);
                return "";
        }

        return key;
    }

    //В ИНТЕРНЕТ-КАНАЛЕ
    private static String getCommandKeyForBroadcastController_Internet(int value){
        // 0 maps to InInactive and any positive value to InActive; for example, 5 gives InActive.
        // A negative value, VALUE_UNDEFINED included, gives "" without a log entry.
        if (value == 0){
            return ChannelCommandType.InInactive.toString();
        } else if (value > 0) {
            return ChannelCommandType.InActive.toString();
        }

        return "";
    }

}
