/*
 * Serializable holder pairing a scenario title with its ordered list of step UI data; the
 * constructor keeps the given list itself, not a copy.
 */
package com.mivolin.core_1msmartphone.model.config.ui;

import java.io.Serializable;
import java.util.ArrayList;

public class ScenarioData implements Serializable {
    public String scenarioTitle;
    public ArrayList<ScenarioStepData_Ui> steps;

    public ScenarioData(String scenarioTitle, ArrayList<ScenarioStepData_Ui> steps){
        this.scenarioTitle = scenarioTitle;
        this.steps = steps;
    }
}
