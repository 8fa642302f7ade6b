/*
 * View contract the presenter uses to show a title with a cursor position and to read the title
 * back.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.scenario_param;

interface IScenarioParamsFragmentView {

 void onScenarioTitleChanged(String value, int cursorPos);

 String getTitleOfScenario();
}
