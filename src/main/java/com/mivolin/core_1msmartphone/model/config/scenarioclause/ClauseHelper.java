/*
 * Maps the parts of a scenario clause to the types, modes, comparison kinds and display values
 * that the rest of the scenario code and its UI work with. Most methods start from a key: they
 * find a Clause in a given collection or split an entity key into a controller identifier and a
 * channel number. They then look up the Controller in ControllersManager, or in a passed
 * collection, and hand the channel-specific work to ControllersHelper, a GsmHelper or the
 * controller's own helper. The pack and unpack conversions rewrite a clause in place, turning
 * "equal on" into "not equal off" and back. The only shared state is the ENTITIES_MODES map, which
 * is filled once when the class is initialised.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioclause;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantState;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Holds only static methods and constants. Besides ENTITIES_MODES it keeps no state, so each call
 * works only on its arguments and on the controller, action and constant-state managers it
 * queries.
 */
public class ClauseHelper {
    private static final String TAG = "1m_cs" + ClauseHelper.class.getSimpleName();
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cClauseHelper ";

    /**
     * Mode key mapped to its localized label, in insertion order: event first, then state.
     * getClauseEntityModeByKey turns these same keys back into ENTITY_MODE_* values.
     */
    public static final LinkedHashMap<String, String> ENTITIES_MODES = new LinkedHashMap<>();
    public static final String KEY_MODE_EVENT = "mode_event";
    public static final String KEY_MODE_STATE = "mode_state";

    static {
        // The static block runs when the class is first initialised, for example on the first
        // static method call or the first read of this map. It calls getString on AppCore's
        // context at that point, so that context must already be usable.
        ENTITIES_MODES.put(KEY_MODE_EVENT, AppCore.getContext().getString(R.string.event));
        ENTITIES_MODES.put(KEY_MODE_STATE, AppCore.getContext().getString(R.string.state));
    }

    /**
     * Integer codes for comparison kinds. CODE_UNDEFINED (-1) sits outside the 0..8 range of the
     * defined codes.
     */
    public static final int CODE_LESS = 0;
    public static final int CODE_GREATER = 1;
    public static final int CODE_LESS_EQUAL = 2;
    public static final int CODE_GREATER_EQUAL = 3;
    public static final int CODE_EQUAL = 4;
    public static final int CODE_NOT_EQUAL = 5;
    public static final int CODE_EQUAL_PHONE = 6;
    public static final int CODE_EQUAL_SMS = 7;
    public static final int CODE_EQUAL_MOBILE_MAC = 8;
    public static final int CODE_UNDEFINED = -1;

    /**
     * Integer codes for what a clause parameter refers to. PARAM_TYPE_UNDEFINED (-1) is
     * package-private, while the others are public.
     */
    public static final int PARAM_TYPE_ENTITY_STATE = 0;
    public static final int PARAM_TYPE_CONSTANT_STATE = 1;
    public static final int PARAM_TYPE_ENTITY_ACTION = 2;
    public static final int PARAM_TYPE_CONSTANT_ACTION = 3;
    public static final int PARAM_TYPE_CONSTANT = 4;
    public static final int PARAM_TYPE_TIMER = 5;
    public static final int PARAM_TYPE_STEP_POINTER = 6;
    public static final int PARAM_TYPE_STEP_COUNTER = 7;
    static final int PARAM_TYPE_UNDEFINED = -1;

    /**
     * Entity modes: KEY_MODE_EVENT resolves to ENTITY_MODE_ACTION (0) and KEY_MODE_STATE to
     * ENTITY_MODE_STATE (1). getTypeOfParam uses them to choose between EntityAction and
     * EntityState.
     */
    public static final int ENTITY_MODE_ACTION = 0;
    public static final int ENTITY_MODE_STATE = 1;
    public static final int ENTITY_MODE_UNDEFINED = -1;


    /**
     * Builds a new map on each call, so callers may change it freely. Because it is a
     * LinkedHashMap, a UI that lists it shows the fixed order Equal, NotEqual, Less, LessEqual,
     * Greater, GreaterEqual. EqualPhone, EqualSms and EqualMobileMac, which
     * getClauseTypeByChannelNumber can return, are not offered here.
     */
    public static LinkedHashMap<String, String> getAllDesignationsByKeysOfClauseTypes() {
        LinkedHashMap<String, String> all = new LinkedHashMap<>();

        all.put(ClauseType.Equal.getKey(), ClauseType.Equal.getDesignation());
        all.put(ClauseType.NotEqual.getKey(), ClauseType.NotEqual.getDesignation());
        all.put(ClauseType.Less.getKey(), ClauseType.Less.getDesignation());
        all.put(ClauseType.LessEqual.getKey(), ClauseType.LessEqual.getDesignation());
        all.put(ClauseType.Greater.getKey(), ClauseType.Greater.getDesignation());
        all.put(ClauseType.GreaterEqual.getKey(), ClauseType.GreaterEqual.getDesignation());

        return all;
    }

