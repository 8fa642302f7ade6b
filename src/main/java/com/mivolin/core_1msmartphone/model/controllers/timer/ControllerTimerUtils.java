/*
 * Helpers for controller timers: finding one in a collection, making a default timer for a
 * controller, turning a timer into a scenario-step action for the editor, building display text,
 * reading and writing the state bit in the flags, flattening timers into per-field lists, setting
 * each timer to four entity slots, and ordering timers by their next run. A timer with exactly one
 * non-empty entity is handled as a channel timer, and one with more than one as a controller
 * timer; most action and display paths branch on this split. Controllers are looked up by
 * identifier through the ControllersManager singleton, and a missing controller is logged and met
 * with null, empty or fallback results. Ordering counts the minutes from now to each timer's next
 * run: by absolute date when the timer has no week days, and by the nearest listed week day
 * otherwise.
 */
package com.mivolin.core_1msmartphone.model.controllers.timer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static, and the only fields are constants; controllers, channels and
 * configuration are read through the manager singletons this class calls.
 */
public class ControllerTimerUtils {

    private static final String TAG_LOG = "cControllerTimerUtils ";
    private static final String TAG = "1m_cControllerTimerUtils";


    /**
     * Marks a timer that has not been given a number; createUndefined sets it,
     * createNewDefaultTimer leaves it in place, and isNumberUndefined tests for it.
     */
    public static final byte TIMER_NUMBER_UNDEFINED = -1;
    private static final byte TIMER_FLAGS_DEFAULT = 0;
    /**
     * Packed timer data of zero means the timer is absent: getNotAbsentTimers drops such timers,
     * and createUndefined starts from this value before a real time is packed in.
     */
    private static final long TIMER_DATA_ABSENT = 0;

    /**
     * State lives in bit 0 of the flags byte, where a bit value of 0 counts as active and 1 as
     * inactive.
     */
    private static final int STATE_BIT_NUMBER = 0;
    private static final int STATE_VALUE_ACTIVE_TRUE = 0;
    private static final int STATE_VALUE_ACTIVE_FALSE = 1;


    /**
     * Fixed number of entity slots per timer; verifyEntitiesCount pads shorter lists with empty
     * entities and truncates longer ones to this size.
     */
    static final int COUNT_ENTITIES = 4;

    /**
     * Linear search that returns the first timer whose number and controller identifier both
     * match, or null when none does. The number is compared as an int against the stored number,
     * so passing TIMER_NUMBER_UNDEFINED (-1) finds timers that are still unnumbered.
     */
    @Nullable
    public static ControllerTimer getTimer(@NonNull Collection<ControllerTimer> timers, @NonNull ControllerIdentifier controllerIdentifier, int timerNumber) {
        for (ControllerTimer t : timers) {
            if (timerNumber == t.getNumber() && t.getControllerIdentifier().equals(controllerIdentifier))
                return t;
        }
        return null;
    }

    @NonNull
    public static ControllerTimer createUndefined() {
        // Builds a placeholder with an undefined controller identifier, the undefined number,
        // default flags, absent data and a new empty entity list, which callers replace or fill.
        ControllerIdentifier controllerIdentifier = ControllerIdentifierUtils.createUndefined();
        return new ControllerTimer(controllerIdentifier, TIMER_NUMBER_UNDEFINED, TIMER_FLAGS_DEFAULT, TIMER_DATA_ABSENT, new ArrayList<ControllerTimerEntity>());
    }


//
// Action Data
//


    @Nullable
    public static ScenarioStepData_Ui createActionScenarioStepData_Ui(@NonNull ControllerTimer controllerTimer) {
        // Titles are computed once and passed to the model builder, so the UI step is derived from
        // the same entity choices as the model step.
        LinkedHashMap<String, String> titlesByKeysOfEntity = createTitlesByKeysOfAllEntitiesForAction(controllerTimer);
        ScenarioStepData_Model dataModel = createActionScenarioStepDataModel(controllerTimer, titlesByKeysOfEntity);
        // A null model means either the controller is unknown or no master key could be built, for
        // example when the timer has no non-empty entity.
        if (dataModel == null)
            return null;

        ScenarioStepManager stepManager = ScenarioStepManager.getInstance();
        // The generic conversion runs first; the value and value variants it produces are then
        // replaced below by the controller's own model-to-UI formatting.
        ScenarioStepData_Ui ui = stepManager.convertModelStepDataToUiStepData(dataModel, new HashSet<>());
        int valueAsInt = dataModel.getValue();

        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(controllerTimer.getControllerIdentifier());
        // When the controller cannot be found, the raw integer is written into the UI step before
        // null is returned.
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createActionScenarioStepData_Ui() controller == NULL, controllerIdentifier = " + controllerTimer.getControllerIdentifier());
            ui.setValue(String.valueOf(valueAsInt));
            return null;
        }

