/*
 * Mediates between the view that lists and edits the steps of one scenario and the activity
 * presenter that owns the step data. init() loads entity title maps off the calling thread,
 * repairs clause entity keys that are no longer available, and then pushes UI data for the
 * scenario's steps to the view. Each user action on a step looks the step up by key and dispatches
 * on its data type (0 action, 1 clause, 2 delay, 3 notification). The handlers either open a
 * selection list or dialog on the view, or forward the change to the activity presenter. Results
 * arrive through the override methods onScenarioStepCreated, onScenarioStepRemoved and
 * onStepDataUpdated. The same instance also listens for timer, color picker and location results,
 * and it keeps the key of the step being color-edited between opening the picker and receiving its
 * answer.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import android.Manifest;
import android.location.Location;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.ConfigMapper;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionsHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseParamType;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.location.ImLocationManager;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.IScenarioActivityPresenter;
import com.mivolin.imcontrollers.gui.viewitems.pickers.ITimerTimeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements four listener roles, so the timer picker, color picker and location manager call back
 * into the same instance that holds the scenario key and the cached title maps.
 */
class ScenarioIndividualFragmentPresenter implements IScenarioIndividualFragmentPresenter, ITimerTimeListener, ColorPickerListener, ILocationListener {

    private static final String TAG = "1m_cScenarioIndividualFragmentPresenter";
    private static final String TAG_LOG = "cScenarioIndividualFragmentPresenter ";

    /**
     * May be null; several methods return early when no view is attached.
     */
    private IScenarioIndividualFragmentView mView;
    /**
     * Key of the scenario whose steps are shown; it is used to fetch steps and is passed along
     * when steps are created or moved.
     */
    private String mScenarioKey;
    /**
     * May be null; forwarding calls check it before use, and in init() a null value ends in the
     * catch block with empty title maps.
     */
    private IScenarioActivityPresenter mActivityPresenter;

    /**
     * Notification step parameter number that carries the address list; delete buttons and address
     * removal apply only to this parameter.
     */
    private static final int NOTIFICATION_PARAM_NUMBER_ADDRESS_VALUE = 3;

    /**
     * Built once at class load from string resources, mapping each short clause-type designation
     * to its full title; it is read when listing clause type variants (param 2). AppCore's context
     * must be available when this class is first loaded.
     */
    private static final Map<String, String> CLAUSES_TYPES_FULL_TITLES_BY_SHORT_TITLES;

    /**
     * Title-by-key maps of entities usable in actions, in clauses and for all modes. They are null
     * until init()'s background thread fills them, or empty maps if loading threw. They are passed
     * to the step-data conversions so titles and failed entities can be resolved.
     */
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForAction;
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForClause;
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForAllModes;

    /**
     * Key of the step whose value is being edited in the color picker; an empty value means no
     * picker has been opened, which onColorPicked checks before acting.
     */
    private String keyOfStepForColorPicker = "";

    /**
     * Lets the anonymous Runnable in getLocation() pass the presenter itself as the location
     * listener, since inside that Runnable a plain this refers to the Runnable.
     */
    private ScenarioIndividualFragmentPresenter mThisPresenter = this;

    static {
        // A plain HashMap is enough because the table is only queried by designation and never
        // iterated.
        Map<String, String> map = new HashMap<>();

        map.put(AppCore.getContext().getString(R.string.clause_undefined_designation),
                AppCore.getContext().getString(R.string.clause_undefined));

        map.put(AppCore.getContext().getString(R.string.clause_less_designation),
                AppCore.getContext().getString(R.string.clause_less));

        map.put(AppCore.getContext().getString(R.string.clause_less_equal_designation),
                AppCore.getContext().getString(R.string.clause_less_equal));

        map.put(AppCore.getContext().getString(R.string.clause_greater_designation),
                AppCore.getContext().getString(R.string.clause_greater));

        map.put(AppCore.getContext().getString(R.string.clause_greater_equals_designation),
                AppCore.getContext().getString(R.string.clause_greater_equals));

        map.put(AppCore.getContext().getString(R.string.clause_not_equal_designation),
                AppCore.getContext().getString(R.string.clause_not_equal));

        map.put(AppCore.getContext().getString(R.string.clause_equal_designation),
                AppCore.getContext().getString(R.string.clause_equal));

        // Wrapped read-only so the shared static table cannot be altered after class
        // initialization.
        CLAUSES_TYPES_FULL_TITLES_BY_SHORT_TITLES =
                Collections.unmodifiableMap(map);
    }

    /**
     * Stores its collaborators and, when an activity presenter exists, registers this instance
     * with it, so the two presenters are linked before init() runs.
     */
    ScenarioIndividualFragmentPresenter(IScenarioIndividualFragmentView view, IScenarioActivityPresenter activityPresenter, String key) {

        mView = view;

        mScenarioKey = key;

        mActivityPresenter = activityPresenter;
        if(mActivityPresenter != null) {
            mActivityPresenter.setIndividualFragmentPresenter(this);
        }
    }

    /**
     * Runs on a DaemonThread so loading titles and mapping steps stay off the calling thread. If
     * the activity presenter is null or any getter throws, the exception is logged and all three
     * maps become empty, so later code sees empty maps instead of null.
     */
    @Override
    public void init() {

        new DaemonThread(
                new Runnable() {
                    @Override
                    public void run() {

                        try {

                            mTitlesByKeysOfAllEntitiesForAction = mActivityPresenter.getTitlesByKeysOfAllEntitiesForAction();
                            mTitlesByKeysOfAllEntitiesForClause = mActivityPresenter.getTitlesByKeysOfAllEntitiesForClause();
                            mTitlesByKeysOfAllEntitiesForAllModes = mActivityPresenter.getTitlesByKeysOfAllEntitiesForAllEntitiesForAllModes();

                        }catch (Exception e){

                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() Exception = " + e);

                            mTitlesByKeysOfAllEntitiesForAction = new LinkedHashMap<>();
                            mTitlesByKeysOfAllEntitiesForClause = new LinkedHashMap<>();
                            mTitlesByKeysOfAllEntitiesForAllModes = new LinkedHashMap<>();
                        }

                        // Clause keys are repaired before the steps are mapped, so the first data
                        // sent to the view already reflects any replaced entity.
                        verifySteps();

                        updateStepsData();
                    }
                }
        ).start();
    }

