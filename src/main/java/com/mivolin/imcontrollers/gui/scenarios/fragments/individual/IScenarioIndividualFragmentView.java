/*
 * Declares what the individual-scenario fragment view can be asked to do. This covers showing,
 * creating, updating and removing step rows, timer and variant choice dialogs, notification
 * address input, cursor placement in a value field, and reporting a location lookup as started,
 * failed or succeeded.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;

interface IScenarioIndividualFragmentView {
    void selectStepType();

    void onTimersShown();

    void setDefaultTimeForSunriseSunset();

    void setDefaultTimeForNotSunriseSunset();

    void onStepCreated(String key, ScenarioStepData_Ui data);

    void onStepsDataCreated(ArrayList<String> keys, ArrayList<ScenarioStepData_Ui> stepsData);

    void onStepDataUpdated(String key, ScenarioStepData_Ui data);

    void showTimerDialog(String key, TimerDataDetailed timerData);

    void onStepRemoved(String key);

    void hideSoftKeyboard();

    void setCursorInEditTextOfValue(String key, int start, int end);

    /**
     * variants has the same LinkedHashMap<String, VariantOfParamData> shape that
     * RecycleViewAdapterForVariantsOfParam copies into its item map.
     */
    void selectVariantOfParam(String paramKey,
                              final int param,
                              final LinkedHashMap<String, VariantOfParamData> variants);

    void onRemoveVariantOfParam(final String toDelete);

    void inputNotificationAddress(String addressKey, ScenarioNotificationAddressType addressType);

    void onStartGetLocation();

    void onErrorGetLocation(String errorText);

    void onSuccessGetLocation();
}
