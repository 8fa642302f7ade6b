/*
 * Connects a scenario-editing screen to the shared ControlScenarios singleton. It registers itself
 * with ControlScenarios as the UI callback, forwards each scenario and step edit to
 * ControlScenarios unchanged, and passes results, progress and errors back to the bound view as
 * calls or toast messages. The expected order is bindView, then init, then destroy; destroy
 * unregisters the presenter and drops the view, so later callbacks find a null view and are
 * ignored. init loads three entity title maps for the system key on a daemon thread and then
 * refreshes the scenario list on another daemon thread, which waits briefly for the view to be
 * ready. A set of controller identifiers used as an upload filter is shared between threads under
 * its own lock, and each upload copies it.
 */
package com.mivolin.imcontrollers.gui.scenarios;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.pack.PackConfigException;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioParamsData_UI;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.IScenarioIndividualFragmentPresenter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Serves two roles: the presenter that the scenario activity calls, and the ScenariosUi callback
 * that ControlScenarios calls when scenarios, steps or uploads change.
 */
class ScenarioActivityPresenter implements IScenarioActivityPresenter, ScenariosUi {

    private static final String TAG = "1m_cScenarioActivityPresenter";
    private static final String TAG_LOG = "cScenarioActivityPresenter ";

    /**
     * Key of the system whose scenarios are shown. It is set by init and scopes the list refresh,
     * scenario creation and uploads, so it is null until init runs.
     */
    private String mSystemKey;

    /**
     * The three title maps are assigned on the init background thread. Until that thread has run
     * they are null, and the getters and step-data building pass that null along.
     */
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForAction;
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForClause;
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForAllModes;

    /**
     * Null before bindView and after destroy. Most callbacks check it first, because
     * ControlScenarios and the background threads may call in at any time.
     */
    private IScenarioActivityView mView;

    /**
     * Receives the location permission results. Those results are dropped while this is unset.
     */
    private IScenarioIndividualFragmentPresenter mIndividualFragmentPresenter;

    /**
     * Controllers chosen by the user to filter uploads. The set also serves as its own lock, and
     * every reader copies it while holding that lock, so no caller sees it half replaced.
     */
    private final LinkedHashSet<ControllerIdentifier> FILTER_CONTROLLERS_IDENTIFIERS =
            new LinkedHashSet<>();

    @Override
    public void bindView(final IScenarioActivityView view) {

        mView = view;
    }

