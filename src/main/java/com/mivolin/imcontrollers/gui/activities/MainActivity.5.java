package com.mivolin.imcontrollers.gui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.add_controller.ControllersAddingType;
import com.mivolin.core_1msmartphone.control.add_controller.ISelectControllersAddingTypeCallback;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IUiTaskCallback;
import com.mivolin.core_1msmartphone.model.alert.AlertManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotificationManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogSelectControllersAddingType;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.ControllersListFragment;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import com.mivolin.imcontrollers.utils.PreferencesUiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Main screen. The model drives it through the listener and view interfaces below, and it switches
 * between the tab, list and checking fragments.
 */
public class MainActivity extends AppCompatActivity
        implements  NavigationView.OnNavigationItemSelectedListener,
  MainUiControllersListener,
  ControllersUI,
  ControllerParametersListener,
  ControllerActionListener,
  ControlGroupUiListener,
  ControllerParametersViewListener,
  IReactivaterControllerView,
  GuardZoneParamsView.GuardZoneParamsViewListener,
  IControllerTimersView,
  ScenariosUi
{

    private Resources r;
    /**
     * When false at onStop, the UI is detached and controller work is suspended;
     * wasStoppedInOnStop records that for onDestroy.
     */
    private boolean onStopByOwnApp;

    private Menu menu;

    private IModel mModel;

    private Dialog dialog;

    private MainActivity thisActivity;

    private String circleDialogMessage = "";

    private boolean lockVerified;

    private boolean wasStoppedInOnStop = false;

    private boolean removingControllers;
    private boolean removingSystem = false;

    private boolean needRecreateControlFragment;

    private String keyOfVisualGroup = "";

    private DialogSelectControllersAddingType mDialogSelectControllersAddingType;
    private AlertDialog mDialogNeedWifiForControllersAddingRouterWifiSniffer;

    private ControllersSystemsManager controllersSystemsManager;

    private ControllerType controllerTypeForScanController = ControllerType.Undefined;

    @Override
    public void onStop() {

        super.onStop();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onStop() onStopByOwnApp = " + onStopByOwnApp);

        stopThreadDisplayChannelsValuesNeedWork();

        setStayAwake(false);
        mModel.stopVoiceControlByUser();

        // Cleared on every stop so that a stop the app caused itself leaves it false, and
        // onDestroy then calls stopFromUi instead of offFromUi.
        wasStoppedInOnStop = false;

        if (!onStopByOwnApp) {

            wasStoppedInOnStop = true;

            // Forces the lock to be verified again when the activity comes back from an external
            // stop.
            lockVerified = false;
            disableAllControllersViews();

            PreferencesHelper.setCanOpenMainActivityFromNotificationDialog(true);


            // After this the model has no UI to call back, so callbacks between here and the next
            // attach do not reach this activity.
            mModel.setUi(null);
            // сбрасываем интерфейс и откладываем работу с контроллерами на потом

            ControlGroupManager.getInstance().setUiListener(null);
            mModel.cancelCurrentTaskFromUi();
            mModel.stopWorkWithControllersFromUi();
        }

        MivoLinNotificationManager.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onDestroy() wasStoppedInOnStop = " + wasStoppedInOnStop);

        // Runs before the orientation check, so every destroyed instance drops its group listener,
        // even when the app itself is rotating the screen.
        ControlGroupManager.getInstance().removeUiListener();

        // Returning here skips both offFromUi and stopFromUi, so the model keeps its state for the
        // recreated activity.
        if (mModel.isChangingScreenOrientationByOwnApp()) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onDestroy() return, changingScreenOrientationByOwnApp");
            // ориентацию экрана меняет само приложение
            return;
        }

        // A destroy after an external stop turns the model off; a destroy after a stop the app
        // caused only stops it.
        if (wasStoppedInOnStop) mModel.offFromUi();
        else mModel.stopFromUi();
    }

    @Override
    public void selectAddingType(final ArrayList<ControllersAddingType> controllersAddingTypes,
                                 final ISelectControllersAddingTypeCallback callback){

        // A second request while the dialog is showing is ignored, so dialogs never stack.
        if (mDialogSelectControllersAddingType != null &&
                mDialogSelectControllersAddingType.isShowing()) {
            return;
        }

        mDialogSelectControllersAddingType =
                DialogFactory.createDialogSelectControllersAddingType(this,
                        controllersAddingTypes, thisActivity, callback);

        mDialogSelectControllersAddingType.show();
    }

    @Override
    public void notifyUserNeedConnectWifiForAddingControllerRouterWifiSniffer() {

        if (mDialogNeedWifiForControllersAddingRouterWifiSniffer != null &&
                mDialogNeedWifiForControllersAddingRouterWifiSniffer.isShowing()) {
            return;
        }

        mDialogNeedWifiForControllersAddingRouterWifiSniffer =
                DialogFactory.createDialogNeedWifiForControllersAddingRouterWifiSniffer(thisActivity);

        // The factory may return null. Then nothing is shown and the field stays null, so the next
        // call tries again.
        if (mDialogNeedWifiForControllersAddingRouterWifiSniffer != null) {
            mDialogNeedWifiForControllersAddingRouterWifiSniffer.show();
        }
    }

    @Override
    public void notifyUserSystemFailAtAddingControllerRouterWifiSniffer() {

        String errMsg = getString(R.string.system_fail_at_contollers_adding_router_wifi_sniffer);

        ToastUtils.showErrToast(thisActivity, errMsg);
    }

    @Override
    public void startAddControllersByApConnection() {

        String systemKey = controllersSystemsManager.getActiveSystemKey();
        // An empty key means there is no active system, and nothing is started.
        if (systemKey.equals("")) return;

        ControllersSystem_v2 система = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (система == null) return;

        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(система.getPermissions())) {

            MivoLinLogWriter.getInstance().addLog("cMainActivity startAddControllersByApConnection() " +
                    "RETURN, AddRemoveControllers permission is not granted");

            // уведомляем, что пользователь не имеет права добавлять контроллеры в систему
            mModel.notifyUserPermissionAddRemoveControllersNotGranted();

            return;
        }

        // The stored scan type and the type passed to the checking fragment are both reset to
        // Undefined, so a type from an earlier scan is not reused.
        controllerTypeForScanController = ControllerType.Undefined;

        ControllerType controllerTypeForCheckingFragment = ControllerType.Undefined;

        showCheckingFragmentForAddControllers(systemKey, controllerTypeForCheckingFragment);
    }

    @Override
    public void notifyUserStartControllersAddingRouterWifiSniffer(IUiTaskCallback uiTaskCallback) {

        String waitMsg = getString(R.string.wait_done_task);
        showCircleDialog(waitMsg, uiTaskCallback);
    }

    @Override
    public void notifyUserFailControllersAddingRouterWifiSniffer(){

        // The wait dialog is closed before the error toast, for both failure and timeout.
        stopDialog();
        String errMsg = getString(R.string.controller_adding_fail_router_wifi_sniffer);

        ToastUtils.showErrToast(thisActivity, errMsg);
    }

    @Override
    public void notifyUserStopAddControllerRouterWifiSnifferByTimeout() {

        stopDialog();
        String errMsg = getString(R.string.controller_adding_fail_router_wifi_sniffer_timeout);

        ToastUtils.showErrToast(thisActivity, errMsg);
    }

    @Override
    public void onScanControllersStarted() {

        // An already visible dialog is left as it is, and no scanning dialog is stacked on top.
        if (dialog == null || !dialog.isShowing()) {
            circleDialogMessage = r.getString(R.string.controllers_scanning_controllers);
            showCircleDialog(circleDialogMessage);
        }
    }

    @Override
    public void onControllersScanned(final LinkedHashSet<Controller> scannedControllers) {

        // The scan result may arrive off the UI thread. It is posted there, which is why the
        // current-thread variant of stopDialog is used inside.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only the scanning dialog is closed. The message text is how it is recognised, so
                // any other dialog stays open.
                if (circleDialogMessage.equals(
                        r.getString(R.string.controllers_scanning_controllers)
                )) {
                    stopDialog_CurrentThread();
                }

                showControllersInCurFragment(scannedControllers);
            }
        });
    }

  @Override
  public void onControllersAddingToSystemStarted() {

    MivoLinLogWriter.getInstance().addLog("cMainActivity onControllersAddingToSystemStarted() ");

    circleDialogMessage = getResources().getString(R.string.controllers_adding_controllers);
    showCircleDialog(circleDialogMessage);
  }

  @Override
  public void onControllersAddingToSystemFinished(Set<ControllerIdentifier> identifiersOfFailedAddingControllers,
                                                  ControllerIdentifier identifierOfActiveController,
                                                  boolean showLastContollerAdded) {

    MivoLinLogWriter.getInstance().addLog("cMainActivity onControllersAddingToSystemFinished() "
            + "identifiersOfFailedAddingControllers.size = " + identifiersOfFailedAddingControllers.size()
            + ", identifierOfActiveController = " + identifierOfActiveController
            + ", needToast = " + showLastContollerAdded);

    // Closes the dialog only if it is still the adding dialog, by its message text.
    if (circleDialogMessage.equals(
      getResources().getString(R.string.controllers_adding_controllers))
    )
    {
      stopDialog();
    }

    if (showLastContollerAdded) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifierOfActiveController);
        // If the controller is no longer found, the toast is shown with an empty alias.
        String addingControllerAlias = controller == null ? "" : controller.getAlias();

        String message = getString(R.string.add_controller, addingControllerAlias);
        ToastUtils.showSuccessToast(App.getContext(), message);
    }

        // On any failure, each failed controller gets its own toast and tabs open on the last
        // active controller. Only full success refreshes the home network data and forces a new
        // tab fragment.
        if (identifiersOfFailedAddingControllers.size() > 0) {

            handleFailedAddingControllers(identifiersOfFailedAddingControllers);
        }
        else {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onControllersAddingToSystemFinished() "
                    + "call mModel.onSystemHomeNetworkDataChangedFromUi()");

            mModel.onSystemHomeNetworkDataChangedFromUi();

            // Forces a rebuild even when the current fragment already shows this system, so the
            // added controllers appear.
            needRecreateControlFragment = true;

            MivoLinLogWriter.getInstance().addLog("cMainActivity onControllersAddingToSystemFinished() "
                    + "call showIndividualControlTabsFragment()");
            showIndividualControlTabsFragment(identifierOfActiveController);
        }
      }

      public void onIndividualControlTabsFragmentCreated() {

          // While controllers or a system are being removed, the wait dialog stays open; the
          // removal-finished handler closes it.
          if (!removingControllers && !removingSystem) stopDialog();
      }

      @Override
      public void onControllersRemovingFromSystemStarted(Collection<ControllerIdentifier> controllersIdentifiers) {

        // Set before the dialog is shown, so a tab fragment created meanwhile does not close the
        // removal dialog.
        removingControllers = true;

        if ((dialog == null) || (!dialog.isShowing())) {
          showCircleDialog(r.getString(R.string.wait_done_task));
        }
      }

  @Override