    /**
     * Classifies a parameter from the entity type code that ConfigHelper derives from its key. For
     * codes 0 to 4 it also reads the clause's entity mode, so that code 3 with ENTITY_MODE_STATE
     * gives EntityState and with ENTITY_MODE_ACTION gives EntityAction. A mode that is neither
     * leaves the result Undefined. Codes 5, 6, 7 and 9 map straight to ConstantAction,
     * ConstantState, Timer and Counter, and any other code, including 8, yields Undefined.
     */
    public static ClauseParamType getTypeOfParam(Clause clause, String keyParam) {
        int entityType = ConfigHelper.getEntityTypeByKey(keyParam);
        ClauseParamType type = ClauseParamType.Undefined;

        switch (entityType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                int channelStateAs = clause.getEntityMode();
                switch (channelStateAs) {
                    case ENTITY_MODE_ACTION: {
                        type = ClauseParamType.EntityAction;
                        break;
                    }
                    case ENTITY_MODE_STATE: {
                        type = ClauseParamType.EntityState;
                        break;
                    }
                }
                break;
            }

            case 5: {
                type = ClauseParamType.ConstantAction;
                break;
            }
            case 6: {
                type = ClauseParamType.ConstantState;
                break;
            }
            case 7: {
                type = ClauseParamType.Timer;
                break;
            }
            case 9: {
                type = ClauseParamType.Counter;
                break;
            }
        }

