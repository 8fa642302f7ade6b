/*
 * Static helpers for scenario counters: finding a counter by key, building clause status titles,
 * working out a condition type from an entity key, and converting counter and channel values
 * between UI text and model integers. Conversion methods switch on the counter type; only Time is
 * passed to ScenarioCounterHelper_Time, and other types get fixed defaults. Before packing,
 * counters on discrete channels are rewritten from "equal ON/Active" to "not equal OFF/Inactive",
 * and after unpacking they are rewritten back. Both rewrites look up command keys in the
 * ScenarioConstantStateManager and ActionManager singletons and return modified clones, so the
 * caller's counter is left as it is.
 */
package com.mivolin.core_1msmartphone.model.config.scenariocounter;

import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseType;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantState;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class ScenarioCounterHelper {
    private static final String TAG = "1m_cScenarioCounterHelper";
    private static final String TAG_LOG = "cScenarioCounterHelper ";

    //key
    public static String createKey() {
        // Ten characters drawn from digits and Latin letters of both cases; uniqueness against
        // existing keys is not checked here.
        return StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }
    /**
     * Returns the first counter whose key equals the given key, skipping null entries, or null
     * when none matches or the collection is empty.
     */
    public static ScenarioCounter getCounterByKey(Collection<ScenarioCounter> counters, String key) {
        for (ScenarioCounter counter : counters) {
            if (counter != null && counter.getKey().equals(key)) {
                return  counter;
            }
        }
        return null;
    }

    //type
    static final int TYPE_UNDEFINED = -1;
    static final int TYPE_TIME = 0;
    public static LinkedHashMap<String, String> getStatusTitlesForClauseByKeys(ScenarioCounterType type) {
        return getStatusTitlesForClauseByKeys(ScenarioCounterStatusFactory.createStatuses(type));
    }
    /**
     * A LinkedHashMap keeps the order the status factory produced; if two statuses share a key,
     * the later title replaces the earlier one but the entry keeps its first position.
     */
    private static LinkedHashMap<String, String> getStatusTitlesForClauseByKeys(Collection<ScenarioCounterStatus> statuses) {
        LinkedHashMap<String, String> titlesByKeys = new LinkedHashMap<>();
        for (ScenarioCounterStatus status : statuses) {
            titlesByKeys.put(status.getKey(), status.getTitleForClause());
        }
        return titlesByKeys;
    }

    //conditionType
    static final int CONDITION_CODE_UNDEFINED = -127;
    static final int CONDITION_CODE_LESS = 2;
    static final int CONDITION_CODE_GREATER = 3;
    static final int CONDITION_CODE_LESS_EQUAL = 4;
    static final int CONDITION_CODE_GREATER_EQUAL = 5;
    static final int CONDITION_CODE_EQUAL = 6;
    static final int CONDITION_CODE_NOT_EQUAL = 7;

    static final int CONDITION_CODE_EQUAL_PHONE = 9;
    static final int CONDITION_CODE_EQUAL_SMS = 10;
    static final int CONDITION_CODE_EQUAL_MOBILE_MAC = 11;
    /**
     * The mobile-MAC check comes first because such a key is not resolved through a controller.
     * Other keys go through the controller registry and that controller type's GSM helper, and any
     * gap (no controller, no type, no helper, not a GSM channel) yields Undefined. A channel that
     * counts as both a call and an SMS channel resolves to EqualPhone, because that check runs
     * first.
     */
    public static ScenarioCounterConditionType getConditionTypeByEntityKey(String entityKey) {
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(entityKey)) {
            return ScenarioCounterConditionType.EqualMobileMac;
        }

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null || controller.getType() == null) {
            return ScenarioCounterConditionType.Undefined;
        }
        int entityNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);
        GsmHelper gsmHelper = ControllersHelper.getGsmHelper(controller.getType());
        if (gsmHelper == null || !gsmHelper.isGsmChannel(entityNumber)) {
            return ScenarioCounterConditionType.Undefined;
        }
        if (gsmHelper.isCallChannel(entityNumber))
            return ScenarioCounterConditionType.EqualPhone;
        if (gsmHelper.isSmsChannel(entityNumber))
            return ScenarioCounterConditionType.EqualSms;

        return ScenarioCounterConditionType.Undefined;
    }

    //Value & Measure
    public static LinkedHashMap<String, String> getVariantsCounterValueMea(ScenarioCounterType type) {
        // Every method in this section switches on the counter type and gives Time to
        // ScenarioCounterHelper_Time; the default branches are what all other types get.
        switch (type) {
            case Time:
                return ScenarioCounterHelper_Time.getVariantsCounterValueMea();
            default:
                return new LinkedHashMap<>();
        }
    }

    public static String getMeasureKeyByValue(ScenarioCounterType type, int value) {
        switch (type) {
            case Time:
                return ScenarioCounterHelper_Time.getMeasureKeyByValue(value);
            default:
                return "";
        }
    }

    public static int setMeasureToValue(ScenarioCounterType type, int value, String measureKey) {
        switch (type) {
            case Time:
                return ScenarioCounterHelper_Time.setMeasureToValue(value, measureKey);
            default:
                return value;
        }
    }


    public static String convertValueFromModelToUi(ScenarioCounterType type, int value) {
        switch (type) {
            case Time:
                return ScenarioCounterHelper_Time.convertValueFromModelToUi(value);
            default:
                return String.valueOf(value);
        }
    }

    /**
     * For non-Time types any input is accepted.
     */
    static boolean isCorrectValueOfCounter(ScenarioCounterType type, String valueStr, String measureKey) {
        switch (type) {
            case Time:
                return ScenarioCounterHelper_Time.isCorrectValueOfCounter(valueStr, measureKey);
            default:
                return true;
        }
    }

    public static int getFactorByMeasureKey(ScenarioCounterType type, String measureKey) {
        switch (type) {
            case Time:
                return ScenarioCounterHelper_Time.getFactorByMeasureKey(measureKey);
            default:
                return 1;
        }
    }

    /**
     * Non-Time types always produce 1, whatever the text.
     */
    static int convertCounterValueFromUiToModel(ScenarioCounterType type, String valueStr, String measureKey) {
        switch (type) {
            case Time:
                return ScenarioCounterHelper_Time.convertValueFromUiToModel(valueStr, measureKey);
            default:
                return 1;
        }
    }

    //ControllerChannnel entity
    static int convertEntityValueFromUiToModel(String entityKey, String valueStr) {
        if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertEntityValueFromUiToModel() RETURN -1, entity is not channel, entityKey = " + entityKey);
            return -1;
        }
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "convertEntityValueFromUiToModel() RETURN -1, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return -1;
        }
        byte propertyTypeValue = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(entityKey);
        // The cast keeps only the low eight bits, so channel 254 becomes the byte -2; the helper
        // receives the signed byte.
        byte channel = (byte) UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);

        return ControllersHelper.convertChannelValueFromUiToModel(
                controller,
                channel,
                valueStr,
                propertyTypeValue);
    }

    /**
     * Both directions map through the shared key string, so they work only for keys that exist in
     * both ClauseType and ScenarioCounterConditionType.
     */
    public static ScenarioCounterConditionType getConditionTypeByClauseType(ClauseType clauseType) {
        return ScenarioCounterConditionType.getTypeByKey(clauseType.getKey());
    }

    public static ClauseType getClauseTypeByConditionType(ScenarioCounterConditionType conditionType) {
        return ClauseType.getTypeByKey(conditionType.getKey());
    }

    //DISCRETE
    public static boolean isCounterOfDiscreteChannel(ScenarioCounter counter, Collection<Controller> controllers) {
        if (counter == null) {
            return false;
        }
        String entityKey = counter.getEntityKey();
        if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            return false;
        }

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        //broadcast channel 254 is always treated as discrete
        if (controllerIdentifier.isBroadcast()
                && UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey) == 254) {
            return true;
        }
        Controller controller = ControllersHelper.getControllerByIdentifier(controllers, controllerIdentifier);
        if (controller == null) {
            return false;
        }
        return ControllersHelper.isDiscreteChannelWithTwoValuesOnly(
                controller, UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey));
    }


    /**
     * Only the first matching branch applies. State lookups are tried before action lookups, and
     * each check looks only at the referenced state or action value, not at the counter's current
     * condition type. For example, an Equal counter on a state of OutOn comes back as a clone with
     * condition NotEqual, the OutOff state key and entity value 0. A counter that matches no
     * branch is returned as the same instance.
     */
    public static ScenarioCounter convertCounterOfDiscreteChannelForPack(ScenarioCounter counter) {
        //До упаковки, для счетчика ТОЛЬКО с выходным/входным ДИСКРЕТНЫМ каналом, заменим его условие ДОЛЖНО БЫТЬ РАВНО ВКЛ на другое, ДОЛЖНО БЫТЬ НЕ РАВНО ВЫКЛ.

        if (isStateOfChannelEqualOn(counter)) {
            //если условие ДОЛЖНО БЫТЬ РАВНО ВКЛ или ДОЛЖНО БЫТЬ РАВНО Активен -> заменяем на  Не равно Выкл или Неактивен
            return cloneCounter_StateOfChannelNotEqualOff(counter);

        } else if (isStateOfChannelEqualOff(counter)) {
            //если условие ДОЛЖНО БЫТЬ РАВНО ВЫКЛ или ДОЛЖНО БЫТЬ РАВНО Неактивен -> заменяем на Равно Выкл или Неактивен
            return cloneCounter_StateOfChannelEqualOff(counter);

        } else if (isActionOfChannelEqualOn(counter)) {
            //если условие - ДЕЙСТВИЕ ДОЛЖНО БЫТЬ РАВНО ВКЛ или Активен -> заменяем на Действие ДОЛЖНО БЫТЬ НЕ РАВНО ВЫКЛ или Неактивен
            return cloneCounter_ActionOfChannelNotEqualOff(counter);

        } else if (isActionOfChannelEqualOff(counter)) {
            //если условие - ДЕЙСТВИЕ ДОЛЖНО БЫТЬ РАВНО ВЫКЛ или Неактивен -> заменяем на Действие ДОЛЖНО БЫТЬ РАВНО ВЫКЛ или Неактивен
            return cloneCounter_ActionOfChannelEqualOff(counter);
        }
        return counter;
    }

    private static boolean isStateOfChannelEqualOn(ScenarioCounter counter) {
        // Resolves the counter's command key as a constant state; a key that names no state gives
        // false, so the action checks get their turn.
        ScenarioConstantState state = ScenarioConstantStateManager.getInstance().getConstantStateByKey(counter.getEntityCommandKey());
        if (state == null) {
            return false;
        }
        return (
                state.getValue().equals(ChannelCommandType.OutOn.toString()) ||
                        state.getValue().equals(ChannelCommandType.InActive.toString())
        );
    }
    private static boolean isStateOfChannelEqualOff(ScenarioCounter counter) {
        ScenarioConstantState state = ScenarioConstantStateManager.getInstance().getConstantStateByKey(counter.getEntityCommandKey());
        if (state == null) {
            return false;
        }
        return (
                state.getValue().equals(ChannelCommandType.OutOff.toString()) ||
                        state.getValue().equals(ChannelCommandType.InInactive.toString())
        );
    }

    /**
     * OutOn maps to OutOff, and anything else reaching here (InActive) maps to InInactive. If the
     * state has vanished or no key exists for the new command, the original counter is returned
     * unchanged instead of a partial clone.
     */
    private static ScenarioCounter cloneCounter_StateOfChannelNotEqualOff(ScenarioCounter counter) {
        ScenarioConstantState state = ScenarioConstantStateManager.getInstance().getConstantStateByKey(counter.getEntityCommandKey());
        if (state == null) {
            return counter;
        }

        String newCommand;
        if (state.getValue().equals(ChannelCommandType.OutOn.toString())) {
            newCommand = ChannelCommandType.OutOff.toString();
        } else {
            newCommand = ChannelCommandType.InInactive.toString();
        }
        String newStateKey = ScenarioConstantStateManager.getInstance().getConstantStateKey(3, newCommand);
        if (newStateKey.equals("")) {
            return counter;
        }

        ScenarioCounter newCounter = cloneCounter(counter);

        newCounter.setEntityCommandKey(newStateKey);
        newCounter.setConditionType(ScenarioCounterConditionType.NotEqual);
        newCounter.setEntityValue(0);

        return newCounter;
    }

    /**
     * Keeps the existing OFF/Inactive command key and only normalises the condition to Equal with
     * entity value 0.
     */
    private static ScenarioCounter cloneCounter_StateOfChannelEqualOff(ScenarioCounter counter) {
        ScenarioCounter newCounter = cloneCounter(counter);
        newCounter.setConditionType(ScenarioCounterConditionType.Equal);
        newCounter.setEntityValue(0);

        return newCounter;
    }

    private static boolean isActionOfChannelEqualOn(ScenarioCounter counter) {
        Action action = ActionManager.getInstance().getConstantActionByKey(counter.getEntityCommandKey());
        if (action == null) {
            return false;
        }
        return (
                action.getCommandKey().equals(ChannelCommandType.OutOn.toString()) ||
                        action.getCommandKey().equals(ChannelCommandType.InActive.toString())
        );
    }
    private static boolean isActionOfChannelEqualOff(ScenarioCounter counter) {
        Action action = ActionManager.getInstance().getConstantActionByKey(counter.getEntityCommandKey());
        if (action == null) {
            return false;
        }
        return (
                action.getCommandKey().equals(ChannelCommandType.OutOff.toString()) ||
                        action.getCommandKey().equals(ChannelCommandType.InInactive.toString())
        );
    }

    /**
     * Mirrors the state version for action keys: the ON command is swapped for its OFF
     * counterpart, the condition becomes NotEqual with value 0, and a failed lookup returns the
     * original counter.
     */
    private static ScenarioCounter cloneCounter_ActionOfChannelNotEqualOff(ScenarioCounter counter) {
        Action action = ActionManager.getInstance().getConstantActionByKey(counter.getEntityCommandKey());
        if (action == null) {
            return counter;
        }

        String newCommand;
        if (action.getCommandKey().equals(ChannelCommandType.OutOn.toString())) {
            newCommand = ChannelCommandType.OutOff.toString();
        } else {
            newCommand = ChannelCommandType.InInactive.toString();
        }
        String newActionKey = ActionManager.getInstance().getConstantActionKey(3, newCommand);
        if (newActionKey.equals("")) {
            return counter;
        }

        ScenarioCounter newCounter = cloneCounter(counter);

        newCounter.setEntityCommandKey(newActionKey);
        newCounter.setConditionType(ScenarioCounterConditionType.NotEqual);
        newCounter.setEntityValue(0);

        return newCounter;
    }

    private static ScenarioCounter cloneCounter_ActionOfChannelEqualOff(ScenarioCounter counter) {
        ScenarioCounter newCounter = cloneCounter(counter);
        newCounter.setConditionType(ScenarioCounterConditionType.Equal);
        newCounter.setEntityValue(0);

        return newCounter;
    }

    /**
     * Reverses the pack rewrite. Only counters whose condition is NotEqual and whose key names
     * OutOff or InInactive are changed, into Equal ON/Active with entity value 1. A packed "Equal
     * OFF" counter is not NotEqual, so it comes back untouched. Example: NotEqual on OutOff with
     * value 0 unpacks to Equal on OutOn with value 1.
     */
    public static ScenarioCounter convertCounterOfDiscreteChannelForUnpack(ScenarioCounter counter) {
        //условие -> ДОЛЖНО БЫТЬ НЕ РАВНО ВЫКЛ или Не Неактивен. Заменим его на обратное, ДОЛЖНО БЫТЬ РАВНО Диск_ВКЛ или АКТИВЕН
        if (isStateOfChannelNotEqualOff(counter)) {
            return cloneCounter_StateOfChannelEqualOn(counter);
        } else if (isActionOfChannelNotEqualOff(counter)) {
            return cloneCounter_ActionOfChannelEqualOn(counter);
        }
        return counter;
    }


    private static boolean isStateOfChannelNotEqualOff(ScenarioCounter counter) {
        // The condition test comes first, so counters that are not NotEqual never trigger a state
        // lookup.
        if (counter.getConditionType() != ScenarioCounterConditionType.NotEqual) {
            return false;
        }
        ScenarioConstantState state = ScenarioConstantStateManager.getInstance().getConstantStateByKey(counter.getEntityCommandKey());
        if (state == null) {
            return false;
        }
        return (
                state.getValue().equals(ChannelCommandType.OutOff.toString()) ||
                        state.getValue().equals(ChannelCommandType.InInactive.toString())
        );
    }

    /**
     * OutOff maps back to OutOn and anything else to InActive; a missing state or an empty new key
     * returns the original counter.
     */
    private static ScenarioCounter cloneCounter_StateOfChannelEqualOn(ScenarioCounter counter) {
        ScenarioConstantState state = ScenarioConstantStateManager.getInstance().getConstantStateByKey(counter.getEntityCommandKey());
        if (state == null) {
            return counter;
        }

        String newCommand;
        if (state.getValue().equals(ChannelCommandType.OutOff.toString())) {
            newCommand = ChannelCommandType.OutOn.toString();
        } else {
            newCommand = ChannelCommandType.InActive.toString();
        }
        String newStateKey = ScenarioConstantStateManager.getInstance().getConstantStateKey(3, newCommand);
        if (newStateKey.equals("")) {
            return counter;
        }

        ScenarioCounter newCounter = cloneCounter(counter);

        newCounter.setEntityCommandKey(newStateKey);
        newCounter.setConditionType(ScenarioCounterConditionType.Equal);
        newCounter.setEntityValue(1);

        return newCounter;
    }

    private static boolean isActionOfChannelNotEqualOff(ScenarioCounter counter) {
        if (counter.getConditionType() != ScenarioCounterConditionType.NotEqual) {
            return false;
        }
        Action action = ActionManager.getInstance().getConstantActionByKey(counter.getEntityCommandKey());
        if (action == null) {
            return false;
        }
        return (
                action.getCommandKey().equals(ChannelCommandType.OutOff.toString()) ||
                        action.getCommandKey().equals(ChannelCommandType.InInactive.toString())
        );
    }

    /**
     * Action counterpart of the state unpack: same command swap, Equal condition and value 1, with
     * the same fall back to the unchanged counter.
     */
    private static ScenarioCounter cloneCounter_ActionOfChannelEqualOn(ScenarioCounter counter) {
        Action action = ActionManager.getInstance().getConstantActionByKey(counter.getEntityCommandKey());
        if (action == null) {
            return counter;
        }

        String newCommand;
        if (action.getCommandKey().equals(ChannelCommandType.OutOff.toString())) {
            newCommand = ChannelCommandType.OutOn.toString();
        } else {
            newCommand = ChannelCommandType.InActive.toString();
        }
        String newActionKey = ActionManager.getInstance().getConstantActionKey(3, newCommand);
        if (newActionKey.equals("")) {
            return counter;
        }

        ScenarioCounter newCounter = cloneCounter(counter);

        newCounter.setEntityCommandKey(newActionKey);
        newCounter.setConditionType(ScenarioCounterConditionType.Equal);
        newCounter.setEntityValue(1);

        return newCounter;
    }


    //Other
    private static ScenarioCounter cloneCounter(ScenarioCounter counter) {
        return new ScenarioCounter(
                counter.getKey(),
                counter.getType(),
                counter.getEntityNumber(),
                counter.getEntityValue(),
                counter.getConditionType(),
                counter.getCounterValue(),
                counter.getResetTime(),
                counter.getStatusKeyForClause(),
                counter.getEntityKey(),
                counter.getEntityCommandKey()
        );
    }

    /**
     * Overwrites every field of the first counter in place, the key included, so references held
     * elsewhere to the first object see the new values.
     */
    public static void updateFirstCounterBySecond(ScenarioCounter countersFirst, ScenarioCounter countersSecond) {
        countersFirst.setKey(countersSecond.getKey());
        countersFirst.setType(countersSecond.getType());
        countersFirst.setEntityNumber(countersSecond.getEntityNumber());
        countersFirst.setEntityValue(countersSecond.getEntityValue());
        countersFirst.setConditionType(countersSecond.getConditionType());
        countersFirst.setCounterValue(countersSecond.getCounterValue());
        countersFirst.setResetTime(countersSecond.getResetTime());
        countersFirst.setStatusKeyForClause(countersSecond.getStatusKeyForClause());
        countersFirst.setEntityKey(countersSecond.getEntityKey());
        countersFirst.setEntityCommandKey(countersSecond.getEntityCommandKey());
    }

    //comparison
    static LinkedHashSet<ScenarioCounter> getCountersByKeys(Collection<String> counterKeys, Collection<ScenarioCounter> sourceCounters) {
        LinkedHashSet<ScenarioCounter> counters = new LinkedHashSet<>();
        for (String counterKey : counterKeys) {
            for (ScenarioCounter counter : sourceCounters) {
                if (counter.getKey().equals(counterKey)) {
                    counters.add(counter);
                    break;
                }
            }
        }
        return counters;
    }
}
