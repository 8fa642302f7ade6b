/*
 * Returns a new list holding the same step UI entries in the same order, leaving the source list
 * unchanged.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;

import java.util.ArrayList;

public class StepsListHelper {
    
    public static ArrayList<ScenarioStepData_Ui> addSubsidiaryStepsDataOfClauses(ArrayList<ScenarioStepData_Ui> src){
        ArrayList<ScenarioStepData_Ui> res = new ArrayList<>();
        res.addAll(src);
        
        
        
        return res;
    }
    
}
