/*
 * Presents a system's scenarios as a checkable list and turns user actions on it into removing,
 * copying, reordering, filtering and uploading scenarios. Scenario data comes from ScenarioManager
 * and controller data from ControllersManager; results go to the fragment view, while operations
 * beyond the list are passed to the activity presenter. init loads a sorted scenario cache on a
 * background thread, marks scenarios whose steps fail, waits briefly for the view and then shows
 * either the full or the controller-filtered list. The selection set, the filter set and the
 * scenario cache each have their own monitor, and most actions copy the selection before acting on
 * it. Uploading is two-stage: onConfirmUploadScenarios stores the scenarios and controllers that
 * passed its checks, and onConfirmUploadScenariosToAvailableControllersOnly later uploads exactly
 * those.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.list;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioHelper;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.ui.ScenariosHelper_UI;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.IScenarioActivityPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps per-fragment state across calls: the current filter, the checked keys, the sorted scenario
 * cache and the pending upload targets.
 */
class ScenariosListFragmentPresenter implements IScenariosListFragmentPresenter {

    /**
     * Prefix put before every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cScenariosListFragmentPresenter ";
    private static final String TAG = "1m_cScenariosListFragmentPresenter";

    /**
     * Joins quoted controller aliases in the upload confirmation text.
     */
    private static final String DIVIDER_CONTROLLERS_ALIASES = ", ";
    /**
     * Joins quoted scenario titles; the same divider is counted back in the joined text to pick a
     * plural form.
     */
    private static final String DIVIDER_SCENARIOS_TITLES = ",\n";

    /**
     * Controllers chosen as filter; empty means no filter, so every scenario of the system is
     * shown and counted. Its contents are replaced under its own monitor by the constructor and
     * onSelectedControllersForFilter.
     */
    private final LinkedHashSet<ControllerIdentifier> FILTER_CONTROLLERS_IDENTIFIERS = new LinkedHashSet<>();

    /**
     * Keys the user has checked, guarded by its own monitor; actions take a LinkedHashSet copy
     * under the lock so later toggles cannot change an operation already running.
     */
    private final Set<String> KEYS_OF_CHECKED_SCENARIOS = new HashSet<>();
    /**
     * Non-failed scenario keys saved by onConfirmUploadScenarios when it needs a second
     * confirmation, and read by onConfirmUploadScenariosToAvailableControllersOnly; an empty set
     * until that first happens.
     */
    private Collection<String> keysOfScenariosForUpload = new HashSet<>();
    /**
     * Controllers left after all exclusions in that same call, paired with
     * keysOfScenariosForUpload.
     */
    private Collection<ControllerIdentifier> identifiersOfControllersAvailableForUploadScenarios = new HashSet<>();

    private IScenariosListFragmentView view;
    private IScenarioActivityPresenter activityPresenter;
    /**
     * Entity titles from the activity presenter, filled by init's background thread and passed to
     * the step failure check; null until then.
     */
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForAction;
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForClause;
    private LinkedHashMap<String, String> mTitlesByKeysOfAllEntitiesForAllModes;
    /**
     * System whose scenarios are listed; null or the undefined marker makes updateScenarios empty
     * the cache.
     */
    private String systemKey;

    /**
     * Sorted copy of the system's scenarios, rebuilt by updateScenarios; every read and rebuild
     * happens under its monitor.
     */
    private final ArrayList<Scenario> SCENARIOS = new ArrayList<>();


