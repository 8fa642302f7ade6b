/*
 * Keeps its own copy of a list of scenario step models and supports inserting at an index or
 * removing by index. A step whose getType() returns 1 goes to a separate clause method instead of
 * a plain insert.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;

import java.util.ArrayList;

public class StepsList {
    
    private ArrayList<ScenarioStepData_Model> mItems = new ArrayList<>();

    public StepsList(ArrayList<ScenarioStepData_Model> items){
        mItems.addAll(items);
    }
    
    public void addItem(int position, ScenarioStepData_Model item){
        if (item.getType() == 1){
            addItemOfClauseWithItSubsidiaryItems(position, item);
        }
        else mItems.add(position, item);
    }
    
    public void removeItem(int position){
        // position must be within the list; ArrayList.remove throws IndexOutOfBoundsException
        // otherwise.
        mItems.remove(position);
    }

    private void addItemOfClauseWithItSubsidiaryItems(int position, ScenarioStepData_Model item){
        
    }
    
}
