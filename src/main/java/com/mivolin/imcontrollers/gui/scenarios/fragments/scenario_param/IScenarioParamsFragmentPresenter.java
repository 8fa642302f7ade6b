/*
 * Presenter contract for the scenario parameters screen: load the title, react to title edits,
 * apply.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.scenario_param;

interface IScenarioParamsFragmentPresenter {

 void init();

 void onUserTryChangeScenarioTitle(String oldValue, String newValue, int newCursorPos);

 void onClickApply();
}