    ScenariosListFragmentPresenter(IScenariosListFragmentView view, IScenarioActivityPresenter activityPresenter, String systemKey,
                                   LinkedHashSet<ControllerIdentifier> filterControllers) {
        this.view = view;
        this.activityPresenter = activityPresenter;
        this.systemKey = systemKey;

        // The elements are copied, so later changes to the caller's set do not alter this filter.
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            FILTER_CONTROLLERS_IDENTIFIERS.clear();
            FILTER_CONTROLLERS_IDENTIFIERS.addAll(filterControllers);
        }
    }

    @Override
    public void init() {
        // Work runs on a separate daemon thread; the steps are ordered because the failure flags
        // need the title maps, and the display needs both the flags and the cache.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Without either collaborator nothing is loaded or shown, and
                // onFinishInitScenariosList is not called.
                if (view == null || activityPresenter == null) {
                    return;
                }
                try {
                    // Fills SCENARIOS first, since the failure pass below iterates it.
                    updateScenarios();

                    // These maps must be set before isScenarioFailed runs, because the step check
                    // receives them as arguments.
                    mTitlesByKeysOfAllEntitiesForAction = activityPresenter.getTitlesByKeysOfAllEntitiesForAction();
                    mTitlesByKeysOfAllEntitiesForClause = activityPresenter.getTitlesByKeysOfAllEntitiesForClause();
                    mTitlesByKeysOfAllEntitiesForAllModes = activityPresenter.getTitlesByKeysOfAllEntitiesForAllEntitiesForAllModes();

                    synchronized (SCENARIOS) {
                        for (Scenario scenario : SCENARIOS) {
                            // isScenarioFailed looks each key up again in ScenarioManager; a key
                            // no longer found there counts as failed.
                            scenario.setFailed(isScenarioFailed(scenario.getKey()));
                        }
                    }

                    updateDescriptionsOfScenarios();

                    // Blocks this background thread for up to two seconds so the view can accept
                    // data.
                    waitViewReady();

                    // A filter passed to the constructor is applied from the start; otherwise a
                    // snapshot of the whole cache is shown, so the lock is not held while the view
                    // is updated.
                    if (FILTER_CONTROLLERS_IDENTIFIERS.size() > 0) {
                        showDataByFilter();
                    } else {
                        final ArrayList<Scenario> scenariosForShow = new ArrayList<>();
                        synchronized (SCENARIOS) {
                            scenariosForShow.addAll(SCENARIOS);
                        }
                        view.onScenarioDataUpdated(getDataUiOfScenarios(scenariosForShow));
                    }
                    // Reached only when no step above threw; on an exception the error is logged
                    // and this callback is skipped.
                    activityPresenter.onFinishInitScenariosList();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() Exception = " + e);
                }
            }
        }).start();
    }

    /**
     * Converts in the given order; sorting is left to the caller.
     */
    private ArrayList<ScenarioItemDataUi> getDataUiOfScenarios(Collection<Scenario> scenarios) {
        final ArrayList<ScenarioItemDataUi> result = new ArrayList<>();
        for (Scenario scenario : scenarios) {
            result.add(getDataUiOfScenario(scenario));
        }
        return result;
    }

    /**
     * Combines the scenario's fields with its checked state, looked up under the selection lock.
     */
    private ScenarioItemDataUi getDataUiOfScenario(Scenario scenario) {
        final boolean isChecked;
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            isChecked = KEYS_OF_CHECKED_SCENARIOS.contains(scenario.getKey());
        }
        return new ScenarioItemDataUi(scenario.getKey(), scenario.getTitle(), scenario.getDescription(), isChecked, scenario.isFailed());
    }

    /**
     * Polls instead of waiting on a signal: returns at once when the view is ready, otherwise
     * checks every 50 ms until it is ready or 2000 ms have passed, about 40 checks. A timeout is
     * not reported, so the caller shows data either way. Exceptions, including one from a null
     * view, are logged and end the wait.
     */
    private void waitViewReady() {
        try {
            if (view != null && view.isReady()) {
                return;
            }
            final long waitingFinishTime = System.currentTimeMillis() + 2000;
            long timeNow = System.currentTimeMillis();
            while (!view.isReady() && waitingFinishTime > timeNow) {
                Thread.sleep(50);
                timeNow = System.currentTimeMillis();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "waitViewReady() Exception = " + e);
        }
    }

    /**
     * For each cached scenario, asks ScenariosHelper_UI for a description by key and stores it
     * through ScenarioManager; the whole pass holds the cache lock.
     */
    private void updateDescriptionsOfScenarios() {
        synchronized (SCENARIOS) {
            for (Scenario scenario : SCENARIOS) {
                final String description = ScenariosHelper_UI.getDescriptionOfScenario(scenario.getKey());
                ScenarioManager.getInstance().updateDescriptionOfScenario(scenario.getKey(), description);
            }
        }
    }

    @Override
    public void onClickRemoveScenarios() {
        final Collection<String> keysOfCheckedScenarios;
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            keysOfCheckedScenarios = new LinkedHashSet<>(KEYS_OF_CHECKED_SCENARIOS);
        }

        if (keysOfCheckedScenarios.size() == 0) {
            view.notifyUserNothingSelected();
        } else {
            view.showConfirmRemovingDialog();
        }
    }

    @Override
    public void onClickConfirmRemoveScenarios() {
        final LinkedHashSet<String> keysOfScenariosForRemove;
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            keysOfScenariosForRemove = new LinkedHashSet<>(KEYS_OF_CHECKED_SCENARIOS);
        }
        // The remembered last scenario is cleared before the removal request, so it cannot point
        // at a removed key.
        removeLastStoredScenarioKeyIfNecessary(keysOfScenariosForRemove);
        activityPresenter.removeScenarios(keysOfScenariosForRemove);
    }

    @Override
    public void onScenariosRemoved(Collection<String> keysOfScenariosForRemove) {
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            KEYS_OF_CHECKED_SCENARIOS.removeAll(keysOfScenariosForRemove);
        }
        updateScenarios();
        if (view != null) {
            try {
                view.onScenariosRemoved(keysOfScenariosForRemove);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onScenariosRemoved() Exception = " + e);
            }
        }
    }

    /**
     * Stops at the first match because the preferences hold one last-scenario key per system.
     */
    private void removeLastStoredScenarioKeyIfNecessary(LinkedHashSet<String> keysOfScenariosForRemove) {
        for (String keyOfScenario : keysOfScenariosForRemove) {
            if (PreferencesHelper.getLastScenarioKey(systemKey).equals(keyOfScenario)) {
                PreferencesHelper.setLastScenarioKey(systemKey, "");
                break;
            }
        }
    }

    @Override
    public void createScenario() {
        activityPresenter.createScenario();
    }

    @Override
    public void onScenarioCreated(Scenario scenario) {
        updateScenarios();

        if (view != null) {
            try {
                view.onScenarioCreated(getDataUiOfScenario(scenario));
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onScenarioCreated() Exception = " + e);
            }
        }
    }

    @Override
    public void onScenarioSelectedByUser(String scenarioKey) {
        activityPresenter.showScenario(scenarioKey);
    }

    @Override
    public void onScenarioSettingsSelectedByUser(String scenarioKey) {
        PreferencesHelper.setLastScenarioKey(systemKey, scenarioKey);
        activityPresenter.showScenarioSettings(scenarioKey);
    }

    @Override
    public void tryUploadScenarios() {
        final Collection<String> keysOfCheckedScenarios;
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            keysOfCheckedScenarios = new LinkedHashSet<>(KEYS_OF_CHECKED_SCENARIOS);
        }

        if (view == null) {
            return;
        }

        try {
            if (!isRightConnectionForUpload()) {
                view.notifyUserWrongConnectionForUploadScenarios();
            } else if (keysOfCheckedScenarios.size() == 0) {
                view.notifyUserNothingSelected();
            } else {
                final String message = createTextForConfirmUploadScenarios(keysOfCheckedScenarios);
                view.confirmUploadScenarios(message);
            }
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryUploadScenarios() Exception = " + e);
        }
    }

    /**
     * Puts the device list and the scenario title list into an Android quantity string.
     */
    private String createTextForConfirmUploadScenarios(Collection<String> keysOfScenarios) {
        final String devicesTitles = createDevicesTitlesOfScenariosForMessage(keysOfScenarios);
        final String scenariosTitles = createScenariosTitlesForMessage(keysOfScenarios);

        // Divider count plus one gives the number of titles, e.g. text with two ",\n" dividers
        // means three titles, which selects the plural form.
        final int count = StringHelper.getCountMatches(scenariosTitles, DIVIDER_SCENARIOS_TITLES) + 1;

        final String text = AppCore.getContext().getResources().getQuantityString(R.plurals.confirm_upload_scenarios_text,
                count, devicesTitles, scenariosTitles);

        return text;
    }

    /**
     * Lists the controllers used by the scenarios' actions and notifications, narrowed to the
     * active filter, as quoted aliases joined by ", ".
     */
    private String createDevicesTitlesOfScenariosForMessage(Collection<String> keysOfScenarios) {
        final LinkedHashSet<ControllerIdentifier> identifiersOfControllersOfScenarios = ScenarioManager.getInstance()
                .getAllControllersIdentifiersOfActionsAndNotificationsForAllControllers(keysOfScenarios);

        final LinkedHashSet<ControllerIdentifier> identifiersFilterd = leftControllersIndetifiersByFilter(identifiersOfControllersOfScenarios);

        final ArrayList<String> aliasesOfControllers = ControllersManager.getInstance().getAliasesOfControllers(identifiersFilterd);
        final ArrayList<String> aliasesOfControllersWithQuotes = StringHelper.addQuotes(aliasesOfControllers);

        final String devicesTitles = StringHelper.createStringByWordsWithDivider(aliasesOfControllersWithQuotes, DIVIDER_CONTROLLERS_ALIASES);

        return devicesTitles;
    }

    /**
     * Keeps input order. With an empty filter every identifier is kept; otherwise only those in
     * the filter, e.g. input {A, B, C} with filter {B, D} gives {B}.
     */
    private LinkedHashSet<ControllerIdentifier> leftControllersIndetifiersByFilter(
            LinkedHashSet<ControllerIdentifier> identifiersOfControllers) {
        final LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            if (FILTER_CONTROLLERS_IDENTIFIERS.size() == 0) {
                result.addAll(identifiersOfControllers);
            } else {
                for (ControllerIdentifier identifier : identifiersOfControllers) {
                    if (FILTER_CONTROLLERS_IDENTIFIERS.contains(identifier)) {
                        result.add(identifier);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Titles come from ScenarioManager in the order it returns them, each wrapped in quotes.
     */
    private String createScenariosTitlesForMessage(Collection<String> keysOfScenarios) {
        final ArrayList<String> scenariosTitles = ScenarioManager.getInstance().getScenariosTitlesByKeys(keysOfScenarios);
        final ArrayList<String> scenariosTitlesWithQuotes = StringHelper.addQuotes(scenariosTitles);

        final String scenariosTitlesMessage = StringHelper.createStringByWordsWithDivider(scenariosTitlesWithQuotes,
                DIVIDER_SCENARIOS_TITLES);

        return scenariosTitlesMessage;
    }

    @Override
    public void onConfirmUploadScenarios() {
        final Collection<String> keysOfCheckedScenarios;
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            keysOfCheckedScenarios = new LinkedHashSet<>(KEYS_OF_CHECKED_SCENARIOS);
        }

        if (!isRightConnectionForUpload()) {
            if (view != null) {
                view.notifyUserWrongConnectionForUploadScenarios();
            }
            return;
        }

        if (keysOfCheckedScenarios.size() == 0) {
            if (view != null) {
                view.notifyUserNothingSelected();
            }
            return;
        }

        // Failed scenarios are never uploaded; their titles are only reported.
        final LinkedHashSet<String> keysOfFailedScenarios = getKeysOfFailedScenarios(keysOfCheckedScenarios);
        final ArrayList<String> titlesOfFailedScenarios = ScenarioManager.getInstance().getScenariosTitlesByKeys(keysOfFailedScenarios);

        final Collection<String> keysOfNotFailedScenarios = new HashSet<>(keysOfCheckedScenarios);
        keysOfNotFailedScenarios.removeAll(keysOfFailedScenarios);

        // The controller sets below are computed from non-failed scenarios only.
        final LinkedHashSet<ControllerIdentifier> identifiersOfControllersOfScenariosForUpload = ScenarioManager.getInstance()
                .getAllControllersIdentifiersOfScenarios(keysOfNotFailedScenarios);
        final LinkedHashSet<ControllerIdentifier> identifiersOfControllersWithoutScenariosSupport = ControllersManager.getInstance()
                .getIdentifiersOfControllersWithFirmwareWithoutScenarios(identifiersOfControllersOfScenariosForUpload);
        final LinkedHashSet<ControllerIdentifier> identifiersOfNotConnectedControllers = ControllersManager.getInstance()
                .getIdentifiersOfNotConnectedControllers(identifiersOfControllersOfScenariosForUpload);
        // A controller that is not connected is reported only as not connected, not also as
        // lacking scenario support.
        identifiersOfControllersWithoutScenariosSupport.removeAll(identifiersOfNotConnectedControllers);

        // Sunrise and sunset checks matter only for controllers whose scenarios use such macros;
        // CollectionHelper combines the macro set with the firmware-lacking set to get the
        // controllers reported for it.
        final Set<ControllerIdentifier> identifiersOfControllersOfScenariosWithSunriseSunsetMacros =
                ScenarioManager.getInstance().getUidsOfControllersOfScenariosWithSunriseSunset(keysOfNotFailedScenarios);
        final LinkedHashSet<ControllerIdentifier> identifiersOfControllersWithoutSunriseSunsetSupport = ControllersManager.getInstance()
                .getIdentifiersOfControllersWithFirmwareWithoutSunriseSunset(identifiersOfControllersOfScenariosForUpload);

        //удаляем из второго множества контроллеры первого
        identifiersOfControllersWithoutSunriseSunsetSupport.removeAll(identifiersOfControllersWithoutScenariosSupport);

        final Set<ControllerIdentifier> identifiersOfCommonControllers = CollectionHelper
                .getCommonControllersIdentifiers(identifiersOfControllersOfScenariosWithSunriseSunsetMacros,
                        identifiersOfControllersWithoutSunriseSunsetSupport);

        // Uploads directly only when no controller is excluded for any reason and no selected
        // scenario failed; no further dialog is shown then.
        if (identifiersOfControllersWithoutScenariosSupport.size() == 0 && identifiersOfNotConnectedControllers.size() == 0
                && identifiersOfCommonControllers.size() == 0 && keysOfFailedScenarios.size() == 0) {
            activityPresenter.uploadScenarios(keysOfNotFailedScenarios);
        } else {

            // Remaining controllers are the scenarios' controllers minus all three excluded
            // groups. This field and the next are kept for
            // onConfirmUploadScenariosToAvailableControllersOnly, so that call uploads what the
            // dialog listed.
            identifiersOfControllersAvailableForUploadScenarios = getIdentifiersOfControllersAvailableForUploadScenarios(
                    identifiersOfControllersOfScenariosForUpload,
                    identifiersOfControllersWithoutScenariosSupport,
                    identifiersOfNotConnectedControllers,
                    identifiersOfCommonControllers);

            keysOfScenariosForUpload = keysOfNotFailedScenarios;

            final ArrayList<String> aliasesOfControllersNotSupportScenarios = ControllersManager.getInstance()
                    .getControllersAlias(identifiersOfControllersWithoutScenariosSupport);
            final ArrayList<String> aliasesOfControllersNotConnected = ControllersManager.getInstance()
                    .getControllersAlias(identifiersOfNotConnectedControllers);
            final ArrayList<String> aliasesOfControllersWithoutSunriseSunsetSupport = ControllersManager.getInstance()
                    .getControllersAlias(identifiersOfCommonControllers);
            final ArrayList<String> aliasesOfControllersAvailableForUploadScenarios = ControllersManager.getInstance()
                    .getControllersAlias(identifiersOfControllersAvailableForUploadScenarios);

            // With no controller left, or with every selected scenario failed, only an explanation
            // is shown; otherwise the user may confirm a partial upload.
            if (identifiersOfControllersAvailableForUploadScenarios.size() == 0 || keysOfNotFailedScenarios.size() == 0) {
                view.notifyUserNotAvailableControllersForUploadScenarios(aliasesOfControllersNotSupportScenarios,
                        aliasesOfControllersNotConnected, aliasesOfControllersWithoutSunriseSunsetSupport,
                        titlesOfFailedScenarios);
            } else {
                view.showDialogConfirmUploadScenariosToAvailableControllersOnly(aliasesOfControllersAvailableForUploadScenarios,
                        aliasesOfControllersNotSupportScenarios, aliasesOfControllersNotConnected, aliasesOfControllersWithoutSunriseSunsetSupport,
                        titlesOfFailedScenarios);
            }
        }
    }

    /**
     * Keeps the order of the given keys.
     */
    private LinkedHashSet<String> getKeysOfFailedScenarios(Collection<String> keysOfCheckedScenarios) {
        final LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String check : keysOfCheckedScenarios) {
            if (isScenarioFailed(check)) {
                result.add(check);
            }
        }
        return result;
    }

    @Override
    public void tryCopyScenarios() {
        final Collection<String> keysOfCheckedScenarios;
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            keysOfCheckedScenarios = new LinkedHashSet<>(KEYS_OF_CHECKED_SCENARIOS);
        }

        if (view == null) {
            return;
        }
        try {
            if (keysOfCheckedScenarios.size() == 0) {
                view.notifyUserNothingSelected();
            } else {
                final String message = createMessageForConfirmCopyScenarios(keysOfCheckedScenarios);
                view.confirmCopyScenarios(message);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "copyScenarios() Exception = " + e);
        }
    }

    private String createMessageForConfirmCopyScenarios(Collection<String> keysOfCheckedScenarios) {
        final String scenariosTitles = createScenariosTitlesForMessage(keysOfCheckedScenarios);

        // Count derived the same way as in createTextForConfirmUploadScenarios.
        final int count = StringHelper.getCountMatches(scenariosTitles, DIVIDER_SCENARIOS_TITLES) + 1;

        final String text = AppCore.getContext().getResources().getQuantityString(R.plurals.confirm_copy_scenarios_text,
                count, scenariosTitles);
        return text;
    }

    @Override
    public void onConfirmCopyScenarios() {
        final Collection<String> keysOfCheckedScenarios;
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            keysOfCheckedScenarios = new LinkedHashSet<>(KEYS_OF_CHECKED_SCENARIOS);
        }

        if (keysOfCheckedScenarios.size() == 0) {
            if (view != null) {
                try {
                    view.notifyUserNothingSelected();
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "copyScenarios() Exception = " + e);
                }
            }
            return;
        }

        // Each selected scenario is copied separately through ScenarioManager.
        for (String key : keysOfCheckedScenarios) {
            ScenarioManager.getInstance().copyScenario(key);
        }

        // The refresh is handed to the activity presenter rather than done with updateScenarios
        // here.
        activityPresenter.updateScenariosData();
    }

    @Override
    public void onConfirmUploadScenariosToAvailableControllersOnly() {
        activityPresenter.uploadScenariosToAvailableControllersOnly(keysOfScenariosForUpload, identifiersOfControllersAvailableForUploadScenarios);
    }

    @Override
    public boolean isScenarioFailed(String scenarioKey) {
        return isAnyOfStepOfScenarioContainsFailedEntity(scenarioKey);
    }

    @Override
    public void onClickFilter() {
        clearChecked();

        final LinkedHashSet<Controller> controllers = getControllersOfSystem();

        final LinkedHashSet<ControllerIdentifier> filter;
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            filter = new LinkedHashSet<>(FILTER_CONTROLLERS_IDENTIFIERS);
        }

        if (view != null) {
            try {
                view.selectControllersForFilter(controllers, filter);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickFilter() Exception = " + e);
            }
        }
    }

    private void clearChecked() {
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            KEYS_OF_CHECKED_SCENARIOS.clear();
        }
    }

    @Override
    public void onClickClearFilter() {
        clearChecked();
        onSelectedControllersForFilter(new LinkedHashSet<ControllerIdentifier>());
    }

    private LinkedHashSet<Controller> getControllersOfSystem() {
        return ControllersManager.getInstance().getControllersOfSystem(systemKey);
    }

    @Override
    public void onSelectedControllersForFilter(LinkedHashSet<ControllerIdentifier> filterControllers) {
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            FILTER_CONTROLLERS_IDENTIFIERS.clear();
            FILTER_CONTROLLERS_IDENTIFIERS.addAll(filterControllers);
        }

        activityPresenter.onSelectedControllersForFilter(filterControllers);

        showDataByFilter();
    }

    /**
     * Filter header first, then the list: the full cache when no filter is set, otherwise
     * scenarios with actions or notifications of the filtered controllers, sorted in
     * showScenarios.
     */
    private void showDataByFilter() {
        showFilter();
        final ArrayList<Scenario> scenarios = new ArrayList<>();
        if (FILTER_CONTROLLERS_IDENTIFIERS.size() == 0) {
            synchronized (SCENARIOS) {
                scenarios.addAll(SCENARIOS);
            }
        } else {
            scenarios.addAll(getFilteredScenarios());
        }

        showScenarios(scenarios);
    }

    @Override
    public void onScenarioMove(int fromPosition, int toPosition) {
        if (Math.abs(fromPosition - toPosition) > 1) {
            onScenarioMoveBySeveralPosition(fromPosition, toPosition);
        } else {
            onScenarioMoveByOnePosition(fromPosition, toPosition);
        }
    }

    /**
     * Walks one step at a time from source toward target. Moving 5 to 2 gives difference 3 and
     * swaps 5↔4, 4↔3, 3↔2; moving 2 to 5 swaps 2↔3, 3↔4, 4↔5. Each swap reloads the cache, so the
     * next step sees the new order.
     */
    private void onScenarioMoveBySeveralPosition(int fromPosition, int toPosition) {
        int oldPosition = fromPosition;
        int newPosition = toPosition;

        final int positionDifference = oldPosition - newPosition;
        final int countMoves = Math.abs(positionDifference);

        for (int count = 0; count < countMoves; count++) {
            int from;
            int to;
            if (positionDifference > 0) {
                from = oldPosition - count;
                to = from - 1;
            } else {
                from = oldPosition + count;
                to = from + 1;
            }

            onScenarioMoveByOnePosition(from, to);
        }
    }

    /**
     * Positions are indexes into a snapshot of the sorted list as shown, filtered when a filter is
     * active. If either index resolves to no scenario, nothing is changed or saved.
     */
    private void onScenarioMoveByOnePosition(int fromPosition, int toPosition) {

        // The unfiltered cache is already sorted by updateScenarios; the filtered list is sorted
        // here to match what showScenarios displays.
        final ArrayList<Scenario> scenariosHere = new ArrayList<>();
        if (FILTER_CONTROLLERS_IDENTIFIERS.size() == 0) {
            synchronized (SCENARIOS) {
                scenariosHere.addAll(SCENARIOS);
            }
        } else {
            scenariosHere.addAll(getFilteredScenarios());
            Collections.sort(scenariosHere);
        }

        final Scenario scenarioFrom = ScenarioHelper.getScenarioByIndexInArrayList(scenariosHere, fromPosition);
        final Scenario scenarioTo = ScenarioHelper.getScenarioByIndexInArrayList(scenariosHere, toPosition);

        if (scenarioFrom == null || scenarioTo == null) {
            return;
        }

        // The two scenarios exchange display numbers rather than list slots; with equal indexes
        // the same scenario is used, so its number stays the same but it is still saved.
        final int copyOfNumber = scenarioFrom.getNumberForDisplay();

        scenarioFrom.setNumberForDisplay(scenarioTo.getNumberForDisplay());
        scenarioTo.setNumberForDisplay(copyOfNumber);

        // Both are saved before the cache is rebuilt from ScenarioManager.
        ScenarioManager.getInstance().saveScenario(scenarioFrom);
        ScenarioManager.getInstance().saveScenario(scenarioTo);

        updateScenarios();
    }

    private void updateScenarios() {
        // The cache is always emptied first, so a missing or undefined system key leaves an empty
        // list rather than old scenarios.
        if (systemKey == null || systemKey.equals("UNDEFINED0SYSTEM0KEY")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateScenarios() RETURN, systemKey = " + systemKey);
            synchronized (SCENARIOS) {
                SCENARIOS.clear();
            }
            return;
        }

        synchronized (SCENARIOS) {
            SCENARIOS.clear();
            SCENARIOS.addAll(ScenarioManager.getInstance().getAllScenariosOfSystem(systemKey));
            Collections.sort(SCENARIOS);
        }
    }

    @Override
    public void changeCheckingStateOfScenario(String scenarioKey) {

        final boolean isChecked;

        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            if (KEYS_OF_CHECKED_SCENARIOS.contains(scenarioKey)) {
                KEYS_OF_CHECKED_SCENARIOS.remove(scenarioKey);
                isChecked = false;
            } else {
                KEYS_OF_CHECKED_SCENARIOS.add(scenarioKey);
                isChecked = true;
            }
        }

        updateStateOfScenarioView(scenarioKey, isChecked);
    }

    /**
     * View errors are logged so a detached view does not break selection changes.
     */
    private void updateStateOfScenarioView(String scenarioKey, boolean isChecked) {
        if (view == null) {
            return;
        }
        try {
            view.setCheckedStateOfScenario(scenarioKey, isChecked);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateStateOfScenarioView() Exception = " + e);
        }
    }

    @Override
    public void checkAllScenarios() {
        final LinkedHashSet<String> keysOfAllScenarios;
        if (FILTER_CONTROLLERS_IDENTIFIERS.size() == 0) {
            keysOfAllScenarios = ScenarioManager.getInstance().getAllScenariosKeysOfSystem(systemKey);
        } else {
            keysOfAllScenarios = ScenarioManager.getInstance()
                    .getKeysOfAllScenariosOfSystemWithActionsAndNotificationsOfControllers(systemKey, FILTER_CONTROLLERS_IDENTIFIERS);
        }

        int countOfChecked;
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            countOfChecked = KEYS_OF_CHECKED_SCENARIOS.size();
        }
        if (countOfChecked == keysOfAllScenarios.size()) {
            uncheckAll();
        } else {
            checkAll(keysOfAllScenarios);
        }
    }

    /**
     * Each item is unchecked in the view before the set is emptied, all while the lock is held.
     */
    private void uncheckAll() {
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            for (String keyOfChecked : KEYS_OF_CHECKED_SCENARIOS) {
                updateStateOfScenarioView(keyOfChecked, false);
            }
            KEYS_OF_CHECKED_SCENARIOS.clear();
        }
    }

    /**
     * Replaces the selection with exactly the given keys, then marks each one checked in the view.
     */
    private void checkAll(LinkedHashSet<String> keysOfAllScenarios) {
        synchronized (KEYS_OF_CHECKED_SCENARIOS) {
            KEYS_OF_CHECKED_SCENARIOS.clear();
            KEYS_OF_CHECKED_SCENARIOS.addAll(keysOfAllScenarios);

            for (String keyOfChecked : KEYS_OF_CHECKED_SCENARIOS) {
                updateStateOfScenarioView(keyOfChecked, true);
            }
        }
    }

    /**
     * Shows the filter's aliases, or clears the header when the filter is empty; works on a copy
     * taken under the lock.
     */
    private void showFilter() {
        if (view == null) {
            return;
        }
        try {
            final LinkedHashSet<ControllerIdentifier> identifiersOfControllers = new LinkedHashSet<>();
            synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
                identifiersOfControllers.addAll(FILTER_CONTROLLERS_IDENTIFIERS);
            }
            if (identifiersOfControllers.size() == 0) {
                view.clearFilter();
            } else {
                ArrayList<String> aliasesOfControllers = ControllersManager.getInstance().getAliasesOfControllers(identifiersOfControllers);
                view.showFilter(aliasesOfControllers);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showFilter() Exception = " + e);
        }
    }

    /**
     * Queries ScenarioManager with a copy of the filter taken under its lock.
     */
    private ArrayList<Scenario> getFilteredScenarios() {
        final LinkedHashSet<ControllerIdentifier> filterControllersIdentifiers;
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            filterControllersIdentifiers = new LinkedHashSet<>(FILTER_CONTROLLERS_IDENTIFIERS);
        }

        final ArrayList<Scenario> result = new ArrayList<>(
                ScenarioManager.getInstance().getAllScenariosOfSystemWithActionsAndNotificationsOfControllers(systemKey,
                        filterControllersIdentifiers));
        return result;
    }

    /**
     * Sorts the given list in place before converting it.
     */
    private void showScenarios(ArrayList<Scenario> scenariosHere) {
        if (view == null) {
            return;
        }
        try {
            Collections.sort(scenariosHere);
            final ArrayList<ScenarioItemDataUi> dataUiToShow = getDataUiOfScenarios(scenariosHere);
            view.showScenarios(dataUiToShow);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showScenarios() Exception = " + e);
        }
    }

    /**
     * Confirms the scenario exists, then passes the title maps loaded by init to the step check.
     */
    private boolean isAnyOfStepOfScenarioContainsFailedEntity(String scenarioKey) {
        final Scenario scenario = ScenarioManager.getInstance().getScenarioByKey(scenarioKey);
        if (scenario == null) {
            return true;
        }

        final boolean isFailed = ScenarioManager.getInstance().isAnyStepOfScenarioFailed(scenarioKey, mTitlesByKeysOfAllEntitiesForAction,
                mTitlesByKeysOfAllEntitiesForClause, mTitlesByKeysOfAllEntitiesForAllModes);
        return isFailed;
    }

    /**
     * Upload is allowed only when ControllersManager reports the EncryptControlling mode.
     */
    private boolean isRightConnectionForUpload() {
        return ControllersManager.getInstance().getMode().getType() == ModeType.EncryptControlling;
    }

    /**
     * Keeps the order of the first set.
     */
    private LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllersAvailableForUploadScenarios(
            Collection<ControllerIdentifier> identifiersOfControllersOfScenariosForUpload,
            Collection<ControllerIdentifier> identifiersOfControllersWithoutScenariosSupport,
            Collection<ControllerIdentifier> identifiersOfNotConnectedControllers,
            Collection<ControllerIdentifier> identifiersOfCommonControllers) {

        final LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>(identifiersOfControllersOfScenariosForUpload);
        result.removeAll(identifiersOfControllersWithoutScenariosSupport);
        result.removeAll(identifiersOfNotConnectedControllers);
        result.removeAll(identifiersOfCommonControllers);
        return result;
    }

}