    @Override
    public void init(final String systemKey) {

        // Registration comes before the background load, so callbacks that ControlScenarios raises
        // during loading already reach this presenter.
        ControlScenarios.getInstance().setUi(this);

        // Assigned before the thread starts, so the thread reads the new key.
        mSystemKey = systemKey;

        // The config lookups run off the calling thread. The maps are assigned before
        // updateScenariosData starts its own thread, so that thread starts after all three are
        // set.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                mTitlesByKeysOfAllEntitiesForAction =
                        ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAction(mSystemKey);

                mTitlesByKeysOfAllEntitiesForClause =
                        ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForClause(mSystemKey);

                mTitlesByKeysOfAllEntitiesForAllModes =
                        ConfigManager.getInstance().getTitlesByKeysOfAllEntitiesForAllModesBySystemKey(mSystemKey);

                updateScenariosData();

            }
        }).start();

    }

    @Override
    public void destroy() {

        // Unregistering first stops new callbacks from ControlScenarios. Clearing the view makes
        // any callback already running, and the refresh thread, skip the view.
        ControlScenarios.getInstance().removeUi(this);

        mView = null;
    }

    @Override
    public void onFinishInitScenariosList() {

        // Any exception thrown by the view is logged, not passed on, because ControlScenarios
        // calls this as a notification and does not expect the view to fail.
        if (mView != null) {

            try {
                mView.onFinishInit();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "onFinishInitScenariosList() Exception = " + e);
            }
        }
    }

    @Override
    public void updateScenariosData() {

        // Each call starts a new daemon thread, so refreshes that overlap may deliver their
        // results in any order.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                final LinkedHashMap<String, String> titlesByKeysOfScenarios =
                        ScenarioManager.getInstance().getAllScenariosTitlesByKeysOfSystem(mSystemKey);

                // Without a bound view the fetched titles are discarded. Otherwise the thread
                // blocks in waitViewReady for at most about two seconds.
                if (mView != null) {

                    waitViewReady();

                    // The field is read again into a local after the wait, because destroy may
                    // have cleared it meanwhile. The titles are delivered even if the view never
                    // reported ready before the timeout.
                    final IScenarioActivityView view = mView;

                    if (view != null) view.onScenariosDataUpdated(titlesByKeysOfScenarios);

                }
            }
        }).start();
    }

    /**
     * Waits up to 2 seconds until the view reports that it is ready.
     */
    private void waitViewReady() {

        try {

            // A view that is already ready returns at once, without sleeping.
            if (mView != null && mView.isReady()) return;

            // Polls every 50 ms against a 2000 ms deadline. For example, if isReady becomes true
            // after 130 ms, the checks fall at about 0, 50, 100 and 150 ms, and the loop ends
            // after three sleeps. A view that never becomes ready costs about forty sleeps.
            long stampEnd = System.currentTimeMillis() + 2000;

            long stampCurrent = System.currentTimeMillis();

            // If destroy clears mView during the wait, this call throws. The catch below logs the
            // exception and the wait ends early.
            while (!mView.isReady() && stampEnd > stampCurrent) {

                Thread.sleep(50);

                stampCurrent = System.currentTimeMillis();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "waitViewReady() Exception = " + e);
        }
    }

    @Override
    public void createScenario() {

        // The view is not touched here. A new scenario reaches the view only through the
        // onScenarioCreated callback.
        ControlScenarios.getInstance().createScenario(mSystemKey);
    }

    @Override
    public void removeScenarios(final Collection<String> scenarioKeys) {

        if (mView != null) {
            try {
                // The view is told before the request goes out, so it can show progress. The
                // removal is still requested when no view is bound.
                mView.onStartRemovingScenarios();
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "removeScenarios() Exception = " + e);
            }
        }

        ControlScenarios.getInstance().removeScenarios(scenarioKeys);
    }

    @Override
    public void showScenario(final String scenarioKey) {

        if (mView != null) {
            try {
                mView.showScenario(scenarioKey);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "showScenario() Exception = " + e);
            }
        }
    }

    @Override
    public void showScenarioSettings(final String scenarioKey) {

        if (mView != null) {
            try {
                mView.showScenarioSettings(scenarioKey);
            } catch (NullPointerException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "showScenarioSettings() Exception = " + e);
            }
        }
    }

    @Override
    public void createScenarioStep(final int position,
                                   final String scenarioKey) {

        // Like all the step editing methods down to onNotificationFlagChanged, this forwards its
        // arguments unchanged to ControlScenarios. The view learns of the changes only through the
        // step callbacks further down.
        ControlScenarios.getInstance().createScenarioStep(position, scenarioKey);
    }

    @Override
    public void removeScenarioStep(final String stepKey) {

        ControlScenarios.getInstance().removeScenarioStep(stepKey);
    }

    @Override
    public void setActionEntity(final String stepKey,
                                final String entityKey) {

        ControlScenarios.getInstance().setActionEntity(stepKey, entityKey);
    }

    @Override
    public void setActionCommand(final String stepKey,
                                 final String commandKey,
                                 final int entityType) {

        ControlScenarios.getInstance().setActionCommand(stepKey, commandKey, entityType);
    }

    @Override
    public void setActionVariantValue(final String stepKey,
                                      final String variantValue) {
        ControlScenarios.getInstance().setActionVariantValue(stepKey, variantValue);
    }

    @Override
    public void setClauseType(final String stepKey,
                              final String clauseType) {

        ControlScenarios.getInstance().setClauseType(stepKey, clauseType);
    }

    @Override
    public void setClauseParam1(final String stepKey,
                                final String param1) {
        ControlScenarios.getInstance().setClauseParam1(stepKey, param1);
    }

    @Override
    public void setClauseParam2(final String stepKey,
                                final String param2) {
        ControlScenarios.getInstance().setClauseParam2(stepKey, param2);
    }

    @Override
    public void setClauseVariantValue(final String stepKey,
                                      final String variantValue) {
        ControlScenarios.getInstance().setClauseVariantValue(stepKey, variantValue);
    }

    @Override
    public void setClauseAddParam(final String stepKey, final String param) {
        ControlScenarios.getInstance().setClauseAddParam(stepKey, param);
    }

    @Override
    public void setClauseEntityMode(final String stepKey,
                                    final int mode) {
        ControlScenarios.getInstance().setClauseEntityMode(stepKey, mode);
    }

    @Override
    public void setCounterStatus(final String stepKey,
                                 final String status) {
        ControlScenarios.getInstance().setCounterStatus(stepKey, status);
    }

    @Override
    public void setCounterValue(final String stepKey,
                                final int value) {
        ControlScenarios.getInstance().setCounterValue(stepKey, value);
    }

    @Override
    public void setCounterMeasure(final String stepKey,
                                  final String value) {
        ControlScenarios.getInstance().setCounterMeasure(stepKey, value);
    }

    @Override
    public void setDelayMeasure(final String stepKey,
                                final String value) {
        ControlScenarios.getInstance().setDelayMeasure(stepKey, value);
    }

    @Override
    public void setNotificationController(final String stepKey,
                                          final String controllerKey) {
        ControlScenarios.getInstance().setNotificationController(stepKey, controllerKey);
    }

    @Override
    public void setNotificationProvider(final String stepKey,
                                        final String notificationProviderKey) {
        ControlScenarios.getInstance().setNotificationProvider(stepKey, notificationProviderKey);
    }

    @Override
    public void setNotificationAddresses(final String stepKey,
                                         final String addressesCsKeys) {
        ControlScenarios.getInstance().setNotificationAddresses(stepKey, addressesCsKeys);
    }

    @Override
    public void onInputNewNotificationAddress(final String stepKey, final ScenarioNotificationAddressType addressType,
                                              final String address, final String prefix) {
        ControlScenarios.getInstance().onInputNewNotificationAddress(stepKey, addressType, address, prefix);
    }

    @Override
    public void onClickDeleteVariantOfAddressOfNotification(final String stepKey, final String variantIdentifier) {
        // This is the only forwarding call that also passes the three title maps. If the init
        // thread has not finished yet, they are still null.
        ControlScenarios.getInstance().onClickDeleteVariantOfAddressOfNotification(stepKey, variantIdentifier,
                mTitlesByKeysOfAllEntitiesForAction, mTitlesByKeysOfAllEntitiesForClause,
                mTitlesByKeysOfAllEntitiesForAllModes);
    }

    @Override
    public void onTimerDataInClauseChanged(final String stepKey, final TimerDataDetailed timerData) {

        ControlScenarios.getInstance().onTimerDataInClauseChanged(stepKey, timerData);
    }

    @Override
    public void onActionValueChanged(final String stepKey, final int value) {

        ControlScenarios.getInstance().onActionValueChanged(stepKey, value);
    }

    @Override
    public void onClauseValueChanged(final String stepKey, final int clauseIndex, final int value) {

        ControlScenarios.getInstance().onClauseValueChanged(stepKey, clauseIndex, value);
    }

    @Override
    public void onDelayValueChanged(final String stepKey, final int value) {

        ControlScenarios.getInstance().onDelayValueChanged(stepKey, value);
    }

    @Override
    public void onNotificationValueChanged(final String stepKey, final String value) {

        ControlScenarios.getInstance().onNotificationValueChanged(stepKey, value);
    }

    @Override
    public void onNotificationFlagChanged(final String stepKey, final int flag) {

        ControlScenarios.getInstance().onNotificationFlagChanged(stepKey, flag);
    }

    @Override
    public void onStepMoved(final String stepKey,
                            final int startingPosition,
                            final int endingPosition) {

        // The keyboard is hidden only after the move has been forwarded, and only when a view is
        // bound.
        ControlScenarios.getInstance().onStepMoved(stepKey, startingPosition, endingPosition);

        if (mView != null) {
            mView.hideSoftKeyboardIfNecessary();
        }
    }

    @Override
    public void setParamsForScenario(final String scenarioKey, final ScenarioParamsData_UI paramsData) {

        // Only the title in paramsData is used. It goes straight to ScenarioManager, not through
        // ControlScenarios.
        ScenarioManager.getInstance().updateTitleOfScenario(scenarioKey,
                paramsData.title);

    }

    @Override
    public void closeFragmentOfParamsOfScenario() {

        if (mView != null) {

            mView.closeFragmentOfParamsOfScenario();
        }
    }

    @Override
    public void showColorPickerDialog(final String entityKey,
                                      final ColorPickerListener listener,
                                      final int position,
                                      final int selectedColor) {

        if (mView != null) {

            mView.showColorPickerDialog(entityKey, listener, position, selectedColor);

        }
    }

    @Override
    public void needEnableLocationForSunriseSunset() {

        if (mView != null) {
            mView.showDialogNeedEnableLocationForSunriseSunset();
        }
    }

    @Override
    public void requestLocationPermission() {

        if (mView != null) {
            mView.requestLocationPermission();
        }
    }

    @Override
    public void onLocationPermissionDenied() {

        // Permission results go to the individual fragment presenter, not to the view.
        if (mIndividualFragmentPresenter != null) {
            mIndividualFragmentPresenter.onLocationPermissionDenied();
        }
    }

    @Override
    public void onLocationPermissionGranted() {

        if (mIndividualFragmentPresenter != null) {
            mIndividualFragmentPresenter.onLocationPermissionGranted();
        }
    }

    @Override
    public String getSystemKey() {

        return mSystemKey;
    }

    @Override
    public LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForAction() {

        // This getter and the two below return the stored map itself, so callers share it with
        // this presenter.
        return mTitlesByKeysOfAllEntitiesForAction;
    }

    @Override
    public LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForClause() {

        return mTitlesByKeysOfAllEntitiesForClause;
    }

    @Override
    public LinkedHashMap<String, String> getTitlesByKeysOfAllEntitiesForAllEntitiesForAllModes() {

        return mTitlesByKeysOfAllEntitiesForAllModes;
    }

    @Override
    public void onSelectedControllersForFilter(final LinkedHashSet<ControllerIdentifier> controllerIdentifiers) {

        // Clearing and refilling under the lock makes the replacement atomic for the readers,
        // which copy under the same lock. Duplicate identifiers collapse into one entry, and
        // insertion order is kept.
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {

            FILTER_CONTROLLERS_IDENTIFIERS.clear();

            FILTER_CONTROLLERS_IDENTIFIERS.addAll(controllerIdentifiers);
        }
    }

    @Override
    public LinkedHashSet<ControllerIdentifier> getFilterControllerIdentifiers() {

        // The caller gets its own copy, so changes to it leave the filter unchanged.
        final LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            result.addAll(FILTER_CONTROLLERS_IDENTIFIERS);
        }

        return result;
    }

    @Override
    public void uploadScenarios(final Collection<String> scenarioKeys) {

        // The filter is copied and the lock released before the upload call. A filter change
        // during the upload therefore does not affect this request, and the upload does not hold
        // the lock.
        final LinkedHashSet<ControllerIdentifier> filterIdentifiers = new LinkedHashSet<>();

        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {

            filterIdentifiers.addAll(FILTER_CONTROLLERS_IDENTIFIERS);
        }

        ControlScenarios.getInstance().uploadScenarios(mSystemKey, scenarioKeys,
                filterIdentifiers);
    }

    @Override
    public void uploadScenariosToAvailableControllersOnly(final Collection<String> scenarioKeys,
                                                          final Collection<ControllerIdentifier> identifiersOfAvailableControllers) {

        final LinkedHashSet<ControllerIdentifier> filterIdentifiers = new LinkedHashSet<>();

        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {

            filterIdentifiers.addAll(FILTER_CONTROLLERS_IDENTIFIERS);
        }

        // Passes both the caller's list of reachable controllers and the filter snapshot, and
        // leaves combining them to ControlScenarios.
        ControlScenarios.getInstance().uploadScenariosToAvailableControllersOnly(mSystemKey, scenarioKeys,
                identifiersOfAvailableControllers, filterIdentifiers);
    }

    @Override
    public void cancelCurrentTask() {

        ControlScenarios.getInstance().cancelCurrentTaskFromUi();
    }

    @Override
    public void setCurrentTaskCanceled(final boolean isInterrupted) {

        ControlScenarios.getInstance().setCurrentTaskCanceledFromUi(false);
    }

    /***********************************************************************************************
     * REACTION FOR NOTIFICATIONS FROM SERVICES
     **********************************************************************************************/

    @Override
    public void onScenarioCreated(final Scenario scenario) {

        // Scenario and step change callbacks are dropped silently when no view is bound.
        if (mView == null) return;

        mView.onScenarioCreated(scenario);
    }

    @Override
    public void onScenariosRemoved(final Collection<String> scenariosKeys) {

        if (mView == null) return;

        mView.onScenariosRemoved(scenariosKeys);
    }

    @Override
    public void onScenarioStepCreated(final ScenarioStep scenarioStep) {

        if (mView != null) {

            mView.onScenarioStepCreated(scenarioStep);
        }
    }

    @Override
    public void onScenarioStepRemoved(final String stepKey) {

        if (mView != null) {

            mView.onScenarioStepRemoved(stepKey);
        }
    }

    @Override
    public void onScenarioStepDataChanged(String stepKey) {

        // The step is looked up again by key at callback time. An unknown or already removed key
        // ends the call without touching the view.
        ScenarioStep step = ScenarioStepManager.getInstance().getStepByKey(stepKey);

        if (step == null) return;

        // Builds the display model from the step and the three title maps loaded by init. A null
        // result is logged and returns before the view is updated.
        ScenarioStepData_Model stepData = ScenarioStepHelper.getDataOfStep(step, mTitlesByKeysOfAllEntitiesForAction,
                mTitlesByKeysOfAllEntitiesForClause, mTitlesByKeysOfAllEntitiesForAllModes);

        if (stepData == null) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "onScenarioStepDataChanged() RETURN, stepData == NULL");

            return;
        }

        mView.onStepDataUpdated(stepKey, stepData);
    }

    @Override
    public void onConfigUpdatingStart(final ControllerIdentifier identifier) {

        // The view check comes before the controller lookup, so no lookup is done once the view is
        // gone.
        if (mView == null) return;

        // The view shows the controller's alias, not its identifier. An identifier that
        // ControllersManager does not know drops the event. The three handlers below follow the
        // same pattern.
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if (controller == null) return;

        mView.onConfigUpdatingStart(controller.getAlias());
    }

    @Override
    public void onConfigUpdatingFinish(final ControllerIdentifier identifier, final boolean success) {

        if (mView == null) return;

        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if (controller == null) return;

        mView.onConfigUpdatingFinish(controller.getAlias(), success);
    }

    @Override
    public void onConfigUploadFailed(final ControllerIdentifier identifier) {

        if (mView == null) return;

        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if (controller == null) return;

        mView.onConfigUploadFailed(controller.getAlias());
    }

    @Override
    public void onConfigClearFailed(final ControllerIdentifier identifier) {

        if (mView == null) return;

        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if (controller == null) return;

        mView.onConfigClearFailed(controller.getAlias());
    }

    /***********************************************************************************************
     * IndividualFragmentPresenter
     **********************************************************************************************/

    @Override
    public void setIndividualFragmentPresenter(final IScenarioIndividualFragmentPresenter individualFragmentPresenter) {

        mIndividualFragmentPresenter = individualFragmentPresenter;
    }

    /***********************************************************************************************
     * CONNECTION TO CONTROLLER NETWORK
     **********************************************************************************************/

    @Override
    public void onStartWaitingConnectToControllerNetwork(String messageConNetworkTitle) {

        // The title is formatted from a string resource with the network title as its argument,
        // before the view check, so it is built even when no view will show it.
        final String alertTitle = AppCore.getContext().getString(R.string.connecting_to, messageConNetworkTitle);

        if (mView != null) {

            try {

                mView.onStartWaitingConnectToControllerNetwork(alertTitle);

            } catch (NullPointerException e) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "onStartWaitingConnectToControllerNetwork() NullPointerException = " + e);
            }
        }
    }

    @Override
    public void onStopWaitingConnectToControllerNetwork() {

        if (mView != null) {

            try {

                mView.onStopWaitingConnectToControllerNetwork();

            } catch (NullPointerException e) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "onStopWaitingConnectToControllerNetwork() NullPointerException = " + e);
            }
        }
    }

    @Override
    public void onFailedConnectToControllerNetwork(final String messageConNetworkTitle) {

        // Builds the failure text the same way from a resource template before checking for a
        // view.
        final String message = AppCore.getContext().getString(R.string.connection_to_failed, messageConNetworkTitle);

        if (mView != null) {

            try {

                mView.onFailedConnectToControllerNetwork(message);

            } catch (NullPointerException e) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "waitUserSelectControllerForConnection() NullPointerException = " + e);
            }
        }
    }

    /***********************************************************************************************
     * ERRORS
     **********************************************************************************************/

    @Override
    public void onFailedPackScenarios(final LinkedHashMap<ControllerIdentifier, Integer> errorCodesForControllers) {

        // An empty map returns before any message is built, so nothing is shown.
        if (errorCodesForControllers.size() == 0) return;

        final String message = createMessageFailedPackScenarios(errorCodesForControllers);

        if (mView != null) {

            try {

                mView.onFailedPackScenarios(message);

            } catch (NullPointerException e) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "onFailedPackScenarios() NullPointerException = " + e);
            }
        }
    }

    @Override
    public void notifyUserAboutScenariosWithoutControllers(final String scenarioTitle) {

        try {

            // The resource lookup is inside the try here, so a failure while formatting is logged
            // too. In the handlers below, getString runs before the try.
            final String message = AppCore.getContext().getString(
                    R.string.upload_config_failed_no_controllers, scenarioTitle);

            if (mView != null) mView.showErrToast(message);


        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserAboutScenariosWithoutControllers() Exception = " + e);
        }
    }

    @Override
    public void onUnpackException(final String controllerTitle) {

        final String message = AppCore.getContext().getString(
                R.string.controller_unpack_config_failed, controllerTitle);

        try {

            if (mView != null) mView.showErrToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "onUnpackException() Exception = " + e);
        }
    }

    @Override
    public void notifyUserScenariosAbsent() {

        final String message = AppCore.getContext().getString(
                R.string.controller_get_empty_config);

        try {

            if (mView != null) mView.showSuccessToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserScenariosAbsent() Exception = " + e);
        }
    }

    @Override
    public void notifyUserConfigClearSuccess(final String controllerTitle) {

        final String message = AppCore.getContext().getString(
                R.string.controller_clear_config_success, controllerTitle);

        try {

            if (mView != null) mView.showSuccessToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserScenariosAbsent() Exception = " + e);
        }
    }

    @Override
    public void notifyUserConfigUploadFailed(final String controllerTitle,
                                             final boolean isClear) {

        final String message;

        // isClear chooses between the failure text for clearing a controller's config and the one
        // for uploading it. Both take the controller title.
        if (isClear)
            message = AppCore.getContext().getString(R.string.controller_clear_config_failed, controllerTitle);
        else
            message = AppCore.getContext().getString(R.string.controller_upload_config_failed, controllerTitle);

        try {

            if (mView != null) mView.showErrToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserConfigUploadFailed() Exception = " + e);
        }
    }

    @Override
    public void notifyUserConfigGettingFailed(final String controllerTitle) {

        final String message = AppCore.getContext().getString(
                R.string.controller_get_config_failed, controllerTitle);

        try {

            if (mView != null) mView.showErrToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserConfigGettingFailed() Exception = " + e);
        }
    }

    @Override
    public void notifyUserSuccessSaveScenariosFromController() {

        final String message = AppCore.getContext().getString(
                R.string.save_scenarios_from_controller_success);

        try {

            if (mView != null) mView.showSuccessToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserSuccessSaveScenariosFromController() Exception = " + e);
        }
    }

    @Override
    public void notifyUserFailedSaveScenariosFromController() {

        final String message = AppCore.getContext().getString(
                R.string.save_scenarios_from_controller_failed);

        try {

            if (mView != null) mView.showErrToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserFailedSaveScenariosFromController() Exception = " + e);
        }
    }

    @Override
    public void notifyUserSuccessSaveScenarioFromController() {

        final String message = AppCore.getContext().getString(
                R.string.save_scenario_from_controller_success);

        try {

            if (mView != null) mView.showSuccessToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserSuccessSaveScenarioFromController() Exception = " + e);
        }
    }

    @Override
    public void notifyUserFailedSaveScenarioFromController() {

        final String message = AppCore.getContext().getString(
                R.string.save_scenario_from_controller_failed);

        try {

            if (mView != null) mView.showErrToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyUserFailedSaveScenarioFromController() Exception = " + e);
        }
    }

    /**
     * Builds a multi-line error text: a header from resources, then one line per controller in the
     * map's insertion order. Each entry starts with a newline, and the header already ends in one,
     * so a blank line separates them. Example: for controller A with code 3 and an unknown
     * controller with code null, the result is header, blank line, "A: " plus the explanation for
     * 3, then ": " plus the explanation for -1.
     */
    private String createMessageFailedPackScenarios(final LinkedHashMap<ControllerIdentifier, Integer> errorCodesForControllers) {

        String result = AppCore.getContext().getString(R.string.config_pack_failed) + "\n";

        // Iterating keySet and calling get for each key keeps the controllers in insertion order,
        // since the map is a LinkedHashMap.
        for (ControllerIdentifier identifier : errorCodesForControllers.keySet()) {

            final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

            // A controller that ControllersManager no longer knows still gets a line, with an
            // empty title, so its error is not lost.
            final String controllerTitle = controller == null ? "" : controller.getAlias();

            final Integer errorCodeInt = errorCodesForControllers.get(identifier);

            // A null code becomes -1 before it is explained, so getCauseExplanation always
            // receives a primitive int.
            final int errorCode = errorCodeInt == null ? -1 : errorCodeInt;

            final String errorMessage = PackConfigException.getCauseExplanation(errorCode);

            // String concatenation in the loop rebuilds the string once per controller. This is
            // fine for the small number of controllers in one pack report.
            result += "\n" + controllerTitle + ": " + errorMessage;
        }

        return result;
    }

    @Override
    public void notifyPackStepFailed(final String stepTitle,
                                     final String scenarioTitle) {

        // The format arguments are the scenario title first and the step title second, which is
        // the reverse of this method's parameter order.
        final String message = AppCore.getContext().getString(
                R.string.pack_scenario_step_failed, scenarioTitle, stepTitle);

        try {

            if (mView != null) mView.showErrToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyPackStepFailed() Exception = " + e);
        }
    }

    @Override
    public void notifyPackStepClauseFailed(final String stepTitle,
                                           final String scenarioTitle) {

        // Uses the same argument order as notifyPackStepFailed, but a different resource, for
        // failures in a step's clause.
        final String message = AppCore.getContext().getString(
                R.string.pack_scenario_step_clause_failed, scenarioTitle, stepTitle);

        try {

            if (mView != null) mView.showErrToast(message);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "notifyPackStepFailed() Exception = " + e);
        }
    }

}