        // Controller timers format the value at controller level; every other timer goes down the
        // channel path.
        if (isTimerOfController(controllerTimer)) {
            return createActionScenarioStepData_Ui_Controller(controller, valueAsInt, ui);
        }
        return createActionScenarioStepData_Ui_Channel(controllerTimer, controller, valueAsInt, ui);
    }

    /**
     * Formats the action value at controller level through ActionManager, then converts the
     * controller's action variants using its current mode, with the channel number left undefined.
     */
    @NonNull
    private static ScenarioStepData_Ui createActionScenarioStepData_Ui_Controller(@NonNull Controller controller, int valueAsInt, @NonNull ScenarioStepData_Ui ui) {

        String keyForController = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
        ui.setValue(ActionManager.convertValueOfActionFromModelToUi_Controller(keyForController, valueAsInt));

        int modeVal = ControllersParametersHelper.getValueOfModeParam(controller);
        LinkedHashMap<String, Integer> variantsValueAsInt = ScenarioStepHelper.getVariantsValue_Action_Controller(controller.getIdentifier());

        LinkedHashMap<String, String> variantsValueAsInt_Accessories = controller.getHelper().convertVariantsValueOfActionFromModelToUi(modeVal, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, variantsValueAsInt);
        ui.setVariantsValue(variantsValueAsInt_Accessories);


        return ui;
    }


    /**
     * Formats a channel-level value using the first entity's channel number converted to UI
     * numbering. With no entities, or a channel that converts to undefined, the value falls back
     * to its decimal string, and the variants are still looked up with the undefined channel
     * number.
     */
    @NonNull
    private static ScenarioStepData_Ui createActionScenarioStepData_Ui_Channel(@NonNull ControllerTimer controllerTimer, @NonNull Controller controller, int valueAsInt, @NonNull ScenarioStepData_Ui ui) {
        int channelNumber = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
        if (controllerTimer.getEntities().size() != 0)
            channelNumber = controller.getHelper().convertChannelNumberFromModelToUi(controllerTimer.getEntities().iterator().next().number);
        if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createActionScenarioStepData_Ui_Channel() channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED");
            ui.setValue(String.valueOf(valueAsInt));
        } else {
            int channelValue = valueAsInt;
            int modeValue = ControllersParametersHelper.getValueOfModeParam(controller);
            ui.setValue(ControllersHelper.convertChannelValueFromModelToUi(controller, (byte) channelNumber, channelValue, modeValue));
        }

        int modeVal = ControllersParametersHelper.getValueOfModeParam(controller);
        LinkedHashMap<String, Integer> variantsValue = ScenarioStepHelper.getVariantsValue_Action_Channel(controller.getIdentifier(), channelNumber);

        LinkedHashMap<String, String> variantsValueAsInt_Accessories = controller.getHelper().convertVariantsValueOfActionFromModelToUi(modeVal, channelNumber, variantsValue);
        ui.setVariantsValue(variantsValueAsInt_Accessories);

        return ui;
    }


    /**
     * Builds the choices for the step's first parameter. The controller's own key comes first if
     * the controller has any commands in its current mode, followed by one key per control channel
     * that has commands, each titled with its channel label. Insertion order is kept, so the first
     * entry can serve as the default. An unknown controller gives an empty map.
     */
    @NonNull
    private static LinkedHashMap<String, String> createTitlesByKeysOfAllEntitiesForAction(@NonNull ControllerTimer controllerTimer) {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(controllerTimer.getControllerIdentifier());
        if (controller == null) {
            return new LinkedHashMap<>();
        }

        LinkedHashMap<String, String> titlesByKeys = new LinkedHashMap<>();
        String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
        if (ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller).size() > 0) {
            titlesByKeys.put(controllerKey, controller.getAlias());
        }

        for (Channel channel : ControllersHelper.getControlChannelsOfControllerByMode(controller)) {
            if (ControllersHelper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(controller, channel).size() > 0) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channel.getNumber());
                String label = ControllersLabelsHelper.createChannelLabel(controller, channel);
                titlesByKeys.put(key, label);
            }
        }


        return titlesByKeys;
    }

    /**
     * Public entry point that computes the entity titles itself before delegating to the private
     * overload.
     */
    @Nullable
    public static ScenarioStepData_Model createActionScenarioStepDataModel(@NonNull ControllerTimer controllerTimer) {
        LinkedHashMap<String, String> titlesByKeysOfEntity = createTitlesByKeysOfAllEntitiesForAction(controllerTimer);
        return createActionScenarioStepDataModel(controllerTimer, titlesByKeysOfEntity);
    }

    /**
     * Assembles a model step in three parts: parameter 1 is the entity key (a controller or a
     * channel), parameter 2 is an action chosen from those configured for that entity, and the
     * value is the timer's value, snapped to an allowed variant when variants exist. The titles
     * map is copied, so adding an undefined entry does not change the caller's map. Returns null
     * when the controller is unknown or no master key can be built.
     */
    @Nullable
    private static ScenarioStepData_Model createActionScenarioStepDataModel(@NonNull ControllerTimer controllerTimer, LinkedHashMap<String, String> titlesByKeysOfEntity) {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(controllerTimer.getControllerIdentifier());
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createActionScenarioStepDataModel() RETURN NULL, controller == NULL, controllerIdentifier = " + controllerTimer.getControllerIdentifier());
            return null;
        }

        ScenarioStepData_Model dataOfStep = new ScenarioStepData_Model();

        // A null titles map is treated as empty.
        LinkedHashMap<String, String> entities = titlesByKeysOfEntity == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(titlesByKeysOfEntity);
        String masterKey = createActionMasterKey(controllerTimer, controller);
        // An empty key means the timer has no non-empty entity, or its first entity names a
        // channel the controller does not have.
        if (masterKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createActionScenarioStepDataModel() RETURN NULL, masterKey is EMPTY");
            return null;
        }
        ControllerIdentifier contrIdentifierAlias = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);
        // The key is usable when it decodes to a defined controller identifier or names a known
        // control group; otherwise the else branch adds it with the localized undefined title and
        // marks parameter 1 as failed.
        if (!contrIdentifierAlias.isUndefined() || ControlGroupManager.getInstance().getGroupByKey(masterKey) != null) {

            // если контроллер сконфирурирован, то проверяется.
            // если он есть в списке entities
            int indexOfEntity = ConfigHelper.getNumberOfEntity(masterKey, CollectionHelper.getKeysAsArrayList(entities));
            // -1 means the master key, which is built with the controller's current mode, is not
            // among the listed entities.
            if (indexOfEntity == -1) {

                // если эффект сценария может не зависеть от режима, то можно попытаться взять из entities другой масер-ключ
                // с тем же контроллеером и с любым режимом
                if (ControllersManager.getInstance().canIgnoreModeForScenarios(contrIdentifierAlias)) {

                    // проверка всех возможных режимов масер-ключа
                    Set<Byte> modes = controllersManager.getAllModesOfController(contrIdentifierAlias);
                    // The first mode, in the set's iteration order, whose rewritten key is listed
                    // wins; if none matches, masterKey keeps its original value and the index
                    // stays -1.
                    for (Byte mode : modes) {
                        if (mode == null) continue;

                        // если в entities есть с таким режимом масер-ключ,
                        // то он станет masterKey
                        String newKey = UniversalKeyHelper_ControllerIdentifier.replaceModeOfController(masterKey, mode);
                        indexOfEntity = ConfigHelper.getNumberOfEntity(newKey, CollectionHelper.getKeysAsArrayList(entities));
                        if (indexOfEntity != -1) {
                            masterKey = newKey;
                            break;
                        }
                    }
                }
            }

        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepAction() " + "setParam1Failed" + " controllerIdentifier = " + (contrIdentifierAlias) + ", controlGroup == NULL, masterKey = " + (masterKey));
            entities.put(masterKey, AppCore.getContext().getString(R.string.undefined));
            dataOfStep.setParam1Failed(true);
        }

        dataOfStep.setVariantsParam1(entities);
        // The index is looked up after any mode substitution, and a key that is still absent falls
        // back to the first entry. With an empty map, get(0) throws, and the catch turns that into
        // an empty current key.
        int index = ConfigHelper.getNumberOfEntity(masterKey, CollectionHelper.getKeysAsArrayList(entities));
        if (index == -1) index = 0;
        try {
            dataOfStep.setCurKeyParam1(CollectionHelper.getKeysAsArrayList(entities).get(index));
        } catch (Exception e) {
            dataOfStep.setCurKeyParam1("");
        }

        // action
        String commandKey = createActionCommandKey(controllerTimer, controller);
        // Channel timers use entity type 3 and all others type 2; this type selects both the
        // constant action key and the list of configured actions.
        int entityType = getEntityType(controllerTimer);
        String actionKey = ActionManager.getInstance().getConstantActionKey(entityType, commandKey);

        LinkedHashMap<String, String> actions = ConfigManager.getInstance().getTitlesByKeysOfAllActionsOfEntity(controller.getSystemKey(), entityType, masterKey, false);
        // DiscreteInverse actions are filtered out before the actions are offered as choices.
        actions = removeDiscreteInverse(actions);

        dataOfStep.setVariantsParam2(actions);
        // The timer's own action is selected when it is offered; otherwise the first remaining
        // action is selected, and with no actions parameter 2 is left unset.
        try {
            if (actions.keySet().contains(actionKey))
                dataOfStep.setCurKeyParam2(actionKey);
            else {
                if (actions.size() > 0) {
                    dataOfStep.setCurKeyParam2(actions.keySet().iterator().next());
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataOfStepAction() Exception = " + e);
            dataOfStep.setCurKeyParam2("");
        }

        // value
        int channelNumberAlias = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(masterKey);
        boolean isParamController = channelNumberAlias == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
        LinkedHashMap<String, Integer> varIntsValue;
        if (isParamController)
            varIntsValue = ScenarioStepHelper.getVariantsValue_Action_Controller(contrIdentifierAlias);
        else {
            varIntsValue = ScenarioStepHelper.getVariantsValue_Action_Channel(contrIdentifierAlias, channelNumberAlias);
        }

        dataOfStep.setVariantsValue(varIntsValue);

        int actionValue = createActionValue(controllerTimer, controller);
        // Without variants the value is free-form and stored as it is. With variants, the lookup
        // key is built from the channel number (or CHANNEL_NUMBER_CONTROLLER_MODE for controller
        // keys) plus the value; if that key is missing, the first variant's value is used instead,
        // or 0 if that entry maps to null.
        if (varIntsValue.size() == 0) {
            dataOfStep.setValue(actionValue);
        } else {
            Integer val = varIntsValue.get(ChannelAllowableValueUtils.createKeyForValue(isParamController ? ChannelsHelper.CHANNEL_NUMBER_CONTROLLER_MODE : channelNumberAlias, actionValue));
            if (val == null) {
                val = varIntsValue.get(varIntsValue.keySet().iterator().next());
                dataOfStep.setValue(val == null ? 0 : val);
            } else
                dataOfStep.setValue(actionValue);
        }

        // Steps built from timers always get an empty step key and type 0.
        dataOfStep.setStepKey("");
        dataOfStep.setType(0);

        return dataOfStep;
    }


    /**
     * Copies the map in order, skipping entries whose key resolves to a constant action with the
     * DiscreteInverse command; keys with no constant action are kept.
     */
    @NonNull
    private static LinkedHashMap<String, String> removeDiscreteInverse(@NonNull LinkedHashMap<String, String> valuesByKeysOfActionDis) {
        LinkedHashMap<String, String> res = new LinkedHashMap<>();
        ActionManager actMan = ActionManager.getInstance();
        for (String k : valuesByKeysOfActionDis.keySet()) {
            Action a = actMan.getConstantActionByKey(k);
            if (a != null && a.getCommandKey().equals(ChannelCommandType.DiscreteInverse.toString())) continue;
            res.put(k, valuesByKeysOfActionDis.get(k));
        }
        return res;
    }


    /**
     * Exactly one non-empty entity gives a channel key, more than one gives a controller key, and
     * none gives an empty string that callers treat as failure.
     */
    @NonNull
    private static String createActionMasterKey(@NonNull ControllerTimer controllerTimer, @NonNull Controller controller) {
        if (isTimerOfChannel(controllerTimer)) {
            return createActionMasterKey_Channel(controllerTimer, controller);
        }
        if (isTimerOfController(controllerTimer)) {
            return createActionMasterKey_Controller(controller);
        }
        return "";
    }

    /**
     * Reads the first entity rather than the first non-empty one, converts its model channel
     * number to UI numbering, and builds that channel's key; returns an empty string if the
     * controller has no such channel.
     */
    @NonNull
    private static String createActionMasterKey_Channel(@NonNull ControllerTimer controllerTimer, @NonNull Controller controller) {
        int channelNumber = controllerTimer.getEntities().iterator().next().number;
        channelNumber = controller.getHelper().convertChannelNumberFromModelToUi(channelNumber);
        Channel channel = controller.getChannel(channelNumber);
        if (channel == null)
            return "";

        return UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
    }

    @NonNull
    private static String createActionMasterKey_Controller(@NonNull Controller controller) {
        return UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
    }


    /**
     * Resolves the command key from the first entity's value on its channel. It needs a non-empty
     * entity list, because iterator().next() throws otherwise, and it returns an empty string when
     * the channel is not found.
     */
    @NonNull
    private static String createActionCommandKey(@NonNull ControllerTimer controllerTimer, @NonNull Controller controller) {
        int channelNumber = controllerTimer.getEntities().iterator().next().number;
        channelNumber = controller.getHelper().convertChannelNumberFromModelToUi(channelNumber);
        Channel channel = controller.getChannel(channelNumber);
        if (channel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createActionCommandKey() RETURN, channel == NULL, channelNumber = " + channelNumber + ", controllerTimer = " + controllerTimer);
            return "";
        }

        return ControllersHelper.getCommandKeyByChannelValue(controller, channelNumber, controllerTimer.getEntities().iterator().next().value);
    }

    /**
     * Channel timers map to entity type 3 and every other timer to 2; the same number feeds the
     * ActionManager and ConfigManager lookups.
     */
    private static int getEntityType(@NonNull ControllerTimer controllerTimer) {
        return isTimerOfChannel(controllerTimer) ? 3 : 2;
    }

    /**
     * Dispatches the same way as createActionMasterKey; a timer with no non-empty entity gives 0.
     */
    private static int createActionValue(@NonNull ControllerTimer controllerTimer, @NonNull Controller controller) {
        if (isTimerOfChannel(controllerTimer)) {
            return createActionValue_Channel(controllerTimer);
        }
        if (isTimerOfController(controllerTimer)) {
            return createActionValue_Controller(controllerTimer, controller);
        }
        return 0;
    }


    /**
     * Starts from the first entity's stored value and returns it unchanged when the controller or
     * a non-empty entity is missing. Otherwise the command key and the channel's allowable values
     * in the current mode decide the conversion: when the channel has no allowable values, the
     * value is mapped through the command key; when it has them, the value is unpacked from its
     * scenario form.
     */
    private static int createActionValue_Channel(@NonNull ControllerTimer controllerTimer) {
        int defAct = controllerTimer.getEntities().iterator().next().value;
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerTimer.getControllerIdentifier());
        if (controller == null)
            return defAct;

        ArrayList<ControllerTimerEntity> nonMptyEntities = ControllerTimerEntityUtils.getNotEmptyEntities(controllerTimer.getEntities());
        if (nonMptyEntities.size() == 0) {
            return defAct;
        }
        // The channel number here is the first non-empty entity's number as stored, without the
        // model-to-UI conversion that createActionCommandKey applies.
        int channelNumber = nonMptyEntities.iterator().next().number;
        String commandKey = createActionCommandKey(controllerTimer, controller);
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controller);
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannel = controller.getHelper().getAllowableValuesOfChannel(modeValue, channelNumber);
        int actValue;
        if (allowableValuesOfChannel.size() == 0) {
            actValue = defAct;
            actValue = ControllersHelper.getChannelValueByCommandKeyAndChannelValue(controller, channelNumber, commandKey, actValue);
        } else {
            ArrayList<ChannelAllowableValue> allowableValues = allowableValuesOfChannel.get(channelNumber);
            if (allowableValues == null) {
                actValue = defAct;
                actValue = ControllersHelper.getChannelValueByCommandKeyAndChannelValue(controller, channelNumber, commandKey, actValue);
            } else {
                actValue = defAct;

                actValue = ControllersHelper.convertChannelValueFromFromPackedScenarioToUnpacked(controller, channelNumber, commandKey, actValue);
            }
        }
        return actValue;
    }

    /**
     * Counts the leading entities whose type is not 0, stopping at the first type-0 entity.
     * Exactly three such entities are read as red, green and blue and combined by RgbHelper. For
     * example, types [1,1,1,0] stop at i = 3, so values 0 to 2 are combined, while types [1,1,0,0]
     * stop at 2 and the first value is returned as it is; four typed entities give i = 4 and also
     * return the first value.
     */
    private static int createActionValue_Controller(@NonNull ControllerTimer controllerTimer, @NonNull Controller controller) {
        ArrayList<ControllerTimerEntity> entities = controllerTimer.getEntities();

        // проверка, что есть три НЕпустые массива
        int i = 0;
        while (i < entities.size()) {
            ControllerTimerEntity entity = entities.get(i);
            if (entity.type == 0) break;
            i++;
        }
        boolean isRgb = i == 3;
        if (!isRgb)
            return controllerTimer.getEntities().iterator().next().value;
        return RgbHelper.getRgbColorBright(entities.get(0).value, entities.get(1).value, entities.get(2).value);
    }


    /**
     * Reports whether the controller's value is entered as text in its current mode. It returns
     * true when the controller or its mode parameter is missing, so unknown controllers default to
     * text input.
     */
    public static boolean isValueHasTextType(@NonNull ControllerIdentifier controllerIdentifier) {
        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isValueHasTextType() RETURN true, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return true;
        }

        ControllersParameter modePARAM = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modePARAM == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isValueHasTextType() RETURN true, modePARAM == NULL");
            return true;
        }
        // Only the mode bits of the parameter value are passed on, narrowed to a byte.
        int modeValue = ControllersParametersHelper.getModeBits(modePARAM.getValue());
        return ControllersManager.getInstance().isValueOfControllerHasTextTypeForInputByUser(controllerIdentifier, (byte) modeValue);
    }