public void onControllersRemovingFromSystemFinished(final Collection<ControllerIdentifier> removedControllers,
                                                    final Collection<ControllerIdentifier> failedRemovingControllers) {

    removingControllers = false;

    stopDialog();

    if (failedRemovingControllers.size() == 0) {

        // While a whole system is being removed, no fragment is switched and no retry dialog is
        // opened. The error toast below is still shown.
        if (!removingSystem) showFragmentByLeftControllersCount();
    }
    else
    {
        // Copied into a LinkedHashSet because the extra must be Serializable (cast below); the
        // copy keeps the iteration order.
        if (!removingSystem) showDialogNeedRemoveFailedRemovingControllersFromSystem(new LinkedHashSet<ControllerIdentifier>(failedRemovingControllers));

        // сообщение об ошибке для не удаленных контроллеров

        Controller controller;
        String macOfController;
        String failControllerName;

        String controllersList = "";
        String delim = "";

        for(ControllerIdentifier controllerIdentifier : failedRemovingControllers) {

            macOfController = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);
            controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

            // An unknown controller is named by its MAC without colons in upper case, e.g.
            // "aa:bb:cc:00:11:22" becomes "AABBCC001122".
            failControllerName = controller == null ? macOfController.replace(":", "").toUpperCase() : controller.getAlias();

            // Produces a list like "A", "B", "C": the delimiter is empty only before the first
            // name.
            controllersList = controllersList.concat(delim).concat("\"").concat(failControllerName).concat("\"");
            if (delim.equals("")) delim = ", ";
        }

        String errMsg = r.getString(R.string.removing_controller_failed, controllersList);

        ToastUtils.showErrToast(App.getContext(), errMsg);
    }
  }

      private void showFragmentByLeftControllersCount(){

          LinkedHashSet<Controller> controllers = ControllersManager.getInstance().getControllersOfActiveSystem();

          // With no controllers left, the work screen is shown instead of tabs.
          if (controllers.size() == 0) {

              showWork();
              return;
          }

          Controller activeController = ControllersManager.getInstance().getActiveController();

          ControllerIdentifier identifierOfActiveController;

          if (activeController != null) {

              identifierOfActiveController = activeController.getIdentifier();
          }
          else {
              // активного контроллера нет - делаем активным первый из отсортированных

              identifierOfActiveController = ((Controller) ControllersHelper.sortControllers(controllers).iterator().next()).getIdentifier();
              // The model is told about the chosen controller, so its active controller matches
              // the fragment.
              Control.getInstance().setActiveControllerFromUi(identifierOfActiveController);
          }

          needRecreateControlFragment = true;

          showIndividualControlTabsFragment(identifierOfActiveController);
      }

      private void showDialogNeedRemoveFailedRemovingControllersFromSystem(Set<ControllerIdentifier> failedRemoveControllers){

    Intent dialogSureRemoveControllerFromSystem = new Intent(MainActivity.this, RemoveFailedRemovingControllersDialog.class);
    dialogSureRemoveControllerFromSystem.putExtra("controllers_identifiers", (Serializable) failedRemoveControllers);
    // The dialog activity is opened with request code 6.
    openAnotherActivity(dialogSureRemoveControllerFromSystem, 6);
  }

    private void handleFailedAddingControllers(Set<ControllerIdentifier> identifiersOfFailedAddingControllers){

    MivoLinLogWriter.getInstance().addLog("cMainActivity handleFailedAddingControllers() "
            + "identifiersOfFailedAddingControllers.size = " + identifiersOfFailedAddingControllers.size());

    String errMsg = "";

    String macOfController;

    // One error toast per failed controller; errMsg is overwritten on each pass.
    for(ControllerIdentifier controllerIdentifier : identifiersOfFailedAddingControllers) {

        macOfController = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);

        errMsg = App.getContext().getString(R.string.adding_controller_failed, macOfController);
        ToastUtils.showErrToast(thisActivity, errMsg);
    }

    showIndividualControlTabsFragment(getIdentifierOfLastActiveControllerOfActiveSystem());
  }

  private ControllerIdentifier getIdentifierOfLastActiveControllerOfActiveSystem(){

        String systemKey = controllersSystemsManager.getActiveSystemKey();

        // An empty group key or the "all" group uses the last active controller of the system; any
        // other group uses the one stored for that group.
        return (keyOfVisualGroup.equals("") || VisualGroup.isGroupAll(keyOfVisualGroup)) ?
                PreferencesHelper.getIdentifierOfLastActiveController(systemKey) :
                PreferencesHelper.getIdentifierOfLastActiveControllerOfVisualGroup(systemKey, keyOfVisualGroup);
    }

    private void showIndividualControlTabsFragmentForActiveSystem(){

        String activeSystemKey = controllersSystemsManager.getActiveSystemKey();
        if (activeSystemKey.equals("")) return;

        ControllerIdentifier identifier = getIdentifierOfLastActiveControllerOfActiveSystem();

        showIndividualControlTabsFragment(identifier);
    }

        public void showIndividualControlTabsFragmentForController(final ControllerIdentifier controllerIdentifierForFragment) {

            // The controller's system is entered first, so the active system is that system before
            // the fragment is chosen.
            controllersSystemsManager.onEnteredInSystem(controllerIdentifierForFragment.systemKey);

            showIndividualControlTabsFragment(controllerIdentifierForFragment);
        }

        public void showIndividualControlTabsFragment(ControllerIdentifier identifierOfActiveController) {

            ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

            String activeSystemKey = controllersSystemsManager.getActiveSystemKey();


            // Every time tabs are shown, the controllers list of this system will reopen scrolled
            // to the top.
            PreferencesUiHelper.setControllersListScrollY(activeSystemKey, 0);

            int countOfControllersOfActiveSystem = controllersSystemsManager.getCountOfControllersOfSystem(activeSystemKey);

            // A system with no controllers gets the checking fragment for adding controllers
            // instead of tabs.
            if (countOfControllersOfActiveSystem == 0) {

                controllerTypeForScanController = ControllerType.Undefined;

                MivoLinLogWriter.getInstance().addLog("cMainActivity showIndividualControlTabsFragment() " +
                        "countOfControllersOfActiveSystem = 0, call showCheckingFragmentForAddControllers()");

                showCheckingFragmentForAddControllers(activeSystemKey, ControllerType.Undefined);
                return;
            }

            ControllerIdentifier controllerIdentifierForFragment = identifierOfActiveController;

            // An identifier from another system is replaced. With no visual group, the first
            // controller of the system is used. Otherwise the first controller of the group is
            // used, falling back to the first of the system when the group is empty.
            if (activeSystem != null && !ControllersHelper.isControllerOfSystem(activeSystem.getKey(), identifierOfActiveController)) {

                if (keyOfVisualGroup.equals("")) {
                    controllerIdentifierForFragment = controllersSystemsManager.getIdentifierOfFirstControllerOfActiveSystem();
                } else if (VisualGroupManager.getInstance().getControllerIdentifiersOfVisualGroup(keyOfVisualGroup).size() > 0) {
                    controllerIdentifierForFragment = (ControllerIdentifier) VisualGroupManager.getInstance().getControllerIdentifiersOfVisualGroup(keyOfVisualGroup).get(0);
                } else {
                    controllerIdentifierForFragment = controllersSystemsManager.getIdentifierOfFirstControllerOfActiveSystem();
                }
            }

            MivoLinLogWriter.getInstance().addLog("cMainActivity showIndividualControlTabsFragment() "
                    + "identifierOfActiveController = " + identifierOfActiveController
                    + ", controllerIdentifierForFragment = " + controllerIdentifierForFragment);


            activeSystem = controllersSystemsManager.getActiveSystem();

            if (activeSystem != null) {

                saveIdentifierOfLastActiveControllerOfActiveSystem(controllerIdentifierForFragment);
            }

            showToolbar();

            // With no active system, nothing is saved. The toolbar is still shown, then only an
            // error toast appears.
            if (activeSystem == null) {

                MivoLinLogWriter.getInstance().addLog("cMainActivity showIndividualControlTabsFragment() "
                        + "call errSystemAbsentMessage");

                String errSystemAbsentMessage = r.getString(R.string.controllers_system_absent);
                ToastUtils.showErrToast(App.getContext(), errSystemAbsentMessage);
                return;
            }

            // The stored group key is used only when none is set yet; a key already chosen wins.
            if (keyOfVisualGroup.equals("")) keyOfVisualGroup = PreferencesHelper.getLastVisualGroupKey(activeSystemKey);

            Fragment currentFragment = getCurFragment();

            // A new fragment is built only when there is none, when it is another type, when it
            // belongs to another system, or when a rebuild was forced. Otherwise the existing
            // fragment stays and only its tab is updated below.
            if (currentFragment == null ||
                    !(currentFragment instanceof IndividualControlTabsFragment) ||
                    !((IndividualControlTabsFragment) currentFragment).getSystemKey().equals(activeSystemKey) ||
                    needRecreateControlFragment) {

                // Cleared before building, so each forced rebuild request produces exactly one new
                // fragment.
                needRecreateControlFragment = false;

                IndividualControlTabsFragment controlTabsFragment =
                        IndividualControlTabsFragment.newInstance(activeSystemKey, controllerIdentifierForFragment, keyOfVisualGroup);

                setFragment(controlTabsFragment);
            }

            updateTabInFragmentIfNecessary();
            startListeningVoiceCommandIfNecessary();
        }

        private void showControllersListFragment(){

            // Posted so the fragment is swapped on the UI thread; it does nothing if there is no
            // active system by then.
            postOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

                    if (activeSystem == null) return;

                    showToolbar();

                    // инициализируем группу для показа фрагмента последней активированной визуальной группы

                    if (keyOfVisualGroup.equals("")) keyOfVisualGroup = PreferencesHelper.getLastVisualGroupKey(activeSystem.getKey());

                    // активируем фрагмент
                    ControllersListFragment controlFragment = ControllersListFragment.newInstance(activeSystem.getKey(), keyOfVisualGroup);

                    setFragment(controlFragment);

                    startListeningVoiceCommandIfNecessary();
                }
            });
        }

        private void showAlertDialog(){

        List<String> alerts = AlertManager.getInstance().getAlerts();
        if (alerts.size() == 0) return;

        // Only the first alert of the list is displayed.
        showHomeNetworkAlert(alerts);
    }

  private void showHomeNetworkAlert(final List<String> presentAlerts){

        // Cleared before the dialog is shown, so the alert is not shown again even if showing it
        // fails below.
        PreferencesHelper.setNeedShowAlertHomeNetwork(false);

        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The menu or its item may not exist yet. The exception is only logged, and
                    // the dialog is still shown.
                    menu.findItem(R.id.action_read_alert).setVisible(false);
                }
                catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog("cMainActivity showHomeNetworkAlert() Exception = " + e);
                }

                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(
                                MainActivity.this.thisActivity,
                                ThemeHelper.getIdInResourceAlertDialogTheme()
                        );

                View titleView = MainActivity.this.createDialogTitle(MainActivity.this.r.getString(R.string.alert_home_network_title));
                alertDialogBuilder.setCustomTitle(titleView);

                alertDialogBuilder.setMessage(presentAlerts.get(0));
                alertDialogBuilder.setPositiveButton(MainActivity.this.r.getString(R.string.alert_home_network_but_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        VibrateHelper.vibrateIfNecessary();

                        // переходим на фрагмент параметров системы
                        showSystemParametersFragment();

                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton(
                        MainActivity.this.r.getString(R.string.alert_home_network_but_negative),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        VibrateHelper.vibrateIfNecessary();

                        MainActivity.this.stopDialog();

                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setCancelable(false);          // запрещаем закрытие диалога кнопкой Назад

                //  создаем диалоговое окно
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Done in onShow because the dialog buttons exist only after the dialog is
                        // shown.
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alertDialog);
                    }
                });

                // show() can throw when the activity window is no longer valid; the failure is
                // only logged.
                try {
                    alertDialog.show();
                }
                catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog("cMainActivity showHomeNetworkAlert() Exception = " + e);
                }
            }
        });
    }

  public void onStartAddControllersToExistSystem(){

        App.getModel().onClickAddControllerToActiveSystem();
    }
}