    /**
     * Collects the steps of this scenario only, using a one-element key set. Each clause step
     * whose clause still exists in ClauseManager goes to verifyClause; clause steps whose clause
     * is missing are skipped.
     */
    private void verifySteps() {

        Set<String> keysOfScenarios = new HashSet<>();
        keysOfScenarios.add(mScenarioKey);

        LinkedHashSet<ScenarioStep> steps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(keysOfScenarios);

        for (ScenarioStep step : steps) {

            // only clause steps are verified
            if(step.getDataType() != 1) {
                continue;
            }

            String key = step.getDataKey();

            Clause clause = ClauseManager.getInstance().getClauseByKey(key);

            if(clause != null) {

                verifyClause(clause);
            }
        }
    }

    /**
     * Replaces a clause's first-parameter entity when its key is not among the available clause
     * entities. The clause is left alone when titles are not loaded, when param1 is a timer, when
     * the clause has no step, or when the step already counts as having a failed entity.
     * ConfigHelper is asked for a substitute key among the available clause entity keys; an empty
     * result means none matched, and nothing is written.
     */
    private void verifyClause(Clause clause) {

        if(mTitlesByKeysOfAllEntitiesForClause == null) {
            return;
        }

        if(clause.getTypeOfParam1() == ClauseParamType.Timer) {

            return;
        }

        ScenarioStep stepOfClause = ScenarioStepManager.getInstance().getStepOfClause(clause.getKey());

        if(stepOfClause == null) {

            return;
        }

        boolean isFailedStep = ScenarioStepManager.getInstance().isStepWithFailedEntity(stepOfClause.getKey(),
                                                                                mTitlesByKeysOfAllEntitiesForAction,
                                                                                mTitlesByKeysOfAllEntitiesForClause,
                                                                                mTitlesByKeysOfAllEntitiesForAllModes);

        if(isFailedStep) {

            return;
        }

        String keyOfEntity = clause.getKeyOfParam1();

        if(!mTitlesByKeysOfAllEntitiesForClause.keySet().contains(keyOfEntity)) {

            String newKeyOfEntity = ConfigHelper.getKeyOfEntityOfControllerWithSensorWithSameTypesOfChannels(
                                                                keyOfEntity, mTitlesByKeysOfAllEntitiesForClause.keySet() );

            // Logged before the empty check, so attempts that find no substitute are recorded too.
            MivoLinLogWriter.getInstance()
                    .addLog(TAG_LOG + "verifyClause() call update key of clause entity, keyOfEntity = " + keyOfEntity
                            + ", newKeyOfEntity = " + newKeyOfEntity);

            if(!newKeyOfEntity.equals("")) {

                // Every other clause field is copied from the current clause, so only param1's key
                // differs after the update.
                ClauseManager.getInstance().updateClauseData(
                        clause.getKey(),
                        clause.getType(),
                        clause.getTypeOfParam1(),
                        newKeyOfEntity,
                        clause.getTypeOfParam2(),
                        clause.getKeyOfParam2(),
                        clause.getKeyOfStepForElse(),
                        clause.getKeyOfStepForEndIf(),
                        clause.getEntityMode(),
                        clause.getValue(),
                        clause.getAddParam()
                );
            }
        }
    }

    /**
     * Only asks the view to let the user pick a step type; the step itself is created later
     * through createStepWithType.
     */
    @Override
    public void onClickCreateStep() {

        mView.selectStepType();
    }

    /**
     * Creation is delegated to the activity presenter together with this scenario's key; nothing
     * happens when there is no activity presenter.
     */
    @Override
    public void createStepWithType(int stepType) {

        if(mActivityPresenter != null) {
            mActivityPresenter.createScenarioStep(stepType, mScenarioKey);
        }
    }

    /**
     * Converts the new step to UI data using the cached title maps and the current counters, and
     * notifies the view only when that conversion yields non-null data. Returns immediately when
     * no view is attached.
     */
    @Override
    public void onScenarioStepCreated(ScenarioStep step) {

        if(mView == null) {
            return;
        }

        ScenarioStepData_Model stepData =
                   ScenarioStepHelper.getDataOfStep(step,
                                                    mTitlesByKeysOfAllEntitiesForAction,
                                                    mTitlesByKeysOfAllEntitiesForClause,
                                                    mTitlesByKeysOfAllEntitiesForAllModes
                                                    );

        LinkedHashSet<ScenarioCounter> allCounters = ScenarioCounterManager.getInstance().getAllCounters();

        ScenarioStepData_Ui stepDataUi = ScenarioStepManager.getInstance().convertModelStepDataToUiStepData(stepData, allCounters);

        if(stepDataUi != null) {
            mView.onStepCreated(step.getKey(), stepDataUi);
        }
    }

    /**
     * Removal is delegated; the view changes only when onScenarioStepRemoved is called.
     */
    @Override
    public void removeStep(String key) {

        if(mActivityPresenter != null) {
            mActivityPresenter.removeScenarioStep(key);
        }
    }

    @Override
    public void onScenarioStepRemoved(String key) {

        if(mView == null) {
            return;
        }

        mView.onStepRemoved(key);
    }