//
// Create new Timer
//


    private static boolean isTimerOfChannel(@NonNull ControllerTimer controllerTimer) {
        // Exactly one non-empty entity marks a channel timer. This check and isTimerOfController
        // never both hold, and both are false when every entity is empty.
        ArrayList<ControllerTimerEntity> nonMptyEntities = ControllerTimerEntityUtils.getNotEmptyEntities(controllerTimer.getEntities());
        return nonMptyEntities.size() == 1;
    }

    private static boolean isTimerOfController(@NonNull ControllerTimer controllerTimer) {
        ArrayList<ControllerTimerEntity> nonMptyEntities = ControllerTimerEntityUtils.getNotEmptyEntities(controllerTimer.getEntities());
        return nonMptyEntities.size() > 1;
    }

    /**
     * Returns an unnumbered timer for the controller with default entities and the current hour
     * and minute on every week day, with flags left at the default 0; returns null if the
     * controller is unknown.
     */
    @Nullable
    public static ControllerTimer createNewDefaultTimer(@NonNull ControllerIdentifier controllerIdentifier) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNewDefaultTimer() RETURN NULL, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return null;
        }

        ControllerTimer newDefaultTimer = createUndefined();
        newDefaultTimer.setControllerIdentifier(controllerIdentifier);
        newDefaultTimer.setEntities(createDefaultEntities(controller));
        newDefaultTimer.setTimerData(createDefaultTimeData());

        return newDefaultTimer;
    }

    /**
     * Picks the first command target in a fixed priority: a controller-wide command, then the
     * first control channel with commands, then the first parameter with commands, then the first
     * parameter with mask commands. The chosen command's value is derived from a seed of 0. If
     * nothing has commands, an empty list is returned, which callers such as verifyEntitiesCount
     * can pad.
     */
    @NonNull
    private static ArrayList<ControllerTimerEntity> createDefaultEntities(@NonNull Controller controller) {
        ArrayList<ControllerTimerEntity> defaultEntities = new ArrayList<>();

        // command
        LinkedHashSet<String> controllerCommandKeys = ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller);
        if (controllerCommandKeys.size() > 0) {
            // Controller-wide commands give one entity per channel value, significant channels
            // first, each with entity type 1.
            return ControllerTimerEntityUtils.createEntities((byte) 1, ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, controllerCommandKeys.iterator().next(), 0));
        }

        Iterable<Channel> controlChannels = ControllersHelper.getControlChannelsOfControllerByMode(controller);
        for (Channel channel : controlChannels) {
            LinkedHashSet<String> commandKeysOfControllerChannel = ControllersHelper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(controller, channel);
            if (commandKeysOfControllerChannel.size() > 0) {
                int channelNumber = channel.getNumber();
                // Entities hold model channel numbering, so the channel's UI number is converted
                // before it is used.
                channelNumber = controller.getHelper().convertChannelNumberFromUiToModel(channelNumber);
                int value = 0;
                value = ControllersHelper.getChannelValueByCommandKeyAndChannelValue(controller, channelNumber, commandKeysOfControllerChannel.iterator().next(), value);

                LinkedHashMap<Integer, Integer> chanToVal = new LinkedHashMap<>();
                chanToVal.put(channelNumber, value);
                return ControllerTimerEntityUtils.createEntities((byte) 1, chanToVal);
            }
        }

        Iterable<ControllersParameter> controlParams = controller.getParameters();
        for (ControllersParameter controlParam : controlParams) {
            LinkedHashSet<String> commandKeysOfControllerParams = ControllersHelper.getCommandsKeysOfControllerParamByControllerTypeAndMode(controller, controlParam);
            if (commandKeysOfControllerParams.size() > 0) {
                // Plain parameters store the packed parameter number, while the mask branch below
                // stores the raw number.
                byte paramNumber = ConfigPacker.packParamNumber(controlParam.getNumber());
                int value = 0;
                value = ControllersHelper.getParamValueByCommandKey(controller, paramNumber, commandKeysOfControllerParams.iterator().next(), value);

                LinkedHashMap<Integer, Integer> chanToVal = new LinkedHashMap<>();
                chanToVal.put((int) paramNumber, value);
                return ControllerTimerEntityUtils.createEntities((byte) 1, chanToVal);
            }
        }
        for (ControllersParameter controlParam : controlParams) {
            LinkedHashSet<String> commandKeysOfControllerParams = ControllersHelper.getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(controller, controlParam);
            if (commandKeysOfControllerParams.size() > 0) {
                int paramNumber = controlParam.getNumber();
                String cmdKey = commandKeysOfControllerParams.iterator().next();

                int value = 0;
                value = ControllersHelper.getParamMaskValueByCommandKey(controller, paramNumber, cmdKey, value);

                LinkedHashMap<Integer, Integer> chanToVal = new LinkedHashMap<>();
                chanToVal.put(paramNumber, value);
                // Mask entities get type 6 when the mask command is an AND mask and 7 otherwise,
                // instead of type 1.
                byte paramMaskType = getTypeOfParamMask(controller, paramNumber, cmdKey);
                return ControllerTimerEntityUtils.createEntities(paramMaskType, chanToVal);
            }
        }

        return defaultEntities;
    }

    private static byte getTypeOfParamMask(@NonNull Controller controller, int paramNumber, String commandKey) {
        return ControllersHelper.isParamMaskAnd(controller, paramNumber, commandKey) ? (byte) 6 : (byte) 7;
    }

    // по умолчанию: любая дата, все дни недели,
    //      время текущей минуты на устройстве,
    // sec = 0
    private static long createDefaultTimeData() {
        TimerDataDetailed detailedData = new TimerDataDetailed();

        // Because weekDays is filled below, sorting takes the week-day path and never reads these
        // date fields.
        detailedData.year = -1;
        detailedData.month = -1;
        detailedData.day = -1;

        // The set holds 1 to 7, which the sorting code reads as Monday to Sunday, not as
        // Calendar's week-day constants.
        Set<Byte> wds = new HashSet<>();
        wds.add((byte) 1);
        wds.add((byte) 2);
        wds.add((byte) 3);
        wds.add((byte) 4);
        wds.add((byte) 5);
        wds.add((byte) 6);
        wds.add((byte) 7);
        detailedData.weekDays = wds;

        detailedData.weekDayNumberInMonth = 0;
        detailedData.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        detailedData.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
        detailedData.sec = 0;
        // The detailed fields are packed into the single long that is stored as the timer data.
        return ScenarioTimerHelper.convertDetailedDataToPackedData(detailedData);
    }


