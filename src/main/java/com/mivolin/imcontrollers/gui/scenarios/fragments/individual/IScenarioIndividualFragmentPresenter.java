/*
 * Declares the presenter contract for one scenario's step list. It covers creating and removing
 * steps, the echo callbacks after those happen, timer input, choosing or deleting parameter
 * variants, notification addresses and the location permission outcome.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;

/**
 * Because this extends StepViewListener, every implementation also handles the step-row events
 * declared there.
 */
public interface IScenarioIndividualFragmentPresenter extends StepViewListener {
    void init();

    void createStepWithType(int scenarioStepType);

    /**
     * onScenarioStepCreated, onScenarioStepRemoved and onStepDataUpdated take the same argument
     * types as the IScenarioActivityView callbacks of the same names.
     */
    void onScenarioStepCreated(ScenarioStep scenarioStepToAdd);

    void removeStep(final String key);

    void onScenarioStepRemoved(String stepKeyRemoved);

    void onStepDataUpdated(String key, ScenarioStepData_Model data);

    void onTimerInputted(String key, TimerDataDetailed timerData);

    void onClickCreateStep();

    void onClickDeleteVariantOfParam(String paramValueKey, int paramIndex, String toDelete);

    void onUserChoseVariantOfParam(String paramValueKey, int paramIndex, String text);

    void onInputNewNotificationAddress(String paramValueKey,
                                       ScenarioNotificationAddressType type,
                                       String address,
                                       String textDataForLogInApp
    );

    void onLocationPermissionGranted();

    void onLocationPermissionDenied();

    void onLocationSettingsDialogClosed();
}
