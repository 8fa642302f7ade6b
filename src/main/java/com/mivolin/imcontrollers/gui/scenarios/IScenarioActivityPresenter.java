/*
 * Declares the presenter contract for the scenario screen. A view of type IScenarioActivityView is
 * attached through bindView, and the presenter of the individual-scenario fragment is linked
 * through setIndividualFragmentPresenter. Scenarios are addressed by string keys. Every
 * step-editing call takes a step key first, then the chosen title, key or number. Upload calls
 * take collections of scenario keys, and one variant also names the controllers to operate on.
 */
package com.mivolin.imcontrollers.gui.scenarios;

import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioParamsData_UI;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.IScenarioIndividualFragmentPresenter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Extending ConfigPacker.IConfigPackerListener means any implementation must also provide every
 * callback of that listener.
 */
public interface IScenarioActivityPresenter extends ConfigPacker.IConfigPackerListener {
    String getSystemKey();

    void setIndividualFragmentPresenter(IScenarioIndividualFragmentPresenter pres);

    /**
     * The LinkedHashSet type keeps insertion order and is the same type
     * onSelectedControllersForFilter accepts.
     */
    LinkedHashSet<ControllerIdentifier> getFilterControllerIdentifiers();

    /**
     * The three title getters return String-to-String LinkedHashMaps, so iteration follows
     * insertion order.
     */
    LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForAction();

    LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForAllEntitiesForAllModes();

    LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForClause();

    // Methods
    void closeFragmentOfParamsOfScenario();

    void showScenarioSettings(String scenarioKey);

    void showScenario(String scenarioKey);

    void updateScenariosData();

    /**
     * The view attached here declares the callbacks listed in IScenarioActivityView.
     */
    void bindView(IScenarioActivityView view);

    void setParamsForScenario(String scenarioKey, ScenarioParamsData_UI dta);

    void init(String s);

    void removeScenarios(final Collection<String> keysToDelete);

    void cancelCurrentTask();

    void setCurrentTaskCanceled(boolean currentTaskCanceled);

    void destroy();

    void onSelectedControllersForFilter(LinkedHashSet<ControllerIdentifier> selectedControllerIdentifiers);

    void createScenario();

    void createScenarioStep(int scenarioStepType, String scenarioKey);

    void removeScenarioStep(String stepKey);

    void onFinishInitScenariosList();

    void setClauseType(String stepKey, String typeTitle);

    void setClauseParam1(String stepKey, String param1Title);

    void setClauseParam2(String stepKey, String param2Title);

    void onClauseValueChanged(String stepKey, int index, int value);

    void setClauseVariantValue(String stepKey, String variantValueTitle);

    void setClauseAddParam(String stepKey, String addParamTitle);

    void setClauseEntityMode(String stepKey, int entityType);

    void onTimerDataInClauseChanged(String stepKey, TimerDataDetailed timerDataDetailed);

    void setActionEntity(String stepKey, String entityTitle);

    void setActionCommand(String stepKey, String commandTitle, int entityType);

    void setActionVariantValue(String stepKey, String variantValueTitle);

    void onActionValueChanged(String stepKey, int value);

    void setCounterStatus(String stepKey, String status);

    void setCounterValue(String stepKey, int selectedValue);

    void setCounterMeasure(String stepKey, String measure);

    void setDelayMeasure(String stepKey, String delaKey);

    void onDelayValueChanged(String stepKey, int value);

    void setNotificationProvider(String stepKey, String providerKey);

    void setNotificationController(String stepKey, String controllerKey);

    void setNotificationAddresses(String stepKey, String addresses);

    void onNotificationValueChanged(String stepKey, String value);

    void onNotificationFlagChanged(String stepKey, int flagIndex);

    /**
     * The parameter order matches IScenarioActivityView.showColorPickerDialog: a key, the
     * listener, then two ints.
     */
    void showColorPickerDialog(String scenarioKey, ColorPickerListener listener, int colorSynch, int mReason);

    void uploadScenarios(final Collection<String> scenariosKeys);

    void onStepMoved(String scenarioKey, int fromPosition, int toPosition);

    /**
     * requestLocationPermission matches the view method of the same name.
     * onLocationPermissionGranted and onLocationPermissionDenied match the pair in
     * IScenarioIndividualFragmentPresenter, so the calls can be relayed between the two.
     */
    void requestLocationPermission();

    void needEnableLocationForSunriseSunset();

    void onLocationPermissionGranted();

    void onLocationPermissionDenied();

    /**
     * Unlike uploadScenarios, this takes the controllers to operate on as a second collection.
     */
    void uploadScenariosToAvailableControllersOnly(final Collection<String> scenariosKeysToUpload,
                                                   final Collection<ControllerIdentifier> controllersToOperate
    );

    /**
     * Same parameters as IScenarioIndividualFragmentPresenter.onInputNewNotificationAddress, with
     * a step key in place of the param value key.
     */
    void onInputNewNotificationAddress(String stepKey,
                                       ScenarioNotificationAddressType type,
                                       String address,
                                       String textDataForLogInApp
    );

    void onClickDeleteVariantOfAddressOfNotification(String stepKey, String toDelete);

}