//
// Common
//


    public static LinkedHashSet<Byte> getTimersNumbers(@NonNull Collection<ControllerTimer> timers) {
        // Duplicate numbers collapse into one entry, kept in first-seen order.
        LinkedHashSet<Byte> res = new LinkedHashSet<>();
        for (ControllerTimer t : timers) {
            res.add(t.getNumber());
        }
        return res;
    }

    /**
     * Name shown for the timer's target: the controller alias for controller timers; otherwise the
     * first entity's channel name, plus its group name on a new line when that group holds more
     * than one channel, e.g. Lamp in a two-channel group Hall gives Lamp\n(Hall). A null
     * controller or no entities gives an empty string.
     */
    @NonNull
    public static String getEntityNameForDisplay(@Nullable Controller controller, @NonNull ControllerTimer controllerTimer) {
        if (controller == null || controllerTimer.getEntities().size() == 0)
            return "";
        if (isTimerOfController(controllerTimer))
            return controller.getAlias();

        int channelNumber = controllerTimer.getEntities().iterator().next().number;
        Channel channel = controller.getChannel(controller.getHelper().convertChannelNumberFromModelToUi(channelNumber));
        String entityName = channel == null ? "" : channel.getName();

        ChannelsGroup channelsGroup = channel == null ? null : ChannelsGroupsManager.getInstance().getChannelsGroupOfChannel(controller.getIdentifier(), channel.getNumber());
        entityName += channelsGroup == null || channelsGroup.channels.size() == 1 ? "" : "\n(" + channelsGroup.name + ")";
        return entityName;
    }

    /**
     * Value text for display, split by timer kind in the same way as the name; a null controller
     * or no entities gives an empty string.
     */
    @NonNull
    public static String getEntityValueForDisplay(@Nullable Controller controller, @NonNull ControllerTimer controllerTimer) {
        if (controller == null || controllerTimer.getEntities().size() == 0)
            return "";

        if (isTimerOfController(controllerTimer))
            return getEntityValueForDisplay_Controller(controller, controllerTimer);

        return getEntityValueForDisplay_Channel(controller, controllerTimer);
    }

    /**
     * Matches the non-empty entities' values, keyed by number, against the controller's commands
     * and shows that command's title in the current mode.
     */
    @NonNull
    private static String getEntityValueForDisplay_Controller(@NonNull Controller controller, @NonNull ControllerTimer controllerTimer) {

        String commandKeyOfController = ControllersHelper.getCommandKeyOfControllerByChannelsValues(controller, controllerTimer.getEntitiesValuesByNumbers_NotEmpty());
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controller);
        return ControllersHelper.getCommandTitleOfControllerByMode(controller.getSystemKey(), controller, commandKeyOfController, modeValue);
    }


    /**
     * For the OutSetValue command the converted numeric value is shown; any other command shows
     * its title. Uses the first entity, converted to UI channel numbering.
     */
    @NonNull
    private static String getEntityValueForDisplay_Channel(@NonNull Controller controller, @NonNull ControllerTimer controllerTimer) {

        int channelNumber = controllerTimer.getEntities().iterator().next().number;
        channelNumber = controller.getHelper().convertChannelNumberFromModelToUi(channelNumber);
        int channelValuePkd = controllerTimer.getEntities().iterator().next().value;
        String channelCommand = ControllersHelper.getCommandKeyByChannelValue(controller, channelNumber, channelValuePkd);
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        if (channelCommand.equals(ChannelCommandType.OutSetValue.toString()))
            return ControllersHelper.convertChannelValueFromModelToUi(controller, channelNumber, channelValuePkd, modeValue);
        return ControllersHelper.getCommandTitleByChannelValue(controller, channelNumber, channelValuePkd);
    }