        return type;
    }

    /**
     * Calls equals on the key, so the key must not be null. Any string other than the two mode
     * keys returns ENTITY_MODE_UNDEFINED (-1).
     */
    public static int getClauseEntityModeByKey(String key) {
        int mode = ENTITY_MODE_UNDEFINED;

        if (key.equals(KEY_MODE_EVENT)) {
            mode = ENTITY_MODE_ACTION;
        } else if (key.equals(KEY_MODE_STATE)) {
            mode = ENTITY_MODE_STATE;
        }

        return mode;
    }

    /**
     * @return
     *      true : данные таймера, либо пользователь может задать значение команды
     *      для контроллера, канала или параметра контроллера
     */
    public static boolean isNeedClauseTypeBeShown(ScenarioStepData_Ui dataUi) {
        // Timer data always shows the clause type and needs no entity lookup.
        if (dataUi.isTimerData()) {
            return true;
        }

        String keyParam1 = dataUi.getCurKeyParam1();
        int entityType = ConfigHelper.getEntityTypeByKey(keyParam1);
        boolean isNeedShow = false;

        // The entity type of param1 chooses the check: code 3 uses the channel check, 2 the
        // controller check and 4 the param check, each given param1's key, the mode key from
        // param0 and the entity key from param3. Any other code returns false.
        switch(entityType) {
            case 3: {
                isNeedShow = isNeedClauseTypeBeShownForChannel(
                        keyParam1, dataUi.getCurKeyParam0(), dataUi.getCurKeyParam3()
                );
                break;
            }

            case 2: {
                isNeedShow = isNeedClauseTypeBeShownForController(
                        keyParam1, dataUi.getCurKeyParam0(), dataUi.getCurKeyParam3()
                );
                break;
            }

            case 4: {
                isNeedShow = isNeedClauseTypeBeShownForParam(
                        keyParam1, dataUi.getCurKeyParam0(), dataUi.getCurKeyParam3()
                );
                break;
            }
        }

        return isNeedShow;
    }

    /**
     * Resolves the controller from param1's key, then derives a command key from the selected
     * state or action and asks whether the user may set a value for that command on this channel.
     * A missing controller, state or action gives false. The mode key must not be null, because
     * equals is called on it. A mode that is neither state nor event leaves the command key empty,
     * and that empty key is still passed to the final check.
     */
    private static boolean isNeedClauseTypeBeShownForChannel(
            String keyParam1, String keyModeEntityOfParam1, String keyEntityOfParam1
    ) {
        String commandKey = "";
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyParam1);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return false;
        }

        if (keyModeEntityOfParam1.equals(ClauseHelper.KEY_MODE_STATE)) {
            ScenarioConstantState controllerState = ScenarioConstantStateManager.getInstance().getConstantStateByKey(keyEntityOfParam1);

            if (controllerState == null) {
                return false;
            }

            // A constant state stores a state value, not a command key. ChannelsHelper maps that
            // value to the matching channel command key.
            commandKey = ChannelsHelper.getCommandKeyByStateKey(controllerState.getValue());

        } else if (keyModeEntityOfParam1.equals(ClauseHelper.KEY_MODE_EVENT)) {
            Action action = ActionManager.getInstance().getConstantActionByKey(keyEntityOfParam1);

            if (action == null) {
                return false;
            }

            commandKey = action.getCommandKey();
        }

        // The channel number comes from the same param1 key as the controller, so both refer to
        // the one channel the clause reads.
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyParam1);
        return ControllersHelper.canUserSetValueOfThisCommandForControllerChannel(controller.getType(), commandKey, channelNumber);
    }

    /**
     * Same flow as the channel check, with two differences: the state value is mapped to a command
     * key with the controller as context, and the final permission check is for the controller as
     * a whole, so no channel number is read.
     */
    private static boolean isNeedClauseTypeBeShownForController(
            String keyParam1, String keyModeEntityOfParam1, String keyEntityOfParam1
    ) {
        String commandKey = "";
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyParam1);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return false;
        }

        if (keyModeEntityOfParam1.equals(ClauseHelper.KEY_MODE_STATE)) {
            ScenarioConstantState controllerState = ScenarioConstantStateManager.getInstance().getConstantStateByKey(keyEntityOfParam1);

            if (controllerState == null) {
                return false;
            }

            commandKey = ControllersHelper.getCommandKeyByControllerStateKey(controller, controllerState.getValue());

        } else if (keyModeEntityOfParam1.equals(ClauseHelper.KEY_MODE_EVENT)) {
            Action action = ActionManager.getInstance().getConstantActionByKey(keyEntityOfParam1);

            if (action == null) {
                return false;
            }

            commandKey = action.getCommandKey();
        }

        return ControllersHelper.canUserSetValueOfThisCommandForController(controller.getType(), commandKey);
    }

    /**
     * Same flow as the channel check. The state value is mapped through ChannelsHelper, as for
     * channels, and the permission check is the controller-parameter one. No channel number is
     * used.
     */
    private static boolean isNeedClauseTypeBeShownForParam(
            String keyParam1, String keyModeEntityOfParam1, String keyEntityOfParam1
    ) {
        String commandKey = "";
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyParam1);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return false;
        }

        if (keyModeEntityOfParam1.equals(ClauseHelper.KEY_MODE_STATE)) {
            ScenarioConstantState controllerState = ScenarioConstantStateManager.getInstance().getConstantStateByKey(keyEntityOfParam1);

            if (controllerState == null) {
                return false;
            }

            commandKey = ChannelsHelper.getCommandKeyByStateKey(controllerState.getValue());

        } else if (keyModeEntityOfParam1.equals(ClauseHelper.KEY_MODE_EVENT)) {
            Action action = ActionManager.getInstance().getConstantActionByKey(keyEntityOfParam1);

            if (action == null) {
                return false;
            }

            commandKey = action.getCommandKey();
        }

        return ControllersHelper.canUserSetValueOfThisCommandForControllerParam(controller.getType(), commandKey);
    }


    /**
     * @return
     *      true : нужно показать значение контроллера
     */
    public static boolean isNeedClauseValueBeShown(String keyParam2) {
        // The empty string means that no command was found yet. If nothing resolves, it stays
        // empty and the method returns false.
        String commandKey = "";

        // action
        Action action = ActionManager.getInstance().getConstantActionByKey(keyParam2);

        // Looks up param2 as a constant action first. Only if that gives no command key, because
        // the action is missing or its command key is empty, is param2 tried as a constant state.
        if (action != null) {
            commandKey = action.getCommandKey();
        }

        // state
        if (commandKey.equals("")) {
            ScenarioConstantState controllerState = ScenarioConstantStateManager.getInstance().getConstantStateByKey(keyParam2);

            if (controllerState != null) {
                // Unlike the isNeedClauseTypeBeShown checks, the raw state value is compared here
                // without going through ChannelsHelper. The result is true only when it equals the
                // text of OutSetValue or InValue.
                commandKey = controllerState.getValue();
            }
        }

        return (commandKey.equals(ChannelCommandType.OutSetValue.toString()) ||
                commandKey.equals(ChannelCommandType.InValue.toString()));
    }


    /**
     * The controller is searched in the given collection, not in ControllersManager, so the caller
     * decides which controllers count. The clause must pass every step in turn: it is non-null,
     * param1 is an entity action or state, param1's key is a controller-channel key, the
     * controller is found, and that channel is discrete with exactly two values.
     */
    public static boolean isClauseOfDiscreteChannel(Clause clause, Collection<Controller> controllers) {
        if (clause == null) {
            return false;
        }

        ClauseParamType typeOfParam1 = clause.getTypeOfParam1();

        // The empty branch is the accepted case. Only the else branch acts, rejecting every other
        // parameter type.
        if (
                typeOfParam1 == ClauseParamType.EntityAction ||
                typeOfParam1 == ClauseParamType.EntityState
        ) {
        } else {
            return false;
        }

        String keyOfParam1 = clause.getKeyOfParam1();

        if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(keyOfParam1)) {
            return false;
        }

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfParam1);
        Controller controller = ControllersHelper.getControllerByIdentifier(controllers, controllerIdentifier);

        if (controller == null) {
            return false;
        }

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyOfParam1);

        return ControllersHelper.isDiscreteChannelWithTwoValuesOnly(controller, channelNumber);
    }


    /**
     * Rewrites the clause in place. The state form is tried before the action form, and the method
     * returns after the first rewrite, so at most one change is made. It does not check that the
     * clause belongs to a discrete channel; isClauseOfDiscreteChannel is the method that checks
     * that. Example: Equal with a constant state whose value is OutOn becomes NotEqual with the
     * constant state for OutOff.
     */
    public static void convertClauseOfDiscreteChannelForPack(Clause clause) {
        // on --> not off
        if (isStateOfChannelEqualOn(clause)) {
            setStateOfChannelNotEqualOff(clause);
            return;
        }

        if (isActionOfChannelEqualOn(clause)) {
            setActionOfChannelNotEqualOff(clause);
            return;
        }
    }


    /**
     * True only for an Equal clause whose param2 is a constant state that exists and whose value
     * is OutOn or InActive.
     */
    private static boolean isStateOfChannelEqualOn(Clause clause) {
        if (clause.getType() != ClauseType.Equal ) {
            return false;
        }

        boolean isEqualOn = false;

        if (clause.getTypeOfParam2() == ClauseParamType.ConstantState) {
            ScenarioConstantState constantState = ScenarioConstantStateManager.getInstance().getConstantStateByKey(clause.getKeyOfParam2());

            if (constantState != null) {
                isEqualOn = constantState.getValue().equals(ChannelCommandType.OutOn.toString()) || constantState.getValue().equals(ChannelCommandType.InActive.toString());
            }
        }

        return isEqualOn;
    }

    private static void setStateOfChannelNotEqualOff(Clause clause) {
        // getConstantStateByKey is not null-checked here, because this method runs only after
        // isStateOfChannelEqualOn found the same state. The mapping is OutOn to OutOff and
        // anything else to InInactive. After that check, anything else can only be InActive.
        String constantStateValue = ScenarioConstantStateManager.getInstance().getConstantStateByKey(clause.getKeyOfParam2()).getValue();
        String newValue = constantStateValue.equals(ChannelCommandType.OutOn.toString()) ?
                ChannelCommandType.OutOff.toString() : ChannelCommandType.InInactive.toString();
        // Finds the key of the constant state that holds the new value. An empty key means there
        // is no such state, and the clause is then left unchanged, neither re-keyed nor turned
        // into NotEqual.
        String newKey = ScenarioConstantStateManager.getInstance().getConstantStateKey(3, newValue);

        if (newKey.equals("")) {
            return;
        }

        // The key and the type change together, so the clause still means the same thing: "equals
        // on" is stored as "not equals off".
        clause.setKeyOfParam2(newKey);
        clause.setType(ClauseType.NotEqual);
    }

    /**
     * The action counterpart of isStateOfChannelEqualOn. It compares the action's command key
     * against OutOn and InActive.
     */
    private static boolean isActionOfChannelEqualOn(Clause clause) {
        if (clause.getType() != ClauseType.Equal ) {
            return false;
        }

        boolean isEqualOn = false;

        if (clause.getTypeOfParam2() == ClauseParamType.ConstantAction) {
            Action constantAction = ActionManager.getInstance().getConstantActionByKey(clause.getKeyOfParam2());

            if (constantAction != null) {
                isEqualOn = constantAction.getCommandKey().equals(ChannelCommandType.OutOn.toString()) ||
                        constantAction.getCommandKey().equals(ChannelCommandType.InActive.toString());
            }
        }

        return isEqualOn;
    }

    private static void setActionOfChannelNotEqualOff(Clause clause) {
        // Runs only after isActionOfChannelEqualOn found this action, so the lookup is not
        // null-checked. OutOn maps to OutOff and any other command key maps to InInactive.
        String constantActionValue = ActionManager.getInstance().getConstantActionByKey(clause.getKeyOfParam2()).getCommandKey();
        String newValue = constantActionValue.equals(ChannelCommandType.OutOn.toString()) ?
                ChannelCommandType.OutOff.toString() : ChannelCommandType.InInactive.toString();
        // An empty key means no constant action exists for the target command key, and the clause
        // then stays as it was.
        String newKey = ActionManager.getInstance().getConstantActionKey(3, newValue);

        if (newKey.equals("")) {
            return;
        }

        clause.setKeyOfParam2(newKey);
        clause.setType(ClauseType.NotEqual);
    }


    /**
     * The reverse of convertClauseOfDiscreteChannelForPack, again trying state first and making at
     * most one rewrite in place. Example round trip: Equal/OutOn packs to NotEqual/OutOff, which
     * unpacks back to Equal/OutOn.
     */
    public static void convertClauseOfDiscreteChannelForUnpack(Clause clause) {
        // not off --> on
        if (isStateOfChannelNotEqualOff(clause)) {
            setStateOfChannelEqualOn(clause);
            return;
        }

        if (isActionOfChannelNotEqualOff(clause)) {
            setActionOfChannelEqualOn(clause);
            return;
        }
    }


    /**
     * True only for a NotEqual clause whose param2 is an existing constant state with the value
     * OutOff or InInactive.
     */
    private static boolean isStateOfChannelNotEqualOff(Clause clause) {
        if (clause.getType() != ClauseType.NotEqual) {
            return false;
        }

        boolean isEqualOff = false;

        if (clause.getTypeOfParam2() == ClauseParamType.ConstantState) {
            ScenarioConstantState constantState = ScenarioConstantStateManager.getInstance().getConstantStateByKey(clause.getKeyOfParam2());

            if (constantState != null) {
                isEqualOff = constantState.getValue().equals(ChannelCommandType.OutOff.toString()) || constantState.getValue().equals(ChannelCommandType.InInactive.toString());
            }
        }

        return isEqualOff;
    }

    private static void setStateOfChannelEqualOn(Clause clause) {
        // Runs only after isStateOfChannelNotEqualOff confirmed the state exists, so the result of
        // the lookup is used directly.
        String constantStateValue = ScenarioConstantStateManager.getInstance().getConstantStateByKey(clause.getKeyOfParam2()).getValue();
        // Any value other than OutOff maps to InActive.
        String newValue = constantStateValue.equals(ChannelCommandType.OutOff.toString()) ?
                ChannelCommandType.OutOn.toString() : ChannelCommandType.InActive.toString();
        // If no constant state holds the "on" value, the key is empty and the clause keeps its
        // NotEqual form.
        String newKey = ScenarioConstantStateManager.getInstance().getConstantStateKey(3, newValue);

        if (newKey.equals("")) {
            return;
        }

        clause.setKeyOfParam2(newKey);
        clause.setType(ClauseType.Equal);
    }

    /**
     * Accepts three command keys on a NotEqual clause with a constant-action param2: OutOff,
     * InInactive and OutStop.
     */
    private static boolean isActionOfChannelNotEqualOff(Clause clause) {
        if (clause.getType() != ClauseType.NotEqual ) {
            return false;
        }

        boolean isEqualOn = false;

        if (clause.getTypeOfParam2() == ClauseParamType.ConstantAction) {
            Action constantAction = ActionManager.getInstance().getConstantActionByKey(clause.getKeyOfParam2());

            if (constantAction != null) {
                // OutStop is accepted here as well as OutOff and InInactive: the OutOff that the
                // pack direction writes reads back as OutStop on an impulse out channel.
                isEqualOn = constantAction.getCommandKey().equals(ChannelCommandType.OutOff.toString()) || constantAction.getCommandKey().equals(ChannelCommandType.InInactive.toString())
                        || constantAction.getCommandKey().equals(ChannelCommandType.OutStop.toString()) ;
            }
        }

        return isEqualOn;
    }

    private static void setActionOfChannelEqualOn(Clause clause) {
        // OutOff and OutStop both map to OutOn, and InInactive maps to InActive. The pack
        // direction turns OutOn into OutOff only, so a NotEqual OutStop clause unpacks to Equal
        // OutOn but packs back as NotEqual OutOff.
        String constantActionValue = ActionManager.getInstance().getConstantActionByKey(clause.getKeyOfParam2()).getCommandKey();
        String newValue = constantActionValue.equals(ChannelCommandType.OutOff.toString()) || constantActionValue.equals(ChannelCommandType.OutStop.toString()) ?
                ChannelCommandType.OutOn.toString() : ChannelCommandType.InActive.toString();
        // An empty key means no constant action carries the "on" command, and the clause is left
        // in its NotEqual form.
        String newKey = ActionManager.getInstance().getConstantActionKey(3, newValue);

        if (newKey.equals("")) {
            return;
        }

        clause.setKeyOfParam2(newKey);
        clause.setType(ClauseType.Equal);
    }


    /**
     * A linear scan that returns the first clause whose key matches, or null. A null clauseKey
     * never matches, but every clause in the collection must have a non-null key, because equals
     * is called on it.
     */
    public static Clause getClauseByKey(Collection<Clause> allClauses, String clauseKey) {
        for (Clause clause: allClauses) {
            if (clause.getKey().equals(clauseKey)) {
                return clause;
            }
        }

        return null;
    }

    /**
     * Turns a raw channel value into its UI text for the clause with this key, and returns an
     * empty string if any lookup fails. Each such failure is logged. For a counter clause, the
     * channel comes from the counter's entity key, not from param1 itself.
     */
    public static String convertValueOfClauseFromModelToUi(String clauseKey, int channelValue, Collection<Clause> allClauses, Collection<ScenarioCounter> counters) {
        Clause clause = getClauseByKey(allClauses, clauseKey);
        if (clause == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelValueFromModelToUi() " +
                    "RETURN, clause == null, clauseKey = " + clauseKey);
            return "";
        }

        String entityKey = getEntityKey(clause, counters);
        if (entityKey.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertValueOfClauseFromModelToUi() " +
                    "RETURN, entityKey is empty");
            return "";
        }

        if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelValueFromModelToUi() " +
                    "RETURN, param1 is not channel, entityKey = " + entityKey);
            return "";
        }

        // The controller mode, identifier and channel number all come from the same entity key.
        // Only normal channels use the mode.
        byte mode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(entityKey);
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelValueFromModelToUi() " +
                    "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return "";
        }

        // GSM каналы
        GsmHelper helperGsm = ControllersHelpersFactory.getHelper(controller.getType()).getGsmHelper();
        // The cast keeps the low 8 bits, so channel numbers above 127 become negative. For
        // example, 200 becomes -56.
        byte channelNumber = (byte) UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);
        if (helperGsm != null) {
            if (helperGsm.isGsmChannel(channelNumber)) {
                // For a GSM channel the result is not display text. It is the key
                // ChannelAllowableValueUtils builds from the channel number and the value, which
                // ties the value to one of the channel's allowable values.
                return ChannelAllowableValueUtils.createKeyForValue(channelNumber, channelValue);
            }
        }

        // обычные каналы
        String resultValue = ControllersHelper.convertChannelValueFromModelToUi(controller, channelNumber, channelValue, mode);

        return resultValue;
    }

    /**
     * For non-counter clauses this is param1's key as stored. For counter clauses param1 is a
     * counter key, which is resolved to the entity the counter tracks, or to an empty string if no
     * counter with that key is in the collection.
     */
    private static String getEntityKey(Clause clause, Collection<ScenarioCounter> counters) {
        if (clause.getTypeOfParam1() != ClauseParamType.Counter) {
            return clause.getKeyOfParam1();
        }

        ScenarioCounter counter = ScenarioCounterHelper.getCounterByKey(counters, clause.getKeyOfParam1());
        if (counter == null) {
            return "";
        }

        return counter.getEntityKey();
    }


    /**
     * Converts a map of variant keys to raw channel values into variant keys mapped to display
     * strings. Unlike convertValueOfClauseFromModelToUi, param1 is used directly, with no counter
     * lookup. Each failed lookup returns a new empty map.
     */
    public static LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi(String clauseKey, LinkedHashMap<String, Integer> channelVariantsValue, Collection<Clause> allClauses) {
        Clause clause = getClauseByKey(allClauses, clauseKey);
        if (clause == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelValueFromModelToUi() " +
                    "RETURN, clause == null, clauseKey = " + clauseKey);
            return new LinkedHashMap<>();
        }

        String keyOfParam1 = clause.getKeyOfParam1();

        if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(keyOfParam1)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelValueFromModelToUi() " +
                    "RETURN, param1 is not channel, key of param1 = " + keyOfParam1);
            return new LinkedHashMap<>();
        }

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfParam1);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelValueFromModelToUi() " +
                    "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return new LinkedHashMap<>();
        }

        // The number is cast to byte as in convertValueOfClauseFromModelToUi, so numbers above 127
        // wrap to negative values.
        byte channelNumber = (byte) UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyOfParam1);
        byte mode = UniversalKeyHelper_ControllerIdentifier.getControllerModeFromKey(keyOfParam1);
        LinkedHashMap<String, String> resultValue;

        // GSM каналы
        GsmHelper helperGsm = ControllersHelpersFactory.getHelper(controller.getType()).getGsmHelper();
        if (helperGsm != null) {
            if (helperGsm.isGsmChannel(channelNumber)) {
                resultValue = convertVariantsValueOfClauseFromModelToUi_Gsm(controller, channelNumber, channelVariantsValue);
                return resultValue;
            }
        }

        // обычные каналы
        resultValue = controller.getHelper().convertVariantsValueOfClauseFromModelToUi(mode, channelNumber, channelVariantsValue);

        return resultValue;
    }

    /**
     * Keeps the input order and drops entries whose value is null or matches no allowable value.
     * So {"a": 0, "b": null} gives at most one entry, "a", labelled from the tag and string value
     * of the allowable value at position 0. A null map gives an empty result.
     */
    private static LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_Gsm(
            Controller controller, int channelNumber, LinkedHashMap<String, Integer> channelVariantsValue
    ) {
        if (channelVariantsValue == null) {
            return new LinkedHashMap<>();
        }

        // Reads the allowable values list stored for this channel number, and looks up each
        // variant position in that list.
        ArrayList<ChannelAllowableValue> values = controller.getAllowableValuesOfChannels_Str().get(channelNumber);
        LinkedHashMap<String, String> resultValue = new LinkedHashMap<>();

        for (String key: channelVariantsValue.keySet()) {
            Integer curValue = channelVariantsValue.get(key);

            if (curValue == null) {
                continue;
            }

            ChannelAllowableValue value = ChannelAllowableValueUtils.getValueByPosition(values, curValue);

            if (value == null) {
                continue;
            }

            String phoneLabel = ScenarioNotificationAddressHelper.createPhoneLabelByNameAndNumber(value.tag, value.valueStr);
            resultValue.put(key, phoneLabel);
        }

        return resultValue;
    }


    /**
     * The add-parameter counterpart of convertVariantsValueOfClauseFromModelToUi. It uses param1
     * directly and returns a new empty map after any failed lookup.
     */
    public static LinkedHashMap<String, String> convertVariantsAddParamOfClauseFromModelToUi(
            String clauseKey, LinkedHashMap<String, Integer> channelVariantsAddParamValue, Collection<Clause> allClauses)
    {
        Clause clause = getClauseByKey(allClauses, clauseKey);
        if (clause == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsAdParamOfClauseFromModelToUi() " +
                    "RETURN, clause == null, clauseKey = " + clauseKey);
            return new LinkedHashMap<>();
        }

        String keyOfParam1 = clause.getKeyOfParam1();

        if (!UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(keyOfParam1)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsAdParamOfClauseFromModelToUi() " +
                    "RETURN, param1 is not channel, key of param1 = " + keyOfParam1);
            return new LinkedHashMap<>();
        }

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfParam1);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsAdParamOfClauseFromModelToUi() " +
                    "RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return new LinkedHashMap<>();
        }

        byte channelNumber = (byte) UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyOfParam1);
        LinkedHashMap<String, String> resultValue;

        // GSM каналы
        GsmHelper helperGsm = ControllersHelpersFactory.getHelper(controller.getType()).getGsmHelper();
        if (helperGsm != null) {
            if (helperGsm.isGsmChannel(channelNumber)) {
                // A GSM channel's add parameter has its own channel number. Its labels are read
                // from that channel's allowable values, not from the clause channel's.
                int addParamChannelNumber = ControllersHelper.getChannelNumberOfAddParam(controller, channelNumber);
                resultValue = convertVariantsAddParamOfClauseFromModelToUi_Gsm(controller, addParamChannelNumber, channelVariantsAddParamValue);
                return resultValue;
            }
        }

        // если ничего не подошло
        resultValue = Converter.convertMapIntegerToMapString(channelVariantsAddParamValue);
        return resultValue;
    }

    /**
     * Works like convertVariantsValueOfClauseFromModelToUi_Gsm, on the list of the add-parameter
     * channel. Null or unmatched positions are skipped, and a null map yields an empty map.
     */
    private static LinkedHashMap<String, String> convertVariantsAddParamOfClauseFromModelToUi_Gsm(
            Controller controller, int addParamChannelNumber, LinkedHashMap<String, Integer> channelVariantsAddParamValue
    ) {
        if (channelVariantsAddParamValue == null) {
            return new LinkedHashMap<>();
        }

        ArrayList<ChannelAllowableValue> values = controller.getAllowableValuesOfChannels_Str().get(addParamChannelNumber);
        LinkedHashMap<String, String> resultValue = new LinkedHashMap<>();

        for (String key: channelVariantsAddParamValue.keySet()) {
            Integer curValue = channelVariantsAddParamValue.get(key);

            if (curValue == null) {
                continue;
            }

            ChannelAllowableValue value = ChannelAllowableValueUtils.getValueByPosition(values, curValue);

            if (value == null) {
                continue;
            }

            String phoneLabel = ScenarioNotificationAddressHelper.createPhoneLabelByNameAndNumber(value.tag, value.valueStr);
            resultValue.put(key, phoneLabel);
        }

        return resultValue;
    }


    /**
     * The key is parsed for a controller identifier and a channel number, so it has to be an
     * entity key of that form. An unknown controller gives false.
     */
    public static boolean needAddParamForClause(String clauseKey) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(clauseKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return false;
        }

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(clauseKey);
        return ControllersHelper.needAddParamForClause(controller, channelNumber);
    }

    /**
     * Same key parsing as needAddParamForClause. An unknown controller gives a new empty map, not
     * null.
     */
    public static LinkedHashMap<String, Integer> getVariantsOfAddParam(String clauseKey) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(clauseKey);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return new LinkedHashMap<>();
        }

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(clauseKey);
        return ControllersHelper.getVariantsOfAddParam(controller, channelNumber);
    }

    /**
     * Same key parsing. An unknown controller gives an empty title.
     */
    public static String getTitleOfAddParamForClause(String keyEntity) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyEntity);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return "";
        }

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyEntity);
        return ControllersHelper.getTitleOfAddParamForClause(controller, channelNumber);
    }


    /**
     * Chooses the comparison kind for a channel key. Mobile-MAC keys are checked first and need no
     * controller at all. Every other key must point to a known, typed controller whose GSM helper
     * reports the channel as a GSM channel, otherwise the result is Undefined.
     */
    public static ClauseType getClauseTypeByChannelNumber(String keyChannel) {
        // mac
        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(keyChannel)) {
            return ClauseType.EqualMobileMac;
        }

        // обычные каналы или GSM
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyChannel);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null || controller.getType() == null) {
            return ClauseType.Undefined;
        }

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyChannel);

        // не GSM
        GsmHelper helperGsm = ControllersHelper.getGsmHelper(controller.getType());
        if (helperGsm != null) {
            if (helperGsm.isGsmChannel(channelNumber)) {
            } else {
                return ClauseType.Undefined;
            }
        } else {
            return ClauseType.Undefined;
        }

        // GSM
        if (helperGsm.isCallChannel(channelNumber)) {
            return ClauseType.EqualPhone;
        } else if (helperGsm.isSmsChannel(channelNumber)) {
            return ClauseType.EqualSms;
        }

        return ClauseType.Undefined;
    }

    /**
     * Only param1's key is replaced on the copy made by Clause.clone. Param1's type and all other
     * fields stay as the clone has them, so the new key should be of the same parameter type.
     */
    public static Clause cloneClauseWithNewKeyOfParam1(Clause originalClause, String newKeyOfParam1) {
        Clause clause = Clause.clone(originalClause);

        // key parametr 1
        clause.setKeyOfParam1(newKeyOfParam1);

        return clause;
    }

    /**
     * Walks the steps in order, skips steps that are not clauses and resolves each clause step's
     * data key as a clause key. Unresolved keys are skipped. Whether two steps that point at one
     * clause produce a single entry depends on Clause's equals and hashCode.
     */
    public static LinkedHashSet<Clause> getClausesOfSteps(Collection<ScenarioStep> steps, Collection<Clause> allClauses) {
        LinkedHashSet<Clause> clauses = new LinkedHashSet<>();

        for (ScenarioStep step: steps) {
            if (!ScenarioStepHelper.isClause(step)) {
                continue;
            }

            Clause clause = getClauseByKey(allClauses, step.getDataKey());
            if (clause != null) {
                clauses.add(clause);
            }
        }

        return clauses;
    }

    /**
     * The union of the counter keys of all clauses, in first-seen order. A key shared by several
     * clauses appears once.
     */
    public static LinkedHashSet<String> getKeysOfCountersOfClauses(Collection<Clause> clauses) {
        LinkedHashSet<String> keysOfCounters = new LinkedHashSet<>();

        for (Clause clause: clauses) {
            LinkedHashSet<String> countersOfClause = getKeysOfCountersOfClause(clause);
            keysOfCounters.addAll(countersOfClause);
        }

        return keysOfCounters;
    }

    /**
     * The union of the timer keys of all clauses, in first-seen order, with duplicates across
     * clauses collapsed.
     */
    public static LinkedHashSet<String> getKeysOfTimersOfClauses(Collection<Clause> clauses) {
        LinkedHashSet<String> keysOfTimers = new LinkedHashSet<>();

        for (Clause clause: clauses) {
            LinkedHashSet<String> timersOfClause = getKeysOfTimersOfClause(clause);
            keysOfTimers.addAll(timersOfClause);
        }

        return keysOfTimers;
    }


    /**
     * Checks param1 and param2 separately, so a clause yields zero, one or two timer keys. If both
     * parameters use the same timer, it yields one.
     */
    static LinkedHashSet<String> getKeysOfTimersOfClause(Clause clause) {
        LinkedHashSet<String> keysOfTimers = new LinkedHashSet<>();

        if (clause.getTypeOfParam1() == ClauseParamType.Timer) {
            keysOfTimers.add(clause.getKeyOfParam1());
        }

        if (clause.getTypeOfParam2() == ClauseParamType.Timer) {
            keysOfTimers.add(clause.getKeyOfParam2());
        }

        return keysOfTimers;
    }

    /**
     * The counter version of getKeysOfTimersOfClause. It returns up to two keys, and one if both
     * parameters name the same counter.
     */
    static LinkedHashSet<String> getKeysOfCountersOfClause(Clause clause) {
        LinkedHashSet<String> keysOfCounters = new LinkedHashSet<>();

        if (clause.getTypeOfParam1() == ClauseParamType.Counter) {
            keysOfCounters.add(clause.getKeyOfParam1());
        }

        if (clause.getTypeOfParam2() == ClauseParamType.Counter) {
            keysOfCounters.add(clause.getKeyOfParam2());
        }

        return keysOfCounters;
    }

    /**
     * Without a matching clause or counter the value is returned as plain decimal text, so 42
     * gives "42". The counter is looked up by param1's key whatever param1's type is, and the
     * counter's type decides the formatting.
     */
    public static String convertCounterValueFromModelToUi(String clauseKey, Collection<Clause> allClauses, Collection<ScenarioCounter> counters, int counterValue) {
        Clause clause = getClauseByKey(allClauses, clauseKey);
        if (clause == null) {
            return String.valueOf(counterValue);
        }

        ScenarioCounter counter = ScenarioCounterHelper.getCounterByKey(counters, clause.getKeyOfParam1());
        if (counter == null) {
            return String.valueOf(counterValue);
        }

        return ScenarioCounterHelper.convertValueFromModelToUi(counter.getType(), counterValue);
    }

    /**
     * Only param1 is compared. A clause that uses the counter only as param2 is not found, and the
     * first matching clause in iteration order is returned.
     */
    static Clause getClauseByCounterKey(Collection<Clause> clauses, String counterKey) {
        for (Clause clause: clauses) {
            if (clause.getTypeOfParam1() != ClauseParamType.Counter) {
                continue;
            }

            if (clause.getKeyOfParam1().equals(counterKey)) {
                return clause;
            }
        }

        return null;
    }


    /**
     * Uses the same codes 5 and 6 that getTypeOfParam maps to ConstantAction and ConstantState: 5
     * gives action mode, 6 gives state mode, and any other value gives ENTITY_MODE_UNDEFINED.
     */
    public static int getClauseEntityMode(int typeOfParam1) {
        int mode = ClauseHelper.ENTITY_MODE_UNDEFINED;

        switch(typeOfParam1) {
            case 5: {
                mode = ClauseHelper.ENTITY_MODE_ACTION;
                break;
            }
            case 6: {
                mode = ClauseHelper.ENTITY_MODE_STATE;
                break;
            }
        }

        return mode;
    }
}
