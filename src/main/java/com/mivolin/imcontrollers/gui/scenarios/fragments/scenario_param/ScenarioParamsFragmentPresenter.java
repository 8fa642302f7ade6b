/*
 * Presenter behind the scenario parameters fragment, holding the scenario key, the fragment view
 * and the activity presenter it reports to. init loads the stored title from ScenarioManager and
 * pushes it to the view with the cursor at its end. Each title edit coming from the view is echoed
 * back, so the view decides the text and where the cursor goes. Applying reads the edited title
 * from the view and wraps it in a ScenarioParamsData_UI. It hands that, keyed by the scenario, to
 * the activity presenter, which is then asked to close the fragment.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.scenario_param;

import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioParamsData_UI;
import com.mivolin.imcontrollers.gui.scenarios.IScenarioActivityPresenter;

class ScenarioParamsFragmentPresenter implements IScenarioParamsFragmentPresenter {

  //
  // data
  //
  private ScenarioParamsFragmentView mView;
  /**
   * Receives the applied parameters and the close request; mKeyOfScenario tells it which scenario
   * the parameters belong to.
   */
  private IScenarioActivityPresenter mActivityPresenter;
  private String mKeyOfScenario;

  ScenarioParamsFragmentPresenter(ScenarioParamsFragmentView fragmentView,
                                  IScenarioActivityPresenter activityPresenter,
                                  String keyOfScenario) {
    // 1
    mView = fragmentView;
    mActivityPresenter = activityPresenter;
    mKeyOfScenario = keyOfScenario;
  }

  //========================================================================================
  // implements IScenarioParamsFragmentPresenter
  //========================================================================================
  public void init() {
    // 1
    String title = ScenarioManager.getInstance().getScenarioTitleByKey(mKeyOfScenario);
    // Putting the cursor at title.length() places it after the last character, e.g. position 6 for
    // a six-letter title.
    mView.onScenarioTitleChanged(title, title.length());
  }

  //------------------------------------------------------------------------------------------
  // при редактировании Title сценария
  //------------------------------------------------------------------------------------------
  @Override
  public void onUserTryChangeScenarioTitle(String oldValue, String newValue, int newCursorPos) {
    // 1
    if (mView != null) {
      // Echoing the edit back lets the view replace its text only if needed and set the cursor;
      // oldValue is not used here.
      mView.onScenarioTitleChanged(newValue, newCursorPos);
    }
  }

  //------------------------------------------------------------------------------------------
  // нажатие кнопки "Применить настройки"
  //------------------------------------------------------------------------------------------
  public void onClickApply() {
    // 1
    ScenarioParamsData_UI params = getParamsOfScenario();
    // The parameters are handed over before the fragment is asked to close.
    mActivityPresenter.setParamsForScenario(mKeyOfScenario, params);
    // 2
    mActivityPresenter.closeFragmentOfParamsOfScenario();
  }

  private ScenarioParamsData_UI getParamsOfScenario() {
    // 1
    ScenarioParamsData_UI params = new ScenarioParamsData_UI();
    // Only the title is filled; every other field of ScenarioParamsData_UI stays as its
    // constructor leaves it.
    params.title = getTitleOfScenario();
    return params;
  }

  //------------------------------------------------------------------------------------------
  // получить название сценария
  //------------------------------------------------------------------------------------------
  private String getTitleOfScenario() {
    // 1
    return mView.getTitleOfScenario();
  }

}