    /**
     * Entry point when a variant is chosen from a selection list; it is also reached through
     * setKeyOfParam. Unknown step keys are logged and ignored, and data types other than 0 to 3
     * pass through the switch without effect.
     */
    @Override
    public void onUserChoseVariantOfParam(String stepKey, int paramNumber, String newKeyOfParam) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);

        if(step == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUserChoseVariantOfParam() step = NULL, stepKey = " + stepKey + ", call return");
            return;
        }

        switch (step.getDataType()) {

            case 0:

                // A choice from a list carries no numeric command value, so Integer.MIN_VALUE is
                // passed as commandValue.
                onUserChoseVariantOfParamOfAction(step, paramNumber, newKeyOfParam, Integer.MIN_VALUE);

                break;

            case 1:

                onUserChoseVariantOfParamOfClause(step, paramNumber, newKeyOfParam);

                break;

            case 2:

                onUserChoseVariantOfParamOfDelay(step, paramNumber, newKeyOfParam);

                break;

            case 3:

                onUserChoseVariantOfParamOfNotification(step, paramNumber, newKeyOfParam);

                break;
        }
    }

    /**
     * The chosen key's entity type decides whether param 1 (entity) or param 2 (command) is
     * accepted; a key whose type does not match is ignored without any message. Param 4 (variant
     * value) is forwarded without a type check, and other parameter numbers do nothing.
     */
    private void onUserChoseVariantOfParamOfAction(ScenarioStep step, int paramNumber, String keyOfEntity, int commandValue) {

        int entityType = ConfigHelper.getEntityTypeByKey(keyOfEntity);

        switch (paramNumber) {

            case 1:

                if(ActionsHelper.isEntityTypeCorrespondActionEntity(entityType)) {

                    if(mActivityPresenter != null) {
                        mActivityPresenter.setActionEntity(step.getKey(), keyOfEntity);
                    }
                }

                break;

            case 2:

                if(ActionsHelper.isEntityTypeCorrespondActionCommand(entityType)) {

                    if(mActivityPresenter != null) {
                        mActivityPresenter.setActionCommand(step.getKey(), keyOfEntity, commandValue);
                    }
                }

                break;

            case 4:

                if(mActivityPresenter != null) {
                    mActivityPresenter.setActionVariantValue(step.getKey(), keyOfEntity);
                }

                break;
        }
    }

    /**
     * Maps clause parameter numbers 0 to 7 to the activity presenter's setters; any other number
     * is ignored, and so is every choice when there is no activity presenter.
     */
    private void onUserChoseVariantOfParamOfClause(ScenarioStep step, int paramNumber, String keyOfParam) {

        if(mActivityPresenter == null) {
            return;
        }

        switch (paramNumber) {

            case 0:

                // For param 0 the chosen key itself is turned into the entity mode by
                // ClauseHelper.
                int clauseEntityMode = ClauseHelper.getClauseEntityModeByKey(keyOfParam);
                mActivityPresenter.setClauseEntityMode(step.getKey(), clauseEntityMode);

                break;

            case 1:

                mActivityPresenter.setClauseParam1(step.getKey(), keyOfParam);

                break;

            case 2:

                mActivityPresenter.setClauseType(step.getKey(), keyOfParam);

                break;

            case 3:

                // For param 3 the entity mode is derived from the chosen key's entity type and
                // sent before setClauseParam2 stores that key.
                setClauseEntityMode(step.getKey(), keyOfParam);

                mActivityPresenter.setClauseParam2(step.getKey(), keyOfParam);

                break;

            case 4:

                mActivityPresenter.setClauseVariantValue(step.getKey(), keyOfParam);

                break;

            case 5:

                mActivityPresenter.setClauseAddParam(step.getKey(), keyOfParam);

                break;

            case 6:

                mActivityPresenter.setCounterStatus(step.getKey(), keyOfParam);

                break;

            case 7:

                mActivityPresenter.setCounterMeasure(step.getKey(), keyOfParam);

                break;
        }
    }

    /**
     * Derives the mode in two steps: first key to entity type through ConfigHelper, then entity
     * type to clause mode through ClauseHelper.
     */
    private void setClauseEntityMode(String stepKey, String keyOfEntity) {

        int entityType = ConfigHelper.getEntityTypeByKey(keyOfEntity);

        int clauseMode = ClauseHelper.getClauseEntityMode(entityType);

        if(mActivityPresenter != null) {
            mActivityPresenter.setClauseEntityMode(stepKey, clauseMode);
        }
    }

    /**
     * Only param 1, the delay's measure, is selectable from a list; other numbers are ignored.
     */
    private void onUserChoseVariantOfParamOfDelay(ScenarioStep step, int paramNumber, String keyOfParam) {

        switch (paramNumber) {

            case 1:

                if(mActivityPresenter != null) {
                    mActivityPresenter.setDelayMeasure(step.getKey(), keyOfParam);
                }

                break;
        }
    }

    /**
     * Param 1 selects the controller, 2 the provider and 3 an address. An address key that still
     * needs user input opens an input dialog instead of being stored, and the typed address then
     * arrives through onInputNewNotificationAddress.
     */
    private void onUserChoseVariantOfParamOfNotification(ScenarioStep step, int paramNumber, String keyOfParam) {

        switch (paramNumber) {

            case 1:

                if(mActivityPresenter != null) {
                    mActivityPresenter.setNotificationController(step.getKey(), keyOfParam);
                }

                break;

            case 2:

                if(mActivityPresenter != null) {
                    mActivityPresenter.setNotificationProvider(step.getKey(), keyOfParam);
                }

                break;

            case 3:

                if (ScenarioNotificationAddressesManager.getInstance().needInputAddress(keyOfParam)) {

                    inputNotificationAddress(step.getKey(), keyOfParam);

                } else {

                    if(mActivityPresenter != null) {
                        mActivityPresenter.setNotificationAddresses(step.getKey(), keyOfParam);
                    }
                }

                break;
        }
    }

    /**
     * Resolves the address type from the chosen key so the view can show the matching input form.
     * Any exception from the view is logged and swallowed, and the step stays unchanged.
     */
    private void inputNotificationAddress(String stepKey, String keyOfParam) {

        if (mView == null) {
            return;
        }

        ScenarioNotificationAddressType addressType =
                ScenarioNotificationAddressesManager.getInstance().getAddressTypeByKey(keyOfParam);

        try {

            mView.inputNotificationAddress(stepKey, addressType);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "inputNotificationAddress() Exception = " + e);
        }
    }

    /**
     * Deleting a variant is handled only for notification steps; other step types are ignored, and
     * unknown step keys are logged and ignored.
     */
    @Override
    public void onClickDeleteVariantOfParam(String stepKey, int paramNumber, String keyOfParam) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);

        if(step == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickDeleteVariantOfParam() step = NULL, stepKey = " + stepKey + ", call return");
            return;
        }

        switch (step.getDataType()) {

            case 3:

                onClickDeleteVariantOfParamOfNotification(stepKey, paramNumber, keyOfParam);

                break;
        }
    }

    /**
     * Only the address parameter can be deleted. A phone number typed by the user is also removed
     * from the address store and from the view's open list. Any address, typed or not, is then
     * removed from the step itself through the activity presenter.
     */
    private void onClickDeleteVariantOfParamOfNotification(String stepKey, int paramNumber, String paramValue) {

        if (paramNumber != NOTIFICATION_PARAM_NUMBER_ADDRESS_VALUE) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickDeleteVariantOfParamOfNotification() RETURN, paramNumber != NOTIFICATION_PARAM_NUMBER_ADDRESS_VALUE");
            return;
        }

        if (ScenarioNotificationAddressesManager.getInstance().isPhoneNumberInputtedByUser(paramValue)) {

            ScenarioNotificationAddressesManager.getInstance().removeAddress(paramValue);

            if(mView != null) {

                try {
                    mView.onRemoveVariantOfParam(paramValue);

                } catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickDeleteVariantOfParamOfNotification() Exception = " + e);
                }
            }
        }

        // After the guard above paramNumber is always 3, so this case is always taken.
        switch (paramNumber) {

            case 3:

                if(mActivityPresenter != null) {
                    // вызвать метод для удаления адреса уведомления из списка адресов шага уведомления
                    mActivityPresenter.onClickDeleteVariantOfAddressOfNotification(stepKey, paramValue);
                }

                break;
        }
    }

    /**
     * Converts updated model data to UI data and shows a value equal to
     * String.valueOf(Integer.MIN_VALUE), that is "-2147483648", as an empty field. Returns early
     * when no view is attached or when the conversion yields null.
     */
    @Override
    public void onStepDataUpdated(String stepKey, ScenarioStepData_Model stepData) {

        if(mView == null) {
            return;
        }

        LinkedHashSet<ScenarioCounter> allCounters = ScenarioCounterManager.getInstance().getAllCounters();

        ScenarioStepData_Ui stepDataUi =
                ScenarioStepManager.getInstance().convertModelStepDataToUiStepData(stepData, allCounters);


        if(stepDataUi == null) {
            return;
        }

        if(stepDataUi.getValue().equals(String.valueOf(Integer.MIN_VALUE))) {
            stepDataUi.setValue("");
        }

        mView.onStepDataUpdated(stepKey, stepDataUi);
    }

    /**
     * Timer dialog results for a clause step go straight to the activity presenter with the
     * detailed timer data.
     */
    @Override
    public void onTimerInputted(String clauseStepKey, TimerDataDetailed data) {

        if(mActivityPresenter != null) {

            mActivityPresenter.onTimerDataInClauseChanged(clauseStepKey, data);
        }
    }

    /**
     * Called after the user returns from location settings; the location is fetched only if
     * location services are now on, otherwise nothing more happens.
     */
    @Override
    public void onLocationSettingsDialogClosed() {

        if(LocationHelper.isLocationEnable(AppCore.getContext())) {

            getLocation();
        }
    }

    /**
     * Sends the keys and UI data of this scenario's steps to the view in one call; stepsKeys
     * follows the order returned by getAllStepsOfScenarioSortedByNumbers.
     */
    private void updateStepsData() {

        if(mView == null) {
            return;
        }

        LinkedHashSet<ScenarioStep> unsortedSteps = ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(mScenarioKey);

        LinkedHashSet<ScenarioCounter> allCounters = ScenarioCounterManager.getInstance().getAllCounters();

        // Keys are collected in the set's iteration order, which for a LinkedHashSet is insertion
        // order.
        ArrayList<String> stepsKeys = new ArrayList<>();

        for (ScenarioStep step : unsortedSteps) {
            stepsKeys.add(step.getKey());
        }

        ArrayList<ScenarioStepData_Ui> stepsDataUi =
                        ConfigMapper.mapStepsForUi(unsortedSteps,
                                                   mTitlesByKeysOfAllEntitiesForAction,
                                                   mTitlesByKeysOfAllEntitiesForClause,
                                                   mTitlesByKeysOfAllEntitiesForAllModes,
                                                   allCounters);

        mView.onStepsDataCreated(stepsKeys, stepsDataUi);
    }

    /**
     * Same path as removeStep; the view is updated only through onScenarioStepRemoved.
     */
    @Override
    public void onClickRemove(String key) {

        removeStep(key);
    }

    /**
     * Opens the variant list, or a dialog, for a parameter according to the step's data type;
     * unknown steps and types outside 0 to 3 do nothing.
     */
    @Override
    public void onClickParam(int paramNumber, String stepKey) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if(step == null) {
            return;
        }

        switch (step.getDataType()) {

            case 0:

                handleClickParamOfAction(stepKey, paramNumber);

                break;

            case 1:

                handleClickParamOfClause(stepKey, paramNumber);

                break;

            case 2:

                handleClickParamOfDelay(stepKey, paramNumber);

                break;

            case 3:

                handleClickParamOfNotification(stepKey, paramNumber);

                break;
        }
    }

    /**
     * Flags are handled only for notification steps, and the notification key (the step's data
     * key) is forwarded instead of the step key.
     */
    @Override
    public void onClickFlag(int numOfParam, String stepKey) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if(step == null) {
            return;
        }

        switch (step.getDataType()) {

            case 3:

                handleClickFlagOfNotification(step.getDataKey(), numOfParam);

                break;
        }
    }

    /**
     * Builds the selection list for an action parameter. Param 4 uses variant values converted for
     * display by ActionManager, and other parameters use the step's own variants. If the
     * parameter's current value is marked failed, its key is dropped from the list. Each remaining
     * title becomes a VariantOfParamData without a delete button, and entries with null titles are
     * skipped.
     */
    private void handleClickParamOfAction(String stepKey, int paramNumber) {

        LinkedHashMap<String, String> paramsValuesByKeys;

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);

        ScenarioStepData_Model stepData =
                ScenarioStepHelper.getDataOfStep(step,
                                                 mTitlesByKeysOfAllEntitiesForAction,
                                                 mTitlesByKeysOfAllEntitiesForClause,
                                                 mTitlesByKeysOfAllEntitiesForAllModes);

        if (stepData == null) {
            return;
        }

        if (paramNumber == 4) {

            paramsValuesByKeys =
                    ActionManager.getInstance()
                            .convertVariantsValueOfActionFromModelToUi(step.getDataKey(), stepData.getVariantsValue());

        } else {

            paramsValuesByKeys = stepData.getVariantsOfParam(paramNumber);
        }

        // Example: variants {a: A, b: B} with a failed current key b leave a list that holds only
        // a.
        if (stepData.isParamFailed(paramNumber)) {

            String keyOfParam = stepData.getCurKeyOfParam(paramNumber);

            paramsValuesByKeys.remove(keyOfParam);
        }


        LinkedHashMap<String, VariantOfParamData> paramsValuesByKeys_extended = new LinkedHashMap<>();

        ArrayList<String> keysOfParams = new ArrayList<>(paramsValuesByKeys.keySet());

        for (String keyOfParam : keysOfParams) {

            String value = paramsValuesByKeys.get(keyOfParam);
            if(value == null) {
                continue;
            }

            VariantOfParamData variantData = new VariantOfParamData(value, false);

            paramsValuesByKeys_extended.put(keyOfParam, variantData);
        }

        mView.selectVariantOfParam(stepKey, paramNumber, paramsValuesByKeys_extended);
    }

    /**
     * Builds the list the same way as for actions, except that param 3 of a timer clause opens the
     * timer dialog, prefilled from the step's packed timer data, instead of a list.
     */
    private void handleClickParamOfClause(String stepKey, int paramNumber) {

        LinkedHashMap<String, String> paramsValuesByKeys;

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);

        ScenarioStepData_Model stepData =
                    ScenarioStepHelper.getDataOfStep(step,
                                                    mTitlesByKeysOfAllEntitiesForAction,
                                                    mTitlesByKeysOfAllEntitiesForClause,
                                                    mTitlesByKeysOfAllEntitiesForAllModes);

        if (stepData == null) {

            return;
        }

        if(paramNumber == 3 && stepData.isTimerData()) {

            // The packed timer value is expanded to TimerDataDetailed before the dialog gets it,
            // and the dialog's result comes back through onTimerInputted.
            TimerDataDetailed timerData = ScenarioTimerHelper.convertPackedDataToDetailedData(stepData.getTimerData());
            mView.showTimerDialog(stepKey, timerData);

            return;
        }

        paramsValuesByKeys = getVariantsTitlesByKeys_Clause(step, stepData, paramNumber);

        LinkedHashMap<String, VariantOfParamData> paramsValuesByKeys_extended = new LinkedHashMap<>();

        ArrayList<String> keysOfParams = new ArrayList<>(paramsValuesByKeys.keySet());

        for (String keyOfParam : keysOfParams) {

            String value = paramsValuesByKeys.get(keyOfParam);
            if(value == null) {
                continue;
            }

            VariantOfParamData variantData = new VariantOfParamData(value, false);

            paramsValuesByKeys_extended.put(keyOfParam, variantData);
        }

        mView.selectVariantOfParam(stepKey, paramNumber, paramsValuesByKeys_extended);
    }

    /**
     * Chooses the variant source per clause parameter: 4 gives converted variant values, 5
     * converted additional-parameter variants, 6 counter statuses and 7 counter measures. Any
     * other number uses the raw variants with type titles expanded; the failed current key is
     * removed only in this default branch.
     */
    private LinkedHashMap<String, String> getVariantsTitlesByKeys_Clause(ScenarioStep step,
                                                                        ScenarioStepData_Model stepData,
                                                                        int paramNumber) {

        LinkedHashMap<String, String> paramsValuesByKeys;

        switch (paramNumber) {

            case 4:

                paramsValuesByKeys =
                        ClauseManager.getInstance()
                                .convertVariantsValueOfClauseFromModelToUi(step.getDataKey(), stepData.getVariantsValue());

                break;

            case 5:

                paramsValuesByKeys =
                        ClauseManager.getInstance()
                                .convertVariantsAddParamOfClauseFromModelToUi(step.getDataKey(), stepData.getVariantsOfAddParam());

                break;

            case 6:

                paramsValuesByKeys = stepData.getCounterStatusesTitlesByKeys();

                break;

            case 7:

                paramsValuesByKeys = stepData.getVariantsCounterValueMea();

                break;

            default:

                paramsValuesByKeys = stepData.getVariantsOfParam(paramNumber);

                paramsValuesByKeys = convertVariantsTitlesForSelectView_Clause(paramsValuesByKeys, paramNumber);

                if (stepData.isParamFailed(paramNumber)) {
                    String keyOfParam = stepData.getCurKeyOfParam(paramNumber);
                    paramsValuesByKeys.remove(keyOfParam);
                }

                break;
        }

        return paramsValuesByKeys;
    }

    /**
     * Only param 2, the clause type, is rewritten; its values are short designations looked up in
     * the static table. For a value d whose full title is F, the displayed title becomes "d (F)".
     * Keys and order stay the same, and other parameter numbers get back the same map object.
     */
    private LinkedHashMap<String, String> convertVariantsTitlesForSelectView_Clause(LinkedHashMap<String, String> paramsValuesByKeys, int paramNumber) {

        switch (paramNumber) {

            case 2:

                // short clause designations get their full titles appended
                LinkedHashMap<String, String> paramsValuesForDisplay = new LinkedHashMap<>();

                ArrayList<String> titlesList = new ArrayList<>(paramsValuesByKeys.keySet());

                String query;

                for (String title : titlesList) {

                    query = paramsValuesByKeys.get(title);

                    paramsValuesForDisplay.put(title, query + " (" + CLAUSES_TYPES_FULL_TITLES_BY_SHORT_TITLES.get(query) + ")");
                }

                return paramsValuesForDisplay;

            default:

                return paramsValuesByKeys;
        }
    }

    /**
     * Delay parameters use the raw variants with the failed current key removed and no delete
     * buttons.
     */
    private void handleClickParamOfDelay(String stepKey, int paramNumber) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);

        ScenarioStepData_Model stepData =
                ScenarioStepHelper.getDataOfStep(step,
                                                mTitlesByKeysOfAllEntitiesForAction,
                                                mTitlesByKeysOfAllEntitiesForClause,
                                                mTitlesByKeysOfAllEntitiesForAllModes);

        if (stepData == null) {

            return;
        }

        LinkedHashMap<String, String> paramsValuesByKeys = stepData.getVariantsOfParam(paramNumber);

        if (stepData.isParamFailed(paramNumber)) {

            String keyOfParam = stepData.getCurKeyOfParam(paramNumber);

            paramsValuesByKeys.remove(keyOfParam);
        }

        LinkedHashMap<String, VariantOfParamData> paramsValuesByKeys_extended = new LinkedHashMap<>();

        ArrayList<String> keysOfParams = new ArrayList<>(paramsValuesByKeys.keySet());

        for (String keyOfParam : keysOfParams) {

            String value = paramsValuesByKeys.get(keyOfParam);
            if(value == null) {
                continue;
            }

            VariantOfParamData variantData = new VariantOfParamData(value, false);

            paramsValuesByKeys_extended.put(keyOfParam, variantData);
        }

        mView.selectVariantOfParam(stepKey, paramNumber, paramsValuesByKeys_extended);
    }

    /**
     * Notification parameters use the step's variants. For param 3 with the Firebase provider,
     * that list is replaced by ScenarioNotificationAddressesManager's newest-smartphones-only list
     * for the scenario's system, which is given the key set of the addresses returned for the
     * provider with a null second argument. A delete button is offered only for phone numbers the
     * user typed in the address list.
     */
    private void handleClickParamOfNotification(String stepKey, int paramNumber) {

        LinkedHashMap<String, String> paramsValuesByKeys;

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);

        ScenarioStepData_Model stepData =
                ScenarioStepHelper.getDataOfStep(step,
                        mTitlesByKeysOfAllEntitiesForAction,
                        mTitlesByKeysOfAllEntitiesForClause,
                        mTitlesByKeysOfAllEntitiesForAllModes);

        if (stepData == null) {

            return;
        }

        paramsValuesByKeys = stepData.getVariantsOfParam(paramNumber);

        if(paramNumber == 3) {

            Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(step.getScenarioKey());

            if(scenario != null) {

                String notificationKey = step.getDataKey();

                ScenarioNotification notification =
                        ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);

                if(notification != null) {

                    if(notification.getProvider() == NotificationProviderType.Firebase) {

                        String systemKey = scenario.getSystemKey();

                        LinkedHashMap<String, String> oldAddressesOfNotification =
                                ScenarioNotificationAddressesManager.getInstance()
                                    .getTitlesByKeysOfAllAddressesByProviderAndCommonAddresses(systemKey, null, notification.getProvider());


                        // Starts empty, so a null map still gives a valid, empty key set for the
                        // second call.
                        Set<String> oldAddressesKeysForNotification = new HashSet<>();

                        if(oldAddressesOfNotification != null) {
                            oldAddressesKeysForNotification = oldAddressesOfNotification.keySet();
                        }

                        paramsValuesByKeys = ScenarioNotificationAddressesManager.getInstance().
                                    getTitlesByKeysOfAllAddressesByProviderAndCommonAddresses_NewestSmartphonesOnly(systemKey, oldAddressesKeysForNotification);
                    }
                }
            }
        }

        // Applied after any Firebase replacement, so the failed current key is removed from
        // whichever list is finally shown.
        if (stepData.isParamFailed(paramNumber)) {

            String keyOfParam = stepData.getCurKeyOfParam(paramNumber);

            paramsValuesByKeys.remove(keyOfParam);
        }

        LinkedHashMap<String, VariantOfParamData> paramsValuesByKeys_extended = new LinkedHashMap<>();

        ArrayList<String> keysOfParams = new ArrayList<>(paramsValuesByKeys.keySet());

        for (String keyOfParam : keysOfParams) {

            String value = paramsValuesByKeys.get(keyOfParam);
            if(value == null) {
                continue;
            }

            boolean needButtonDelete = needButDeleteForVariantOfNotificationParam(paramNumber, keyOfParam);

            VariantOfParamData variantData = new VariantOfParamData(value, needButtonDelete);

            paramsValuesByKeys_extended.put(keyOfParam, variantData);
        }

        mView.selectVariantOfParam(stepKey, paramNumber, paramsValuesByKeys_extended);
    }

    /**
     * Forwards the flag toggle to the activity presenter with the notification key and the flag
     * number.
     */
    private void handleClickFlagOfNotification(String notificationKey, int numOfParam) {
        mActivityPresenter.onNotificationFlagChanged(notificationKey, numOfParam);
    }

    /**
     * True only for the address parameter and only when the key is a phone number the user typed;
     * for example param 2, or param 3 with an address the user did not type, gives false.
     */
    private boolean needButDeleteForVariantOfNotificationParam(int paramNumber, String keyOfParam) {

        if (paramNumber != NOTIFICATION_PARAM_NUMBER_ADDRESS_VALUE) {
            return false;
        }

        return ScenarioNotificationAddressesManager.getInstance().isPhoneNumberInputtedByUser(keyOfParam);
    }

    /**
     * Validates free text typed into a step's value field. A valid value is converted and
     * forwarded by step type. An invalid one is discarded by pushing the stored value back to the
     * view, and the cursor moves one place left but never below 0 (5 becomes 4, 0 stays 0). In
     * both cases the view is told where to place the cursor.
     */
    @Override
    public void onUserTryChangeParamValue(String stepKey, String newValue, int cursorPosition, int paramNumber) {

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if(step == null) {
            return;
        }

        // The measure key is passed on only to the clause and delay conversions, which use it to
        // turn the text into a model value.
        String strKeyOfMeasure = ScenarioStepManager.getInstance().getMeasureKeyOfValueOfStep(step);

        if (ScenarioStepManager.getInstance().isValueCorrect(stepKey, newValue, paramNumber)) {

            handleChangeParamValue(step, newValue, strKeyOfMeasure, paramNumber);

        } else {

            if (cursorPosition > 0) {
                cursorPosition--;
            } else {
                cursorPosition = 0;
            }

            setPrevValue(step);
        }

        mView.setCursorInEditTextOfValue(stepKey, cursorPosition, paramNumber);
    }

    /**
     * Types 0 to 3 go to the action, clause, delay and notification setters with the step's data
     * key; a notification value is forwarded as raw text without conversion.
     */
    private void handleChangeParamValue(ScenarioStep step, String newValue, String keyOfMeasure, int paramNumber) {

        switch (step.getDataType()) {

            case 0:

                handleSetValueOfAction(step.getDataKey(), newValue);

                break;

            case 1:
                handleSetValueOfClause(step.getDataKey(), newValue, keyOfMeasure, paramNumber);

                break;

            case 2:
                handleSetValueOfDelay(step.getDataKey(), newValue, keyOfMeasure);

                break;

            case 3:
                handleSetValueOfNotification(step.getDataKey(), newValue);

                break;
        }
    }

    /**
     * Rebuilds UI data from the model, which still holds the last accepted value, so the view's
     * field reverts to that value.
     */
    private void setPrevValue(ScenarioStep step) {

        ScenarioStepData_Model stepData =
                ScenarioStepHelper.getDataOfStep(step,
                        mTitlesByKeysOfAllEntitiesForAction,
                        mTitlesByKeysOfAllEntitiesForClause,
                        mTitlesByKeysOfAllEntitiesForAllModes);

        LinkedHashSet<ScenarioCounter> allCounters = ScenarioCounterManager.getInstance().getAllCounters();

        ScenarioStepData_Ui stepDataUi = ScenarioStepManager.getInstance().convertModelStepDataToUiStepData(stepData, allCounters);

        if(mView != null) {

            mView.onStepDataUpdated(step.getKey(), stepDataUi);
        }
    }

    /**
     * The delay's text is converted to the model integer with the measure key before it is
     * forwarded.
     */
    private void handleSetValueOfDelay(String delayKey, String newValueInt, String keyOfMeasure) {

        int newValue = ScenarioDelayHelper.convertValueOfDelayFromUiToModel(newValueInt, keyOfMeasure);

        if(mActivityPresenter != null) {
            mActivityPresenter.onDelayValueChanged(delayKey, newValue);
        }
    }

    private void handleSetValueOfAction(String actionKey, String newValueStr) {

        int newValue = ActionManager.getInstance().convertValueOfActionFromUiToModel(actionKey, newValueStr);

        if(mActivityPresenter != null) {
            mActivityPresenter.onActionValueChanged(actionKey, newValue);
        }
    }

    /**
     * A conversion result of Integer.MIN_VALUE is not forwarded, so the clause's stored value is
     * not changed through this path.
     */
    private void handleSetValueOfClause(String clauseKey, String newValueStr, String keyOfMeasure, int paramNumber) {

        int newValue = ClauseManager.getInstance().convertValueOfClauseFromUiToModel(clauseKey, newValueStr, keyOfMeasure, paramNumber);

        if (newValue != Integer.MIN_VALUE) {

            if(mActivityPresenter != null) {
                mActivityPresenter.onClauseValueChanged(clauseKey, newValue, paramNumber);
            }
        }
    }

    private void handleSetValueOfNotification(String notificationKey, String newValue) {

        if(mActivityPresenter != null) {
            mActivityPresenter.onNotificationValueChanged(notificationKey, newValue);
        }
    }

    /**
     * Hides the soft keyboard first, then reports the move to the activity presenter with this
     * scenario's key and both positions.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        if(mView != null) {
            mView.hideSoftKeyboard();
        }

        if(mActivityPresenter != null) {
            mActivityPresenter.onStepMoved(mScenarioKey, fromPosition, toPosition);
        }
    }

    /**
     * Decides whether a step's value field takes text input. Unknown steps, clause steps and types
     * other than 0 and 1 answer true; only action steps ask ActionManager.
     */
    @Override
    public boolean isParamValueHasTextType(String stepKey) {


        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if(step == null) {
            return true;
        }

        switch (step.getDataType()) {

            case 0:

                String actionKey = step.getDataKey();

                return isParamValueHasTextType_Action(actionKey);

            case 1:

                String clauseKey = step.getDataKey();

                return isParamValueHasTextType_Clause(clauseKey);
        }

        return true;
    }

    private boolean isParamValueHasTextType_Action(String actionKey) {

        return ActionManager.getInstance().isParamValueHasTextType(actionKey);
    }

    private boolean isParamValueHasTextType_Clause(String clauseKey) {

        return true;
    }

    /**
     * Action values that are not text are edited through the color picker.
     */
    @Override
    public void onClickNotTextValueOfAction(String stepKey) {

        showColorPickerDialog(stepKey);
    }

    @Override
    public void onItemSelected() {

        if(mView != null) {
            mView.hideSoftKeyboard();
        }
    }

    /**
     * Brightness percentage used when the step's data cannot be read.
     */
    private int getDefaultBrightness() {

        return 100;
    }

    /**
     * Sets a parameter key through the same path as a user's choice from a list.
     */
    @Override
    public void setKeyOfParam(String stepKey, int paramNumber, String keyOfParam) {

        onUserChoseVariantOfParam(stepKey, paramNumber, keyOfParam);
    }

    /**
     * Stores the step key before any lookup, so a later onColorPicked applies to this step. Title
     * maps are fetched fresh from ConfigManager for the scenario's system instead of taken from
     * the cached fields. The initial color and brightness are both decoded by RgbHelper from the
     * same step value; without step data the defaults are used. Returns without a message if the
     * step or its scenario is missing.
     */
    private void showColorPickerDialog(String stepKey) {

        keyOfStepForColorPicker = stepKey;

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);
        if(step == null) {
            return;
        }

        Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(step.getScenarioKey());
        if(scenario == null) {
            return;
        }

        LinkedHashMap<String, String> actionsTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAction(scenario.getSystemKey());
        LinkedHashMap<String, String> clauseTitlesByKeys = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(scenario.getSystemKey());
        LinkedHashMap<String, String> titlesByKeysOfAllEntitiesForAllModes = ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAllModesBySystemKey(scenario.getSystemKey());

        ScenarioStepData_Model stepData =
                ScenarioStepManager.getInstance().getDataOfStep(stepKey, actionsTitlesByKeys, clauseTitlesByKeys, titlesByKeysOfAllEntitiesForAllModes);

        int colorValue = getDefaultRgbColor();

        if(stepData != null) {
            colorValue = getColorForDisplayByStepValue(stepData.getValue());
        }

        int brightness = getDefaultBrightness();

        if(stepData != null) {
            brightness = getBrightnessByStepValue(stepData.getValue());
        }

        if(mActivityPresenter != null) {
            // This presenter is passed as the ColorPickerListener, so the result comes back
            // through onColorPicked or onColorPickingCanceled.
            mActivityPresenter.showColorPickerDialog(keyOfStepForColorPicker, this, colorValue, brightness);
        }
    }

    private int getDefaultRgbColor() {

        return RgbDimmerHelper.DEFAULT_VALUE_RGB_COLOR;
    }

    /**
     * This method and getBrightnessByStepValue read the same packed int; RgbHelper separates its
     * color part from its brightness part.
     */
    private int getColorForDisplayByStepValue(int value) {
        return RgbHelper.getColorFromRgbColorWithBrightnessAtAlphaPlace(value);
    }

    private int getBrightnessByStepValue(int value) {
        return RgbHelper.getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(value);
    }

    /**
     * Makes sure a location is known before sunrise or sunset timers are used. A location already
     * saved for the system skips the lookup and just sets the default times. Otherwise the flow
     * checks permission, then location services, then fetches, and the activity presenter is asked
     * for whichever piece is missing. Results return through onLocationPermissionGranted or
     * Denied, onLocationSettingsDialogClosed and onLocationDetermined or DetermineFailed.
     */
    @Override
    public void onSunriseSunsetEnabled() {

        // Evaluates to false when there is no activity presenter, so the lookup is attempted in
        // that case.
        boolean locationAlreadyKnown = mActivityPresenter != null && LocationHelper.isPreviousLocation(mActivityPresenter.getSystemKey());

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSunriseSunsetEnabled() locationAlreadyKnown = " + locationAlreadyKnown);

        if(locationAlreadyKnown) {

            // местоположение уже известно, не запрашиваем его
            if(mView != null) {
                mView.setDefaultTimeForSunriseSunset();
            }

            return;
        }

        if(PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {

            tryGetLocation();

        } else {

            requestLocationPermission();
        }
    }

    /**
     * Relays the switch back to non-sunrise/sunset default times to the view when one is attached.
     */
    @Override
    public void onSunriseSunsetDisabled() {

        if(mView != null) {
            mView.setDefaultTimeForNotSunriseSunset();
        }
    }

    /**
     * Relays the event to the view when one is attached.
     */
    @Override
    public void onTimersShown() {

        if(mView != null) {
            mView.onTimersShown();
        }
    }

    /**
     * Fetches the location only when location services are on; otherwise it asks the activity
     * presenter to have them enabled, and onLocationSettingsDialogClosed checks again.
     */
    private void tryGetLocation() {

        boolean locationEnable = LocationHelper.isLocationEnable(AppCore.getContext());

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryGetLocation() locationEnable = " + locationEnable);

        if(locationEnable) {

            getLocation();

        } else {

            needEnableLocationForSunriseSunset();
        }
    }

    /**
     * Notifies the view on the calling thread, then requests a coarse location on a DaemonThread
     * with a 15000 ms (15 s) timeout. The outcome arrives asynchronously through
     * onLocationDetermined or onLocationDetermineFailed on this presenter.
     */
    private void getLocation() {

        mView.onStartGetLocation();

        new DaemonThread(
                new Runnable() {
                    @Override
                    public void run() {

                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLocation() ");

                        ImLocationManager.getInstance().getCurrentCoarseLocation(mThisPresenter, 15000L);
                    }
                }
        ).start();
    }

    private void needEnableLocationForSunriseSunset() {

        if(mActivityPresenter != null) {
            mActivityPresenter.needEnableLocationForSunriseSunset();
        }
    }

    private void requestLocationPermission() {

        if(mActivityPresenter != null) {
            mActivityPresenter.requestLocationPermission();
        }
    }

    /**
     * Applies a picked color to the step remembered by showColorPickerDialog. An empty remembered
     * key, or a step that no longer exists, is logged and ignored. The key is not cleared
     * afterwards, so it stays set for later callbacks.
     */
    @Override
    public void onColorPicked(int pickedColor, int brightness) {

        if(keyOfStepForColorPicker.equals("")) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onColorPicked() RETURN, keyOfStepForColorPicker is empty");
            return;
        }

        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(keyOfStepForColorPicker);
        if(step == null) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onColorPicked() RETURN, step == NULL, keyOfStepForColorPicker = " + keyOfStepForColorPicker);
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onColorPicked() color = " + pickedColor + ", brightness = " + brightness);

        handleChangeParamValue_Color(step, pickedColor, brightness);
    }

    /**
     * Only action steps accept a color; other step types are logged and ignored.
     */
    private void handleChangeParamValue_Color(ScenarioStep step, int pickedColor, int brightness) {

        switch (step.getDataType()) {

            case 0:

                handleChangeParamValue_Color_Action(step.getDataKey(), pickedColor, brightness);

                break;

            default:

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleChangeParamValue_Color() DO NOTHING, stepDataType = " + step.getDataType());

                break;
        }
    }

    /**
     * Color and brightness are merged into one int by RgbHelper, and that int is sent to the
     * activity presenter as the action's new value.
     */
    private void handleChangeParamValue_Color_Action(String actionKey, int pickedColor, int brightness) {

        int rgbColorForDisplay = RgbHelper.getRgbColorForDisplay(pickedColor, brightness);

        if(mActivityPresenter != null) {

            mActivityPresenter.onActionValueChanged(actionKey, rgbColorForDisplay);
        }
    }

    /**
     * Cancelling only logs; keyOfStepForColorPicker keeps its value.
     */
    @Override
    public void onColorPickingCanceled() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onColorPickingCanceled() ");
    }

    /**
     * On success the view shows the result and gets the sunrise/sunset default times. The location
     * is saved under the system key that onSunriseSunsetEnabled checks through LocationHelper.
     */
    @Override
    public void onLocationDetermined(Location location) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationDetermined() location = " + location
                + ", address = " + LocationHelper.getAddressByLocation(location));

        if(mView != null) {

            mView.onSuccessGetLocation();
            mView.setDefaultTimeForSunriseSunset();
        }

        if(mActivityPresenter != null) {
            LocationHelper.saveLocationAndSunriseSunsetData(mActivityPresenter.getSystemKey(), location);
        }
    }

    /**
     * A failure shows the error and falls back to the default times for timers without sunrise or
     * sunset; nothing is saved.
     */
    @Override
    public void onLocationDetermineFailed(int errorCode, String error) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationDetermineFailed() errorCode = " + errorCode
                + ", errorText = " + error);

        if(mView != null) {

            mView.onErrorGetLocation(error);
            mView.setDefaultTimeForNotSunriseSunset();
        }
    }

    /**
     * A denied permission is handled as a failed determination with error code 1 and the text
     * LocationHelper returns for that code.
     */
    @Override
    public void onLocationPermissionDenied() {

        String errorText = LocationHelper.getErrorText(1);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationPermissionDenied() call onLocationDetermineFailed()");

        onLocationDetermineFailed(1, errorText);
    }

    /**
     * Granting the permission resumes at the location-services check.
     */
    @Override
    public void onLocationPermissionGranted() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationPermissionGranted() call tryGetLocation()");

        tryGetLocation();
    }

    /**
     * Ignores input where both login and password are empty; if only one of them is empty, the
     * input is still forwarded. Only the step key and address type are logged, never the
     * credentials.
     */
    @Override
    public void onInputNewNotificationAddress(String stepKey, ScenarioNotificationAddressType addressType, String accountLogin, String accountPassword) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onInputNewNotificationAddress() stepKey = " + stepKey + ", addressType = " + addressType);

        if(accountLogin.equals("") && accountPassword.equals("")) {
            return;
        }

        if(mActivityPresenter != null) {
            mActivityPresenter.onInputNewNotificationAddress(stepKey, addressType, accountLogin, accountPassword);
        }
    }
}
