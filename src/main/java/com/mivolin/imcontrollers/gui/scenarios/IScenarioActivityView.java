/*
 * Declares the callbacks the scenario screen view offers. They cover list refreshes, creation and
 * removal of scenarios and steps, toasts, config getting, updating, packing, uploading and
 * clearing, waiting for a controller network, a colour picker, and location prompts. isReady
 * returns whether the view is ready.
 */
package com.mivolin.imcontrollers.gui.scenarios;

import androidx.annotation.NonNull;

import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;

import java.util.Collection;
import java.util.LinkedHashMap;

public interface IScenarioActivityView {
    boolean isReady();

    void onFinishInit();

    void closeFragmentOfParamsOfScenario();

    void showScenarioSettings(final String cmIdentifier);

    void showScenario(final String cmIdentifier);

    /**
     * scenariosData is non-null and is a LinkedHashMap, so its entries arrive in insertion order.
     */
    void onScenariosDataUpdated(@NonNull final LinkedHashMap<String, String> scenariosData);

    void onStartRemovingScenarios();

    void onScenariosRemoved(final Collection<String> removedKeys);

    void onScenarioCreated(@NonNull final Scenario scenarioToAdd);

    void onScenarioStepCreated(@NonNull ScenarioStep scenarioStepToAdd);

    void onScenarioStepRemoved(String stepKeyRemoved);

    void showErrToast(String toastText);

    void showSuccessToast(String toastText);

    void onStepDataUpdated(final String key, final ScenarioStepData_Model stepData);

    /**
     * Takes a key, the listener, an initial colour and a request code, in the same order as the
     * presenter's showColorPickerDialog.
     */
    void showColorPickerDialog(final String key, final ColorPickerListener listener, final int initialColor, final int requestCode);

    void hideSoftKeyboardIfNecessary();

    void onConfigGettingFailed(String errMsg);

    void onConfigUpdatingStart(String m);

    void onConfigUpdatingFinish(String m, boolean wasSuccess);

    void onFailedPackScenarios(String errMsg);

    void onStartWaitingConnectToControllerNetwork(String controllerTitle);

    void onStopWaitingConnectToControllerNetwork();

    void onFailedConnectToControllerNetwork(String controllerTitle);

    void onConfigUploadFailed(String errMsg);

    void onConfigClearFailed(String errMsg);

    void requestLocationPermission();

    void showDialogNeedEnableLocationForSunriseSunset();
}