//
// State
//


    static boolean isStateActive(int state) {
        // Reads bit 0; a 0 bit means active.
        return HexHelper.getBit(STATE_BIT_NUMBER, state) == STATE_VALUE_ACTIVE_TRUE;
    }


    /**
     * Only bit 0 is targeted: it is written as 0 when active and as 1 when inactive.
     */
    static byte setState(byte flags, boolean isStateActive) {
        byte state = isStateActive ? (byte) STATE_VALUE_ACTIVE_TRUE : (byte) STATE_VALUE_ACTIVE_FALSE;
        return (byte) HexHelper.setBitValue(flags, STATE_BIT_NUMBER, state);
    }


//
// Clones
//

    @NonNull
    public static ControllerTimer cloneTimer(@NonNull ControllerTimer timerSrc) {
        // Delegates to ControllerTimer.clone, so the depth of the copy is whatever that method
        // provides.
        return timerSrc.clone();
    }


//
// Converters
//


    public static ArrayList<Byte> getFlags(@NonNull Collection<ControllerTimer> timers) {
        // Flattens flags in the collection's iteration order, so indices line up with
        // getTimersData and with the ByTimersIndex maps built from the same collection.
        ArrayList<Byte> res = new ArrayList<>();
        for (ControllerTimer t : timers) {
            res.add(t.getFlags());
        }
        return res;
    }

    public static ArrayList<Long> getTimersData(@NonNull Collection<ControllerTimer> timers) {
        ArrayList<Long> res = new ArrayList<>();
        for (ControllerTimer t : timers) {
            res.add(t.getTimerData());
        }
        return res;
    }

    @NonNull
    public static Map<Byte, ArrayList<Byte>> getEntitiesTypesByTimersIndex(@NonNull Collection<ControllerTimer> timers) {
        // Keys are positions 0, 1, 2 and so on in iteration order. The byte counter wraps to -128
        // after 127, so past 128 timers the keys turn negative, and past 256 they repeat and
        // overwrite earlier entries.
        Map<Byte, ArrayList<Byte>> res = new LinkedHashMap<>();
        byte number = 0;
        for (ControllerTimer t : timers) {
            ArrayList<Byte> entitiesTypes = t.getEntitiesTypes();
            res.put(number, entitiesTypes);
            number++;
        }
        return res;
    }

    @NonNull
    public static Map<Byte, ArrayList<Integer>> getEntitiesNumbersByTimersIndex(@NonNull Collection<ControllerTimer> timers) {
        // Same positional byte keying as getEntitiesTypesByTimersIndex, holding each timer's
        // entity numbers.
        Map<Byte, ArrayList<Integer>> res = new LinkedHashMap<>();
        byte number = 0;
        for (ControllerTimer t : timers) {
            ArrayList<Integer> entitiesNumbers = t.getEntitiesNumbers();
            res.put(number, entitiesNumbers);
            number++;
        }
        return res;
    }

    @NonNull
    public static Map<Byte, ArrayList<Integer>> getEntitiesValuesByTimersIndex(@NonNull Collection<ControllerTimer> timers) {
        // Same positional byte keying again, holding each timer's entity values.
        Map<Byte, ArrayList<Integer>> res = new LinkedHashMap<>();
        byte number = 0;
        for (ControllerTimer t : timers) {
            ArrayList<Integer> entitiesValues = t.getEntitiesValues();
            res.put(number, entitiesValues);
            number++;
        }
        return res;
    }


