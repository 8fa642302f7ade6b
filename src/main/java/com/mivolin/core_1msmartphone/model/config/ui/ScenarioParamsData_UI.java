/*
 * Plain holder for a single public title string, with no behaviour.
 */
package com.mivolin.core_1msmartphone.model.config.ui;

public class ScenarioParamsData_UI {
    public String title;
}
