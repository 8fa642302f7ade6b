/*
 * Callbacks a step row reports to its owner: removal, flag and parameter clicks, typed value
 * changes with cursor position, a text-type check, selection, setting a parameter key, and moving
 * from one position to another.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

public interface StepViewListener {
    void onClickRemove(String removeKey);

    void onClickFlag(int scenarioStepType, String key);

    void onClickParam(int param, String key);

    void onClickNotTextValueOfAction(String key);

    void onUserTryChangeParamValue(String paramValueKey, String newParamValue, int paramIndex, int selectionStart);

    boolean isParamValueHasTextType(String paramValueKey);

    void onItemSelected();

    void setKeyOfParam(String key, int param, String title);

    void onItemMove(int fromPosition, int toPosition);
}
