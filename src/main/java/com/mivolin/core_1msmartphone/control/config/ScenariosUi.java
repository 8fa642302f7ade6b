/*
 * Callback interface through which configuration and scenario code reports to the UI. It covers
 * scenario and step creation, changes and removal, results of saving scenarios from a controller,
 * waiting to connect to a controller's Wi-Fi network, and per-controller config update progress
 * and failures. Because it extends ConfigPacker.IConfigPackerListener, implementers must also
 * handle that listener's callbacks.
 */
package com.mivolin.core_1msmartphone.control.config;

import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.Collection;
import java.util.LinkedHashMap;

public interface ScenariosUi
        extends ConfigPacker.IConfigPackerListener {

    /* Scenarios */
    void onFailedPackScenarios(LinkedHashMap<ControllerIdentifier, Integer> errControllers);

    void onScenarioCreated(Scenario scenario);

    void notifyUserScenariosAbsent();


    /* Scenario Step */
    void onScenarioStepCreated(ScenarioStep scenarioStep);

    void onScenarioStepDataChanged(String id);

    /**
     * Takes a collection, so one call can report several removed scenario IDs.
     */
    void onScenariosRemoved(Collection<String> scenariosID);

    void onScenarioStepRemoved(String stepID);

    void notifyUserSuccessSaveScenariosFromController();

    void notifyUserFailedSaveScenariosFromController();

    void notifyUserFailedSaveScenarioFromController();

    void notifyUserSuccessSaveScenarioFromController();

    /**
     * Paired with onStopWaitingConnectToControllerNetwork; a failed attempt is reported through
     * onFailedConnectToControllerNetwork with the SSID.
     */
    void onStartWaitingConnectToControllerNetwork(String ssid);

    void onStopWaitingConnectToControllerNetwork();

    void onFailedConnectToControllerNetwork(String ssid);

    void onUnpackException(String exception);


    /* User notifiers */
    void notifyUserAboutScenariosWithoutControllers(String msg);

    void notifyUserConfigClearSuccess(String msg);

    void notifyUserConfigUploadFailed(String msg, boolean showAllUser);

    void notifyUserConfigGettingFailed(String msg);


    /* Config updating progress */
    void onConfigUpdatingStart(ControllerIdentifier controllerIdentifier);

    /**
     * Ends the progress begun by onConfigUpdatingStart for the same controller identifier.
     */
    void onConfigUpdatingFinish(ControllerIdentifier controllerIdentifier, boolean showParamsUser);

    void onConfigUploadFailed(ControllerIdentifier controllerIdentifier);

    void onConfigClearFailed(ControllerIdentifier controllerIdentifier);

}
