/*
 * Lists the calls a scenarios-list screen makes on its presenter. These cover taps that identify a
 * scenario by key, creating, removing and reordering scenarios, and choosing controllers for a
 * filter. Copying, uploading and removing come as paired calls, such as tryUploadScenarios with
 * onConfirmUploadScenarios. It also answers whether a scenario has failed.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.list;

import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.Collection;
import java.util.LinkedHashSet;

public interface IScenariosListFragmentPresenter {

    void init();

    void tryCopyScenarios();

    void tryUploadScenarios();

    void onScenarioSelectedByUser(String key);

    void createScenario();

    void onScenarioCreated(Scenario createdScenario);

    void onScenarioSettingsSelectedByUser(String key);

    void onScenariosRemoved(Collection<String> ids);

    void onClickRemoveScenarios();

    void onClickConfirmRemoveScenarios();

    void onClickFilter();

    void onScenarioMove(int from, int to);

    void onSelectedControllersForFilter(LinkedHashSet<ControllerIdentifier> selectedControllers);

    void onClickClearFilter();

    void checkAllScenarios();

    void onConfirmUploadScenarios();

    void onConfirmCopyScenarios();

    void onConfirmUploadScenariosToAvailableControllersOnly();

    boolean isScenarioFailed(String key);

    void changeCheckingStateOfScenario(String key);
}
