/*
 * Static lookups for scenario constants: finding one by key, and collecting the constants that a
 * list of scenario steps refers to.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioconstant;

import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;

import java.util.Collection;
import java.util.LinkedHashSet;

class ScenarioConstantHelper {

    static ScenarioConstant getConstantByKey(Collection<ScenarioConstant> constants, String key){
        for (ScenarioConstant constant : constants) {
            if(constant.getKey().equals(key)){
                return constant;
            }
        }
        return  null;
    }

    /**
     * Keeps only the steps that ScenarioStepHelper marks as constants and resolves each data key
     * with a linear search, skipping keys with no match. The same object comes back for a repeated
     * key, so the LinkedHashSet keeps step order and holds a constant used by two steps only once.
     */
    static LinkedHashSet<ScenarioConstant> getConstantsOfSteps(Collection<ScenarioStep> steps, Collection<ScenarioConstant> constants){
        LinkedHashSet<ScenarioConstant> stepConstants = new LinkedHashSet<>();
        for (ScenarioStep step : steps) {
            if (!ScenarioStepHelper.isConstant(step)) continue;
            ScenarioConstant constant = getConstantByKey(constants, step.getDataKey());
            if (constant != null){
                stepConstants.add(constant);
            }
        }
        return stepConstants;
    }
}