//
// Verify
//


    @NonNull
    static LinkedHashSet<ControllerTimer> getNotAbsentTimers(@NonNull Collection<ControllerTimer> timers) {
        // Keeps timers whose packed data is non-zero, in iteration order.
        LinkedHashSet<ControllerTimer> res = new LinkedHashSet<>();
        for (ControllerTimer t : timers) {
            if (!isTimerAbsent(t.getTimerData()))
                res.add(t);
        }
        return res;
    }

    public static boolean isTimerAbsent(long timerData) {
        return timerData == TIMER_DATA_ABSENT;
    }


    /**
     * Returns copies that each have exactly four entities; new lists are built rather than
     * changing the input timers' lists. Timers equal under ControllerTimer.equals collapse into
     * one entry of the set.
     */
    @NonNull
    public static LinkedHashSet<ControllerTimer> verifyEntitiesCount(@NonNull Collection<ControllerTimer> timers) {
        LinkedHashSet<ControllerTimer> res = new LinkedHashSet<>();
        for (ControllerTimer t : timers) {
            res.add(verifyEntitiesCount(t));
        }

        return res;
    }

    @NonNull
    private static ControllerTimer verifyEntitiesCount(@NonNull ControllerTimer timer) {
        if (timer.getEntities().size() == COUNT_ENTITIES) {
            return timer.clone();
        }
        if (timer.getEntities().size() > COUNT_ENTITIES) {
            return removeExcessEntities(timer);
        }
        return addEmptyEntities(timer);
    }


    /**
     * Keeps the first four entities in order, e.g. six entities become entities 0 to 3.
     */
    @NonNull
    private static ControllerTimer removeExcessEntities(@NonNull ControllerTimer timer) {
        ArrayList<ControllerTimerEntity> entities = timer.getEntities();
        ArrayList<ControllerTimerEntity> resEntities = new ArrayList<>();
        for (int i = 0; i < COUNT_ENTITIES; i++) {
            resEntities.add(entities.get(i));
        }
        ControllerTimer res = timer.clone();
        res.setEntities(resEntities);

        return res;
    }

    /**
     * Appends empty entities up to four, e.g. a timer with one entity gets three appended; the
     * guard only matters for calls made with four or more entities.
     */
    @NonNull
    private static ControllerTimer addEmptyEntities(@NonNull ControllerTimer timer) {
        ControllerTimer res = timer.clone();

        int countEmptyEntities = COUNT_ENTITIES - timer.getEntities().size();

        if (countEmptyEntities <= 0)
            return res;

        ArrayList<ControllerTimerEntity> entities = new ArrayList<>(timer.getEntities());
        for (int i = 0; i < countEmptyEntities; i++) {
            entities.add(ControllerTimerEntityUtils.createEmptyEntity());
        }

        res.setEntities(entities);

        return res;
    }

    /**
     * Selection sort by minutes until the next run: each pass removes the soonest timer from a
     * working set. Null or empty input gives an empty list, and if a pass fails, the list sorted
     * so far is returned. The HashSet copy drops timers equal under ControllerTimer.equals.
     */
    public static List<ControllerTimer> sortTimersByTime(@Nullable Collection<ControllerTimer> timers) {
        if (timers == null || timers.size() == 0) return new ArrayList<>();


        Set<ControllerTimer> timerSet = new HashSet<>(timers);
        List<ControllerTimer> sortedTimers = new ArrayList<>();
        while (timerSet.size() > 0) {

            // Null only when a time computation threw; breaking out avoids looping forever on the
            // same set.
            ControllerTimer minTimeTimer = getMinTimeTimer(timerSet);
            if (minTimeTimer == null) break;
            timerSet.remove(minTimeTimer);
            sortedTimers.add(minTimeTimer);
        }

        return sortedTimers;
    }

    @Nullable
    private static ControllerTimer getMinTimeTimer(@Nullable Collection<ControllerTimer> timers) {
        if (timers == null || timers.size() == 0) return null;

        ControllerTimer res = null;
        // Each pass takes a fresh current time. Ties keep the timer met first, and HashSet
        // iteration order makes that choice unspecified.
        long now = System.currentTimeMillis();
        try {
            for (ControllerTimer cur : timers) {
                if (res == null || isTimeOfFirstTimerLessSecondOne(now, cur, res)) {
                    res = cur;
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMinTimeTimer() Exception = " + e);
            return null;
        }
        return res;
    }

    /**
     * True when cur's next run is strictly sooner than res's, compared in whole minutes.
     */
    private static boolean isTimeOfFirstTimerLessSecondOne(long nowTimeMillis, @NonNull ControllerTimer cur, @NonNull ControllerTimer res) {
        long minutesToNearestTimerTime_WithoutEntitiesEvery_cur = getMinutesToNearestTimerTime_WithoutEntitiesEvery(nowTimeMillis, cur);
        long minutesToNearestTimerTime_WithoutEntitiesEvery_res = getMinutesToNearestTimerTime_WithoutEntitiesEvery(nowTimeMillis, res);

        return minutesToNearestTimerTime_WithoutEntitiesEvery_cur < minutesToNearestTimerTime_WithoutEntitiesEvery_res;
    }

    /**
     * Timers without week days take the date path and the others take the week-day path; a dated
     * timer that lies in the past gives negative minutes and so sorts first.
     */
    private static long getMinutesToNearestTimerTime_WithoutEntitiesEvery(long nowTimeMillis, @NonNull ControllerTimer timer) {
        TimerDataDetailed timerDetailedData = timer.getTimerDetailedData();

        // в detailedData дата и время это:
        //      когда weekdays.size() == 0: абсолютное значение даты и время
        //      когда weekdays.size() != 0: дата НЕ важна, время ставится в
        //                                    ближайший день недели, начиная с текущего

        return timerDetailedData.weekDays.size() == 0 ? getMinutesToNearestTimerTime_WithoutEntitiesEvery_ByDate(nowTimeMillis, timerDetailedData) : getMinutesToNearestTimerTime_WithoutEntitiesEvery_ByWeekDays(nowTimeMillis, timerDetailedData);
    }

    private static long getMinutesToNearestTimerTime_WithoutEntitiesEvery_ByDate(long nowTimeMillis, @NonNull TimerDataDetailed detailedData) {
        Calendar timerCalendar = Calendar.getInstance();
        // Only year, month, day, hour and minute are set, so seconds and milliseconds come from
        // the current time, and the integer division truncates toward zero.
        timerCalendar.set(detailedData.year, detailedData.month, detailedData.day, detailedData.hour, detailedData.min);
        return (timerCalendar.getTimeInMillis() - nowTimeMillis) / 1000 / 60;
    }

    /**
     * Converts Calendar's week day (Sunday 1 to Saturday 7) to 1 for Monday through 7 for Sunday,
     * then finds the first listed day from today onward whose time is still ahead. Example: on a
     * Wednesday (3) with days {1, 5}, 1 is skipped and 5 adds two days; with days {1} alone, the
     * fallback adds 7 - 3 + 1 = 5 days to reach Monday. If today is listed but its time has
     * passed, later days are tried, and failing those the result is 7 days ahead.
     */
    private static long getMinutesToNearestTimerTime_WithoutEntitiesEvery_ByWeekDays(long nowTimeMillis, @NonNull TimerDataDetailed detailedData) {
        try {
            ArrayList<Byte> wds = new ArrayList<>(detailedData.weekDays);
            Collections.sort(wds);
            Calendar now = Calendar.getInstance();
            int wdInt = now.get(Calendar.DAY_OF_WEEK);
            wdInt = wdInt == Calendar.SUNDAY ? 7 : wdInt - 1;
            for (byte wd : wds) {
                if (wd < wdInt) continue;

                if (wd == wdInt) {
                    now.set(Calendar.HOUR_OF_DAY, detailedData.hour);
                    now.set(Calendar.MINUTE, detailedData.min);
                    if (now.getTimeInMillis() > nowTimeMillis)
                        return (now.getTimeInMillis() - nowTimeMillis) / 1000 / 60;
                    continue;
                }

                // A later day this week is reached by adding the day difference before the time is
                // set.
                now.add(Calendar.DATE, wd - wdInt);
                now.set(Calendar.HOUR_OF_DAY, detailedData.hour);
                now.set(Calendar.MINUTE, detailedData.min);
                return (now.getTimeInMillis() - nowTimeMillis) / 1000 / 60;
            }
            // ближайший день на следующей неделе
            now.add(Calendar.DATE, 7 - wdInt + wds.iterator().next());
            now.set(Calendar.HOUR_OF_DAY, detailedData.hour);
            now.set(Calendar.MINUTE, detailedData.min);
            return (now.getTimeInMillis() - nowTimeMillis) / 1000 / 60;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMinutesToNearestTimerTime_WithoutEntitiesEvery_ByWeekDays() Exception = " + e);
        }
        // On failure Long.MIN_VALUE is returned, which makes the timer compare as the soonest.
        return Long.MIN_VALUE;
    }


    /**
     * True only for TIMER_NUMBER_UNDEFINED, which is -1.
     */
    public static boolean isNumberUndefined(int number) {
        return number == TIMER_NUMBER_UNDEFINED;
    }


}
