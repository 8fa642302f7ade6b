/*
 * Describes what the presenter can ask the scenarios-list screen to do. It can show or refresh
 * rows as ScenarioItemDataUi, reflect created and removed scenarios, and open the removal
 * confirmation and filter dialogs. It can also show confirmations or notices for copying and
 * uploading. isReady lets the caller check whether the screen can accept these calls.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.list;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public interface IScenariosListFragmentView {

    boolean isReady();

    void showScenarios(ArrayList<ScenarioItemDataUi> scenarios);

    void onScenarioCreated(ScenarioItemDataUi createdItemData);

    void onScenariosRemoved(Collection<String> removedScenarioIDs);

    void showConfirmRemovingDialog();

    void showFilter(Collection<String> controllerAliases);

    /**
     * Both arguments are LinkedHashSet, so the dialog receives controllers in insertion order; the
     * second set holds the identifiers to show as already checked.
     */
    void selectControllersForFilter(LinkedHashSet<Controller> controllers, LinkedHashSet<ControllerIdentifier> checkedControllers);

    void onScenarioDataUpdated(ArrayList<ScenarioItemDataUi> scenarios);

    void clearFilter();

    void confirmUploadScenarios(String description);

    void confirmCopyScenarios(String description);

    void notifyUserWrongConnectionForUploadScenarios();

    /**
     * The upload confirmation receives the scenario names, the aliases of available controllers,
     * and three separate groups of controllers that are not available for upload.
     */
    void showDialogConfirmUploadScenariosToAvailableControllersOnly(Collection<String> scenariosForUploadNames,
                                                                    Collection<String> availableForUploadScenariosControllerAliases,
                                                                    Collection<String> notAvailableForUploadControllerAliases,
                                                                    Collection<String> notAvailableForUploadFromEdtStarted,
                                                                    Collection<String> notAvailableForUploadNotFullControllers);

    /**
     * Sets the check mark of one row, found by its scenario key.
     */
    void setCheckedStateOfScenario(String key, boolean state);

    void notifyUserNothingSelected();

    void notifyUserNotAvailableControllersForUploadScenarios(Collection<String> availableForUploadControllersAliases,
                                                             Collection<String> availableForUploadScenariosDescriptions,
                                                             Collection<String> notAvailableControllerAliases,
                                                             Collection<String> notAvailableScenarioDescription
                                                                    );
}
